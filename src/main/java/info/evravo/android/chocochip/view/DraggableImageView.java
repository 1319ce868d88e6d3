/*
 * Draws a bitmap scaled by `scale` and shifted by drawStartX/drawStartY, and lets the user pan it
 * with one finger and pinch-zoom it with two. onTouchEventImpl routes each action: a down records
 * the finger, and a move pans through translateBitmap, which keeps the offset inside the scaled
 * image, and also rescales while zooming. A second pointer going down captures the pinch baseline
 * (distance, scale, centre), and clearZooming folds the zoom shift back into the offsets when a
 * pointer lifts. onDraw builds the matrix from this shared state, and onSizeChanged supplies the
 * view size used for clamping and centring.
 */
package info.evravo.android.chocochip.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * ドラッグ・タッチ対応のImageView
 */
public class DraggableImageView extends View {
	/** 描画に使うPaint */
	private Paint paint = new Paint();
	/** 描画元画像 */
	private Bitmap srcImage;

	/** 画像スケール時のタッチ中心x */
	private float zoomingCenterX;

	/** 画像スケール時のタッチ中心y */
	private float zoomingCenterY;

	/** 画像スケール開始時のピンチ2点間距離 */
	private float zoomingBasisLength;

	/** 画像スケール開始時のスケール値 */
	private float zoomingBasisScale;

	/** ビットマップのx=0が描画エリアの左端（＝0）から外側にずれている距離 */
	private float drawStartX = 0F;

	/** ビットマップのy=0が描画エリアの上端（＝0）から外側にずれている距離 */
	private float drawStartY = 0F;

	/** 現在の画像拡大率 */
	private float scale = 1F;

	/** スケーリングの最小値 */
	private float minScale = 1F;

	/** スケーリングの最大値 */
	private float maxScale = 10F;

	/** タッチしたときのx座標 */
	private float mX;

	/** タッチしたときのy座標 */
	private float mY;

	/** moveイベント発行とみなす座標幅 */
	private static final float TOUCH_TOLERANCE = 0;

	/** 大きさを比較できるようにするためのピンチイン／アウト間距離の最小値 */
	private static final float MUTLTI_TOUCH_MIN_TLOERANCE = 0.1F;

	/** ビューの幅 */
	private int drawableWidth;

	/** ビューの高さ */
	private int drawableHeight;

	/** スケーリング中か */
	private boolean zooming = false;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            コンテキスト
	 * @param attrs
	 *            パラメータ
	 */
	public DraggableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @return srcImage
	 */
	public Bitmap getImage() {
		return this.srcImage;
	}

	/**
	 * @param srcImage
	 *            セットする srcImage
	 */
	public void setImage(Bitmap srcImage) {
		this.srcImage = srcImage;
		this.invalidate();
	}

	/**
	 * @return scale
	 */
	public float getScale() {
		return scale;
	}

	/**
	 * @param scale
	 *            セットする scale
	 */
	public void setScale(float scale) {
		// Clamps into [minScale, maxScale]; with the defaults 1 and 10, 0.5 becomes 1, 12 becomes
		// 10 and 3 stays 3. Changing the bounds later does not re-clamp the current scale.
		if (scale < this.minScale) {
			this.scale = this.minScale;
		} else {
			if (scale > this.maxScale) {
				this.scale = this.maxScale;
			} else {
				this.scale = scale;
			}
		}
		this.invalidate();
	}

	/**
	 * @return minScale
	 */
	public float getMinScale() {
		return minScale;
	}

	/**
	 * @param minScale
	 *            セットする minScale
	 */
	public void setMinScale(float minScale) {
		this.minScale = minScale;
	}

	/**
	 * @return maxScale
	 */
	public float getMaxScale() {
		return maxScale;
	}

	/**
	 * @param maxScale
	 *            セットする maxScale
	 */
	public void setMaxScale(float maxScale) {
		this.maxScale = maxScale;
	}

	/**
	 * 画像描画する
	 * 
	 * @param canvas
	 *            キャンバス
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap src = srcImage;
		// Nothing is drawn until a live bitmap is set.
		if (src == null || src.isRecycled()) {
			return;
		}
		Matrix matrix = new Matrix();
		float scale = this.scale;
		// Scale first, then translate, so the translation is in screen pixels of the scaled image.
		matrix.postScale(scale, scale);
		if (zooming) {
			// Keeps the pinch centre fixed on screen: with drawStartX 0, zoomingCenterX 100, basis
			// scale 1 and scale 2, x is -100, so content point 100, now at 200, is drawn at 100.
			float x = -drawStartX - zoomingCenterX * (scale / zoomingBasisScale - 1);
			float y = -drawStartY - zoomingCenterY * (scale / zoomingBasisScale - 1);
			// A positive offset would pull the bitmap's left or top edge inside the view, so it is
			// limited to 0 while zooming.
			if (x > 0) {
				x = 0;
			}
			if (y > 0) {
				y = 0;
			}
			matrix.postTranslate(x, y);
		} else {
			matrix.postTranslate(-drawStartX, -drawStartY);
		}
		canvas.drawBitmap(srcImage, matrix, paint);
	}

	/**
	 * 画像中心に画像をセットし直す
	 */
	public void center() {
		// Only an axis where the scaled image is larger than the view is changed; e.g. width 800
		// at scale 1 in a 480 view gives drawStartX 160.
		if (this.srcImage.getWidth() * this.scale > this.drawableWidth) {
			this.drawStartX = (this.srcImage.getWidth() * this.scale -
					this.drawableWidth) / 2F;
		}
		if (this.srcImage.getHeight() * this.scale > this.drawableHeight) {
			this.drawStartY = (this.srcImage.getHeight() * this.scale -
					this.drawableHeight) / 2F;
		}
		this.invalidate();
	}

	/**
	 * @see android.view.View#onSizeChanged(int, int, int, int)
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// These sizes bound panning in translateBitmap and centring in center().
		this.drawableWidth = w;
		this.drawableHeight = h;
	}

	/**
	 * タッチしているときの開始イベント
	 * 
	 * @param x
	 *            座標
	 * @param y
	 *            座標
	 */
	private void touchStart(float x, float y) {
		this.mX = x;
		this.mY = y;
	}

	/**
	 * タッチ中の移動イベント
	 * 
	 * @param x
	 *            座標
	 * @param y
	 *            座標
	 */
	private void touchMove(float x, float y) {
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			// Previous minus current, so dragging the finger right lowers drawStartX and the image
			// follows the finger; the int cast drops fractions.
			translateBitmap((int) (mX - x), (int) (mY - y));
			mX = x;
			mY = y;
		}
	}

	/**
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			// Any exception or error while handling the event is swallowed and the event is
			// reported as not handled.
			return onTouchEventImpl(event);
		} catch (Throwable t) {
			return false;
		}
	}

	/**
	 * onTouchEvent()の実装
	 * 
	 * @param event
	 *            タッチイベントの種類
	 * @return 処理済みフラグ
	 */
	private boolean onTouchEventImpl(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		// getAction() is not masked, so the ACTION_POINTER_n constants match the action together
		// with its pointer index.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchStart(x, y);
			break;

		case MotionEvent.ACTION_UP:
			clearZooming();
			break;

		case MotionEvent.ACTION_MOVE:
			touchMove(x, y);
			if (zooming) {
				this.scaleChange(event);
			}
			break;

		case MotionEvent.ACTION_POINTER_1_UP:
			// When the first pointer lifts, the remaining pointer becomes the drag reference so
			// the next move does not jump.
			touchStart(event.getX(1), event.getY(1));
			clearZooming();
			break;

		case MotionEvent.ACTION_POINTER_2_DOWN:
			// The baseline is captured once per pinch; scaleChange always scales relative to it.
			zooming = true;
			zoomingBasisLength = getLength(event);
			zoomingBasisScale = getScale();
			setZoomingCenter(event);
			break;

		case MotionEvent.ACTION_POINTER_2_UP:
			touchStart(event.getX(0), event.getY(0));
			clearZooming();
			break;

		default:
			break;
		}
		// True for every action, so the view keeps receiving the rest of the gesture.
		return true;
	}

	/**
	 * ズーム状態を解除する
	 */
	private void clearZooming() {
		if (zooming) {
			// Adds the centre-based shift that onDraw's zooming branch subtracts, so the
			// non-zooming draw keeps the zoomed position.
			drawStartX += zoomingCenterX * (this.scale / zoomingBasisScale - 1);
			drawStartY += zoomingCenterY * (this.scale / zoomingBasisScale - 1);
			zooming = false;
		}
	}

	/**
	 * ズーム中のスケーリング処理
	 * 
	 * @param event
	 *            ピンチイン／アウトイベント
	 */
	private void scaleChange(MotionEvent event) {
		float length = getLength(event);
		// E.g. basis scale 1.5, pinch started 200 px apart, now 300 px: 1.5 * 300 / 200 = 2.25,
		// then clamped by setScale.
		setScale(zoomingBasisScale * length / zoomingBasisLength);
	}

	/**
	 * ピンチイン／アウトの2点間の中心座標（画面絶対座標）を保存する
	 * 
	 * @param event
	 *            ピンチインイベント
	 */
	private void setZoomingCenter(MotionEvent event) {
		float outerleft, outertop;
		outerleft = event.getX(0);
		outertop = event.getY(0);	
		// Midpoint of the two pointers plus the current offset, in content pixels at the basis
		// scale; pointers at x 100 and 300 with drawStartX 50 give 250.
		zoomingCenterX = drawStartX + outerleft + (event.getX(1) - outerleft) / 2;
		zoomingCenterY = drawStartY + outertop + (event.getY(1) - outertop) / 2;
	}

	/**
	 * ピンチイン／アウトイベントの2点間の距離を得る
	 * 
	 * @param event
	 *            ピンチイン／アウトのイベント
	 * @return 2点間距離
	 */
	private float getLength(MotionEvent event) {
		float lengthX = event.getX(1) - event.getX(0);
		float lengthY = event.getY(1) - event.getY(0);
		float result = (float) Math.sqrt(lengthX * lengthX + lengthY * lengthY);
		
		// The 0.1 floor keeps zoomingBasisLength above zero for the division in scaleChange.
		if (result < MUTLTI_TOUCH_MIN_TLOERANCE) {
			result = MUTLTI_TOUCH_MIN_TLOERANCE;
		}
		return result;
	}

	/**
	 * ドラッグイベント移動距離に応じてビットマップをドラッグする
	 * 
	 * @param width
	 *            x軸方向移動量
	 * @param height
	 *            y軸方向移動量
	 */
	private void translateBitmap(int width, int height) {
		if (this.srcImage == null) {
			return;
		}

		// x軸方向ドラッグ移動量計算
		this.drawStartX += width;
		// Right limit is scaled width minus view width; a 1000 px image at scale 1 in a 480 view
		// allows at most 520.
		if (this.drawStartX + drawableWidth > this.srcImage.getWidth() * this.scale) {
			this.drawStartX = this.srcImage.getWidth() * this.scale - this.drawableWidth;
		}
		// This lower clamp runs last, so when the image is narrower than the view the negative
		// right limit is raised to 0.
		if (this.drawStartX < 0F) {
			this.drawStartX = 0F;
		}

		// y軸方向ドラッグ移動量計算
		this.drawStartY += height;
		if (this.drawStartY + drawableHeight > this.srcImage.getHeight() * this.scale) {
			this.drawStartY = this.srcImage.getHeight() * this.scale - this.drawableHeight;
		}
		if (this.drawStartY < 0F) {
			this.drawStartY = 0F;
		}
		this.invalidate();
	}
}
