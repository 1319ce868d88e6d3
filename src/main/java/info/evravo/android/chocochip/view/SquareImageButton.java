/*
 * Makes an image button square, sized by its height, once its first layout has happened. The
 * constructors register the button as a global layout listener. The callback removes the listener
 * before resizing, so the relayout caused by the new params does not run it again.
 */
package info.evravo.android.chocochip.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class SquareImageButton extends ImageButton implements ViewTreeObserver.OnGlobalLayoutListener {
	public SquareImageButton(Context context) {
		super(context);
		setupListener();
	}

	public SquareImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupListener();
	}

	public SquareImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupListener();
	}

	private void setupListener() {
		this.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	@Override
	public void onGlobalLayout() {
		this.getViewTreeObserver().removeGlobalOnLayoutListener(this);

		try {
			ViewGroup.LayoutParams param = this.getLayoutParams();
			// Width takes the laid-out height, so a 120x48 button becomes 48x48; if params are
			// missing or anything else throws, the exception is swallowed and the size is left
			// unchanged.
			param.width = this.getHeight();
			param.height = this.getHeight();
			if (param instanceof LinearLayout.LayoutParams) {
				((LinearLayout.LayoutParams) param).gravity = Gravity.CENTER;
			}
			this.setLayoutParams(param);
		} catch(Throwable e) {
		}
	}
}
