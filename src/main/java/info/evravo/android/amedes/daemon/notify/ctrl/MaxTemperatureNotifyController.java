/*
 * Supplies TemperatureNotifyControllerBase with the maximum temperature, taken through the
 * inherited extractMaxTemperature, the MAX_TEMPERATURE content type and its own prefix.
 */
package info.evravo.android.amedes.daemon.notify.ctrl;

import info.evravo.amedes.common.model.entity.WeatherInfoEntity;
import info.evravo.android.amedes.daemon.common.model.pref.ContentTypePreferenceModel;

/**
 * コントローラ。最高気温を出す。
 * <p/>
 * このクラスは、最高気温をお知らせするクラスである。
 *
 */
public class MaxTemperatureNotifyController extends TemperatureNotifyControllerBase {
    @Override
    protected Float extractValue(WeatherInfoEntity temperature) {
        return extractMaxTemperature(temperature);
    }

    @Override
    protected ContentTypePreferenceModel.ContentType getContentTypeInCharge() {
        return ContentTypePreferenceModel.ContentType.MAX_TEMPERATURE;
    }

    @Override
    protected String getPrefix() {
        // Distinct from the prefixes the current and min temperature controllers return.
        return "max_temperature_";
    }
}
