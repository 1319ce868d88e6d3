/*
 * Shows a chooser dialog of actions to run when a widget or notification is tapped. The list is
 * built from the widget's saved web links and external applications plus the built-in actions
 * named by an integer-array resource. The launching intent supplies the widget id, a map from
 * action codes to prepared intents, that resource id, and optionally a notification name. Choosing
 * an item runs it; if the save checkbox is ticked, the item is stored as the widget's click action
 * and the map's update intents are broadcast. Adding or deleting entries rebuilds the whole list
 * through showActionItemList.
 */
package info.evravo.android.amedes.hub;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import info.evravo.android.amedes.R;
import info.evravo.android.amedes.common.view.misc.AddExternalApplicationItemBase;
import info.evravo.android.amedes.common.view.misc.AddWebLinkItemBase;
import info.evravo.android.amedes.common.view.misc.ExternalApplicationListItemBase;
import info.evravo.android.amedes.common.view.misc.OnClickActionListItemBase;
import info.evravo.android.amedes.common.view.misc.WebLinkListItemBase;
import info.evravo.android.amedes.daemon.common.model.pref.ExternalApplicationsPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.OnClickActionPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.WebLinkPreferenceModel;
import info.evravo.android.chocochip.util.ErrorHandler;
import info.evravo.android.chocochip.util.IntentUtil;
import info.evravo.android.chocochip.view.DialogUtil;
import info.evravo.android.chocochip.view.list.IconLabelListDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OnClickActionHubActivity extends Activity {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        // The id defaults to -1 when absent, so any negative value means the launch carried no
        // usable widget id.
        sourceAppWidgetId = intent.getIntExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                -1);
        if (sourceAppWidgetId < 0) {
            finish();
            return;
        }

        // This is an unchecked cast. The map is expected to be keyed by the values of
        // OnClickAction.getAction(), which is how every lookup below reads it.
        map = (Map<Integer, Intent>) intent.getSerializableExtra(KEY_INTENT_MAP);
        valueArrayRes = intent.getIntExtra(KEY_VALUE_ARRAY, -1);
        // Both extras are needed to build and run the list, so a missing one is reported as a
        // critical error before closing.
        if (map == null || valueArrayRes == -1) {
            ErrorHandler.handleCriticalError("Internal error. Invalid extras for hub activity.");
            finish();
            return;
        }

        showActionItemList();
    }

    private static final String KEY_INTENT_MAP = "info.evravo.amedes.widget.action.intent.map";
    private static final String KEY_VALUE_ARRAY = "info.evravo.amedes.hub.action.value_array";
    private static final String KEY_NOTIFICATION_NAME = "info.evravo.amedes.hub.notify.name";

    /**
     * A new checkbox replaces this one each time the list dialog is rebuilt. Item click handlers
     * read its state at the moment of the tap.
     */
    private CheckBox checkBox;
    private Map<Integer, Intent> map;
    private int sourceAppWidgetId, valueArrayRes;
    /**
     * The launching intent is kept so deleteNotify can read the notification name from it later.
     */
    private Intent intent;

    /**
     * List entry for a saved external application: a click launches it by explicit component, and
     * a deletion also removes it from the widget's preferences.
     */
    private class ExternalApplicationListItem extends ExternalApplicationListItemBase {

        public ExternalApplicationListItem(ExternalApplicationsPreferenceModel.ExternalApplicationInfo _info) {
            super(_info);
        }

        @Override
        public void onItemClick(AlertDialog dialog, AdapterView<?> adapterView, View v, int i, long l) {
            super.onItemClick(dialog, adapterView, v, i, l);

            Intent intent = new Intent();
            // The component comes straight from the stored ResolveInfo, so no intent resolution is
            // involved.
            intent.setClassName(info.resolveInfo.activityInfo.packageName, info.resolveInfo.activityInfo.name);

            try {
            	OnClickActionHubActivity.this.startActivity(intent);
            } catch (Throwable e) {
                new AlertDialog.Builder(OnClickActionHubActivity.this)
                   .setTitle(R.string.error)
                   .setMessage(R.string.error_launch_external_application)
                   .setPositiveButton(android.R.string.ok, null)
                   .show();
                return;
            }

            // Saving marks this application as selected and switches the click action to
            // LAUNCH_EXTERNAL_APP. The update broadcasts then refresh the widget or notification.
            if (checkBox.isChecked()) {
                ExternalApplicationsPreferenceModel.setSelected(sourceAppWidgetId, info, OnClickActionHubActivity.this);
                OnClickActionPreferenceModel.save(
                        sourceAppWidgetId,
                        OnClickActionPreferenceModel.OnClickAction.LAUNCH_EXTERNAL_APP,
                        OnClickActionHubActivity.this);
                updateWidgetOrNotify(map);
            }

            finish();
        }

        @Override
        protected void onDeleted() {
            // If the deleted application was the saved choice, the click action falls back to
            // SELECT_EACH_TIME and the update intents are broadcast before the entry is removed.
            if (info.selected) {
                OnClickActionPreferenceModel.save(
                        sourceAppWidgetId,
                        OnClickActionPreferenceModel.OnClickAction.SELECT_EACH_TIME,
                        OnClickActionHubActivity.this);
                updateWidgetOrNotify(map);
            }
            ExternalApplicationsPreferenceModel.remove(sourceAppWidgetId, info, OnClickActionHubActivity.this);
            // The list is reloaded from preferences so the removed entry no longer appears.
            showActionItemList();
        }

        @Override
        protected void onDeleteCancelled() {
            showActionItemList();
        }
    }

    private class WebLinkListItem extends WebLinkListItemBase {

        public WebLinkListItem(WebLinkPreferenceModel.WebLink webLink) {
            super(webLink);
        }

        @Override
        public void onItemClick(AlertDialog dialog, AdapterView<?> adapterView, View v, int i, long l) {
            super.onItemClick(dialog, adapterView, v, i, l);

            // The link is recorded as selected with OPEN_WEB_LINK before the browser opens, in the
            // same way as the external-application case.
            if (checkBox.isChecked()) {
                WebLinkPreferenceModel.setSelected(sourceAppWidgetId, link, OnClickActionHubActivity.this);
                OnClickActionPreferenceModel.save(
                        sourceAppWidgetId,
                        OnClickActionPreferenceModel.OnClickAction.OPEN_WEB_LINK,
                        OnClickActionHubActivity.this);
                updateWidgetOrNotify(map);
            }

            IntentUtil.openWebBrowser(link.url, OnClickActionHubActivity.this);
            finish();
        }

        @Override
        protected void onDeleted() {
            if (link.selected) {
                OnClickActionPreferenceModel.save(
                        sourceAppWidgetId,
                        OnClickActionPreferenceModel.OnClickAction.SELECT_EACH_TIME,
                        OnClickActionHubActivity.this);
                updateWidgetOrNotify(map);
            }
            WebLinkPreferenceModel.remove(sourceAppWidgetId, link, OnClickActionHubActivity.this);
            showActionItemList();
        }

        @Override
        protected void onDeleteCancelled() {
            showActionItemList();
        }
    }

    private class OnClickActionListItem extends OnClickActionListItemBase {

        public OnClickActionListItem(OnClickActionPreferenceModel.OnClickAction _action) {
            super(_action);
        }

        @Override
        public void onItemClick(AlertDialog dialog, AdapterView<?> adapterView, View v, int i, long l) {
            // Update actions are broadcasts, not activities, so the mapped intent goes out through
            // sendBroadcast.
            if (action.equals(OnClickActionPreferenceModel.OnClickAction.UPDATE_WIDGET)
                    || action.equals(OnClickActionPreferenceModel.OnClickAction.UPDATE_NOTIFICATION)) {
                sendBroadcast(map.get(action.getAction()));
            } else if (action.equals(OnClickActionPreferenceModel.OnClickAction.SAVE_WIDGET_AS_IMAGE)) {
                Toast.makeText(OnClickActionHubActivity.this,
                        R.string.save_widget_image_save_after_widget_update,
                        Toast.LENGTH_LONG).show();
                sendBroadcast(map.get(action.getAction()));
            } else if (action.equals(OnClickActionPreferenceModel.OnClickAction.DELETE_NOTIFICATION)) {
                deleteNotify(intent, action, map);
                return;
            } else {
                // Any other built-in action's mapped intent is started as an activity.
                startActivity(map.get(action.getAction()));
            }

            if (checkBox.isChecked()) {
                OnClickActionPreferenceModel.save(sourceAppWidgetId, action, OnClickActionHubActivity.this);
                updateWidgetOrNotify(map);
            }

            finish();
        }
    }

    /**
     * Shows a confirmation dialog naming the notification. OK broadcasts the delete intent for the
     * action and finishes; cancel only finishes.
     */
    private void deleteNotify(Intent intent, final OnClickActionPreferenceModel.OnClickAction action,
            final Map<Integer, Intent> map) {
        String notifyName = intent.getStringExtra(KEY_NOTIFICATION_NAME);

        DialogUtil.showConfirmDialog(
                getString(R.string.notify_config_remove_confirm_title),
                getString(R.string.notify_config_remove_confirm_message, notifyName),
                new DialogUtil.ConfirmOkListener() {
                    @Override
                    public void onOk() {
                        sendBroadcast(map.get(action.getAction()));
                        OnClickActionHubActivity.this.finish();
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Calling super keeps the default cancel handling of ConfirmOkListener
                        // before the activity closes.
                        super.onCancel(dialog);
                        OnClickActionHubActivity.this.finish();
                    }
                },
                OnClickActionHubActivity.this);
    }
    
    private void showActionItemList() {
        // The loading dialog stays up until the list dialog is on screen. Its showing state also
        // tells onPostExecute whether to go on.
        final AlertDialog loadingDialog = DialogUtil.showLoading(R.string.loading, this);

        // Preferences are loaded off the UI thread. The raw List holds items of several different
        // classes.
        new AsyncTask<Object, Object, List>() {
            @Override
            protected List doInBackground(java.lang.Object... params) {
                List actionList = new ArrayList<>();
                List<WebLinkPreferenceModel.WebLink> links =
                        WebLinkPreferenceModel.load(sourceAppWidgetId, OnClickActionHubActivity.this);
                for (WebLinkPreferenceModel.WebLink webLink : links) {
                    // Each link is inserted at index 0, and external applications are later
                    // inserted at 0 too. For links A, B and applications X, Y the order becomes Y,
                    // X, B, A, then the built-ins, then the two add entries.
                    actionList.add(0, new WebLinkListItem(webLink));
                }

                List<ExternalApplicationsPreferenceModel.ExternalApplicationInfo> infoList =
                        ExternalApplicationsPreferenceModel.load(sourceAppWidgetId, OnClickActionHubActivity.this);
                for (ExternalApplicationsPreferenceModel.ExternalApplicationInfo info : infoList) {
                    actionList.add(0, new ExternalApplicationListItem(info));
                }

                List<OnClickActionPreferenceModel.OnClickAction> actions =
                        OnClickActionPreferenceModel.OnClickAction.getFromIntegerArrayResource(
                                valueArrayRes, OnClickActionHubActivity.this);
                for (OnClickActionPreferenceModel.OnClickAction action : actions) {
                    actionList.add(new OnClickActionListItem(action));
                }

                // The add entries come last. Adding saves the new entry to preferences and
                // rebuilds the list, and cancelling rebuilds it unchanged.
                actionList.add(new AddExternalApplicationItemBase() {
                    @Override
                    public void onAdded(ExternalApplicationsPreferenceModel.ExternalApplicationInfo info) {
                        ExternalApplicationsPreferenceModel.add(sourceAppWidgetId, info, OnClickActionHubActivity.this);
                        showActionItemList();
                    }

                    @Override
                    public void onCanceled() {
                        showActionItemList();
                    }
                });

                actionList.add(new AddWebLinkItemBase() {
                    @Override
                    public void onAdded(WebLinkPreferenceModel.WebLink webLink) {
                        WebLinkPreferenceModel.add(sourceAppWidgetId, webLink, OnClickActionHubActivity.this);
                        showActionItemList();
                    }

                    @Override
                    public void onCancelled() {
                        showActionItemList();
                    }
                });

                return actionList;
            }

            @Override
            protected  void onPostExecute(List actionList) {
                // If the loading dialog has been dismissed by the time loading ends, the list
                // dialog is not created.
                if (!loadingDialog.isShowing()) {
                    return;
                }

                checkBox = new CheckBox(OnClickActionHubActivity.this);
                checkBox.setText(R.string.hub_action_save_selection);
                checkBox.setTextColor(Color.BLACK);
                // The checkbox starts unchecked, so by default a choice runs once without being
                // saved.
                checkBox.setChecked(false);

                LinearLayout optionLayout = new LinearLayout(OnClickActionHubActivity.this);
                optionLayout.addView(checkBox);

                IconLabelListDialog listDialog = new IconLabelListDialog<>(
                        OnClickActionHubActivity.this,
                        R.string.hub_action_list_title,
                        actionList,
                        optionLayout,
                        null);
                listDialog.getListView().setBackgroundColor(Color.WHITE);

                AlertDialog.Builder builder = listDialog.getBuilder();

                // The cancel button and the dialog's cancel listener both finish the activity, so
                // it does not linger without a dialog.
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        OnClickActionHubActivity.this.finish();
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        OnClickActionHubActivity.this.finish();
                    }
                });
                // The loading dialog is dismissed only once the list dialog has shown, so there is
                // no gap with no dialog visible.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        loadingDialog.dismiss();
                    }
                });
                dialog.show();
            }
        }.execute();
    }

    /**
     * Broadcasts whichever of the widget-update and notification-update intents the map holds.
     * Keys absent from the map are skipped, so a map may hold one, both or neither.
     */
    private void updateWidgetOrNotify(Map<Integer, Intent> map) {
        Intent updateIntent = map.get(OnClickActionPreferenceModel.OnClickAction.UPDATE_WIDGET.getAction());
        if (updateIntent != null) {
            sendBroadcast(updateIntent);
        }
        updateIntent = map.get(OnClickActionPreferenceModel.OnClickAction.UPDATE_NOTIFICATION.getAction());
        if (updateIntent != null) {
            sendBroadcast(updateIntent);
        }
    }
    
}
