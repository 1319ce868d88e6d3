/*
 * Supplies TemperatureNotifyControllerBase with the minimum temperature, taken through the
 * inherited extractMinTemperature, the MIN_TEMPERATURE content type and its own prefix.
 */
package info.evravo.android.amedes.daemon.notify.ctrl;

import info.evravo.amedes.common.model.entity.WeatherInfoEntity;
import info.evravo.android.amedes.daemon.common.model.pref.ContentTypePreferenceModel;

/**
 * コントローラ。最低気温をお知らせするためのクラス。
 * <p/>
 * このクラスは、最低気温をおしらせするためのクラスである。
 *
 */
public class MinTemperatureNotifyController extends TemperatureNotifyControllerBase {
    @Override
    protected Float extractValue(WeatherInfoEntity temperature) {
        return extractMinTemperature(temperature);
    }

    @Override
    protected ContentTypePreferenceModel.ContentType getContentTypeInCharge() {
        return ContentTypePreferenceModel.ContentType.MIN_TEMPERATURE;
    }

    @Override
    protected String getPrefix() {
        // Distinct from the prefixes the current and max temperature controllers return.
        return "min_temperature_";
    }
}
