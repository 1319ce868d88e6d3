/*
 * Drives the current-rainfall map screen through global messages: a current-image success message
 * supplies the API response and location, after which it requests the map bitmap, and that bitmap
 * comes back as another message that draws it with an optional location marker. Clicks and long
 * clicks pass the shown bitmap and a share text on to other screens, and the navigation buttons
 * send the stored location. The zoom buttons step a saved zoom level within server bounds and
 * request a new image URL for it. The fields written by the success messages must be set before
 * the image handlers and the zoom requests use them.
 */
package info.evravo.android.amedes.app.ctrl;

import android.graphics.Bitmap;
import android.location.Location;
import android.view.View;
import android.widget.ImageView;

import info.evravo.amedes.common.model.entity.GetCurrentRainfallAreaImageUrlResponseObject;
import info.evravo.amedes.common.model.entity.RainfallAmountColor;
import info.evravo.amedes.common.model.entity.RainfallAreaImageUrlMetadata;
import info.evravo.amedes.ported.cnst.AmedesServerConstants;
import info.evravo.android.amedes.R;
import info.evravo.android.amedes.app.ctrl.msg.AmedesGlobalMessageEnum;
import info.evravo.android.amedes.app.model.pref.CurrentRainfallMapZoomLevelPreferenceModel;
import info.evravo.android.amedes.common.model.logic.LocationInBitmapModel;
import info.evravo.android.amedes.common.model.net.CreateRainfallMapImageModel;
import info.evravo.android.amedes.common.model.net.GetCurrentRainfallAreaImageUrlModel;
import info.evravo.android.chocochip.model.net.IHttpApiResponseHandler;
import info.evravo.android.chocochip.model.net.IHttpImageResponseHandler;
import info.evravo.android.chocochip.msg.GlobalMessageEnvelope;
import info.evravo.android.chocochip.util.ErrorHandler;
import info.evravo.android.chocochip.view.ImageViewUtil;

import java.net.HttpURLConnection;

public class CurrentRainfallAreaMapViewController extends MainViewChildControllerBase {
    /**
     * API response from the last image-success message; updateImage and the share text read its
     * current URL and calendar.
     */
    private GetCurrentRainfallAreaImageUrlResponseObject apiRes;
    /**
     * Location delivered with that response; null until the first success message, in which case
     * no marker is drawn.
     */
    private Location location;
    /**
     * Zoom level loaded from preferences on each image success, then kept between the server's min
     * and max by the zoom buttons.
     */
    private int zoomLevel;
    /**
     * Bitmap currently on screen, with the marker drawn in when a location exists; null until an
     * image has loaded.
     */
    private Bitmap currentShownImage;
    /**
     * Share text built when an image is set up, and sent with the long-click action list.
     */
    private String shareMessage;

    @Override
    protected int getRootViewId() {
        return R.layout.current_rainfall_area_map_view;
    }

    @Override
    public void onDestroy() {
        location = null;
        apiRes = null;
        currentShownImage = null;
    }

    @Override
    public void receiveMessage(GlobalMessageEnvelope envelope) {
        // Message bodies are read by position: 0 the preloaded bitmap, 1 the API response, 2 the
        // location.
        if (envelope.getGlobalMessageType().equals(AmedesGlobalMessageEnum.GET_CURRENT_IMAGE_SUCCEEDED)) {
            Bitmap imageFromPreloader = getMessageBodyAt(0, envelope, Bitmap.class);
            apiRes = getMessageBodyAt(1, envelope, GetCurrentRainfallAreaImageUrlResponseObject.class);
            location = getMessageBodyAt(2, envelope, Location.class);
            findViewById(R.id.moveToPastRainfallAreaMapButton).setVisibility(View.VISIBLE);
            findViewById(R.id.moveToThunderMapButton).setVisibility(View.VISIBLE);
            findViewById(R.id.moveToImmediateForecastMapButton).setVisibility(View.VISIBLE);
            // The zoom level is loaded before updateZoomButton, so the button states match the
            // saved level, and apiRes is set before updateImage reads its URL.
            this.zoomLevel = CurrentRainfallMapZoomLevelPreferenceModel.loadZoomLevel();
            updateZoomButton();
            updateImage();
        } else if (envelope.getGlobalMessageType().equals(AmedesGlobalMessageEnum.GET_CURRENT_IMAGE_FAILED)) {
            ErrorHandler.handleError(R.string.current_rainfall_area_map_view_get_current_image_failure);
            stopLoading();
        } else if (envelope.getGlobalMessageType().equals(AmedesGlobalMessageEnum.GET_CURRENT_MAP_IMAGE_SUCCEEDED)) {
            currentShownImage = getMessageBody(envelope, Bitmap.class);
            // Relies on apiRes and location kept from the earlier GET_CURRENT_IMAGE_SUCCEEDED
            // message.
            setupMapImage(currentShownImage, apiRes.getCurrentUrl().getTileMetadata(), location);
            stopLoading();
        } else if (envelope.getGlobalMessageType().equals(AmedesGlobalMessageEnum.GET_CURRENT_MAP_IMAGE_FAILED)) {
            ErrorHandler.handleError(R.string.current_rainfall_area_map_view_get_current_image_failure);
            stopLoading();
        } else if (envelope.getGlobalMessageType().equals(AmedesGlobalMessageEnum.GET_LOCATION_SUCCEEDED)) {
            Location newLoc = getMessageBody(envelope, Location.class);
            // Compared with the location from the last success message; a different one only turns
            // on the loading indicator here.
            if (!newLoc.equals(location)) {
                startLoading();
            }
        }
    }

    /**
     * Fetches the bitmap for the current URL and reports the outcome as a message, so the drawing
     * happens in receiveMessage and not inside this callback.
     */
    private void updateImage() {
        startLoading();
        CreateRainfallMapImageModel.create(apiRes.getCurrentUrl(), new IHttpImageResponseHandler() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                sendMessage(AmedesGlobalMessageEnum.GET_CURRENT_MAP_IMAGE_SUCCEEDED, bitmap);
            }

            @Override
            public void onFailure(HttpURLConnection urlConnection, Throwable e) {
                sendMessage(AmedesGlobalMessageEnum.GET_CURRENT_MAP_IMAGE_FAILED);
            }
        });
    }

    /**
     * Returns null without touching the views when there is no image; otherwise it returns the
     * bitmap as shown.
     */
    private Bitmap setupMapImage(Bitmap image,
                                 RainfallAreaImageUrlMetadata metadata,
                                 Location loc) {
        if (image == null) {
            return null;
        }
        findViewById(R.id.currentRainfallAreaMapImageViewOverlay).setVisibility(View.VISIBLE);
        // Runs before the marker is drawn, so the rainfall lookup reads the unmarked bitmap.
        updateShareMessage(metadata, image);

        if (loc != null) {
            image = LocationInBitmapModel.createMarkeredImage(image, metadata, skin, loc);
        }
        setImage(image);
        return image;
    }

    private void setImage(Bitmap bitmap) {
        // Storing the result means click, long click and full screen all use the marked bitmap.
        ImageViewUtil.setBitmapAndFitToDisplayWidth(findViewById(R.id.currentRainfallAreaMapImageView, ImageView.class), bitmap);
        this.currentShownImage = bitmap;
    }

    public void onCurrentRainfallAreaMapImageViewClick(View v) {
        if (currentShownImage != null) {
            sendMessage(AmedesGlobalMessageEnum.FULL_SCREEN_MAP_VIEW_KICKED, currentShownImage);
        }
    }

    private void updateShareMessage(RainfallAreaImageUrlMetadata metadata, Bitmap bitmap) {
        RainfallAmountColor rf = LocationInBitmapModel.getRainfallAmaountAt(bitmap, apiRes, location);

        if (rf == null) {
            shareMessage = getString(R.string.twitter_tweet_current_rainfall_no_rain,
                    formatDate(apiRes.getCurrentUrl().getCalendar().getTime()));
        } else {
            // An upper limit of 0 or less is passed as an empty string, so a band with lower limit
            // 50 and upper limit 0 has no upper value in the text.
            shareMessage = getString(R.string.twitter_tweet_current_rainfall,
                    formatDate(apiRes.getCurrentUrl().getCalendar().getTime()),
                    rf.getLowerLimit(),
                    (rf.getUpperLimit() > 0 ? rf.getUpperLimit() : ""));
        }
    }

    public boolean onCurrentRainfallAreaMapImageViewLongClick(View v) {
        // Sent even when nothing has loaded yet, in which case the image and the text may be null;
        // returning true marks the long press as handled.
        sendMessage(AmedesGlobalMessageEnum.MAP_IMAGE_ACTION_LIST_KICKED, currentShownImage, shareMessage);
        return true;
    }

    public void onCurrentRainfallAreaMapZoomInButtonClick(View v) {
        // The bound stops zooming past the maximum: at the maximum level the click does nothing.
        if (zoomLevel < AmedesServerConstants.RAINFALL_IMAGE_MAX_ZOOM_LEVEL) {
            zoomLevel++;
            updateZoomLevel(zoomLevel);
        }
    }

    public void onCurrentRainfallAreaMapZoomOutButtonClick(View v) {
        if (AmedesServerConstants.RAINFALL_IMAGE_MIN_ZOOM_LEVEL < zoomLevel) {
            zoomLevel--;
            updateZoomLevel(zoomLevel);
        }
    }

    /**
     * Shows loading, refreshes the buttons and saves the level before the request, and broadcasts
     * the fetched URL response with the current location rather than drawing it here.
     */
    private void updateZoomLevel(int zoomLevel) {
        startLoading();
        updateZoomButton();
        CurrentRainfallMapZoomLevelPreferenceModel.saveZoomLevel(zoomLevel);
        GetCurrentRainfallAreaImageUrlModel.get(location, zoomLevel, new IHttpApiResponseHandler<GetCurrentRainfallAreaImageUrlResponseObject>() {
            @Override
            public void onSuccess(GetCurrentRainfallAreaImageUrlResponseObject res) {
                sendMessage(AmedesGlobalMessageEnum.GET_CURRENT_IMAGE_URL_SUCCEEDED, res, location);
            }

            @Override
            public void onFailure(HttpURLConnection urlConnection, Throwable e) {
                sendMessage(AmedesGlobalMessageEnum.GET_CURRENT_IMAGE_URL_FAILED);
            }
        });
    }

    private void updateZoomButton() {
        // Each button is disabled exactly at its bound; for example, at the minimum level only
        // zoom in stays enabled.
        setZoomButtonEnable(findViewById(R.id.currentRainfallAreaMapZoomInButton), zoomLevel != AmedesServerConstants.RAINFALL_IMAGE_MAX_ZOOM_LEVEL);
        setZoomButtonEnable(findViewById(R.id.currentRainfallAreaMapZoomOutButton), zoomLevel != AmedesServerConstants.RAINFALL_IMAGE_MIN_ZOOM_LEVEL);
    }

    private void setZoomButtonEnable(View button, boolean enable) {
        button.setEnabled(enable);
        // Enabled buttons are drawn at alpha 0.5 and disabled ones at 0.2.
        if (enable) {
            button.setAlpha(0.5f);
        } else {
            button.setAlpha(0.2f);
        }
    }

    public void onMoveToPastRainfallAreaMapButtonClick(View view) {
        sendMessage(AmedesGlobalMessageEnum.PAST_RAINFALL_AREA_MAP_KICKED, location, skin);
    }

    public void onMoveToThunderMapButtonClick(View view) {
        sendMessage(AmedesGlobalMessageEnum.THUNDER_MAP_KICKED, location, skin);
    }

    public void onMoveToImmediateForecastMapButtonClick(View view) {
        sendMessage(AmedesGlobalMessageEnum.IMMEDIATE_FORECAST_MAP_KICKED, location, skin);
    }

    @Override
    protected int getLoadingResourceId() {
        return R.id.currentRainfallAreaMapLoading;
    }
}
