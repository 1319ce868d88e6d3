/*
 * Gives the same three-way outcome as the most-amount controller, but the URL is picked by
 * getMostImmediateRainfall, and the controller answers only to MOST_IMMEDIATE_RAINFALL. Both image
 * kinds are requested because the pick can come from either.
 */
package info.evravo.android.amedes.daemon.notify.ctrl;

import info.evravo.amedes.common.model.entity.RainfallAreaImageUrl;
import info.evravo.android.amedes.common.model.entity.FutureRainfallAreaMapImagesSet;
import info.evravo.android.amedes.daemon.common.model.entity.CurrentUrlImageSet;
import info.evravo.android.amedes.daemon.common.model.pref.ContentTypePreferenceModel;

/**
 * コントローラクラス。直前の降雨を通知する。
 * <p/>
 * このクラスは、直前の降雨をお知らせするためのクラスである。
 *
 */
public class MostImmediateRainfallNotifyController extends RainfallImageRequiredControllerBase {

    @Override
    protected ContentTypePreferenceModel.ContentType getContentTypeInCharge() {
        return ContentTypePreferenceModel.ContentType.MOST_IMMEDIATE_RAINFALL;
    }

    @Override
    protected void onRequiredImagesGot(CurrentUrlImageSet currentUrlImageSet, FutureRainfallAreaMapImagesSet futureRainfallAreaMapImagesSet) {
        super.onRequiredImagesGot(currentUrlImageSet, futureRainfallAreaMapImagesSet);

        // The variable mostAmountOfRainfall holds the result of getMostImmediateRainfall, and null
        // leads to the no-rain notification.
        RainfallAreaImageUrl mostAmountOfRainfall = getMostImmediateRainfall(currentUrlImageSet, futureRainfallAreaMapImagesSet);

        // The current image set is shown only when the pick equals the current set's URL;
        // otherwise the future set is shown with the pick.
        if (mostAmountOfRainfall == null) {
            // もう降雨の可能性なし
            showNoAnyRainNotify();
        } else if (mostAmountOfRainfall.equals(currentUrlImageSet.getUrl().getCurrentUrl())) {
            // 現時点での雨が最も早い可能性
            showCurrentNotify(currentUrlImageSet);
        } else {
            // 未来画像が最も早い
            showFutureNotify(futureRainfallAreaMapImagesSet, mostAmountOfRainfall);
        }
    }

    @Override
    protected boolean isCurrentRainfallImageRequired() {
        return true;
    }

    @Override
    protected boolean isFutureRainfallImageRequired() {
        return true;
    }
}
