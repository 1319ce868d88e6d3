package info.evravo.android.amedes.daemon.notify.ctrl;

import info.evravo.android.amedes.common.model.entity.FutureRainfallAreaMapImagesSet;
import info.evravo.android.amedes.daemon.common.model.entity.CurrentUrlImageSet;
import info.evravo.android.amedes.daemon.common.model.pref.ContentTypePreferenceModel;

/**
 * 現在雨コントローラ。
 * <p/>
 * このクラスは、直前の雨情報のサムネイルを通知させるためのコントローラである。
 *
 */
public class CurrentRainfallNotifyController extends RainfallImageRequiredControllerBase {
    @Override
    protected void onRequiredImagesGot(CurrentUrlImageSet imageSet, FutureRainfallAreaMapImagesSet forecast) {
        super.onRequiredImagesGot(imageSet, forecast);
        // The base handling (the alarm kick) runs first, since showing recycles the images; then
        // the current image set is shown as it is.
        showCurrentNotify(imageSet);
    }

    @Override
    protected ContentTypePreferenceModel.ContentType getContentTypeInCharge() {
        return ContentTypePreferenceModel.ContentType.CURRENT_RAINFALL;
    }

    @Override
    protected boolean isCurrentRainfallImageRequired() {
        // Only the current rainfall image is asked for; this type needs no forecast images.
        return true;
    }

    @Override
    protected boolean isFutureRainfallImageRequired() {
        return false;
    }
}
