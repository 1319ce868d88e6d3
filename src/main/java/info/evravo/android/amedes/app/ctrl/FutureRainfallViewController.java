/*
 * Fetches future rainfall map images for the current location and shows them as a row of captioned
 * images, moving between steps only through global messages. A location fix or an interval change
 * starts loading and requests image URLs using the saved zoom level and forecast interval. The URL
 * callback posts the response with its location, and that message starts the image download. The
 * download callback posts one combined image set, from which the no-location panel and the image
 * row are built before loading stops. A failure at either network step shows the same error and
 * stops loading.
 */
package info.evravo.android.amedes.app.ctrl;

import android.graphics.Bitmap;
import android.location.Location;
import android.view.View;
import android.widget.LinearLayout;

import info.evravo.amedes.common.model.entity.GetFutureRainfallAreaImageUrlsResponseObject;
import info.evravo.amedes.common.model.entity.RainfallAreaImageUrl;
import info.evravo.android.amedes.R;
import info.evravo.android.amedes.app.ctrl.msg.AmedesGlobalMessageEnum;
import info.evravo.android.amedes.app.model.pref.ForecastIntervalPreferenceModel;
import info.evravo.android.amedes.app.model.pref.FutureRainfallMapZoomLevelPreferenceModel;
import info.evravo.android.amedes.app.view.parts.NoLocationContents;
import info.evravo.android.amedes.common.model.entity.FutureRainfallAreaMapImagesSet;
import info.evravo.android.amedes.common.model.logic.GetRainfallAmountImageModel;
import info.evravo.android.amedes.common.model.logic.LocationInBitmapModel;
import info.evravo.android.amedes.common.model.net.GetFutureRainfallAreaImageUrlsModel;
import info.evravo.android.amedes.common.model.net.GetFutureRainfallAreaImagesModel;
import info.evravo.android.amedes.common.model.net.IFutureRainfallAreaimagesResponseHandler;
import info.evravo.android.chocochip.model.net.IHttpApiResponseHandler;
import info.evravo.android.chocochip.msg.GlobalMessageEnvelope;
import info.evravo.android.chocochip.util.ErrorHandler;
import info.evravo.android.chocochip.view.CaptionedImageView;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;

public class FutureRainfallViewController extends MainViewChildControllerBase {

    /**
     * Receives the downloaded bitmaps and carries the URL response and location from the earlier
     * step, so all three can travel in one message body.
     */
    private class GetFutureRainfallAreaImageResponseHandler implements IFutureRainfallAreaimagesResponseHandler {

        private GetFutureRainfallAreaImageUrlsResponseObject apiRes;
        private Location location;

        public GetFutureRainfallAreaImageResponseHandler(GetFutureRainfallAreaImageUrlsResponseObject apiRes,
                Location location) {
            this.apiRes = apiRes;
            this.location = location;
        }

        /**
         * The map's key order is kept in the set, and setupImages lays out the images in that
         * order.
         */
        public void onSuccess(LinkedHashMap<RainfallAreaImageUrl, Bitmap> images) {
            sendMessage(AmedesGlobalMessageEnum.GET_FUTURE_IMAGES_SUCCEEDED, new FutureRainfallAreaMapImagesSet(apiRes,
                    images, location));
        }

        /**
         * The connection and error are dropped; only the failure message is sent, so
         * receiveMessage shows the generic error.
         */
        public void onFailure(HttpURLConnection con, Throwable error) {
            sendMessage(AmedesGlobalMessageEnum.GET_FUTURE_IMAGES_FAILED);
        }

    }

    /**
     * Captures the location the URL request was made for, so the follow-up download uses that fix
     * even if the field changes in the meantime.
     */
    private class GetFutureRainfallAreaImageUrlsReponseHandler implements
            IHttpApiResponseHandler<GetFutureRainfallAreaImageUrlsResponseObject> {

        private Location location;

        public GetFutureRainfallAreaImageUrlsReponseHandler(Location location) {
            this.location = location;
        }

        public void onSuccess(GetFutureRainfallAreaImageUrlsResponseObject res) {
            // Two body items in a fixed order: index 0 is the API response and index 1 the
            // location, matching the getMessageBodyAt reads in receiveMessage.
            sendMessage(AmedesGlobalMessageEnum.GET_FUTURE_IMAGE_URLS_SUCCEEDED, res, location);
        }

        public void onFailure(HttpURLConnection con, Throwable error) {
            sendMessage(AmedesGlobalMessageEnum.GET_FUTURE_IMAGE_URLS_FAILED);
        }

    }

    /**
     * Last location received through GET_LOCATION_SUCCEEDED; an interval change reuses it without
     * asking for a new fix.
     */
    private Location location;

    public void receiveMessage(GlobalMessageEnvelope msg) {
        if (msg.getGlobalMessageType().equals(AmedesGlobalMessageEnum.GET_LOCATION_SUCCEEDED)) {
            startLoading();

            location = getMessageBody(msg, Location.class);
            GetFutureRainfallAreaImageUrlsModel.get(location,
                    FutureRainfallMapZoomLevelPreferenceModel.loadZoomLevel(),
                    ForecastIntervalPreferenceModel.loadForecastInterval(),
                    new GetFutureRainfallAreaImageUrlsReponseHandler(location));

        } else if (msg.getGlobalMessageType().equals(AmedesGlobalMessageEnum.FUTURE_IMAGE_INTERVAL_CHANGED)) {
            // Same request as for a new location, but it reuses the stored location and reads the
            // forecast interval preference again, so the new interval takes effect.
            startLoading();

            GetFutureRainfallAreaImageUrlsModel.get(location,
                    FutureRainfallMapZoomLevelPreferenceModel.loadZoomLevel(),
                    ForecastIntervalPreferenceModel.loadForecastInterval(),
                    new GetFutureRainfallAreaImageUrlsReponseHandler(location));
        } else if (msg.getGlobalMessageType().equals(AmedesGlobalMessageEnum.GET_FUTURE_IMAGE_URLS_SUCCEEDED)) {
            GetFutureRainfallAreaImageUrlsResponseObject apiRes = getMessageBodyAt(0, msg,
                    GetFutureRainfallAreaImageUrlsResponseObject.class);
            // This local shadows the field and holds the location carried with this response, not
            // the most recent fix.
            Location location = getMessageBodyAt(1, msg, Location.class);

            GetFutureRainfallAreaImagesModel.get(apiRes, new GetFutureRainfallAreaImageResponseHandler(apiRes,
                    location));
        } else if (msg.getGlobalMessageType().equals(AmedesGlobalMessageEnum.GET_FUTURE_IMAGES_SUCCEEDED)) {
            FutureRainfallAreaMapImagesSet imagesSet = getMessageBody(msg, FutureRainfallAreaMapImagesSet.class);

            // The panel is set first: with no location it is shown and setupImages returns at
            // once, leaving the old image row in place.
            setupNoLocationContents(imagesSet);
            setupImages(imagesSet);
            stopLoading();
        } else if (msg.getGlobalMessageType().equals(AmedesGlobalMessageEnum.GET_FUTURE_IMAGE_URLS_FAILED)) {
            ErrorHandler.handleError(R.string.main_view_get_future_image_failure);
            stopLoading();
        } else if (msg.getGlobalMessageType().equals(AmedesGlobalMessageEnum.GET_FUTURE_IMAGES_FAILED)) {
            ErrorHandler.handleError(R.string.main_view_get_future_image_failure);
            stopLoading();
        }
    }

    /**
     * Shows the no-location panel labelled with this view's title when the set has no location,
     * and hides it otherwise.
     */
    private void setupNoLocationContents(FutureRainfallAreaMapImagesSet imagesSet) {
        NoLocationContents content = findViewById(R.id.noLocationForFutureRainfallView, NoLocationContents.class);

        if (imagesSet.getLocation() == null) {
            content.setVisibility(View.VISIBLE);
            content.setParentViewNameResourceId(R.string.future_rainfall_view_title);
        } else {
            content.setVisibility(View.GONE);
        }
    }

    /**
     * A null or empty image map shows an error and returns before the layout is cleared, so the
     * images already shown stay visible.
     */
    private void setupImages(FutureRainfallAreaMapImagesSet imagesSet) {
        Location loc = imagesSet.getLocation();

        if (loc == null) {
            return;
        }

        if (imagesSet.getImages() == null || imagesSet.getImages().size() == 0) {
            ErrorHandler.handleError(R.string.future_rainfall_view_error_no_images);
            return;
        }

        LinearLayout layout = findViewById(R.id.futureRainfallImages, LinearLayout.class);
        layout.removeAllViews();

        // Pattern k is the hour of day from 1 to 24 without a leading zero, so midnight shows as
        // 24:00 and ten past one in the afternoon as 13:10.
        SimpleDateFormat formatter = new SimpleDateFormat("k:mm");

        @SuppressWarnings("unchecked")
        final ArrayList<RainfallAreaImageUrl> imageUrls = new ArrayList<RainfallAreaImageUrl>(imagesSet.getImages()
                .keySet());
        // Integer share of the root width per image; for example 720 px over 6 URLs gives 120 px
        // each. Keys with a null bitmap are skipped below but still count in this divisor.
        final int itemWidth = getRootView().getWidth() / imageUrls.size();

        for (RainfallAreaImageUrl key : imageUrls) {
            Bitmap mapImg = imagesSet.getImages().get(key);

            if (mapImg == null) {
                continue;
            }

            // The image model gets a new Calendar built from the key's time instead of the key's
            // own Calendar.
            Date time = key.getCalendar().getTime();
            Calendar cal = Calendar.getInstance();
            cal.setTime(time);
            // Reads the rainfall amount at the location from the map bitmap using the API
            // response, then renders that amount with the location, time, item width and the
            // controller's skin into the bitmap shown.
            Bitmap withCaption = GetRainfallAmountImageModel.getImageFor(
                    LocationInBitmapModel.getRainfallAmaountAt(mapImg, imagesSet.getApiResponse(),
                            imagesSet.getLocation()), loc, cal, itemWidth, skin);

            CaptionedImageView imageView = new CaptionedImageView(getContext());
            imageView.setImage(withCaption);
            // The caption is a fixed mark followed by the formatted time of this image's key.
            imageView.setCaption("～" + formatter.format(time));
            imageView.setCaptionColor(skin.getTextColor("time"));
            // Width 0 with weight 1.0 makes the LinearLayout split its width equally among all
            // added items.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,
                    1.0f);
            imageView.setLayoutParams(params);

            layout.addView(imageView);
        }
    }

    protected int getRootViewId() {
        return R.layout.future_rainfall_view;
    }

    protected int getLoadingResourceId() {
        return R.id.futureRainfallLoading;
    }

}
