/*
 * Points the n-th future rainfall logic at index 4, the fifth-earliest future image, for the
 * FIVE_HOUR_FUTURE_RAINFALL content type.
 */
package info.evravo.android.amedes.daemon.notify.ctrl;

import info.evravo.android.amedes.daemon.common.model.pref.ContentTypePreferenceModel;

/**
 * 5時間後予報コントローラ。
 * <p/>
 * このクラスは、5時間後の雨の通知のためのコントローラクラスである。
 *
 */
public class FifthForecastRainfallNotifyController extends NthForecastRainfallNotifyController {
    @Override
    protected ContentTypePreferenceModel.ContentType getContentTypeInCharge() {
        return ContentTypePreferenceModel.ContentType.FIVE_HOUR_FUTURE_RAINFALL;
    }

    @Override
    protected int getIndex() {
        // Zero-based position in the time-sorted future image list.
        return 4;
    }
}
