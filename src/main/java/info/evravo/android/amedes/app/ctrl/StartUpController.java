/*
 * Decides, when the application-started message arrives, where the first location comes from and
 * hands it on. A widget launch with a stored manual location short-circuits everything. Otherwise
 * bookmark preferences choose between a bookmark picker dialog, the default bookmark, a
 * current-location request and manual input. Results leave either through
 * GetLocationSucceededDispatcher with a Location or as further global messages. The controller
 * keeps no fields between messages.
 */
package info.evravo.android.amedes.app.ctrl;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import info.evravo.android.amedes.R;
import info.evravo.android.amedes.app.ctrl.common.GetLocationSucceededDispatcher;
import info.evravo.android.amedes.app.ctrl.msg.AmedesGlobalMessageEnum;
import info.evravo.android.amedes.app.model.entity.BookmarkPlaceEntity;
import info.evravo.android.amedes.app.model.pref.BookmarkPlacePreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.LocationPreferenceModel;
import info.evravo.android.chocochip.ctrl.ViewControllerBase;
import info.evravo.android.chocochip.msg.GlobalMessageEnvelope;
import info.evravo.android.chocochip.util.ApplicationTerminateUtil;
import info.evravo.android.chocochip.util.LocationManagerUtil;
import info.evravo.android.chocochip.view.DialogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 起動ロジックをつかさどるコントローラ
 *
 */
public class StartUpController extends ViewControllerBase {

    @Override
    protected int getRootViewId() {
        // Returns 0 instead of a layout resource id; the only UI this controller builds is the
        // dialog created in code below.
        return 0;
    }

    @Override
    public void receiveMessage(GlobalMessageEnvelope envelope) {
        if (envelope.getGlobalMessageType().equals(
                AmedesGlobalMessageEnum.APPLICATION_STARTED)) {
            Intent activityIntent = getActivity().getIntent();
            
            // The null checks keep a launch with no intent or no action on the normal bookmark
            // path below.
            if(activityIntent != null && activityIntent.getAction() != null) {
                // Only a widget-originated launch whose widget is set to manual location takes the
                // shortcut; getAppWidgetId falls back to INVALID_APPWIDGET_ID when the extra is
                // absent.
                if( activityIntent.getAction().startsWith("info.evravo.amedes.action.kickedFromWidget") && 
                        LocationPreferenceModel.isManual(getAppWidgetId(), getContext())) {
                    Location manualLocation = LocationPreferenceModel.loadManualLocation(getAppWidgetId(), getContext());
                    // With no stored manual location the code falls through to the bookmark logic
                    // instead of returning.
                    if(manualLocation != null) {
                        GetLocationSucceededDispatcher.dispatch(this, manualLocation);
                        return;
                    }
                }
            }
            
            // Loaded up front but consulted only in the branch where no picker is shown.
            final BookmarkPlaceEntity defaultPlace = BookmarkPlacePreferenceModel
                    .getDefaultPlace();
            
            // if(メニューを表示するか == true) {メニューを表示} else { if(デフォルトを表示) {デフォルトの地点を使って実行} else { 現在地を利用 } }
            if (BookmarkPlacePreferenceModel.loadIsSelectEveryTime()) {
                //メニューを表示する
                final BookmarkPlaceEntity[] list = BookmarkPlacePreferenceModel
                        .load();
                // Names are added in array order, so the names shown line up with the entries of
                // list.
                List<String> placeNameList = new ArrayList<String>();
                for (BookmarkPlaceEntity entity : list) {
                    placeNameList.add(entity.getName());
                }

                // The checkbox is shared with the OK listener, which reads its state at the moment
                // a choice is made.
                final CheckBox checkBox = new CheckBox(getContext());
                
                DialogInterface.OnClickListener okClickListener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen entry is taken as which minus one: which 1 gives index 0 and
                        // requests the current location, while which 3 gives index 2 and
                        // dispatches list[2] converted to a Location.
                        int placeNameIndex = which - 1;

                        if (placeNameIndex == 0) {
                            sendMessage(
                                    AmedesGlobalMessageEnum.GET_LOCATION_DIALOG_KICKED,
                                    false);
                        } else {
                            GetLocationSucceededDispatcher.dispatch(
                                    StartUpController.this,
                                    BookmarkPlacePreferenceModel.convert(list[placeNameIndex]));
                        }

                        // The same index drives both the dispatch above and the saved default, so
                        // the two stay in step.
                        if (checkBox.isChecked()) {
                            BookmarkPlacePreferenceModel.updateDefault(placeNameIndex);
                        }
                    }
                };
                DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling the picker ends the application instead of falling back to
                        // another location source.
                        ApplicationTerminateUtil.terminate();
                    }
                };

                AlertDialog.Builder dialog = DialogUtil.createSingleChoiceDialog(
                        R.string.bookmark_list_title,
                        placeNameList.toArray(new String[] {}), -1,
                        okClickListener, cancelClickListener);
                
                checkBox.setText(R.string.bookmark_config_select_as_default);
                checkBox.setTextColor(Color.BLACK);
                // The box starts unticked each time the picker is built, so saving a default needs
                // an explicit tick.
                checkBox.setChecked(false);

                // The neutral button lets the user skip the bookmarks and enter a location by
                // hand.
                dialog.setNeutralButton(R.string.get_location_dialog_manual_input,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                sendMessage(
                                        AmedesGlobalMessageEnum.MANUAL_LOCATION_INPUT_DIALOG_KICHED,
                                        false, false, null);
                            }
                        });

                AlertDialog alertDialog = dialog.create();
                LinearLayout linearLayout = new LinearLayout(getContext());
                linearLayout.addView(checkBox);
                // The checkbox is wrapped in a layout and added as a header row above the place
                // names in the created dialog's list.
                alertDialog.getListView().addHeaderView(linearLayout);
                alertDialog.show();
            } else {
                // Without the picker the order is: the default bookmark, then a current-location
                // request if a provider is enabled, then manual input.
                if (defaultPlace != null) {
                    GetLocationSucceededDispatcher.dispatch(this, BookmarkPlacePreferenceModel.convert(defaultPlace));
                } else {
                    if (LocationManagerUtil.isProviderEnabled()) {
                        sendMessage(
                                AmedesGlobalMessageEnum.GET_LOCATION_DIALOG_KICKED,
                                false);
                    } else {
                        sendMessage(
                                AmedesGlobalMessageEnum.MANUAL_LOCATION_INPUT_DIALOG_KICHED,
                                false, false, null);
                    }
                }
            }
        }
    }

    /**
     * Reads the widget id from the hosting activity's launch intent, yielding INVALID_APPWIDGET_ID
     * when the launch carried none.
     */
    private int getAppWidgetId() {
        return getChocochipContext()
                .getActivity()
                .getIntent()
                .getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                        AppWidgetManager.INVALID_APPWIDGET_ID);
    }
}
