/*
 * Base for child controllers of the main view that show a loading overlay from registration until
 * a subclass stops it. One static SkinManager is shared by every instance, created lazily on
 * register and cleared on destroy.
 */
package info.evravo.android.amedes.app.ctrl;

import info.evravo.android.amedes.common.model.logic.SkinManager;
import info.evravo.android.chocochip.ctrl.ChildControllerBase;
import info.evravo.android.chocochip.view.LoadingOverlayLayout;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class MainViewChildControllerBase extends ChildControllerBase {
	/**
	 * Shared across instances; any instance's onDestroy clears it, and the next onRegister creates
	 * a new one.
	 */
	protected static SkinManager skin;
	
	@Override
	public void onRegister() {
		super.onRegister();
		startLoading();
		
		if (skin == null) {
			skin = new SkinManager(getContext(), false);
		}
	}

	protected abstract int getLoadingResourceId();

	public LoadingOverlayLayout getLoading() {
		return findViewById(getLoadingResourceId(),
				LoadingOverlayLayout.class);
	}

	public void startLoading() {
		getLoading().startLoading();
	}

	public void stopLoading() {
		getLoading().stopLoading();
	}

	protected final String formatDate(Date date) {
		// The pattern k gives hours 1 to 24, so five past midnight formats as 24:05.
		return new SimpleDateFormat("k:mm").format(date);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		skin = null;
	}
}
