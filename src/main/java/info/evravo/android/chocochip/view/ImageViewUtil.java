/*
 * Puts a bitmap into an ImageView and scales it through the image matrix so its width fills the
 * display width. The view's layout size is set to match, centred, when its parent is a
 * LinearLayout or FrameLayout.
 */
package info.evravo.android.chocochip.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import info.evravo.android.chocochip.ctx.GlobalContextHolder;
import info.evravo.android.chocochip.util.DisplayMetricsUtil;

/**
 * ImageViewユーティリティ
 */
public class ImageViewUtil {
	/**
	 * ImageViewに指定されたBitmapを設定し、画面幅に合わせて拡大縮小する
	 * 
	 * @param imageView
	 *            imageView
	 * @param bitmap
	 *            bmp
	 */
	public static void setBitmapAndFitToDisplayWidth(ImageView imageView, Bitmap bitmap) {
		// Uses the app-wide context from GlobalContextHolder.
		setBitmapAndFitToDisplayWidth(imageView, bitmap,
				GlobalContextHolder.getInstance().getChocochipContext().getContext());
	}

	/**
	 * ImageViewに指定されたBitmapを設定し、画面幅に合わせて拡大縮小する
	 * 
	 * @param imageView
	 *            imageView
	 * @param bitmap
	 *            bmp
	 * @param context
	 *            コンテキスト
	 */
	public static void setBitmapAndFitToDisplayWidth(ImageView imageView, Bitmap bitmap,
			Context context) {
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		DisplayMetrics dm = DisplayMetricsUtil.getDisplayMetrics(context);
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		// E.g. a 720 px wide display and a 360 px bitmap give rate 2.0 and a 720 x (2 × height)
		// layout.
		float rate = (float) dm.widthPixels / w;
		ViewParent lp = imageView.getParent();

		// Other parent types keep their existing layout params; only the matrix is applied.
		if (lp instanceof LinearLayout) {
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
					(int) (w * rate), (int) (h * rate));
			llp.gravity = Gravity.CENTER;
			imageView.setLayoutParams(llp);
		} else if (lp instanceof FrameLayout) {
			FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
					(int) (w * rate), (int) (h * rate));
			flp.gravity = Gravity.CENTER;
			imageView.setLayoutParams(flp);
		}

		Matrix matrix = imageView.getImageMatrix();
		// The reset keeps scales from building up when called again on the same view.
		matrix.reset();
		matrix.postScale(rate, rate);
		imageView.setImageMatrix(matrix);
		imageView.setImageBitmap(bitmap);
	}
}
