/*
 * Fetches the rain-area map images a notification or a rain alarm needs, then either posts a
 * persistent notification or sends the alarm data on. Once the location is known, the future image
 * URLs are requested and then their images; once the current image URL is known, the current image
 * is fetched. Each image handler stores its result under the shared SYNC lock, calls a hook, then
 * runs checkAndCallImageGot, which calls onRequiredImagesGot only when every image still needed is
 * present. The show*Notify methods recycle all held bitmaps afterwards, and a failure at any step
 * goes to onError.
 */
package info.evravo.android.amedes.daemon.notify.ctrl;

import android.graphics.Bitmap;
import android.location.Location;

import info.evravo.amedes.common.model.entity.ForecastIntervalEnum;
import info.evravo.amedes.common.model.entity.GetCurrentRainfallAreaImageUrlResponseObject;
import info.evravo.amedes.common.model.entity.GetFutureRainfallAreaImageUrlsResponseObject;
import info.evravo.amedes.common.model.entity.RainfallAmountColor;
import info.evravo.amedes.common.model.entity.RainfallAreaImageUrl;
import info.evravo.android.amedes.R;
import info.evravo.android.amedes.common.model.entity.FutureRainfallAreaMapImagesSet;
import info.evravo.android.amedes.common.model.logic.GetRainfallAmountImageModel;
import info.evravo.android.amedes.common.model.logic.LocationInBitmapModel;
import info.evravo.android.amedes.common.model.net.GetCurrentRainfallAreaImageModel;
import info.evravo.android.amedes.common.model.net.GetFutureRainfallAreaImageUrlsModel;
import info.evravo.android.amedes.common.model.net.GetFutureRainfallAreaImagesModel;
import info.evravo.android.amedes.common.model.net.IFutureRainfallAreaimagesResponseHandler;
import info.evravo.android.amedes.daemon.common.ctrl.msg.AmedesDaemonMessageTypeEnum;
import info.evravo.android.amedes.daemon.common.model.entity.CurrentUrlImageSet;
import info.evravo.android.amedes.daemon.common.model.entity.RainfallInfoEntity;
import info.evravo.android.chocochip.model.net.IHttpApiResponseHandler;
import info.evravo.android.chocochip.model.net.IHttpImageResponseHandler;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

public abstract class RainfallImageRequiredControllerBase extends
        NotifyControllerBase {
    /**
     * Downloads the current image, then pairs the bitmap with the URL response that
     * onCurrentImageUrlGot saved earlier.
     */
    private class GetCurrentImageHandler implements
            IHttpImageResponseHandler {
        @Override
        public void onFailure(final HttpURLConnection connection,
                final Throwable error) {
            RainfallImageRequiredControllerBase.this.onError();
        }

        @Override
        public void onSuccess(final Bitmap responseObject) {
            // Storing the image and checking for the full set happen under one lock, so this
            // callback and the future-image callback cannot interleave between the store and the
            // check.
            synchronized (RainfallImageRequiredControllerBase.SYNC) {
                RainfallImageRequiredControllerBase.this.currentImage = new CurrentUrlImageSet(
                        RainfallImageRequiredControllerBase.this.currentImageUrl,
                        responseObject);
                RainfallImageRequiredControllerBase.this
                        .onCurrentImageGot(RainfallImageRequiredControllerBase.this.currentImage);
                RainfallImageRequiredControllerBase.this
                        .checkAndCallImageGot();
            }
        }
    }

    /**
     * Second stage of the future chain: builds the image set from the URLs saved by
     * GetFutureUrlHandler, the downloaded bitmaps and the stored location.
     */
    private class GetFutureImageHandler implements
            IFutureRainfallAreaimagesResponseHandler {
        @Override
        public void onFailure(final HttpURLConnection connection,
                final Throwable error) {
            RainfallImageRequiredControllerBase.this.onError();
        }

        @Override
        public void onSuccess(
                final LinkedHashMap<RainfallAreaImageUrl, Bitmap> responseObject) {
            synchronized (RainfallImageRequiredControllerBase.SYNC) {
                RainfallImageRequiredControllerBase.this.futureImages = new FutureRainfallAreaMapImagesSet(
                        RainfallImageRequiredControllerBase.this.futureImageUrls,
                        responseObject, RainfallImageRequiredControllerBase.this.location);
                RainfallImageRequiredControllerBase.this
                        .onFutureImagesGot(RainfallImageRequiredControllerBase.this.futureImages);
                RainfallImageRequiredControllerBase.this
                        .checkAndCallImageGot();
            }
        }
    }

    /**
     * First stage of the future chain: receives the list of forecast image URLs and starts
     * downloading those images.
     */
    private class GetFutureUrlHandler
            implements IHttpApiResponseHandler<GetFutureRainfallAreaImageUrlsResponseObject> {
        @Override
        public void onFailure(final HttpURLConnection connection,
                final Throwable error) {
            RainfallImageRequiredControllerBase.this.onError();
        }

        @Override
        public void onSuccess(
                final GetFutureRainfallAreaImageUrlsResponseObject responseObject) {
            // Must be set before the download starts, because GetFutureImageHandler reads this
            // field when it builds the set.
            RainfallImageRequiredControllerBase.this.futureImageUrls = responseObject;
            GetFutureRainfallAreaImagesModel.get(responseObject,
                    new GetFutureImageHandler(),
                    RainfallImageRequiredControllerBase.this.getContext());
        }
    }

    /**
     * Static, so one lock is shared by every instance of every subclass.
     */
    private static final Object SYNC = new Object();

    /**
     * Null until downloaded and again after finalizeImages; checkAndCallImageGot treats null as
     * still pending.
     */
    private CurrentUrlImageSet currentImage;

    /**
     * Saved even when the current image is not downloaded; onRequiredImagesGot also passes it to
     * the pixel lookup.
     */
    private GetCurrentRainfallAreaImageUrlResponseObject currentImageUrl;

    private GetFutureRainfallAreaImageUrlsResponseObject futureImageUrls;

    private FutureRainfallAreaMapImagesSet futureImages;

    /**
     * Set in onLocationGot and read both when building the future set and for the rainfall lookup
     * at this point.
     */
    private Location location;

    /**
     * && binds tighter than ||, so this returns while any image still being fetched, for the
     * content or for an alarm, is null. The alarms then get one kick with every image they need.
     */
    private void checkAndCallImageGot() {
        if ((this.isCurrentRainfallImageRequired() || this.isRainBeginningAlarmEnabled())
                && RainfallImageRequiredControllerBase.this.currentImage == null
                || (this.isFutureRainfallImageRequired() || this.isForecastAlarmEnabled())
                && this.futureImages == null) {
            return;
        }
        this.onRequiredImagesGot(this.currentImage, this.futureImages);
    }

    /**
     * Recycles every held bitmap and nulls both fields, so it must run only after the last use of
     * the images; afterwards both sets count as pending again.
     */
    private void finalizeImages() {
        if (RainfallImageRequiredControllerBase.this.currentImage != null) {
            if (RainfallImageRequiredControllerBase.this.currentImage.getImage() != null) {
                RainfallImageRequiredControllerBase.this.currentImage.getImage()
                        .recycle();
            }
            RainfallImageRequiredControllerBase.this.currentImage = null;
        }
        if (RainfallImageRequiredControllerBase.this.futureImages != null) {
            if (RainfallImageRequiredControllerBase.this.futureImages.getImages() != null) {
                for (final Bitmap image : RainfallImageRequiredControllerBase.this.futureImages
                        .getImages().values()) {
                    if (image != null) {
                        image.recycle();
                    }
                }
            }
            RainfallImageRequiredControllerBase.this.futureImages = null;
        }
    }

    /**
     * A null amount means no rain and gives "0mm"; a negative upper limit marks an open top band,
     * so lower 50 and upper -1 give "50mm～", while 10 and 20 give "10～20mm".
     */
    private String formatAmount(final RainfallAmountColor amount) {
        if (amount == null) {
            return "0mm";
        }
        if (amount.getUpperLimit() < 0) {
            return String.format("%dmm～", amount.getLowerLimit());
        }
        return String.format("%d～%dmm", amount.getLowerLimit(),
                amount.getUpperLimit());
    }

    private String formatTime(final Calendar calendar) {
        // Pattern "k" is the hour 1 to 24, so 9:05 prints as "9:05" and midnight as "24:00".
        return new SimpleDateFormat("k:mm").format(calendar.getTime());
    }

    private String formatTime(final Calendar start, final Calendar end) {
        return String.format("%s～%s", this.formatTime(start),
                this.formatTime(end));
    }

    /**
     * Uses the fixed zero-amount icons and the no-rain text covering both current and future rain,
     * without reading any image.
     */
    protected final void showNoAnyRainNotify() {
        this.showPersistentNotify(this.getAppWidgetId(),
                this.getString(R.string.persistent_notification_channel_id_pref)
                        + this.getAppWidgetId(),
                R.drawable.notification_amount_0_small,
                R.drawable.notification_amount_0, null, getContentTypeString(),
                this.getString(R.string.notify_current_future_no_rain),
                this.createPendingIntentForNotify());
        this.finalizeImages();
    }

    protected final void showCurrentNotify(final CurrentUrlImageSet set) {
        // A null amount selects the no-rain message and is still passed to the icon lookup.
        final RainfallAmountColor amount = this.getRainfallAmount(set);
        final Calendar targetCal = set.getUrl().getCurrentUrl().getCalendar();

        final String msg = amount == null ? this.getString(
                R.string.notify_current_no_rain, this.formatTime(targetCal))
                : this.getString(R.string.notify_current_rain,
                        this.formatTime(targetCal), this.formatAmount(amount));

        // Picks the small and large notification icons for the amount, null included.
        final GetRainfallAmountImageModel.ImageIdSetForNotify icon = GetRainfallAmountImageModel
                .getImageIdForNotify(amount);

        // The channel id is the preference string with the widget id appended, so each widget gets
        // its own channel.
        this.showPersistentNotify(this.getAppWidgetId(),
                this.getString(R.string.persistent_notification_channel_id_pref)
                        + this.getAppWidgetId(), icon.smallIcon, icon.largeIcon,
                null, getContentTypeString(), msg, this.createPendingIntentForNotify());
        this.finalizeImages();
    }

    protected final void showFutureNotify(final FutureRainfallAreaMapImagesSet set,
            final RainfallAreaImageUrl url) {
        final RainfallAmountColor amount = this.getRainfallAmount(set
                .getApiResponse(), set.getImages().get(url));

        final Calendar targetCal = url.getCalendar();

        // Copies the target time so that url's calendar is not changed; 15:00 gives a start of
        // 14:00 and the text "14:00～15:00".
        final Calendar startCal = Calendar.getInstance();
        startCal.setTime(targetCal.getTime());
        startCal.add(Calendar.MINUTE, -60);

        final String msg = amount == null ? this.getString(
                R.string.notify_future_no_rain,
                this.formatTime(startCal, targetCal))
                : this.getString(R.string.notify_future_rain, this.formatTime(
                        startCal, targetCal), this.formatAmount(amount));
        final GetRainfallAmountImageModel.ImageIdSetForNotify icon = GetRainfallAmountImageModel
                .getImageIdForNotify(amount);

        this.showPersistentNotify(this.getAppWidgetId(),
                this.getString(R.string.persistent_notification_channel_id_pref)
                        + this.getAppWidgetId(), icon.smallIcon, icon.largeIcon,
                null, getContentTypeString(), msg,
                this.createPendingIntentForNotify());
        this.finalizeImages();
    }

    protected final ForecastIntervalEnum getFutureRainfallInterval() {
        switch (this.getContentType()) {
        case CURRENT_TEMPERATURE:
        case MAX_TEMPERATURE:
        case MIN_TEMPERATURE:
        case CURRENT_RAINFALL:
        case RAIN_PROBABILITY:
            return ForecastIntervalEnum.EVERY_1_HOUR;
        case SIX_HOUR_FUTURE_RAINFALL:
            // fall through
        case FIVE_HOUR_FUTURE_RAINFALL:
            // fall through
        case FOUR_HOUR_FUTURE_RAINFALL:
            // fall through
        case THREE_HOUR_FUTURE_RAINFALL:
            // fall through
        case TWO_HOUR_FUTURE_RAINFALL:
            // fall through
        case ONE_HOUR_FUTURE_RAINFALL:
            return ForecastIntervalEnum.EVERY_1_HOUR;
        case MOST_IMMEDIATE_RAINFALL:
            // fall through
        case MOST_AMOUNT_OF_RAINFALL_15H:
            return ForecastIntervalEnum.ALL;
        case MOST_AMOUNT_OF_RAINFALL:
            return ForecastIntervalEnum.EVERY_1_HOUR;
        default:
            throw new RuntimeException("Internal Error");
        }
    }

    /**
     * 現在の画像が取得されたときに呼ばれる。
     */
    protected void onCurrentImageGot(final CurrentUrlImageSet current) {
    }

    /**
     * 未来の画像が取得されたときに呼ばれる。
     */
    protected void onFutureImagesGot(final FutureRainfallAreaMapImagesSet forecast) {
    }

    /**
     * Does nothing unless an alarm is enabled; with a null current set the current entity is sent
     * with no fields set, and a null forecast gives an empty list.
     */
    protected void onRequiredImagesGot(final CurrentUrlImageSet current, final FutureRainfallAreaMapImagesSet forecast) {
        if (this.isRainBeginningAlarmEnabled() || this.isForecastAlarmEnabled()) {
            RainfallInfoEntity rainfallInfoEntity = new RainfallInfoEntity();
            if (current != null) {
                rainfallInfoEntity.setCurrent(true);
                rainfallInfoEntity.setDate(current.getUrl().getCurrentUrl().getCalendar().getTime());
                // Reads the rainfall amount at the stored location from the current bitmap, using
                // the saved URL response.
                rainfallInfoEntity.setAmount(LocationInBitmapModel
                        .getRainfallAmaountAt(current.getImage(), this.currentImageUrl, this.location));
            }

            List<RainfallInfoEntity> forecastList = new ArrayList<>();
            if (forecast != null) {
                // One entity per forecast image, each marked as not current and dated by its URL's
                // time.
                for (RainfallAreaImageUrl url: forecast.getImages().keySet()) {
                    RainfallInfoEntity rainfallInfoEntity2 = new RainfallInfoEntity();
                    rainfallInfoEntity2.setCurrent(false);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(url.getCalendar().getTime());
                    rainfallInfoEntity2.setDate(calendar.getTime());
                    rainfallInfoEntity2.setAmount(LocationInBitmapModel
                            .getRainfallAmaountAt(forecast.getImages().get(url), forecast.getApiResponse(), this.location));
                    forecastList.add(rainfallInfoEntity2);
                }
            }
            // All alarm data goes out in one RAINFALL_ALARM_KICKED message, together with the
            // location.
            this.sendMessage(AmedesDaemonMessageTypeEnum.RAINFALL_ALARM_KICKED, rainfallInfoEntity, forecastList, this.location);
        }
    }

    /**
     * Every failure in the image chain ends here with the image-failed error notification.
     */
    @Override
    protected void onError() {
        this.showErrorNotify(R.string.widget_get_image_failed);
    }

    @Override
    protected void onLocationGot(final Location location) {
        // Stored before any request starts, because both the future set and the alarm lookup read
        // it.
        this.location = location;
        // Future URLs are requested only when the content or the forecast alarm needs them;
        // otherwise futureImages stays null and is not awaited.
        if (this.isFutureRainfallImageRequired() || this.isForecastAlarmEnabled()) {
            GetFutureRainfallAreaImageUrlsModel.get(location,
                    this.getFutureRainfallInterval(),
                    new GetFutureUrlHandler(), this.getContext());
        }
    }

    @Override
    protected void onCurrentImageUrlGot(
            final GetCurrentRainfallAreaImageUrlResponseObject url) {
        // Saved before the check, because onRequiredImagesGot reads it even when the image is not
        // downloaded.
        this.currentImageUrl = url;
        if (this.isCurrentRainfallImageRequired() || this.isRainBeginningAlarmEnabled()) {
            GetCurrentRainfallAreaImageModel.get(url,
                    new GetCurrentImageHandler(), this.getContext());
        }
    }

    /**
     * With the alarm flags, these two hooks decide which downloads start and which images
     * checkAndCallImageGot waits for.
     */
    protected abstract boolean isCurrentRainfallImageRequired();

    protected abstract boolean isFutureRainfallImageRequired();
}
