/*
 * Base class for self-drawn views. When the parent does not fix a dimension exactly, the view
 * measures itself to the size its subclass claims for its drawing; toPixel turns
 * density-independent points into pixels for those claims.
 */
package info.evravo.android.chocochip.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * 基本サイズを自身で設定し、上位のレイアウトがこれを無視する場合、 Canvasでの重なって描画する前提で動作する自前描画の基底クラス。
 * （イメージビューなどは、ビューの実サイズが指定されればコンテンツがこれに合わせて拡大・収縮するため、 サイズ調整も意味のある実装が可能）
 * 
 */
public abstract class CustomViewBase extends View {

	public CustomViewBase(Context context) {
		super(context);
	}

	public CustomViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomViewBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 
	 * このViewの基本サイズを上位のViewに通知するための描画物の高さを返却する。 下位クラスではこのメソッドを実装する必要がある。
	 * 
	 * @return このViewの基本サイズ＝描画物の高さ
	 */
	protected abstract float claimedHeight();

	/**
	 * 
	 * このViewの基本サイズを上位のViewに通知するための描画物の幅を返却する。 下位クラスではこのメソッドを実装する必要がある。
	 * 
	 * @return このViewの基本サイズ＝描画物の幅
	 */
	protected abstract float claimedWidth();

	protected final float toPixel(int point) {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Scales by screen density: 10 points at density 1.5 gives 15.0 pixels.
		return point * dm.density;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);

		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);

		// Both AT_MOST and UNSPECIFIED use the claimed size, which is not clipped to an AT_MOST
		// limit.
		float height = heightMode == MeasureSpec.EXACTLY ? heightSize
				: claimedHeight();
		float width = widthMode == MeasureSpec.EXACTLY ? widthSize
				: claimedWidth();

		// Adding 0.5 before truncating rounds to the nearest pixel: 15.4 becomes 15 and 15.5
		// becomes 16.
		setMeasuredDimension((int) (width + 0.5), (int) (height + 0.5));
	}
}
