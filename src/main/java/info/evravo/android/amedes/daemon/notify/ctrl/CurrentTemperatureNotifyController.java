/*
 * Supplies TemperatureNotifyControllerBase with the current-temperature reading of the weather
 * entity, the CURRENT_TEMPERATURE content type it answers to, and its own prefix.
 */
package info.evravo.android.amedes.daemon.notify.ctrl;

import info.evravo.amedes.common.model.entity.WeatherInfoEntity;
import info.evravo.android.amedes.daemon.common.model.pref.ContentTypePreferenceModel;

/**
 * 現在気温のコントローラクラス。
 * <p/>
 * このクラスは、現在気温を通知させるためのクラスである。
 *
 */
public class CurrentTemperatureNotifyController extends TemperatureNotifyControllerBase {
    @Override
    protected Float extractValue(WeatherInfoEntity temperature) {
        return temperature.getCurrentTemperature();
    }

    @Override
    protected ContentTypePreferenceModel.ContentType getContentTypeInCharge() {
        return ContentTypePreferenceModel.ContentType.CURRENT_TEMPERATURE;
    }

    @Override
    protected String getPrefix() {
        // Distinct from the prefixes the max and min temperature controllers return.
        return "current_temperature_";
    }
}
