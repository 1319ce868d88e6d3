/*
 * Shows the rainfall probability from the weather entity, and falls back to the default error
 * notification when the entity carries none.
 */
package info.evravo.android.amedes.daemon.notify.ctrl;

import info.evravo.amedes.common.model.entity.RainfallProbabilityEntity;
import info.evravo.amedes.common.model.entity.WeatherInfoEntity;
import info.evravo.amedes.ported.model.logic.GetWeatherInfoModel;
import info.evravo.android.amedes.daemon.common.model.pref.ContentTypePreferenceModel;

/**
 * 降雨確率通知機能。
 * <p/>
 * このクラスは、降雨確率を通知するためのクラスである。
 *
 */
public class RainProbabilityNotifyController extends TemperatureEntityRequiredNotifyController {

    @Override
    protected void onTemperatureEntityGot(WeatherInfoEntity entity) {
        RainfallProbabilityEntity probability = entity.getRainfallProbability();

        if (probability == null) {
            showDefaultErrorNotify();
            return;
        }

        // The first argument joins probability, start hour and end hour, with the hours padded to
        // two digits: 30, 6 and 12 give probability_30_06_12. The text is the formatted
        // probability, a space and the city name.
        showNotify("probability_" + probability.getProbability() + "_" +
                String.format("%02d", (probability.getStartHour())) + "_" +
                String.format("%02d", (probability.getEndHour())),
                GetWeatherInfoModel.formatProbability(entity) + " " + probability.getCityName());
    }

    @Override
    protected ContentTypePreferenceModel.ContentType getContentTypeInCharge() {
        return ContentTypePreferenceModel.ContentType.RAIN_PROBABILITY;
    }
}
