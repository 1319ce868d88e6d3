/*
 * Builds a vertical, centered message label and action button in code. Both stay blank until
 * setParentViewNameResourceId chooses the message and the action from whether a location provider
 * is enabled at that moment. Either action ends in sending GET_LOCATION_DIALOG_KICKED; the
 * settings path sends it only if a provider is enabled on return.
 */
package info.evravo.android.amedes.app.view.parts;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.evravo.android.amedes.R;
import info.evravo.android.amedes.app.ctrl.msg.AmedesGlobalMessageEnum;
import info.evravo.android.chocochip.base.IActivityResultHandler;
import info.evravo.android.chocochip.ctx.GlobalContextHolder;
import info.evravo.android.chocochip.util.GlobalMessageUtil;
import info.evravo.android.chocochip.util.IntentUtil;
import info.evravo.android.chocochip.util.LocationManagerUtil;

/**
 * This view is to notify user of no location and offer to open GPS configuration view or take location.
 * It does not remove itself from its parent view.
 */
public class NoLocationContents extends LinearLayout {
    private TextView label;
    private Button button;

    /**
     * The constructor taking Context and AttributeSet is the one layout inflation calls; the
     * children are added here, so XML content is not needed.
     */
    public NoLocationContents(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupChildren();
    }

    private void setupChildren() {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        label = new TextView(getContext());
        label.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                                            LayoutParams.WRAP_CONTENT));
        addView(label);

        button = new Button(getContext());
        button.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                                             LayoutParams.WRAP_CONTENT));
        addView(button);
    }

    /**
     * Call this after inflation to fill the label and button. The choice reflects provider state
     * at call time only, so changes made in the settings screen leave the shown text and listener
     * as they were until this is called again. The parent view name is passed as the format
     * argument of the message string.
     */
    public void setParentViewNameResourceId(int parentViewNameId) {
        Resources resources = GlobalContextHolder.getInstance().getChocochipContext().getContext().getResources();
        String baseMessage = resources.getString(parentViewNameId);

        int labelMessageId;
        int buttonLabelId;
        OnClickListener buttonListener;
        if (LocationManagerUtil.isProviderEnabled()) {
            labelMessageId = R.string.no_location_provider_enabled;
            buttonLabelId = R.string.get_location_button_label;
            buttonListener = new GetLocationListener();
        } else {
            labelMessageId = R.string.no_location_provider_disabled;
            buttonLabelId = R.string.setting_open_button_label;
            buttonListener = new OpenSettingListener();

        }

        label.setText(resources.getString(labelMessageId,
                                          baseMessage));
        button.setText(resources.getString(buttonLabelId));
        button.setOnClickListener(buttonListener);
    }

    private void sendGetLocationMessage() {
        // The boolean true travels with the message to whatever handles
        // GET_LOCATION_DIALOG_KICKED.
        GlobalMessageUtil.sendMessage(AmedesGlobalMessageEnum.GET_LOCATION_DIALOG_KICKED,
                                      true);
    }

    private class OpenSettingListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // The handler runs when the settings activity returns and checks the provider again;
            // if it is still disabled, nothing is sent.
            IntentUtil.openGPSSetting(new IActivityResultHandler() {
                @Override
                public void onActivityResult(int requestCode,
                                             int resultCode,
                                             Intent data) {
                    if (LocationManagerUtil.isProviderEnabled()) {
                        sendGetLocationMessage();
                    }
                }
            });
        }
    }

    /**
     * Used when a provider is already enabled, so it asks for a location right away without
     * opening settings.
     */
    private class GetLocationListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            sendGetLocationMessage();
        }
    }
}
