/*
 * Abstract base for app widget providers that turns widget and device broadcasts into messages for
 * a message router. onReceive dispatches by action. Update broadcasts build a ChocoChipContext per
 * id, send the start-up message and schedule a repeating alarm. Alarm, screen and Wi-Fi broadcasts
 * rebuild a context and send the matching message. Delete, disable and config-cancel broadcasts
 * cancel alarms and destroy the controllers of the current context, and delete and disable also
 * notify the config activity. The chocochipContext field is the state these paths share, and the
 * device monitor service is started or stopped again after most of them.
 */
package info.evravo.android.chocochip.appwidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import info.evravo.android.chocochip.appwidget.config.WidgetConfigActivityBase;
import info.evravo.android.chocochip.ctrl.AppWidgetControllerMessageBody;
import info.evravo.android.chocochip.ctrl.IController;
import info.evravo.android.chocochip.ctx.ChocoChipContext;
import info.evravo.android.chocochip.daemon.ChocoChipDaemonProvider;
import info.evravo.android.chocochip.msg.GlobalMessageHandler;
import info.evravo.android.chocochip.msg.IGlobalMessageRouter;
import info.evravo.android.chocochip.msg.IGlobalMessageTypeEnum;
import info.evravo.android.chocochip.util.CompatUtil;
import info.evravo.android.chocochip.util.NotificationUtil;
import info.evravo.android.chocochip.util.ReflectionUtil;

/**
 * This abstract class is a base of all widget provider.<br>
 * <br>
 * 
 * {@link #getAlarmIntervalMillis(int, Context)} : the interval millis for
 * periodical message send.<br>
 * <br>
 * <b>Minimum Settings :</b><br>
 * {@link #getRClass()}<br>
 * {@link #getStartUpMessage()}<br>
 * {@link #getMessageRouter()} <br>
 * 
 */
public abstract class ChocoChipAppWidgetProvider extends AppWidgetProvider {

	/**
	 * Joined with the concrete subclass name to form the alarm action, so providers of different
	 * subclasses never share alarm actions; a per-id suffix may follow, which is why onReceive
	 * matches alarms with startsWith.
	 */
	private static final String ACTION_NAME_PREFIX = "Chocochip_Broadcast_Action_For_";

	/**
	 * Context of the id handled most recently; each loop iteration overwrites it, so after a loop
	 * only the last id's context remains. null means not initialized, and finalize sets it back to
	 * null.
	 */
	private ChocoChipContext chocochipContext;

	/**
	 * Static in the base class, so one lock serves every subclass; it keeps each write of
	 * chocochipContext paired with the send that reads it.
	 */
	private static final Object SYNC = new Object();

	// ==================================================
	// Optional Callback
	// ==================================================

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	/**
	 * super.onReceive first routes the standard widget actions to the lifecycle callbacks above,
	 * which only defer to the platform; the real handling happens in the action chain below.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		Log.d("chocochip", "onReceive() " + intent.getAction());

		super.onReceive(context, intent);

		if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_ENABLED)) {
			// Do nothing. this event cannot inform app widget id.
		} else if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
			initAll(context, intent);
		} else if (intent.getAction().startsWith(getAlarmActionName())) {
			// Alarm actions carry the widget id as a suffix, so an exact match would miss them.
			sendAlarmMessage(context, intent);
		} else if (intent.getAction().equals("info.evravo.android.chocochip.service.DeviceMonitorService.ACTION_SCREEN_ON")) {
			Log.d("chocochip", getClass().getSimpleName() + " ACTION_SCREEN_ON");
			onScreenOn(context, intent);
		} else if (intent.getAction().equals("info.evravo.android.chocochip.service.DeviceMonitorService.ACTION_SCREEN_OFF")) {
			Log.d("chocochip", getClass().getSimpleName() + " ACTION_SCREEN_OFF");
			onScreenOff(context, intent);
		} else if (intent.getAction().equals("info.evravo.android.chocochip.service.DeviceMonitorService.ACTION_WIFI_CONNECTED")) {
			Log.d("chocochip", getClass().getSimpleName() + " ACTION_WIFI_CONNECTED");
			onWiFiConnected(context, intent);
		} else if (intent.getAction().equals("info.evravo.android.chocochip.service.DeviceMonitorService.ACTION_WIFI_DISCONNECTED")) {
			Log.d("chocochip", getClass().getSimpleName() + " ACTION_WIFI_DISCONNECTED");
			onWiFiDisconnected(context, intent);
		} else if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_DELETED)) {
			finalizeAll(context, intent);
		} else if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_DISABLED)) {
			finalizeAll(context, intent);
		} else if (intent.getAction().equals("info.evravo.android.chocochip.widget.action.config.ok")) {
			// A missing extra yields 0, which makes restart cancel the alarm whose action has no
			// id suffix.
			int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
			restart(context, appWidgetId, intent);
		} else if (intent.getAction().equals("info.evravo.android.chocochip.widget.action.config.cancel")) {
			int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
			finalize(context, appWidgetId);
			// Cancelling may change whether monitoring is needed, so the service decision is taken
			// again.
			initDeviceMonitorService(context);
		}
	}

	// ==================================================
	// Method to initialize
	// ==================================================

	protected final void initAll(Context context, Intent intent) {
		// Update broadcasts may carry an id array, a single id, or both; the array is handled
		// first, then the single id.
		int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
		if (appWidgetIds != null) {
			init(context, intent, appWidgetIds);
		}

		int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
		if (appWidgetId != 0) {
			// Cleared so that this id is initialized even after the id array set the context.
			chocochipContext = null;
			init(context, intent, appWidgetId);
		}
	}

	/**
	 * Cancels alarms and destroys controllers for the deleted ids, tells the config activity about
	 * them, and finally re-decides the monitor service from the ids that remain registered.
	 */
	private void finalizeAll(Context context, Intent intent) {
		int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
		if (appWidgetIds != null) {
			finalize(context, appWidgetIds);
			notifyDeletedToConfigActivity(context, appWidgetIds);
		}

		int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
		if (appWidgetId != 0) {
			finalize(context, appWidgetId);
			notifyDeletedToConfigActivity(context, appWidgetId);
		}

		initDeviceMonitorService(context);
	}

	/**
	 * When a context already exists, only its Android context is refreshed and nothing is resent
	 * or rescheduled. Otherwise each id gets a context, a start-up message and an alarm. For ids
	 * {5, 9}, the field ends up holding the context for 9, so a later update returns early here.
	 */
	private void init(Context context, Intent intent, int... appWidgetIds) {
		initDeviceMonitorService(context);

		if (hasInitialized()) {
			chocochipContext.setContext(context);
			return;
		}

		// Cancels any earlier alarms for these ids before the new contexts are built. No context
		// exists here, so the controllers started for earlier ids in the loop stay active.
		finalize(context, appWidgetIds);
		for (int appWidgetId : appWidgetIds) {
			synchronized (SYNC) {
				initChocochipContext(context, appWidgetId, intent);
				sendStartUpMessage();
				startAlarm(context, appWidgetId);
			}
		}
	}

	/**
	 * Covers daemon ids and widget ids of this provider alike. A context is built for each id even
	 * when no screen-on message is set. The field is left holding the last id's context, so a
	 * later init takes its early return. An empty id array does nothing.
	 */
	protected void onScreenOn(Context context, Intent intent) {
		int[] appWidgetIds = getAllAppWidgetIdsOrDaemonIds(context);
		for (int appWidgetId : appWidgetIds) {
			synchronized (SYNC) {
				initChocochipContext(context, appWidgetId, intent);
				sendScreenOnMessage();
			}
		}
	}

	/**
	 * Same pattern as onScreenOn, with the screen-off message.
	 */
	protected void onScreenOff(Context context, Intent intent) {
		int[] appWidgetIds = getAllAppWidgetIdsOrDaemonIds(context);
		for (int appWidgetId : appWidgetIds) {
			synchronized (SYNC) {
				initChocochipContext(context, appWidgetId, intent);
				sendScreenOffMessageMessage();
			}
		}
	}

	/**
	 * Same pattern as onScreenOn, with the Wi-Fi connected message.
	 */
	protected void onWiFiConnected(Context context, Intent intent) {
		int[] appWidgetIds = getAllAppWidgetIdsOrDaemonIds(context);
		for (int appWidgetId : appWidgetIds) {
			synchronized (SYNC) {
				initChocochipContext(context, appWidgetId, intent);
				sendWiFiConnectedMessage();
			}
		}
	}

	/**
	 * Same pattern as onScreenOn, with the Wi-Fi disconnected message.
	 */
	protected void onWiFiDisconnected(Context context, Intent intent) {
		int[] appWidgetIds = getAllAppWidgetIdsOrDaemonIds(context);
		for (int appWidgetId : appWidgetIds) {
			synchronized (SYNC) {
				initChocochipContext(context, appWidgetId, intent);
				sendWiFiDisconnectedMessageMessage();
			}
		}
	}

	/**
	 * finalize runs first so that the current controllers are destroyed and the field is cleared;
	 * without it, init would take its early return and skip the start-up message and alarm.
	 */
	protected final void restart(Context context, int appWidgetId, Intent intent) { // app widget id is required.
		finalize(context, appWidgetId);
		init(context, intent, appWidgetId);
	}

	/**
	 * The previous context is dropped without destroying its controllers; only finalize does that.
	 */
	private void initChocochipContext(Context context, int appWidgetId, Intent intent) {
		chocochipContext = createChocochipContext(context, appWidgetId, intent);
	}

	/**
	 * Override if you want to extend ChocoChipContext.<br>
	 * 
	 * @param context
	 * @param appWidgetId
	 *        This is <b>optional</b>. This might be 0 for the case of nonexistent app widget.
	 * @param intent
	 *        This is <b>optional</b>. This might be null for the case of no intent.
	 */
	protected ChocoChipContext createChocochipContext(Context context, int appWidgetId, Intent intent) {
		IGlobalMessageRouter globalMessageRouter = getMessageRouter();
		// init() is called every time a context is built, so it runs once per id per broadcast.
		globalMessageRouter.init();
		return new ChocoChipContext(context, globalMessageRouter, getRClass(), getClass(), appWidgetId, intent);
	}

	private void sendStartUpMessage() {
		// Relies on chocochipContext having just been set for the id being started.
		chocochipContext.getGlobalMessageHandler().sendMessage(getStartUpMessage(), new AppWidgetControllerMessageBody(chocochipContext, null));
	}

	/**
	 * The id comes from the extra put on the alarm intent. For id 7, the action is the prefix plus
	 * the class name plus "7", and the extra is 7. Unlike the screen and Wi-Fi paths, this path
	 * neither takes the lock nor checks the message for null.
	 */
	protected void sendAlarmMessage(Context context, Intent intent) {
		int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
		initChocochipContext(context, appWidgetId, intent);
		chocochipContext.getGlobalMessageHandler().sendMessage(getAlarmMessage(), new AppWidgetControllerMessageBody(chocochipContext, null));
	}

	/**
	 * Both flags are computed before the null check on the service class. A null class leaves any
	 * service alone; two false flags stop it. Otherwise it is started with both flags. From Oreo
	 * on, startForegroundService is used, which the platform pairs with the service calling
	 * startForeground.
	 */
	protected final void initDeviceMonitorService(Context context) {
		boolean isScreenMonitoringNecessary = isScreenMonitoringNecessary(context);

		boolean isWifiMonitoringNecessary = isWiFiMonitoringNecessary(context);

		Class serviceClass = getDeviceMonitorServiceClass();
		if (serviceClass == null) {
			return;
		}

		if (!isScreenMonitoringNecessary && !isWifiMonitoringNecessary) {
			context.getApplicationContext().stopService(new Intent(context.getApplicationContext(), serviceClass));
			return;
		}

		Intent intent = new Intent(context.getApplicationContext(), serviceClass);
		intent.putExtra("info.evravo.android.chocochip.service.DeviceMonitorService.EXTRA_SCREEN_MONITORING_NECESSARY", isScreenMonitoringNecessary);
		intent.putExtra("info.evravo.android.chocochip.service.DeviceMonitorService.EXTRA_WIFI_MONITORING_NECESSARY", isWifiMonitoringNecessary);

		if (CompatUtil.isOreoOrLater()) {
			context.getApplicationContext().startForegroundService(intent);
		} else {
			context.getApplicationContext().startService(intent);
		}
	}

	/**
	 * Each of these four helpers sends its message only when the subclass supplies one; the
	 * default getters return null.
	 */
	private void sendScreenOnMessage() {
		if (getScreenOnMessage() != null) {
			chocochipContext.getGlobalMessageHandler().
					sendMessage(getScreenOnMessage(), new AppWidgetControllerMessageBody(chocochipContext, null));
		}
	}

	private void sendScreenOffMessageMessage() {
		if (getScreenOffMessage() != null) {
			chocochipContext.getGlobalMessageHandler().
					sendMessage(getScreenOffMessage(), new AppWidgetControllerMessageBody(chocochipContext, null));
		}
	}

	private void sendWiFiConnectedMessage() {
		if (getWiFiOnMessage() != null) {
			chocochipContext.getGlobalMessageHandler().
					sendMessage(getWiFiOnMessage(), new AppWidgetControllerMessageBody(chocochipContext, null));
		}
	}

	private void sendWiFiDisconnectedMessageMessage() {
		if (getWiFiOffMessage() != null) {
			chocochipContext.getGlobalMessageHandler().
					sendMessage(getWiFiOffMessage(), new AppWidgetControllerMessageBody(chocochipContext, null));
		}
	}

	protected void startAlarm(Context context, int appWidgetId) {
		// The first firing is due now, so an alarm message follows soon after start-up.
		startAlarm(context, appWidgetId, System.currentTimeMillis());
	}

	protected void startAlarm(Context context, int appWidgetId, long triggerAtMillis) {
		AlarmManager manager = ReflectionUtil.cast(context.getSystemService(Context.ALARM_SERVICE),
				AlarmManager.class, context);

		PendingIntent intent = getAlarmPendingIntent(context, appWidgetId);

		// Cancelling the same PendingIntent first ensures that only one repeating alarm exists per
		// id. RTC_WAKEUP lets the alarm wake the device, and the interval is asked of the subclass
		// per id.
		manager.cancel(intent);
		manager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis, getAlarmIntervalMillis(appWidgetId, context), intent);
	}

	protected PendingIntent getAlarmPendingIntent(Context context, int appWidgetId) {
		// The id goes into the action, not only the extras, because PendingIntents that differ
		// only in extras are treated as the same. For class com.x.W and id 12, the action is the
		// prefix, then "com.x.W", then "12".
		Intent intent = new Intent(context, getClass());
		StringBuilder action = new StringBuilder(getAlarmActionName());
		if (appWidgetId != 0) {
			action.append(Integer.toString(appWidgetId));
		}
		intent.setAction(action.toString());
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

		return CompatUtil.getPendingIntentBroadcast(context, 0, intent, 0);
	}

	/**
	 * Alarms are cancelled for every id given, and for none when the list is empty. Controllers
	 * are destroyed only for the single current context, if any, and the field is then cleared.
	 */
	protected void finalize(Context context, int... appWidgetIds) {
		AlarmManager manager = ReflectionUtil.cast(context.getSystemService(Context.ALARM_SERVICE),
				AlarmManager.class, context);

		for (int appWidgetId : appWidgetIds) {
			manager.cancel(getAlarmPendingIntent(context, appWidgetId));
		}

		if (hasInitialized()) {
			GlobalMessageHandler messageHandler = chocochipContext.getGlobalMessageHandler();
			for (IController controller : messageHandler.getActiveControllers()) {
				controller.onDestroy();
			}
			messageHandler.clearActiveControllers();
			chocochipContext = null;
		}
	}

	/**
	 * Does nothing unless the subclass names a config activity. A single id arrives as a
	 * one-element array. NEW_TASK is needed because the context is not an activity.
	 */
	protected final void notifyDeletedToConfigActivity(Context context, int...appWidgetIds) {
		Class<? extends WidgetConfigActivityBase> clazz = getConfigActivityClass();
		if (clazz == null || appWidgetIds == null) {
			return;
		}
		Intent intent = new Intent(context, clazz);
		intent.setAction("info.evravo.android.chocochip.widget.action.deleted");
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
		context.startActivity(intent);
	}

	// ==================================================
	// Non public utility Method
	// ==================================================

	private boolean hasInitialized() {
		return chocochipContext != null;
	}

	// ==================================================
	// Protected utility Method
	// ==================================================

	protected String getAlarmActionName() {
		// Used both when building alarm actions and when matching them in onReceive, so both sides
		// agree per subclass.
		return ACTION_NAME_PREFIX + getClass().getName();
	}

	/**
	 * 
	 * @return context. this could be null.
	 */
	protected Context getContext() {
		// Reads the Android context held by the most recently built ChocoChipContext.
		return chocochipContext.getContext();
	}

	/**
	 * 
	 * @return appWidgetId. this could be 0.
	 */
	protected int getAppWidgetId() {
		return chocochipContext.getAppWidgetId();
	}

	/**
	 * By default, monitoring is wanted while this provider has any widget or daemon id; override
	 * to narrow it.
	 */
	protected boolean isScreenMonitoringNecessary(Context context) {
		return hasAnyWidget(context);
	}

	protected boolean isWiFiMonitoringNecessary(Context context) {
		return hasAnyWidget(context);
	}

	private boolean hasAnyWidget(Context context) {
		int[] appWidgetIds = getAllAppWidgetIdsOrDaemonIds(context);
		return appWidgetIds != null && appWidgetIds.length > 0;
	}

	/**
	 * Daemon ids come first. For daemons {3} and widgets {10, 11}, the result is {3, 10, 11}.
	 */
	protected int[] getAllAppWidgetIdsOrDaemonIds(Context context) {
		int[] appWidgetIds = getAppWidgetIdsFor(getClass().getName(), context);
		int[] daemonIds = getDaemonIdsFor(getClass(), context);
		int[] result = new int[daemonIds.length + appWidgetIds.length];
		System.arraycopy(daemonIds, 0, result, 0, daemonIds.length);
		System.arraycopy(appWidgetIds, 0, result, daemonIds.length, appWidgetIds.length);
		return result;
	}

	protected int[] getDaemonIdsFor(Class<?> clazz, Context context) {
		int[] ret = new int[0];
		// Returns daemon ids only when the concrete provider class is a ChocoChipDaemonProvider,
		// and an empty array otherwise; the lookup always uses getClass().
		return ChocoChipDaemonProvider.class.isAssignableFrom(getClass()) ? ChocoChipDaemonProvider.getDaemonIds((Class) getClass(), context): ret;
	}

	protected int[] getAppWidgetIdsFor(String className, Context context) {
		// The ComponentName is built from the class name, so only widgets bound to that exact
		// provider class are listed.
		return AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, className));
	}

	protected void createNotificationChannel(Context context, int channelIdTextStrsId, int channelNameTextStrsId, int channelDescriptionStrsId, int importance) {
		// Resolves the three string resources, then delegates to the String overload.
		createNotificationChannel(
				context,
				context.getResources().getString(channelIdTextStrsId),
				context.getResources().getString(channelNameTextStrsId),
				context.getResources().getString(channelDescriptionStrsId),
				importance);
	}

	protected void createNotificationChannel(Context context, String channelId, String name, String description, int importance) {
		NotificationUtil.createNotificationChannel(context, channelId, name, description, importance);
	}

	// ==================================================
	// Abstract Method
	// ==================================================

	protected abstract long getAlarmIntervalMillis(int appWidgetId, Context context);

	/**
	 * Passed into every ChocoChipContext this provider builds.
	 */
	protected abstract Class<?> getRClass();

	protected abstract IGlobalMessageRouter getMessageRouter();

	/**
	 * Sent once per id each time init builds that id's context.
	 */
	protected abstract IGlobalMessageTypeEnum getStartUpMessage();

	/**
	 * Sent on every firing of the per-id repeating alarm.
	 */
	protected abstract IGlobalMessageTypeEnum getAlarmMessage();

	// ==================================================
	// Optional Method
	// ==================================================

	/**
	 * Override this if you want to use DeviceMonitorService.<br>
	 */
	protected Class getDeviceMonitorServiceClass() {
		// Returning null turns off all monitor-service handling: initDeviceMonitorService returns
		// before any start or stop.
		return null;
	}

	protected String getManualStartupActionName() {
		return null;
	}

	protected IGlobalMessageTypeEnum getScreenOnMessage() {
		return null;
	}

	protected IGlobalMessageTypeEnum getScreenOffMessage() {
		return null;
	}

	protected IGlobalMessageTypeEnum getWiFiOnMessage() {
		return null;
	}

	protected IGlobalMessageTypeEnum getWiFiOffMessage() {
		return null;
	}

	public Class<? extends WidgetConfigActivityBase> getConfigActivityClass() {
		// Returning null skips the deleted notification in notifyDeletedToConfigActivity.
		return null;
	}

}
