/*
 * Base for notifications built from a weather-info entity rather than from rain images. Both
 * rain-image requirements are turned off, so rain images are fetched only when an alarm needs
 * them. After the parent's location handling, weather info is loaded asynchronously and passed to
 * onTemperatureEntityGot, with failures going to the default error notification. showNotify
 * resolves drawable names at runtime.
 */
package info.evravo.android.amedes.daemon.notify.ctrl;

import android.location.Location;

import info.evravo.amedes.common.model.entity.WeatherInfoEntity;
import info.evravo.amedes.ported.model.logic.GetWeatherInfoModel;
import info.evravo.android.amedes.R;
import info.evravo.android.amedes.common.model.logic.AsyncWithLocation;

public abstract class TemperatureEntityRequiredNotifyController extends
        RainfallImageRequiredControllerBase {

    protected abstract void onTemperatureEntityGot(
            final WeatherInfoEntity weatherInfo);

    /**
     * 四捨五入した整数の文字列にする。負の値には "minus" を付ける。
     */
    protected final String toIntegerString(final Float f) {

        int value;
        final StringBuilder sb = new StringBuilder();
        float absValue;
        if (f < 0) {
            absValue = 0 - f;
            sb.append("minus");
        } else {
            absValue = f;
        }
        // Adds 0.5 to the absolute value and truncates, so halves round away from zero on both
        // signs.
        value = (int) (absValue + 0.5);
        if (value == 0) {
            // The "minus" already in the builder is dropped here, so -0.3 gives "0" and not
            // "minus0".
            return "0"; // 与えられた値＜＜１のとき
        }
        sb.append(value);

        return sb.toString();
    }

    @Override
    protected boolean isCurrentRainfallImageRequired() {
        return false;
    }

    @Override
    protected boolean isFutureRainfallImageRequired() {
        return false;
    }

    @Override
    protected void onError() {
        // Replaces the parent's image-failed text with the default error notification, for weather
        // failures as well.
        this.showDefaultErrorNotify();
    }

    @Override
    protected void onLocationGot(final Location location) {
        // The parent call still stores the location and may start the future URL request for the
        // forecast alarm.
        super.onLocationGot(location);
        new GetWeatherInfoModel();
        new AsyncWithLocation<>(
            (info.evravo.amedes.common.model.entity.Location loc) -> GetWeatherInfoModel.get(loc),
            (WeatherInfoEntity entity) -> onTemperatureEntityGot(entity),
            (GetWeatherInfoModel.GetWeatherInfoException error) -> onError()
        ).execute(this.getLocation());
    }

    protected final void showNotify(final String baseIconName,
            final CharSequence message) {
        this.showPersistentNotify(this.getAppWidgetId(),
                this.getString(R.string.persistent_notification_channel_id_pref)
                        + this.getAppWidgetId(),
                this.getValueFromR(baseIconName + "_small"),
                this.getValueFromR(baseIconName), null, getContentTypeString(), message,
                this.createPendingIntentForNotify());
    }

    private int getValueFromR(final String baseIconName) {
        try {
            // Looks up the drawable id by field name on R.drawable; any name that does not exist
            // falls back to the error icon.
            return R.drawable.class.getField(baseIconName).getInt(null);
        } catch (IllegalArgumentException | SecurityException
                | IllegalAccessException | NoSuchFieldException e) {
            return R.drawable.notification_error;
        }
    }
}
