/*
 * Forecast rainfall notification for the TWO_HOUR_FUTURE_RAINFALL content type, paired with index
 * 1 for the parent controller.
 */
package info.evravo.android.amedes.daemon.notify.ctrl;

import info.evravo.android.amedes.daemon.common.model.pref.ContentTypePreferenceModel;

public class SecondForecastRainfallNotifyController extends
        NthForecastRainfallNotifyController {

    @Override
    protected ContentTypePreferenceModel.ContentType getContentTypeInCharge() {
        return ContentTypePreferenceModel.ContentType.TWO_HOUR_FUTURE_RAINFALL;
    }

    @Override
    protected int getIndex() {
        return 1;
    }

}
