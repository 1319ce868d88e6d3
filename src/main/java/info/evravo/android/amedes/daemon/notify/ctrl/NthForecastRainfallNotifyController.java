/*
 * Shared logic for controllers that show the n-th future rainfall image. Only the future image set
 * is requested, its URLs are sorted by calendar time, and the entry at the subclass's getIndex is
 * shown.
 */
package info.evravo.android.amedes.daemon.notify.ctrl;

import info.evravo.amedes.common.model.entity.RainfallAreaImageUrl;
import info.evravo.android.amedes.common.model.entity.FutureRainfallAreaMapImagesSet;
import info.evravo.android.amedes.daemon.common.model.entity.CurrentUrlImageSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 予報コントローラ。nは、０から４の間の数値。
 * <p/>
 * このクラスは、０から４の間の時間後を通知するコントローラの基底クラスである。
 *
 */
public abstract class NthForecastRainfallNotifyController extends RainfallImageRequiredControllerBase {
    @Override
    protected boolean isCurrentRainfallImageRequired() {
        return false;
    }

    @Override
    protected boolean isFutureRainfallImageRequired() {
        return true;
    }

    @Override
    protected void onRequiredImagesGot(CurrentUrlImageSet current, FutureRainfallAreaMapImagesSet futureRainfallAreaMapImagesSet) {
        // The base handling (the alarm kick) runs first, since showing recycles the images.
        super.onRequiredImagesGot(current, futureRainfallAreaMapImagesSet);

        // The keys of the image map are copied into a list so they can be sorted, and the map's
        // own key order is not relied on.
        List<RainfallAreaImageUrl> list = new ArrayList<RainfallAreaImageUrl>();
        for (RainfallAreaImageUrl url : futureRainfallAreaMapImagesSet.getImages().keySet()) {
            list.add(url);
        }

        Collections.sort(list, new Comparator<RainfallAreaImageUrl>() {
            @Override
            public int compare(RainfallAreaImageUrl lhs, RainfallAreaImageUrl rhs) {
                // Sorts ascending by time in milliseconds, so index 0 is the earliest future
                // image.
                return (int) (lhs.getCalendar().getTimeInMillis() - rhs.getCalendar().getTimeInMillis());
            }
        });

        // Index 4 picks the fifth-earliest image. If there are fewer than getIndex() + 1 images,
        // list.get throws IndexOutOfBoundsException.
        RainfallAreaImageUrl nthUrl = list.get(getIndex());
        showFutureNotify(futureRainfallAreaMapImagesSet, nthUrl);
    }

    protected abstract int getIndex();
}
