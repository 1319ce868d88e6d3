/*
 * Requests both the current and the future rainfall images, then lets getMostAmountOfRainfall pick
 * one image URL across them and shows that one. A null pick gives the no-rain notification. A pick
 * equal to the current URL shows the current image set, and any other pick is shown from the
 * future map.
 */
package info.evravo.android.amedes.daemon.notify.ctrl;

import info.evravo.amedes.common.model.entity.RainfallAreaImageUrl;
import info.evravo.android.amedes.common.model.entity.FutureRainfallAreaMapImagesSet;
import info.evravo.android.amedes.daemon.common.model.entity.CurrentUrlImageSet;
import info.evravo.android.amedes.daemon.common.model.pref.ContentTypePreferenceModel;

/**
 * Controller of showing most amount of rainfall for notify.
 * <p/>
 * このクラスは、雨の量が最も多い時の雨の状態を通知するクラスである。
 *
 */
public class MostAmountOfRainfallNotifyController extends RainfallImageRequiredControllerBase {
    @Override
    protected ContentTypePreferenceModel.ContentType getContentTypeInCharge() {
        return ContentTypePreferenceModel.ContentType.MOST_AMOUNT_OF_RAINFALL;
    }

    @Override
    protected void onRequiredImagesGot(CurrentUrlImageSet currentUrlImageSet, FutureRainfallAreaMapImagesSet futureRainfallAreaMapImagesSet) {
        super.onRequiredImagesGot(currentUrlImageSet, futureRainfallAreaMapImagesSet);

        // 最も雨量の多い雨
        RainfallAreaImageUrl mostAmountOfRainfall = getMostAmountOfRainfall(currentUrlImageSet, futureRainfallAreaMapImagesSet);

        // Null is checked first, before anything is read from the current set. The current image
        // wins only when the pick equals the current set's URL by equals.
        if (mostAmountOfRainfall == null) {
            // もう降雨の可能性なし
            showNoAnyRainNotify();
        } else if (mostAmountOfRainfall.equals(currentUrlImageSet.getUrl().getCurrentUrl())) {
            // 現時点での雨が最も多い
            showCurrentNotify(currentUrlImageSet);
        } else {
            // 未来画像が最も多い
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
