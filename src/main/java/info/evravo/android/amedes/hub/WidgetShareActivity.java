/*
 * Starts sharing a widget by broadcasting its update intent with an address display policy added
 * as an extra. When address preferences load for the widget, the user picks the policy from a
 * single-choice dialog whose list has a red, non-interactive notice as its header. Otherwise
 * NO_DISPLAY is used without asking. After the broadcast, a toast says the share opens once the
 * widget updates, and the activity finishes.
 */
package info.evravo.android.amedes.hub;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import info.evravo.android.amedes.R;
import info.evravo.android.amedes.daemon.widget.model.entity.WidgetMessageBody;
import info.evravo.android.amedes.daemon.widget.model.pref.WidgetAddressPreferenceModel;
import info.evravo.android.chocochip.view.DialogUtil;

/**
 * Activity handling the request to share a widget.
 * Asks how the address should be displayed if needed, then broadcasts the widget update intent.
 *
 */
public class WidgetShareActivity extends Activity {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        // The id defaults to 0 when absent, and 0 is treated as no widget, so launches without an
        // id are dropped.
        final int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        if (widgetId == 0) {
            finish();
            return;
        }

        // This is the prebuilt widget update intent to broadcast; without it there is nothing to
        // send.
        final Intent widgetUpdateIntent = intent.getParcelableExtra("info.evravo.amedes.extra.widgetUpdateIntent");
        if (widgetUpdateIntent == null) {
            finish();
            return;
        }

        AlertDialog.Builder builder = DialogUtil.createSingleChoiceDialog(
                R.string.share_address_shorten_policy_title,
                R.array.addressShortenPolicies,
                -1,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // NO_DISPLAY is assigned first, so any position outside 1 to 3 still
                        // yields a policy. For example, tapping position 2, the second array item
                        // under the header, gives SHORTEN.
                        WidgetMessageBody.AddressDisplayPolicy policy = WidgetMessageBody.AddressDisplayPolicy.NO_DISPLAY;
                        // positions are shifted by one because of the header view
                        switch (which) {
                            case 1:
                                policy = WidgetMessageBody.AddressDisplayPolicy.NO_DISPLAY;
                                break;
                            case 2:
                                policy = WidgetMessageBody.AddressDisplayPolicy.SHORTEN;
                                break;
                            case 3:
                                policy = WidgetMessageBody.AddressDisplayPolicy.FULL_DISPLAY;
                                break;
                            default:
                                break;
                        }
                        broadcastAndFinish(widgetUpdateIntent, policy);
                    }
                },
                new DialogInterface.OnClickListener() {

                    // This second listener only finishes, abandoning the share without
                    // broadcasting anything.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        WidgetShareActivity.this.finish();
                    }
                },
                this);

        WidgetAddressPreferenceModel model = new WidgetAddressPreferenceModel();
        // The boolean result of load decides whether to ask. A false result skips the dialog and
        // shares with addresses hidden.
        if (model.load(widgetId, this)) {
            // The dialog is created before it is shown so the header can be added to its list
            // view.
            final AlertDialog dialog = builder.create();

            TextView notice = new TextView(this);
            notice.setTextColor(Color.RED);
            notice.setText(R.string.share_address_shorten_policy_message);
            // Consuming every touch keeps the notice from being selectable like a list row.
            notice.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
            dialog.getListView().addHeaderView(notice);

            dialog.show();
        } else {
            broadcastAndFinish(widgetUpdateIntent, WidgetMessageBody.AddressDisplayPolicy.NO_DISPLAY);
        }
    }

    private void broadcastAndFinish(Intent widgetUpdateIntent,
                                    WidgetMessageBody.AddressDisplayPolicy policy) {
        // Enums are Serializable, so the policy travels on the intent as a serializable extra
        // under this key.
        widgetUpdateIntent.putExtra("info.evravo.amedes.widget.image.address.display_policy", policy);
        sendBroadcast(widgetUpdateIntent);
        // The toast is shown before finishing, so it stays visible after the activity closes.
        Toast.makeText(WidgetShareActivity.this,
                getResources().getText(R.string.share_will_open_share_after_widget_update),
                Toast.LENGTH_LONG).show();
        WidgetShareActivity.this.finish();
    }
}
