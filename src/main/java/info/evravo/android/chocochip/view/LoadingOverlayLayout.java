/*
 * Covers its own children with a dimmed, semi-transparent black image and a centered progress bar
 * while loading, and disables every view in its tree during that time. The constructor builds a
 * 1x1 overlay and a hidden bar, and each size change posts a rebuild of the overlay at the new
 * size, showing it again if loading is active. startLoading and stopLoading toggle the shared
 * loading flag. The enabledSave map carries each view's prior enabled state from the first call to
 * the second so that state can be restored.
 */
package info.evravo.android.chocochip.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import info.evravo.android.chocochip.ctx.GlobalContextHolder;
import info.evravo.android.chocochip.util.ReflectionUtil;

import java.util.HashMap;
import java.util.Map;

public class LoadingOverlayLayout extends FrameLayout {
	private static final int OVERLAY_COLOR_RED = 0;
	private static final int OVERLAY_COLOR_GREEN = 0;
	private static final int OVERLAY_COLOR_BLUE = 0;
	/**
	 * Passed to ImageView.setAlpha on a 0 to 255 scale, so the overlay is about 59 percent opaque
	 * (150 / 255).
	 */
	private static final int OVERLAY_ALPHA = 150;

	private ProgressBar bar;
	private ImageView overlay;
	private boolean loading = false;
	/**
	 * Filled on startLoading with every view in the tree, including this layout, the overlay and
	 * the bar, and read on stopLoading; views added while loading have no entry and are left as
	 * they are on restore.
	 */
	private Map<View, Boolean> enabledSave = new HashMap<View, Boolean>();

	public LoadingOverlayLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		setup();
	}

	private void setup() {
		// A 1x1 bitmap is enough until the real size is known, since FIT_XY stretches it over the
		// whole layout.
		setupOverlay(1, 1);

		if(this.bar != null) {
			this.removeView(this.bar);
		}

		this.bar = new ProgressBar(this.getContext());
		this.bar.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		this.bar.setVisibility(View.INVISIBLE);

		this.addView(this.bar);
	}

	private void setupOverlay(int width, int height) {
		if(this.overlay != null) {
			this.removeView(this.overlay);
		}

		// If allocation fails twice, the method returns without adding a new overlay.
		Bitmap bitmap = null;
		try {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		} catch(OutOfMemoryError e) {
			// Requests a collection and retries the allocation once after an OutOfMemoryError.
			System.gc();
			try {
				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			} catch(OutOfMemoryError f) {
				return;
			}
		}

		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.rgb(OVERLAY_COLOR_RED, OVERLAY_COLOR_GREEN, OVERLAY_COLOR_BLUE));

		this.overlay = new ImageView(this.getContext());
		this.overlay.setImageBitmap(bitmap);
		this.overlay.setAlpha(OVERLAY_ALPHA);
		this.overlay.setScaleType(ImageView.ScaleType.FIT_XY);
		this.overlay.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		this.addView(this.overlay);

		this.overlay.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onSizeChanged(final int w, final int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// The rebuild is posted to the handler held by GlobalContextHolder rather than run here,
		// so children are not removed and added inside the size callback; w and h are final so the
		// Runnable can capture them.
		GlobalContextHolder.getInstance().getChocochipContext().getGlobalMessageHandler().post(new Runnable() {

			@Override
			public void run() {
				LoadingOverlayLayout.this.setupOverlay(w, h);
				// A freshly built overlay starts invisible, so it must be shown again when loading
				// is already in progress.
				if(LoadingOverlayLayout.this.loading) {
					LoadingOverlayLayout.this.showOverlay();
				}
			}
		});
	}

	private void showOverlay() {
		// Bringing the overlay forward first and the bar second keeps the bar drawn above the
		// overlay, and both above the other children.
		this.overlay.bringToFront();
		this.overlay.setVisibility(View.VISIBLE);
		this.bar.bringToFront();
		this.bar.setVisibility(View.VISIBLE);
	}

	public void startLoading() {
		// The flag makes repeated calls no-ops, so a second startLoading cannot overwrite the
		// saved states with the already disabled ones.
		if(!this.loading) {
			showOverlay();
			setChildrenEnabled(false);
			this.loading = true;
		}
	}

	public void stopLoading() {
		if(this.loading) {
			this.overlay.setVisibility(View.INVISIBLE);
			this.bar.setVisibility(View.INVISIBLE);
			this.loading = false;
			setChildrenEnabled(true);
		}
	}

	private void setChildrenEnabled(boolean enabled) {
		if(!enabled) {
			// The map is cleared and refilled before disabling, so it holds the states from just
			// before this load.
			this.enabledSave.clear();
			saveEnabledRecursive(this);
		}
		setChildrenEnabledRecursive(this, enabled);
	}

	private void saveEnabledRecursive(View startView) {
		boolean enable = startView.isEnabled();
		this.enabledSave.put(startView, Boolean.valueOf(enable));
		if (startView instanceof ViewGroup) {
			ViewGroup sGroup = ReflectionUtil.cast(startView, ViewGroup.class);
			for (int i = 0; i < sGroup.getChildCount(); i++){
				saveEnabledRecursive(sGroup.getChildAt(i));
			}
		}

	}

	private void setChildrenEnabledRecursive(View startView, boolean enabled) {
		if(!enabled) {
			startView.setEnabled(enabled);
		} else {
			// Restores the saved value instead of enabling every view: a button disabled before
			// startLoading is saved as false and stays disabled after stopLoading.
			Boolean b = this.enabledSave.get(startView);
			if(b != null) {
				startView.setEnabled(b.booleanValue());
			}
		}

		if (startView instanceof ViewGroup) {
			ViewGroup sGroup = ReflectionUtil.cast(startView, ViewGroup.class);
			for (int i = 0; i < sGroup.getChildCount(); i++){
				setChildrenEnabledRecursive(sGroup.getChildAt(i), enabled);
			}
		}
	}
}
