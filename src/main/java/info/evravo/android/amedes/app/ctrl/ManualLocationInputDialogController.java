/*
 * Shows a dialog for typing a location and passes the result on as global messages. Opening it
 * takes three message items: whether it may be cancelled, whether to show the error line, and
 * optional prefilled text. On input it closes and sends LOCATION_MANUALLY_INPUT, then also sends
 * UPDATE_MANUAL_LOCATION unless the widget click action is one of three listed actions. Cancelling
 * a dialog that is not cancelable sends APPLICATION_STARTED, while turning GPS on from the
 * settings screen closes it and requests the location dialog.
 */
package info.evravo.android.amedes.app.ctrl;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import info.evravo.android.amedes.R;
import info.evravo.android.amedes.app.ctrl.common.GetLocationSucceededDispatcher;
import info.evravo.android.amedes.app.ctrl.msg.AmedesGlobalMessageEnum;
import info.evravo.android.amedes.common.view.misc.ManualLocationInputUtil;
import info.evravo.android.amedes.common.view.misc.OnManualLocationInputListener;
import info.evravo.android.amedes.common.view.parts.ManualLocationInput;
import info.evravo.android.amedes.daemon.common.model.pref.OnClickActionPreferenceModel;
import info.evravo.android.chocochip.base.IActivityResultHandler;
import info.evravo.android.chocochip.ctrl.DialogControllerBase;
import info.evravo.android.chocochip.msg.GlobalMessageEnvelope;
import info.evravo.android.chocochip.util.IntentUtil;
import info.evravo.android.chocochip.util.LocationManagerUtil;
import info.evravo.android.chocochip.util.SoftKeyboardUtil;

public class ManualLocationInputDialogController extends DialogControllerBase {
	/**
	 * Set from each opening message and read later by the input listener, the GPS callback and
	 * cancel, so each new opening overwrites it for all of them.
	 */
	private boolean cancelable;
	
	@Override
	public void receiveMessage(GlobalMessageEnvelope message) {
		if (message.getGlobalMessageType().equals(AmedesGlobalMessageEnum.MANUAL_LOCATION_INPUT_DIALOG_KICHED)) {
			// Body indexes: 0 is cancelable, 1 is whether to show the error line, and 2 is the
			// prefilled text, which may be null or empty.
			cancelable = getMessageBodyAt(0, message, Boolean.class);
			boolean appendMessage = getMessageBodyAt(1, message, Boolean.class);
			String manualLocation = getMessageBodyAt(2, message, String.class);
			ManualLocationInput view = findViewById(R.id.manualLocationInput, ManualLocationInput.class);
			
			/* set the callback of Manual Location Input */
			view.setOnManualLocationInputListener(new OnManualLocationInputListener() {
				@Override
				public void onInput(String manualLocation) {
					close();

					sendMessage(
						AmedesGlobalMessageEnum.LOCATION_MANUALLY_INPUT,
						manualLocation,
						cancelable
					);
					
					// A null action and any action other than the three listed below both send
					// UPDATE_MANUAL_LOCATION; only those three skip it.
					OnClickActionPreferenceModel.OnClickAction widgetOnClickAction = GetLocationSucceededDispatcher.getWidgetOnClickAction();

					if (widgetOnClickAction == null) {
						sendMessage(
							AmedesGlobalMessageEnum.UPDATE_MANUAL_LOCATION,
							manualLocation,
							cancelable
						);
					} else if (
						widgetOnClickAction.equals(OnClickActionPreferenceModel.OnClickAction.OPEN_1HOUR_FORECAST) ||
						widgetOnClickAction.equals(OnClickActionPreferenceModel.OnClickAction.OPEN_THUNDER_MAP) ||
						widgetOnClickAction.equals(OnClickActionPreferenceModel.OnClickAction.OPEN_PAST_RAINFALL_MAP)
					) {
						// Skips only the UPDATE message; LOCATION_MANUALLY_INPUT has already been
						// sent and the dialog is already closed.
						return;
					} else {
						sendMessage(
							AmedesGlobalMessageEnum.UPDATE_MANUAL_LOCATION,
							manualLocation,
							cancelable
						);
					}
				}
			});
			
			if (appendMessage) {
				findViewById(R.id.manualLocationInputDialogErrorMessage).setVisibility(View.VISIBLE);
			}
			
			// Null or empty text leaves the field as it is.
			if (manualLocation!=null && !manualLocation.equals("")) {
				view.setText(manualLocation);
			}

			if (!LocationManagerUtil.isGpsProviderEnabled()) {
				findViewById(R.id.manualLocationInputDialogGpsConfigButton).setVisibility(View.VISIBLE);
			}

			this.setTitle(R.string.manual_location_input_dialog_title);

			// The keyboard hook is attached to the dialog before show is called.
			Dialog dialog = create();
			SoftKeyboardUtil.showOnDialogOpen(dialog, view.getEditText());
			dialog.show();
			
			ManualLocationInputUtil.showContentAssist(view);
		}
	}
	
	public void onManualLocationInputDialogCancelButtonClick(View view) {
		cancel();
	}
	
	public void onManualLocationInputDialogGpsConfigButtonClick(View view) {
		// When the user returns from the GPS settings, the dialog closes and asks for the location
		// dialog with the same cancelable flag, but only if GPS is now enabled; otherwise it stays
		// open.
		IntentUtil.openGPSSetting(new IActivityResultHandler() {
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				if (LocationManagerUtil.isGpsProviderEnabled()) {
					close();
					sendMessage(AmedesGlobalMessageEnum.GET_LOCATION_DIALOG_KICKED, cancelable);
				}
			}
		});
	}

	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Only the back key's down event is consumed; the up event and all other keys return
		// false.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK)	{
			cancel();
			
			return true;
		} 
		
		return false;
	}
	
	/**
	 * Closes in all cases; a dialog that was not cancelable also sends APPLICATION_STARTED so the
	 * flow continues.
	 */
	private void cancel() {
		close();
		
		if (!cancelable) {
			sendMessage(AmedesGlobalMessageEnum.APPLICATION_STARTED);
		}
	}
	
	@Override
	protected int getRootViewId() {
		return R.layout.manual_location_input_dialog;
	}
}
