/*
 * Points the n-th future rainfall logic at index 3, the fourth-earliest future image, for the
 * FOUR_HOUR_FUTURE_RAINFALL content type.
 */
package info.evravo.android.amedes.daemon.notify.ctrl;

import info.evravo.android.amedes.daemon.common.model.pref.ContentTypePreferenceModel;

/**
 * ４時間後予報コントローラ。
 * <p/>
 * このクラスは、4時間後の雨予報をするためのクラスである。
 *
 */
public class FourthForecastRainfallNotifyController extends NthForecastRainfallNotifyController {
    @Override
    protected ContentTypePreferenceModel.ContentType getContentTypeInCharge() {
        return ContentTypePreferenceModel.ContentType.FOUR_HOUR_FUTURE_RAINFALL;
    }

    @Override
    protected int getIndex() {
        // Zero-based position in the time-sorted future image list.
        return 3;
    }
}
