/*
 * Forecast rainfall notification for the SIX_HOUR_FUTURE_RAINFALL content type, paired with index
 * 5 for the parent controller.
 */
package info.evravo.android.amedes.daemon.notify.ctrl;

import info.evravo.android.amedes.daemon.common.model.pref.ContentTypePreferenceModel;

public class SixthForecastRainfallNotifyController extends
        NthForecastRainfallNotifyController {

    @Override
    protected ContentTypePreferenceModel.ContentType getContentTypeInCharge() {
        return ContentTypePreferenceModel.ContentType.SIX_HOUR_FUTURE_RAINFALL;
    }

    @Override
    protected int getIndex() {
        return 5;
    }

}
