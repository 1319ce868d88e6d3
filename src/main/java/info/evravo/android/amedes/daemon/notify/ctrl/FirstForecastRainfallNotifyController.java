/*
 * Points the n-th future rainfall logic at index 0, the earliest future image, for the
 * ONE_HOUR_FUTURE_RAINFALL content type.
 */
package info.evravo.android.amedes.daemon.notify.ctrl;

import info.evravo.android.amedes.daemon.common.model.pref.ContentTypePreferenceModel;

/**
 * １時間後予報コントローラ。
 * <p/>
 * このクラスは、１時間後の雨予報をおつげするためのクラスである。
 *
 */
public class FirstForecastRainfallNotifyController extends NthForecastRainfallNotifyController {
    @Override
    protected ContentTypePreferenceModel.ContentType getContentTypeInCharge() {
        return ContentTypePreferenceModel.ContentType.ONE_HOUR_FUTURE_RAINFALL;
    }

    @Override
    protected int getIndex() {
        // Zero-based, so this picks the first entry after sorting.
        return 0;
    }
}
