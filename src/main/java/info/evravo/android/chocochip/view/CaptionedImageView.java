/*
 * Vertical, centred layout with an image above a caption, built the same way by both constructors
 * through setup.
 */
package info.evravo.android.chocochip.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CaptionedImageView extends LinearLayout {

	private ImageView imageView;
	private TextView textView;

	public CaptionedImageView(Context context) {
		super(context);
		setup();
	}

	public CaptionedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	private void setup() {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);

		imageView = new ImageView(getContext());
		imageView.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Together with the wrap-content height, adjusting the view bounds lets the image's height
		// follow the bitmap's aspect ratio at full width.
		imageView.setAdjustViewBounds(true);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(imageView);

		textView = new TextView(getContext());
		textView.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		addView(textView);
	}

	public void setImage(Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}

	public void setCaption(String text) {
		textView.setText(text);
	}

	public void setCaption(int textId) {
		textView.setText(textId);
	}

	public void setCaptionColor(int color) {
		textView.setTextColor(color);
	}
}
