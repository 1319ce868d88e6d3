/*
 * Base controller for the app's home-screen widgets and persistent notifications. It keeps
 * per-widget state in a static map keyed by app widget id. setLocation stores the device location
 * and starts an asynchronous weather-URL lookup, whose result is later stored through
 * setWeatherUrlsEntity. Click handling turns the saved on-click action into an Intent or
 * PendingIntent: widget callers pass a widget mode, and notification callers pass a null mode. The
 * rainfall helpers read the map colour at the stored location to pick which current or future
 * rainfall image to show. The view helpers toggle error and loading views on RemoteViews and push
 * each change with updateAppWidget.
 */
package info.evravo.android.amedes.daemon.common.ctrl;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import info.evravo.amedes.common.model.entity.RainfallAmountColor;
import info.evravo.amedes.common.model.entity.RainfallAreaImageUrl;
import info.evravo.amedes.common.model.entity.RainfallAreaImageUrlsResponseObjectBase;
import info.evravo.amedes.common.model.entity.WeatherUrlsEntity;
import info.evravo.amedes.common.model.entity.WeatherWarningEntity;
import info.evravo.amedes.ported.model.logic.GetWeatherUrlModel;
import info.evravo.android.amedes.AmedesActivity;
import info.evravo.android.amedes.AmedesLargeAppWidgetProvider;
import info.evravo.android.amedes.AmedesLargeWidgetConfigActivity;
import info.evravo.android.amedes.AmedesNotifyConfigActivity;
import info.evravo.android.amedes.AmedesNotifyProvider;
import info.evravo.android.amedes.AmedesSmallAppWidgetProvider;
import info.evravo.android.amedes.AmedesSmallWidgetConfigActivity;
import info.evravo.android.amedes.R;
import info.evravo.android.amedes.common.model.entity.FutureRainfallAreaMapImagesSet;
import info.evravo.android.amedes.common.model.logic.AsyncWithLocation;
import info.evravo.android.amedes.common.model.logic.LocationInBitmapModel;
import info.evravo.android.amedes.daemon.common.model.entity.CurrentUrlImageSet;
import info.evravo.android.amedes.daemon.common.model.pref.ContentTypePreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.ExternalApplicationsPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.ForecastAlarmPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.OnClickActionPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.RainBeginningAlarmPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.WebLinkPreferenceModel;
import info.evravo.android.amedes.daemon.widget.base.AmedesWidgetMode;
import info.evravo.android.amedes.daemon.widget.model.entity.WidgetMessageBody;
import info.evravo.android.amedes.daemon.widget.model.pref.WidgetBackgroundColorPreferenceModel;
import info.evravo.android.amedes.hub.OnClickActionHubActivity;
import info.evravo.android.amedes.hub.WidgetShareActivity;
import info.evravo.android.chocochip.ctrl.AppWidgetControllerBase;
import info.evravo.android.chocochip.model.logic.Async;
import info.evravo.android.chocochip.msg.GlobalMessageEnvelope;
import info.evravo.android.chocochip.util.CompatUtil;
import info.evravo.android.chocochip.util.IntentUtil;
import info.evravo.android.chocochip.util.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses get the widget id, context, RemoteViews inflation and notification display from
 * AppWidgetControllerBase. Every per-widget accessor here reads or writes the shared map through
 * the inherited getAppWidgetId, so one controller instance only sees its own widget's entry.
 */
public abstract class DaemonControllerBase extends AppWidgetControllerBase {
    // Per-widget state, shared by all controller instances and keyed by app widget id.
    @NonNull
    private static Map<Integer, DaemonContext> daemonContextMap = new HashMap<>();

    /**
     * Returns null when no setter has yet created an entry for this widget id. Reads do not take
     * the map lock; only writers do.
     */
    protected List<Address> getAddresses() {
        DaemonContext daemonContext = daemonContextMap.get(getAppWidgetId());
        if (daemonContext != null) {
            return daemonContext.addresses;
        }
        return null;
    }

    /**
     * The get-then-put runs under the map lock so two setters racing on a new widget id share one
     * DaemonContext, and neither overwrites the other's freshly created entry. The same
     * lazy-create pattern is repeated in every setter below.
     */
    protected void setAddresses(final List<Address> addresses) {
        synchronized (daemonContextMap) {
            DaemonContext daemonContext = daemonContextMap.get(getAppWidgetId());
            if (daemonContext == null) {
                daemonContext = new DaemonContext();
                daemonContextMap.put(getAppWidgetId(), daemonContext);
            }
            daemonContext.addresses = addresses;
        }
    }

    /**
     * Null until setLocation runs for this widget. getRainfallAmount passes this value to the
     * bitmap lookup, so a location must be stored before any rainfall comparison can find rain.
     */
    protected Location getLocation() {
        DaemonContext daemonContext = daemonContextMap.get(getAppWidgetId());
        if (daemonContext != null) {
            return daemonContext.location;
        }

        return null;
    }

    /**
     * Stores the location first, then starts the URL lookup. The stored location is therefore
     * available immediately, while weatherUrls stays at its previous value (null at first) until
     * the background call finishes.
     */
    protected void setLocation(final Location location) {
        synchronized (daemonContextMap) {
            DaemonContext daemonContext = daemonContextMap.get(getAppWidgetId());
            if (daemonContext == null) {
                daemonContext = new DaemonContext();
                daemonContextMap.put(getAppWidgetId(), daemonContext);
            }
            daemonContext.location = location;
        }

        // execute receives the Android Location, but the function takes the app's own Location
        // type, so AsyncWithLocation bridges the two before calling GetWeatherUrlModel.get off the
        // calling thread.
        new AsyncWithLocation<>(
                new Async.ThrowableFunction<info.evravo.amedes.common.model.entity.Location, WeatherUrlsEntity, GetWeatherUrlModel.GetWeatherUrlsException>() {
                    @Override
                    public WeatherUrlsEntity accept(final info.evravo.amedes.common.model.entity.Location location)
                            throws GetWeatherUrlModel.GetWeatherUrlsException {
                        return GetWeatherUrlModel.get(location);
                    }
                },
                new Async.Consumer<WeatherUrlsEntity>() {
                    @Override
                    public void accept(final WeatherUrlsEntity weatherUrlsEntity) {
                        // On success the URLs are stored for this controller's widget id;
                        // createWebIntent reads them on later clicks.
                        setWeatherUrlsEntity(weatherUrlsEntity);
                    }
                },
                new Async.Consumer<GetWeatherUrlModel.GetWeatherUrlsException>() {
                    @Override
                    public void accept(final GetWeatherUrlModel.GetWeatherUrlsException e) {
                        // On failure the exception is only logged. weatherUrls keeps its old
                        // value, so the web-page actions fall back to the default page.
                        LogUtil.e(e);
                    }
                }).execute(location);
    }

    /**
     * Null until a lookup started by setLocation has succeeded for this widget.
     */
    protected WeatherUrlsEntity getWeatherUrls() {
        DaemonContext daemonContext = daemonContextMap.get(getAppWidgetId());
        if (daemonContext != null) {
            return daemonContext.weatherUrls;
        }
        return null;
    }

    protected void setWeatherUrlsEntity(final WeatherUrlsEntity weatherUrls) {
        synchronized (daemonContextMap) {
            DaemonContext daemonContext = daemonContextMap.get(getAppWidgetId());
            if (daemonContext == null) {
                daemonContext = new DaemonContext();
                daemonContextMap.put(getAppWidgetId(), daemonContext);
            }
            daemonContext.weatherUrls = weatherUrls;
        }
    }

    /**
     * Defaults to false when this widget has no stored state yet.
     */
    protected boolean isGetImageSucceeded() {
        DaemonContext daemonContext = daemonContextMap.get(getAppWidgetId());
        if (daemonContext != null) {
            return daemonContext.getImageSucceeded;
        }
        return false;
    }

    protected void setGetImageSucceeded(boolean getImageSucceeded) {
        synchronized (daemonContextMap) {
            DaemonContext daemonContext = daemonContextMap.get(getAppWidgetId());
            if (daemonContext == null) {
                daemonContext = new DaemonContext();
                daemonContextMap.put(getAppWidgetId(), daemonContext);
            }
            daemonContext.getImageSucceeded = getImageSucceeded;
        }
    }

    /**
     * Null until setWeatherWarning has stored a warning for this widget.
     */
    protected WeatherWarningEntity getWeatherWarning() {
        DaemonContext daemonContext = daemonContextMap.get(getAppWidgetId());
        if (daemonContext != null) {
            return daemonContext.weatherWarning;
        }
        return null;
    }

    protected void setWeatherWarning(final WeatherWarningEntity weatherWarning) {
        synchronized (daemonContextMap) {
            DaemonContext daemonContext = daemonContextMap.get(getAppWidgetId());
            if (daemonContext == null) {
                daemonContext = new DaemonContext();
                daemonContextMap.put(getAppWidgetId(), daemonContext);
            }
            daemonContext.weatherWarning = weatherWarning;
        }
    }

    /**
     * Static overloads let callers without a controller instance build the same launch intent from
     * an explicit widget id and context.
     */
    protected static Intent createApplicationKickIntent(
            final int appWidgetId, @NonNull final Context context) {
        return createApplicationKickIntent(null, appWidgetId, context);
    }

    protected static Intent createApplicationKickIntent(
            @Nullable final OnClickActionPreferenceModel.OnClickAction action, final int appWidgetId,
            @NonNull final Context context) {
        return createApplicationKickIntentInternal(action, appWidgetId, context);
    }

    /**
     * The instance overloads take the widget id and context from this controller.
     */
    protected Intent createApplicationKickIntent() {
        return createApplicationKickIntent(null);
    }

    protected Intent createApplicationKickIntent(
            @Nullable final OnClickActionPreferenceModel.OnClickAction action) {
        return createApplicationKickIntentInternal(action, getAppWidgetId(), getContext());
    }

    /**
     * The action string carries the widget id, for example
     * "info.evravo.amedes.action.kickedFromWidget7" for widget 7. Intent comparison ignores
     * extras, so without the suffix the pending intents of different widgets, which may share a
     * request code, would be merged. The action extra is added only when an action is given, so a
     * plain launch carries no action value.
     */
    private static Intent createApplicationKickIntentInternal(
            @Nullable final OnClickActionPreferenceModel.OnClickAction action,
            final int appWidgetId, @NonNull final Context context) {
        final Intent openApp = new Intent(context, AmedesActivity.class);
        openApp.setAction("info.evravo.amedes.action.kickedFromWidget" + appWidgetId);
        openApp.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        if (action != null) {
            openApp.putExtra("info.evravo.amedes.widget.action", action.getAction());
        }

        // CLEAR_TOP brings an existing instance of the main activity to the front instead of
        // stacking a new one above it.
        openApp.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return openApp;
    }

    /**
     * Maps a page action to the matching URL from the stored weather URLs. The forecast and
     * weekly-forecast actions share the forecast URL. It falls back to the default page when no
     * URLs are stored yet, when the action is not one of the four page actions, or when the
     * matching getter returns null. For example, OPEN_BOSAI_PAGE before the lookup finishes opens
     * the default page.
     */
    @NonNull
    protected Intent createWebIntent(final OnClickActionPreferenceModel.OnClickAction action) {
        final String defaultUrl = "https://www.jma.go.jp/jma/";
        String url = defaultUrl;
        final WeatherUrlsEntity weatherUrls = getWeatherUrls();
        if (weatherUrls != null) {
            if (action.equals(OnClickActionPreferenceModel.OnClickAction.OPEN_TEMPERATURE_PAGE)) {
                url = weatherUrls.getTemperatureUrl();
            } else if (action.equals(OnClickActionPreferenceModel.OnClickAction.OPEN_FORECAST_PAGE) ||
                    action.equals(OnClickActionPreferenceModel.OnClickAction.OPEN_WEEKLY_FORECAST_PAGE)) {
                url = weatherUrls.getForecastUrl();
            } else if (action.equals(OnClickActionPreferenceModel.OnClickAction.OPEN_BOSAI_PAGE)) {
                url = weatherUrls.getBosaiUrl();
            }
        }
        return createWebIntent(url == null ? defaultUrl : url);
    }

    /**
     * Builds a plain ACTION_VIEW intent, so the system picks the handler for the parsed URI.
     */
    @NonNull
    protected static Intent createWebIntent(@NonNull final String url) {
        final Uri uri = Uri.parse(url);
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    /**
     * Turns one click action into a PendingIntent, using the widget id as the request code for
     * each branch and FLAG_UPDATE_CURRENT so the extras of an existing matching pending intent are
     * replaced. A null mode means the caller is a notification. Returns null for the widget-only
     * actions when mode is null, for actions with no branch here such as DELETE_NOTIFICATION, and
     * when no external app or web link has been selected.
     */
    @Nullable
    private PendingIntent createPendingIntent(
            final OnClickActionPreferenceModel.OnClickAction action,
            @Nullable final AmedesWidgetMode mode) {
        PendingIntent pendingIntent = null;
        // These actions are all handled inside the main activity, which reads the action extra to
        // decide which screen to show.
        if (action.equals(OnClickActionPreferenceModel.OnClickAction.APPLICATION_START) ||
                action.equals(OnClickActionPreferenceModel.OnClickAction.OPEN_1HOUR_FORECAST) ||
                action.equals(OnClickActionPreferenceModel.OnClickAction.OPEN_THUNDER_MAP) ||
                action.equals(OnClickActionPreferenceModel.OnClickAction.OPEN_PAST_RAINFALL_MAP)) {
            pendingIntent = CompatUtil.getPendingIntentActivity(
                    getContext(), getAppWidgetId(), createApplicationKickIntent(action), PendingIntent.FLAG_UPDATE_CURRENT);
        } else if (action.equals(OnClickActionPreferenceModel.OnClickAction.OPEN_WIDGET_SETTING) &&
                mode != null) {
            pendingIntent = CompatUtil.getPendingIntentActivity(
                    getContext(), getAppWidgetId(), createOpenWidgetSettingIntent(mode), PendingIntent.FLAG_UPDATE_CURRENT);
        } else if (action.equals(OnClickActionPreferenceModel.OnClickAction.UPDATE_WIDGET) &&
                mode != null) {
            // Refreshing is a broadcast to the widget provider rather than an activity launch, so
            // it uses the broadcast variant.
            pendingIntent = CompatUtil.getPendingIntentBroadcast(
                    getContext(), getAppWidgetId(), createUpdateWidgetIntent(mode), PendingIntent.FLAG_UPDATE_CURRENT);
        } else if (action.equals(OnClickActionPreferenceModel.OnClickAction.OPEN_FORECAST_PAGE) ||
                action.equals(OnClickActionPreferenceModel.OnClickAction.OPEN_WEEKLY_FORECAST_PAGE) ||
                action.equals(OnClickActionPreferenceModel.OnClickAction.OPEN_TEMPERATURE_PAGE) ||
                action.equals(OnClickActionPreferenceModel.OnClickAction.OPEN_BOSAI_PAGE)) {
            pendingIntent = CompatUtil.getPendingIntentActivity(
                    getContext(), getAppWidgetId(), createWebIntent(action), PendingIntent.FLAG_UPDATE_CURRENT);
        } else if (action.equals(OnClickActionPreferenceModel.OnClickAction.SHARE_WIDGET)) {
            pendingIntent = CompatUtil.getPendingIntentActivity(
                    getContext(), getAppWidgetId(), createLaunchWidgetShareActivityIntent(mode), PendingIntent.FLAG_UPDATE_CURRENT);
        } else if (action.equals(OnClickActionPreferenceModel.OnClickAction.SAVE_WIDGET_AS_IMAGE)) {
            pendingIntent = CompatUtil.getPendingIntentBroadcast(
                    getContext(), getAppWidgetId(), createLaunchWidgetSaveActivityIntent(mode), PendingIntent.FLAG_UPDATE_CURRENT);
        } else if (action.equals(OnClickActionPreferenceModel.OnClickAction.SELECT_EACH_TIME)) {
            final Intent intent = new Intent(getContext(), OnClickActionHubActivity.class);
            if (mode != null) {
                intent.putExtra("info.evravo.amedes.hub.action.value_array", R.array.widgetOnClickHubActionValues);
                intent.putExtra("info.evravo.amedes.widget.action.intent.map", createAllActionMapForWidget(mode));
            } else {
                intent.putExtra("info.evravo.amedes.hub.action.value_array", R.array.notifyOnClickHubActionValues);
                intent.putExtra("info.evravo.amedes.hub.notify.name",
                        ContentTypePreferenceModel.load(getAppWidgetId(), getContext()).
                                getDisplayString(getContext()));
                intent.putExtra("info.evravo.amedes.widget.action.intent.map", createAllActionMapForNotify());
            }
            // The fixed launch action, plus the widget id extra, identifies this hub request.
            intent.setAction("info.evravo.android.amedes.hub.OnClickActionHubActivity.launch");
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, getAppWidgetId());
            // NEW_TASK starts the hub in its own task from outside an activity, while SINGLE_TOP
            // and CLEAR_TOP reuse a hub instance already running instead of stacking copies.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            pendingIntent =
                    CompatUtil.getPendingIntentActivity(
                            getContext(), getAppWidgetId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else if (action.equals(OnClickActionPreferenceModel.OnClickAction.UPDATE_NOTIFICATION)) {
            pendingIntent = CompatUtil.getPendingIntentBroadcast(
                    getContext(), getAppWidgetId(), createUpdateNotifyIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
        } else if (action.equals(OnClickActionPreferenceModel.OnClickAction.OPEN_NOTIFICATION_SETTING)) {
            pendingIntent = CompatUtil.getPendingIntentActivity(
                    getContext(), getAppWidgetId(), createOpenNotifySettingIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
        } else if (action.equals(OnClickActionPreferenceModel.OnClickAction.LAUNCH_EXTERNAL_APP)) {
            final ExternalApplicationsPreferenceModel.ExternalApplicationInfo appInfo =
                    ExternalApplicationsPreferenceModel.loadSelected(getAppWidgetId(), getContext());
            if (appInfo != null) {
                final Intent intent = new Intent();
                intent.setClassName(appInfo.resolveInfo.activityInfo.packageName,
                        appInfo.resolveInfo.activityInfo.name);
                pendingIntent =
                        CompatUtil.getPendingIntentActivity(
                                getContext(), getAppWidgetId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
        } else if (action.equals(OnClickActionPreferenceModel.OnClickAction.OPEN_WEB_LINK)) {
            final WebLinkPreferenceModel.WebLink webLink =
                    WebLinkPreferenceModel.loadSelected(getAppWidgetId(), getContext());
            if (webLink != null) {
                final Intent intent = IntentUtil.forceUrlIntent(webLink.url);
                pendingIntent = CompatUtil.getPendingIntentActivity(
                        getContext(), getAppWidgetId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
        }

        return pendingIntent;
    }

    /**
     * Loaded from preferences on each call, so a changed setting takes effect on the next refresh
     * without any cached copy here.
     */
    protected ContentTypePreferenceModel.ContentType getContentType() {
        return ContentTypePreferenceModel.load(getAppWidgetId(), getContext());
    }

    protected String getContentTypeString() {
        return getContentType().getDisplayString(getContext());
    }

    /**
     * Both alarm flags are read fresh from per-widget preferences on each call.
     */
    protected final boolean isRainBeginningAlarmEnabled() {
        return (new RainBeginningAlarmPreferenceModel()).load(getAppWidgetId(), getContext());
    }

    protected final boolean isForecastAlarmEnabled() {
        return (new ForecastAlarmPreferenceModel().load(getAppWidgetId(), getContext()));
    }

    /**
     * Returns the image URL with the heaviest rain at the stored location, comparing the lower
     * limit of each colour band. Among future images a strictly larger limit is needed to replace
     * the current pick, so on a tie the first image in the map's iteration order is kept. Current
     * rain wins only when its limit is strictly greater: with current 10 and future 5 the current
     * URL is returned, with both at 5 the future URL is returned. Returns null when no image shows
     * rain at the location.
     */
    protected final RainfallAreaImageUrl getMostAmountOfRainfall(
            @NonNull final CurrentUrlImageSet currentUrlImageSet,
            @NonNull final FutureRainfallAreaMapImagesSet futureRainfallAreaMapImagesSet) {
        final RainfallAmountColor currentRainfallAmount = getRainfallAmount(currentUrlImageSet);
        RainfallAmountColor futureRainfallMostAmount = null;
        RainfallAreaImageUrl futureRainfallAreaImageUrl = null;
        // Each future image is read against the shared API response that describes the future
        // image set.
        for (final RainfallAreaImageUrl imageUrl : futureRainfallAreaMapImagesSet.getImages().keySet()) {
            final Bitmap image = futureRainfallAreaMapImagesSet.getImages().get(imageUrl);
            final RainfallAmountColor rainfallAmountColor =
                    getRainfallAmount(futureRainfallAreaMapImagesSet.getApiResponse(), image);
            // A null colour means no rain band matched at the location, so that image is skipped.
            if (rainfallAmountColor != null) {
                if (futureRainfallMostAmount == null ||
                        futureRainfallMostAmount.getLowerLimit() < rainfallAmountColor.getLowerLimit()) {
                    futureRainfallAreaImageUrl = imageUrl;
                    futureRainfallMostAmount = rainfallAmountColor;
                }
            }
        }

        final RainfallAreaImageUrl retUrl;
        // Any image with rain beats one without; the lower limits are compared only when both
        // sides found rain.
        if (currentRainfallAmount == null && futureRainfallMostAmount == null) {
            retUrl = null;
        } else if (currentRainfallAmount == null) {
            retUrl = futureRainfallAreaImageUrl;
        } else if (futureRainfallMostAmount == null) {
            retUrl = currentUrlImageSet.getUrl().getCurrentUrl();
        } else {
            if (futureRainfallMostAmount.getLowerLimit() < currentRainfallAmount.getLowerLimit()) {
                retUrl = currentUrlImageSet.getUrl().getCurrentUrl();
            } else {
                retUrl = futureRainfallAreaImageUrl;
            }
        }

        return retUrl;
    }

    /**
     * Prefers rain now: if the current image shows rain at the location, its URL is returned
     * without looking at the future images. Otherwise it returns the future image with rain whose
     * calendar is earliest, or null when none shows rain. Two images with equal times keep the
     * first one met in iteration order, since before() is strict.
     */
    protected final RainfallAreaImageUrl getMostImmediateRainfall(
            @NonNull final CurrentUrlImageSet currentUrlImageSet,
            @NonNull final FutureRainfallAreaMapImagesSet futureRainfallAreaMapImagesSet) {
        final RainfallAmountColor currentRainfallAmount = getRainfallAmount(currentUrlImageSet);
        if (currentRainfallAmount != null) {
            return currentUrlImageSet.getUrl().getCurrentUrl();
        }

        RainfallAreaImageUrl futureRainfallAreaImageUrl = null;
        for (final RainfallAreaImageUrl imageUrl : futureRainfallAreaMapImagesSet.getImages().keySet()) {
            final Bitmap image = futureRainfallAreaMapImagesSet.getImages().get(imageUrl);
            final RainfallAmountColor rainfallAmountColor =
                    getRainfallAmount(futureRainfallAreaMapImagesSet.getApiResponse(), image);
            if (rainfallAmountColor != null) {
                if (futureRainfallAreaImageUrl == null ||
                        imageUrl.getCalendar().before(futureRainfallAreaImageUrl.getCalendar())) {
                    futureRainfallAreaImageUrl = imageUrl;
                }
            }
        }

        if (futureRainfallAreaImageUrl != null) {
            return futureRainfallAreaImageUrl;
        }

        return null;
    }

    /**
     * Reads the current image against its own URL response object, which also serves as the API
     * response for the colour lookup.
     */
    protected final RainfallAmountColor getRainfallAmount(
            @NonNull final CurrentUrlImageSet currentUrlImageSet) {
        return getRainfallAmount(currentUrlImageSet.getUrl(), currentUrlImageSet.getImage());
    }

    /**
     * Looks up the rain colour band at the stored location in the bitmap. The location comes from
     * getLocation, so before setLocation runs the lookup is given null.
     */
    protected final RainfallAmountColor getRainfallAmount(
            @NonNull final RainfallAreaImageUrlsResponseObjectBase apiResponse,
            @NonNull final Bitmap image) {
        return LocationInBitmapModel.getRainfallAmaountAt(
                image, apiResponse, getLocation());
    }

    /**
     * Builds an Android vibration pattern: index 0 is the initial delay, then on and off durations
     * in milliseconds alternate. For count 2 the result is [0, 500, 500, 500, 500], length 2 * 2 +
     * 1 = 5. A count of 0 gives [0], meaning no vibration. A negative count such as -1 gives a
     * negative length and the array creation throws NegativeArraySizeException.
     */
    protected static long[] createVibrationPattern(final int count) {
        final long vibrationPatternOn = 500;
        final long vibrationPatternOff = 500;

        long[] vibrationPattern = new long[count * 2 + 1];
        vibrationPattern[0] = 0;
        for (int i = 0; i < count; i++) {
            vibrationPattern[i * 2 + 1] = vibrationPatternOn;
            vibrationPattern[i * 2 + 2] = vibrationPatternOff;
        }
        return vibrationPattern;
    }

    /**
     * Shows the error view with the resolved message, hides the loading view so the two never show
     * together, then pushes the change to the widget.
     */
    protected void setErrorContents(final int messageId, @NonNull final RemoteViews rv) {
        rv.setViewVisibility(R.id.widget_error, View.VISIBLE);
        rv.setTextViewText(R.id.widget_error_message,
                getContext().getResources().getString(messageId));
        rv.setViewVisibility(R.id.widget_loading, View.GONE);
        updateAppWidget(rv);
    }

    /**
     * Only hides the error view; the loading view and message are left as they are.
     */
    protected void removeErrorContents(@NonNull final RemoteViews rv) {
        rv.setViewVisibility(R.id.widget_error, View.GONE);
        updateAppWidget(rv);
    }

    /**
     * Clears any earlier error before showing the loading view, so a retry does not show both.
     */
    protected void startLoading(@NonNull final RemoteViews rv) {
        rv.setViewVisibility(R.id.widget_error, View.GONE);
        rv.setViewVisibility(R.id.widget_loading, View.VISIBLE);
        updateAppWidget(rv);
    }

    /**
     * removeLoadingMessage also pushes its own update, so this sends the widget two updates in a
     * row.
     */
    protected void stopLoading(@NonNull final RemoteViews rv) {
        rv.setViewVisibility(R.id.widget_loading, View.GONE);
        removeLoadingMessage(rv);
        updateAppWidget(rv);
    }

    /**
     * The message view is made visible and given its text in the same update.
     */
    protected void setLoadingMessage(@NonNull final RemoteViews rv, final int messageId) {
        rv.setViewVisibility(R.id.widget_loading_message, View.VISIBLE);
        rv.setTextViewText(R.id.widget_loading_message, getString(messageId));
        updateAppWidget(rv);
    }

    /**
     * Hides the message view and also clears its text.
     */
    protected void removeLoadingMessage(@NonNull final RemoteViews rv) {
        rv.setViewVisibility(R.id.widget_loading_message, View.GONE);
        rv.setTextViewText(R.id.widget_loading_message, "");
        updateAppWidget(rv);
    }

    /**
     * Adds nothing to the inherited handling; subclasses can override it.
     */
    @Override
    public void receiveMessage(final GlobalMessageEnvelope messageEnvelope) {
        super.receiveMessage(messageEnvelope);
    }

    /**
     * Every controller of this base reports false unless a subclass overrides it.
     */
    @Override
    public boolean isSustainable() {
        return false;
    }

    /**
     * Chooses the config activity that matches the widget size. The action is suffixed with the
     * widget id so that each widget's settings pending intent stays distinct. Any other mode is
     * logged and yields null.
     */
    @Nullable
    private Intent createOpenWidgetSettingIntent(@NonNull final AmedesWidgetMode mode) {
        final Intent intent;
        if (mode.equals(AmedesWidgetMode.SMALL)) {
            intent = new Intent(getContext(), AmedesSmallWidgetConfigActivity.class);
            intent.setAction("info.evravo.amedes.widget.action.clicked.small" + getAppWidgetId());
        } else if (mode.equals(AmedesWidgetMode.LARGE)) {
            intent = new Intent(getContext(), AmedesLargeWidgetConfigActivity.class);
            intent.setAction("info.evravo.amedes.widget.action.clicked.large" + getAppWidgetId());
        } else {
            LogUtil.e("Internal error.");
            return null;
        }

        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, getAppWidgetId());

        return intent;
    }

    /**
     * Targets the provider class for the widget size with an action made of a fixed prefix plus
     * the widget id. The notification update intent uses the same prefix but targets the notify
     * provider. Any other mode is logged and yields null.
     */
    @Nullable
    private Intent createUpdateWidgetIntent(@NonNull final AmedesWidgetMode mode) {
        final Intent intent;
        if (mode.equals(AmedesWidgetMode.SMALL)) {
            intent = new Intent(getContext(), AmedesSmallAppWidgetProvider.class);
        } else if (mode.equals(AmedesWidgetMode.LARGE)) {
            intent = new Intent(getContext(), AmedesLargeAppWidgetProvider.class);
        } else {
            LogUtil.e("Internal error");
            return null;
        }

        intent.setAction("info.evravo.amedes.widtet.action.update" + getAppWidgetId());
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, getAppWidgetId());

        return intent;
    }

    /**
     * The share activity receives, as an extra, an update intent for this widget whose post action
     * is SHARE_WIDGET, along with the widget id.
     */
    @NonNull
    private Intent createLaunchWidgetShareActivityIntent(@NonNull final AmedesWidgetMode mode) {
        Intent widgetShareIntent = new Intent(getContext(), WidgetShareActivity.class);
        widgetShareIntent.setAction("info.evravo.android.amedes.hub.WidgetShareActivity.launch");
        Intent retainedIntent = createUpdateWidgetIntent(mode);
        retainedIntent.putExtra("info.evravo.amedes.widget.update.post_action",
                OnClickActionPreferenceModel.OnClickAction.SHARE_WIDGET);
        widgetShareIntent.putExtra("info.evravo.amedes.extra.widgetUpdateIntent", retainedIntent);
        widgetShareIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, getAppWidgetId());
        return widgetShareIntent;
    }

    @NonNull
    private Intent createLaunchWidgetSaveActivityIntent(@NonNull final AmedesWidgetMode mode) {
        // Starts from the same update intent as the refresh action and adds SAVE_WIDGET_AS_IMAGE
        // as the post action.
        Intent updateWidgetIntent = createUpdateWidgetIntent(mode);
        // A suffix on the action keeps its pending intent apart from the refresh button's, which
        // has the same request code; the provider matches the action by prefix.
        updateWidgetIntent.setAction(updateWidgetIntent.getAction() + ".save");
        updateWidgetIntent.putExtra("info.evravo.amedes.widget.update.post_action",
                OnClickActionPreferenceModel.OnClickAction.SAVE_WIDGET_AS_IMAGE);
        updateWidgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, getAppWidgetId());
        return updateWidgetIntent;
    }

    /**
     * Builds the action-to-intent map handed to the hub for a widget, using an anonymous HashMap
     * subclass filled in its instance initializer. Keys are the integer action values. Every
     * intent is built at the moment the map is built, so the web-page entries use whatever weather
     * URLs are stored at that moment.
     */
    @NonNull
    private HashMap<Integer, Intent> createAllActionMapForWidget(@NonNull final AmedesWidgetMode mode) {
        return new HashMap<Integer, Intent>() {
            {
                put(OnClickActionPreferenceModel.OnClickAction.APPLICATION_START.getAction(),
                        createApplicationKickIntent(
                                OnClickActionPreferenceModel.OnClickAction.APPLICATION_START));
                put(OnClickActionPreferenceModel.OnClickAction.OPEN_1HOUR_FORECAST.getAction(),
                        createApplicationKickIntent(
                                OnClickActionPreferenceModel.OnClickAction.OPEN_1HOUR_FORECAST));
                put(OnClickActionPreferenceModel.OnClickAction.OPEN_THUNDER_MAP.getAction(),
                        createApplicationKickIntent(
                                OnClickActionPreferenceModel.OnClickAction.OPEN_THUNDER_MAP));
                put(OnClickActionPreferenceModel.OnClickAction.OPEN_PAST_RAINFALL_MAP.getAction(),
                        createApplicationKickIntent(
                                OnClickActionPreferenceModel.OnClickAction.OPEN_PAST_RAINFALL_MAP));
                // These two entries are null when the mode is neither SMALL nor LARGE, because the
                // builders return null in that case.
                put(OnClickActionPreferenceModel.OnClickAction.OPEN_WIDGET_SETTING.getAction(),
                        createOpenWidgetSettingIntent(mode));
                put(OnClickActionPreferenceModel.OnClickAction.UPDATE_WIDGET.getAction(),
                        createUpdateWidgetIntent(mode));
                put(OnClickActionPreferenceModel.OnClickAction.OPEN_FORECAST_PAGE.getAction(),
                        createWebIntent(OnClickActionPreferenceModel.OnClickAction.OPEN_FORECAST_PAGE));
                put(OnClickActionPreferenceModel.OnClickAction.OPEN_WEEKLY_FORECAST_PAGE.getAction(),
                        createWebIntent(OnClickActionPreferenceModel.OnClickAction.OPEN_WEEKLY_FORECAST_PAGE));
                put(OnClickActionPreferenceModel.OnClickAction.OPEN_TEMPERATURE_PAGE.getAction(),
                        createWebIntent(OnClickActionPreferenceModel.OnClickAction.OPEN_TEMPERATURE_PAGE));
                put(OnClickActionPreferenceModel.OnClickAction.SHARE_WIDGET.getAction(),
                        createLaunchWidgetShareActivityIntent(mode));
                put(OnClickActionPreferenceModel.OnClickAction.SAVE_WIDGET_AS_IMAGE.getAction(),
                        createLaunchWidgetSaveActivityIntent(mode));
                put(OnClickActionPreferenceModel.OnClickAction.OPEN_BOSAI_PAGE.getAction(),
                        createWebIntent(OnClickActionPreferenceModel.OnClickAction.OPEN_BOSAI_PAGE));
            }
        };
    }

    /**
     * Uses the action saved in this widget's preferences, which can differ per widget.
     */
    protected void setOnClickIntent(final int viewId,
                                    @Nullable final AmedesWidgetMode mode,
                                    @NonNull final RemoteViews rv) {
        final OnClickActionPreferenceModel.OnClickAction action =
                OnClickActionPreferenceModel.load(getAppWidgetId(), getContext());
        setOnClickIntent(viewId, mode, rv, action);
    }

    /**
     * When no pending intent can be built, the view's click handler is left unchanged rather than
     * cleared.
     */
    protected void setOnClickIntent(final int viewId,
                                    @Nullable final AmedesWidgetMode mode,
                                    @NonNull final RemoteViews rv,
                                    @NonNull final OnClickActionPreferenceModel.OnClickAction action) {
        PendingIntent pendingIntent = createPendingIntent(action, mode);
        if (pendingIntent != null) {
            rv.setOnClickPendingIntent(viewId, pendingIntent);
        }
    }

    /**
     * Hides the view that holds the background image and paints the background layout with the
     * saved per-widget colour. RemoteViews calls setBackgroundColor on that view by method name.
     */
    @NonNull
    protected RemoteViews inflateViewWithBackgroundColor(
            final int layoutId, final int hiddenId, final int backgroundLayoutId) {
        final RemoteViews rv = inflateRemoteViews(layoutId);

        rv.setViewVisibility(hiddenId, View.GONE);
        rv.setInt(backgroundLayoutId, "setBackgroundColor",
                WidgetBackgroundColorPreferenceModel.load(getAppWidgetId(), getContext()));
        return rv;
    }

    /**
     * The image variant makes the background layout transparent so that the bitmap in the image
     * view shows through.
     */
    @NonNull
    protected RemoteViews inflateViewWithBackgroundImage(
            final int layoutId, final int imageViewId, final int backgroundLayoutId,
            @NonNull Bitmap bitmap) {
        final RemoteViews rv = inflateRemoteViews(layoutId);
        rv.setViewVisibility(imageViewId, View.VISIBLE);
        rv.setInt(backgroundLayoutId, "setBackgroundColor", Color.TRANSPARENT);
        rv.setImageViewBitmap(imageViewId, bitmap);
        return rv;
    }

    /**
     * Binds the click action to the root view that matches the widget size; a message with any
     * other mode is left without a click binding.
     */
    protected void updateOnClickIntent(@NonNull WidgetMessageBody widgetMessageBody) {
        if (widgetMessageBody.getWidgetMode().equals(AmedesWidgetMode.SMALL)) {
            setOnClickIntent(R.id.widget_base_small, AmedesWidgetMode.SMALL,
                    widgetMessageBody.getRemoteViews());
        } else if (widgetMessageBody.getWidgetMode().equals(AmedesWidgetMode.LARGE)) {
            setOnClickIntent(R.id.widget_base_large, AmedesWidgetMode.LARGE,
                    widgetMessageBody.getRemoteViews());
        }
    }

    /**
     * The notification id is the widget id and the channel id is a resource prefix followed by the
     * widget id, so each widget or notification entry gets its own id and channel, and repeated
     * calls reuse them. The content type name fills every text template.
     */
    protected void showDefaultNotify() {
        final String notificationBody = getContentTypeString();
        showPersistentNotify(getAppWidgetId(),
                getString(R.string.persistent_notification_channel_id_pref) + getAppWidgetId(),
                R.drawable.notification_default,
                R.drawable.notification_default,
                getString(R.string.notify_created_message, notificationBody),
                getString(R.string.notify_default_title, notificationBody),
                getString(R.string.notify_default_body, notificationBody),
                createPendingIntentForNotify());
    }

    /**
     * Uses the same text as both the error body and the notification message, built from the
     * content type name.
     */
    protected void showDefaultErrorNotify() {
        showErrorNotify(getString(R.string.notify_error_message, getContentTypeString()));
    }

    protected void showErrorNotify(final int errorId) {
        showErrorNotify(getString(errorId));
    }

    /**
     * Uses the same id and channel as the default notification, but with the error icons and the
     * caller's message as its body text.
     */
    protected void showErrorNotify(@NonNull final String errorMessage) {
        final String notificationBody = getContentTypeString();
        showPersistentNotify(getAppWidgetId(),
                getString(R.string.persistent_notification_channel_id_pref) + getAppWidgetId(),
                R.drawable.notification_error_small,
                R.drawable.notification_error,
                getString(R.string.notify_error_message, notificationBody),
                getString(R.string.notify_error_title, notificationBody),
                errorMessage,
                createPendingIntentForNotify());
    }

    /**
     * Passing a null mode marks the caller as a notification: widget-only actions yield null and
     * SELECT_EACH_TIME offers the notification action set.
     */
    @Nullable
    private PendingIntent createPendingIntentForNotify(
            @NonNull final OnClickActionPreferenceModel.OnClickAction action) {
        return createPendingIntent(action, null);
    }

    /**
     * Reads the saved on-click action for this id, so a notification and a widget use the same
     * per-id setting.
     */
    @Nullable
    protected PendingIntent createPendingIntentForNotify() {
        final OnClickActionPreferenceModel.OnClickAction action =
                OnClickActionPreferenceModel.load(getAppWidgetId(), getContext());
        return createPendingIntentForNotify(action);
    }

    /**
     * The action repeats the widget update prefix with the widget id appended, but the target is
     * the notify provider.
     */
    @NonNull
    private Intent createUpdateNotifyIntent() {
        final Intent intent = new Intent(getContext(), AmedesNotifyProvider.class);
        intent.setAction("info.evravo.amedes.widtet.action.update" + getAppWidgetId());
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, getAppWidgetId());

        return intent;
    }

    /**
     * The action is fixed with no widget-id suffix; the id travels only in the extra.
     */
    @NonNull
    private Intent createDeleteNotifyIntent() {
        final Intent deleteIntent = new Intent(getContext(), AmedesNotifyProvider.class).
                setAction("info.evravo.amedes.AmedesNotifyProvider.delete");
        deleteIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, getAppWidgetId());
        return deleteIntent;
    }

    /**
     * No action string is set; the component plus the widget id extra select the settings screen.
     */
    @NonNull
    private Intent createOpenNotifySettingIntent() {
        final Intent notificationSettingIntent =
                new Intent(getContext(), AmedesNotifyConfigActivity.class);
        notificationSettingIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, getAppWidgetId());
        return notificationSettingIntent;
    }

    /**
     * Builds the hub map for notifications. DELETE_NOTIFICATION is offered only through this map,
     * because createPendingIntent has no branch for it.
     */
    @NonNull
    private HashMap<Integer, Intent> createAllActionMapForNotify() {
        return new HashMap<Integer, Intent>() {
            {
                put(OnClickActionPreferenceModel.OnClickAction.UPDATE_NOTIFICATION.getAction(),
                        createUpdateNotifyIntent());
                put(OnClickActionPreferenceModel.OnClickAction.OPEN_NOTIFICATION_SETTING.getAction(),
                        createOpenNotifySettingIntent());
                put(OnClickActionPreferenceModel.OnClickAction.DELETE_NOTIFICATION.getAction(),
                        createDeleteNotifyIntent());
                put(OnClickActionPreferenceModel.OnClickAction.APPLICATION_START.getAction(),
                        createApplicationKickIntent(
                                OnClickActionPreferenceModel.OnClickAction.APPLICATION_START));
                put(OnClickActionPreferenceModel.OnClickAction.OPEN_FORECAST_PAGE.getAction(),
                        createWebIntent(OnClickActionPreferenceModel.OnClickAction.OPEN_FORECAST_PAGE));
                put(OnClickActionPreferenceModel.OnClickAction.OPEN_1HOUR_FORECAST.getAction(),
                        createApplicationKickIntent(OnClickActionPreferenceModel.OnClickAction.OPEN_1HOUR_FORECAST));
                put(OnClickActionPreferenceModel.OnClickAction.OPEN_THUNDER_MAP.getAction(),
                        createApplicationKickIntent(OnClickActionPreferenceModel.OnClickAction.OPEN_THUNDER_MAP));
                put(OnClickActionPreferenceModel.OnClickAction.OPEN_PAST_RAINFALL_MAP.getAction(),
                        createApplicationKickIntent(OnClickActionPreferenceModel.OnClickAction.OPEN_PAST_RAINFALL_MAP));
                put(OnClickActionPreferenceModel.OnClickAction.OPEN_WEEKLY_FORECAST_PAGE.getAction(),
                        createWebIntent(OnClickActionPreferenceModel.OnClickAction.OPEN_WEEKLY_FORECAST_PAGE));
                put(OnClickActionPreferenceModel.OnClickAction.OPEN_TEMPERATURE_PAGE.getAction(),
                        createWebIntent(OnClickActionPreferenceModel.OnClickAction.OPEN_TEMPERATURE_PAGE));
                put(OnClickActionPreferenceModel.OnClickAction.OPEN_BOSAI_PAGE.getAction(),
                        createWebIntent(OnClickActionPreferenceModel.OnClickAction.OPEN_BOSAI_PAGE));
            }
        };
    }

    /**
     * Mutable holder for one widget's state, created lazily by the setters. Every field starts
     * null or false, which the getters report unchanged. Nothing in this class removes an entry
     * from the map.
     */
    private static class DaemonContext {
        public WeatherUrlsEntity weatherUrls;
        public WeatherWarningEntity weatherWarning;
        public List<Address> addresses = null;
        public Location location = null;
        public boolean getImageSucceeded = false;
    }
}
