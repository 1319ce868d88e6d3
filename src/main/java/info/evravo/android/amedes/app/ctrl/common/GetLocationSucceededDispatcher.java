/*
 * Chooses the message to send once a location has been obtained, based on how the current activity
 * was launched. getWidgetOnClickAction reads the activity's intent from the global context holder
 * and returns a widget on-click action only when the intent's action has the widget prefix and
 * carries a non-negative action extra. dispatch uses that result. The one-hour forecast, thunder
 * and past rainfall actions send their own "kicked" message with the location and a new
 * SkinManager. Every other case sends GET_LOCATION_SUCCEEDED with the location alone.
 */
package info.evravo.android.amedes.app.ctrl.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import info.evravo.android.amedes.app.ctrl.msg.AmedesGlobalMessageEnum;
import info.evravo.android.amedes.common.model.logic.SkinManager;
import info.evravo.android.amedes.daemon.common.model.pref.OnClickActionPreferenceModel.OnClickAction;
import info.evravo.android.chocochip.ctrl.ControllerBase;
import info.evravo.android.chocochip.ctx.GlobalContextHolder;

public class GetLocationSucceededDispatcher
{
    // Returns the on-click action of the widget that launched the activity, or null if not launched from a widget.
    public static OnClickAction getWidgetOnClickAction()
    {
        Intent intent = GlobalContextHolder.getInstance().getChocochipContext().getActivity().getIntent();
        // The prefix is matched with startsWith, so any action string that begins with it counts
        // as a widget launch; a null intent or null action means the activity was not opened this
        // way.
        if (intent == null || intent.getAction() == null || !intent.getAction().startsWith("info.evravo.amedes.action.kickedFromWidget"))
            return null;

        // A missing extra yields the default -1, which the next check turns into null, the same as
        // "not from a widget".
        int onClickActionValue = intent.getIntExtra("info.evravo.amedes.widget.action", -1);
        if (onClickActionValue < 0)
            return null;

        return OnClickAction.valueOf(onClickActionValue);
    }

    public static void dispatch(ControllerBase caller, Location location) {
        // Once the global context reports it has finished, no message is sent at all, so a late
        // location result after shutdown is dropped.
        if (GlobalContextHolder.hasFinished())
        {
            return;
        }

        OnClickAction action = getWidgetOnClickAction();
        Activity activity = GlobalContextHolder.getInstance().getChocochipContext().getActivity();

        // A widget action other than the three map actions falls through to the same
        // GET_LOCATION_SUCCEEDED message as a normal launch.
        if(action != null)
        {
            if (action.equals(OnClickAction.OPEN_1HOUR_FORECAST)) {
                dispatchToImmediateForecast(activity, caller, AmedesGlobalMessageEnum.IMMEDIATE_FORECAST_MAP_KICKED, location);
            }
            else if (action.equals(OnClickAction.OPEN_THUNDER_MAP)) {
                dispatchToImmediateForecast(activity, caller, AmedesGlobalMessageEnum.THUNDER_MAP_KICKED, location);
            }
            else if(action.equals(OnClickAction.OPEN_PAST_RAINFALL_MAP)) {
                dispatchToImmediateForecast(activity, caller, AmedesGlobalMessageEnum.PAST_RAINFALL_AREA_MAP_KICKED, location);
            }
            else {
                caller.sendMessage(AmedesGlobalMessageEnum.GET_LOCATION_SUCCEEDED, location);
            }
        }
        else {
            caller.sendMessage(AmedesGlobalMessageEnum.GET_LOCATION_SUCCEEDED, location);
        }
    }

    /**
     * The map messages carry a SkinManager built from the activity with a false flag as an extra
     * argument after the location.
     */
    private static void dispatchToImmediateForecast(Context context, ControllerBase caller, AmedesGlobalMessageEnum messageEnum, Location location) {
        caller.sendMessage(messageEnum, location, new SkinManager(context, false));
    }
}
