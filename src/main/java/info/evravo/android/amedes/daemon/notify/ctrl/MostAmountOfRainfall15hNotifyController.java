/*
 * Overrides only the content type of the most-rainfall controller, so that controller's selection
 * runs when the widget is set to MOST_AMOUNT_OF_RAINFALL_15H.
 */
package info.evravo.android.amedes.daemon.notify.ctrl;

import info.evravo.android.amedes.daemon.common.model.pref.ContentTypePreferenceModel;

/**
 * 最多雨量通知コントローラ（15時間版）。
 * <p/>
 * このクラスは、MOST_AMOUNT_OF_RAINFALL_15H の通知を担当するクラスである。
 *
 */
public class MostAmountOfRainfall15hNotifyController extends MostAmountOfRainfallNotifyController {

    @Override
    protected ContentTypePreferenceModel.ContentType getContentTypeInCharge() {
        return ContentTypePreferenceModel.ContentType.MOST_AMOUNT_OF_RAINFALL_15H;
    }
}
