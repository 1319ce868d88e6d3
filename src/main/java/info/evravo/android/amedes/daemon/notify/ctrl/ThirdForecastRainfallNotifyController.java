/*
 * Forecast rainfall notification for the THREE_HOUR_FUTURE_RAINFALL content type, paired with
 * index 2 for the parent controller.
 */
package info.evravo.android.amedes.daemon.notify.ctrl;

import info.evravo.android.amedes.daemon.common.model.pref.ContentTypePreferenceModel;

public class ThirdForecastRainfallNotifyController extends
        NthForecastRainfallNotifyController {

    @Override
    protected ContentTypePreferenceModel.ContentType getContentTypeInCharge() {
        return ContentTypePreferenceModel.ContentType.THREE_HOUR_FUTURE_RAINFALL;
    }

    @Override
    protected int getIndex() {
        return 2;
    }

}
