/*
 * Drives the future rainfall map screen from global messages. When an image set arrives, it fills
 * the interval and time spinners and the time-scale seek bar, then loads the map for the selected
 * time, either from mapCache or over HTTP. Each loaded map comes back as a
 * GET_FUTURE_MAP_IMAGE_SUCCEEDED message; its handler shows the map, posts the next animation step
 * and runs any load queued meanwhile. Two flags guarded by LOCK keep loads one at a time. Zoom
 * changes refetch the URL list, and both bitmap caches are cleared when it returns.
 */
package info.evravo.android.amedes.app.ctrl;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import info.evravo.amedes.common.model.entity.ForecastIntervalEnum;
import info.evravo.amedes.common.model.entity.GetFutureRainfallAreaImageUrlsResponseObject;
import info.evravo.amedes.common.model.entity.RainfallAmountColor;
import info.evravo.amedes.common.model.entity.RainfallAreaImageUrl;
import info.evravo.amedes.common.model.entity.RainfallAreaImageUrlMetadata;
import info.evravo.amedes.ported.cnst.AmedesServerConstants;
import info.evravo.android.amedes.R;
import info.evravo.android.amedes.app.ctrl.msg.AmedesGlobalMessageEnum;
import info.evravo.android.amedes.app.model.pref.ForecastIntervalPreferenceModel;
import info.evravo.android.amedes.app.model.pref.FutureRainfallAreaMapAnimationPreferenceModel;
import info.evravo.android.amedes.app.model.pref.FutureRainfallMapZoomLevelPreferenceModel;
import info.evravo.android.amedes.app.view.misc.FutureImageIntervalArrayAdapter;
import info.evravo.android.amedes.common.model.entity.FutureRainfallAreaMapImagesSet;
import info.evravo.android.amedes.common.model.logic.LocationInBitmapModel;
import info.evravo.android.amedes.common.model.net.CreateRainfallMapImageModel;
import info.evravo.android.amedes.common.model.net.GetFutureRainfallAreaImageUrlsModel;
import info.evravo.android.chocochip.model.net.IHttpApiResponseHandler;
import info.evravo.android.chocochip.model.net.IHttpImageResponseHandler;
import info.evravo.android.chocochip.msg.GlobalMessageEnvelope;
import info.evravo.android.chocochip.util.ErrorHandler;
import info.evravo.android.chocochip.util.ReflectionUtil;
import info.evravo.android.chocochip.view.ImageViewUtil;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own seek bar listener, so dragging the bar becomes a time spinner selection, and
 * that selection is what each image load reads.
 */
public class FutureRainfallAreaMapViewController extends MainViewChildControllerBase implements SeekBar.OnSeekBarChangeListener {

    /**
     * Delay in milliseconds between a map being shown and the next animation step being posted;
     * the step then waits for its own image load, so frames can come slower than one per second.
     */
    private static final long ANIMATION_INTERVAL = 1000L;

    /**
     * Static, so one monitor is shared by every instance of this controller; it guards the
     * animation check in setupAnimation and the two image-update flags.
     */
    private static final Object LOCK = new Object();

    /**
     * Set from GET_FUTURE_IMAGES_SUCCEEDED; holds the API response whose future URLs feed the
     * spinner and seek bar, the location used for the marker, and the images map read by
     * updateShareMessage.
     */
    private FutureRainfallAreaMapImagesSet set;

    /**
     * The bitmap last handed to the image view, with the location marker drawn on it when a
     * location is present; it is spared when mapCache is recycled.
     */
    private Bitmap currentImage;

    /**
     * Taken from the URL-fetch success message and passed back into the URL request when the zoom
     * level changes.
     */
    private Location location;

    /**
     * Held only while animation runs, keeping the screen bright; released in stopAnimation and
     * onDestroy.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Created fresh by each startAnimation; the same instance is reposted after every shown frame
     * and removed on stop or destroy.
     */
    private AnimationTask currentAnimationTask;

    private boolean animationEnabled = false;

    /**
     * Maps each fetched time URL to its raw bitmap, before any marker is drawn, so revisiting a
     * time, as the animation loop does, needs no new request; emptied when a new URL list arrives.
     */
    private Map<RainfallAreaImageUrl, Bitmap> mapCache = new HashMap<RainfallAreaImageUrl, Bitmap>();

    /**
     * Text passed with the long-press action list; null when the selected URL has no entry in the
     * set's images map.
     */
    private String shareMessage;

    /**
     * Kept within the server's minimum and maximum zoom levels by the zoom button handlers.
     */
    private int zoomLevel;

    /**
     * True while a load started by updateImage has not yet reported back.
     */
    private boolean isImageUpdating = false;

    /**
     * Records that the selection changed during a load, so loadPendingImage runs one more load
     * afterwards for whatever is selected at that point.
     */
    private boolean isImageUpdatePending = false;

    @Override
    public void onDestroy() {
        // Releases the wake lock and drops the posted animation step so neither outlives the view;
        // clearing animationEnabled also stops postAnimationTask from reposting.
        this.set = null;
        this.currentImage = null;
        this.animationEnabled = false;
        if (this.wakeLock != null) {
            this.wakeLock.release();
            this.wakeLock = null;
        }
        if (this.currentAnimationTask != null) {
            removePosted(this.currentAnimationTask);
        }
    }

    @Override
    public void receiveMessage(GlobalMessageEnvelope envelope) {
        if (envelope.getGlobalMessageType().equals(AmedesGlobalMessageEnum.GET_FUTURE_IMAGES_SUCCEEDED)) {
            this.set = getMessageBody(envelope, FutureRainfallAreaMapImagesSet.class);

            // The spinners must be filled before updateImage, because it reads the selected URL
            // from the time spinner.
            setupSpinners();
            setupSeekbar();
            updateImage();

        } else if (envelope.getGlobalMessageType().equals(AmedesGlobalMessageEnum.GET_FUTURE_MAP_IMAGE_SUCCEEDED)) {
            // Body index 0 is the URL and index 1 the bitmap, matching both senders in
            // updateImage.
            RainfallAreaImageUrl imageUrl = getMessageBodyAt(0, envelope, RainfallAreaImageUrl.class);
            Bitmap image = getMessageBodyAt(1, envelope, Bitmap.class);

            // On a cache hit this stores the same bitmap again under its key.
            this.mapCache.put(imageUrl, image);

            setImage(image, imageUrl.getTileMetadata());
            stopLoading();
            // The next animation step is posted only once the frame is on screen. The pending load
            // starts last; updateImage has already cleared the busy flag, so that load can run.
            setupAnimation();
            loadPendingImage();

        } else if (envelope.getGlobalMessageType().equals(AmedesGlobalMessageEnum.GET_FUTURE_IMAGE_URLS_SUCCEEDED)) {
            // Index 1 is the location that updateZoomLevel packs after the API response; the
            // response itself is not read in this branch.
            this.location = getMessageBodyAt(1, envelope, Location.class);
            this.zoomLevel = FutureRainfallMapZoomLevelPreferenceModel.loadZoomLevel();
            updateZoomButton();

            // A new URL list makes every stored bitmap stale, so both caches are recycled to free
            // their pixel memory at once.
            if (this.set != null) {
                for (Bitmap image : this.set.getImages().values()) {
                    image.recycle();
                }
                this.set.getImages().clear();
            }
            for (Bitmap image : this.mapCache.values()) {
                // Identity check: if the shown bitmap is the raw cached one, it is spared so the
                // image view does not draw a recycled bitmap.
                if (image != this.currentImage) {
                    image.recycle();
                }
            }
            this.mapCache.clear();
        } else if (envelope.getGlobalMessageType()
                .equals(AmedesGlobalMessageEnum.GET_FUTURE_IMAGE_URLS_FAILED)) {
            ErrorHandler.handleError(R.string.main_view_get_future_image_failure);
            stopLoading();

        } else if (envelope.getGlobalMessageType().equals(AmedesGlobalMessageEnum.GET_FUTURE_IMAGES_FAILED)) {
            stopLoading();

        } else if (envelope.getGlobalMessageType().equals(AmedesGlobalMessageEnum.GET_FUTURE_MAP_IMAGE_FAILED)) {
            ErrorHandler.handleError(R.string.main_view_get_future_image_failure);
            stopLoading();
            // A failed fetch still drains the pending flag, so a selection made during it is
            // loaded next; this branch does not call setupAnimation, so it posts no animation
            // step.
            loadPendingImage();

        } else if (envelope.getGlobalMessageType().equals(
                AmedesGlobalMessageEnum.GET_ANOTHER_AREA_TIME_IMAGE_FAILED)) {
            ErrorHandler.handleError(R.string.main_view_get_future_image_failure);
            stopLoading();
        }
    }

    /**
     * Builds one label per future URL, plus a leading label one hour before the first; all labels
     * are weighted equally, so they split the width evenly.
     */
    private void setupSeekbar() {
        SeekBar seekbar = getTimeSeekBar();
        LinearLayout layout = findViewById(R.id.futureRainfallAreaMapTimeScale, LinearLayout.class);
        seekbar.setVisibility(View.VISIBLE);
        layout.setVisibility(View.VISIBLE);
        layout.removeAllViews();

        // Pattern letter k prints hours 1 to 24, so midnight reads 24:00 rather than 0:00.
        SimpleDateFormat sdf = new SimpleDateFormat("k:mm");

        if (this.set.getApiResponse().getFutureUrls().size() > 0) {
            RainfallAreaImageUrl url = this.set.getApiResponse().getFutureUrls().get(0);
            TextView label = new TextView(getContext());
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(url.getCalendar().getTimeInMillis());
            // The extra label marks the start of the first one-hour span; a first URL at 14:00
            // gives 13:00 here.
            calendar.add(Calendar.MINUTE, -60);
            label.setText(sdf.format(calendar.getTime()));
            label.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,
                    1.0f));
            label.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            layout.addView(label);
        }

        for (RainfallAreaImageUrl url : this.set.getApiResponse().getFutureUrls()) {
            TextView label = new TextView(getContext());
            label.setText(sdf.format(url.getCalendar().getTime()));
            label.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,
                    1.0f));
            label.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            layout.addView(label);
        }

        int max = this.set.getApiResponse().getFutureUrls().size();
        // Progress runs from 0 to size minus 1, one step per URL.
        seekbar.setMax(max - 1);
        // Padding equals one label width. With a 1080-pixel root and 6 URLs there are 7 labels of
        // 154 pixels, so step k sits roughly (k+1) label widths from the left, on the border
        // between label k and label k+1, which brackets that URL's hour.
        int imagePadding = (getRootView().getWidth() / (max + 1));
        seekbar.setPadding(imagePadding, seekbar.getPaddingTop(), imagePadding,
                seekbar.getPaddingBottom());
        seekbar.setOnSeekBarChangeListener(this);
    }

    private void setupSpinners() {
        Spinner intervalSpinner = getIntervalSpinner();
        FutureImageIntervalArrayAdapter adapter = new FutureImageIntervalArrayAdapter(
                getContext());
        intervalSpinner.setAdapter(adapter);

        // Falls back to the first entry when the saved interval is not one of the three offered.
        int selection = 0;
        int idx = 0;
        ForecastIntervalEnum currentInterval = ForecastIntervalPreferenceModel
                .loadForecastInterval();
        ForecastIntervalEnum[] values = new ForecastIntervalEnum[] {
                ForecastIntervalEnum.EVERY_1_HOUR, ForecastIntervalEnum.EVERY_2_HOUR,
                ForecastIntervalEnum.EVERY_3_HOUR };
        for (ForecastIntervalEnum value : values) {
            adapter.add(value);
            if (value.equals(currentInterval)) {
                selection = idx;
            }
            idx++;
        }
        // The selection matches the stored preference, so if the item-selected handler fires for
        // it, it sends no interval change.
        intervalSpinner.setSelection(selection);
        intervalSpinner.setVisibility(View.VISIBLE);

        Spinner timeSpinner = getTimeSpinner();
        ImageUrlArrayAdapter urlAdapter = new ImageUrlArrayAdapter(getContext());
        timeSpinner.setAdapter(urlAdapter);
        // The spinner keeps the API's URL order, so spinner position, seek bar progress and
        // animation position all index the same list.
        for (RainfallAreaImageUrl url : this.set.getApiResponse().getFutureUrls()) {
            urlAdapter.add(url);
        }
        timeSpinner.setSelection(0);
        timeSpinner.setVisibility(View.VISIBLE);
    }

    /**
     * Called after every shown frame. While animating, it only schedules the next step; otherwise
     * it restores the checkbox from the saved preference and starts animating if the preference is
     * on.
     */
    private void setupAnimation() {
        synchronized (LOCK) {
            if (this.animationEnabled) {
                postAnimationTask();
            } else {
                CheckBox animationCheck = getAnimationCheckBox();
                // The checkbox click saves its state, so after the user unchecks it, later frames
                // do not restart the animation here.
                boolean enabled = FutureRainfallAreaMapAnimationPreferenceModel.load();
                animationCheck.setChecked(enabled);
                if (enabled) {
                    startAnimation();
                }
                animationCheck.setVisibility(View.VISIBLE);
            }
        }
    }

    private void startAnimation() {
        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness while frames play; the
        // lock is tagged with the class name.
        this.wakeLock = ReflectionUtil
                .cast(getContext().getSystemService(Context.POWER_SERVICE), PowerManager.class)
                .newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass().getName());
        this.wakeLock.acquire();
        // Disables every control that would change the selection or the URL list, so only the
        // animation task moves the spinner.
        Spinner intervalSpinner = getIntervalSpinner();
        intervalSpinner.setEnabled(false);
        Spinner urlSpinner = getTimeSpinner();
        urlSpinner.setEnabled(false);
        SeekBar seekBar = getTimeSeekBar();
        seekBar.setEnabled(false);

        View zoomInButton = findViewById(R.id.futureRainfallAreaMapZoomInButton);
        zoomInButton.setVisibility(View.GONE);
        View zoomOutButton = findViewById(R.id.futureRainfallAreaMapZoomOutButton);
        zoomOutButton.setVisibility(View.GONE);

        this.animationEnabled = true;

        // A new task snapshots the current selection and item count; it is posted with no delay,
        // so the first step happens at once.
        this.currentAnimationTask = new AnimationTask();
        post(this.currentAnimationTask);
    }

    /**
     * Undoes startAnimation; with animationEnabled false, a load that finishes later does not
     * repost the task.
     */
    private void stopAnimation() {
        if (this.wakeLock != null) {
            this.wakeLock.release();
            this.wakeLock = null;
        }
        this.animationEnabled = false;
        Spinner intervalSpinner = getIntervalSpinner();
        intervalSpinner.setEnabled(true);
        Spinner urlSpinner = getTimeSpinner();
        urlSpinner.setEnabled(true);
        SeekBar seekBar = getTimeSeekBar();
        seekBar.setEnabled(true);

        View zoomInButton = findViewById(R.id.futureRainfallAreaMapZoomInButton);
        zoomInButton.setVisibility(View.VISIBLE);
        View zoomOutButton = findViewById(R.id.futureRainfallAreaMapZoomOutButton);
        zoomOutButton.setVisibility(View.VISIBLE);

        removePosted(this.currentAnimationTask);
    }

    private void postAnimationTask() {
        // This guard keeps a frame that arrives after a stop from restarting the loop.
        if (this.animationEnabled) {
            postDelayed(this.currentAnimationTask, ANIMATION_INTERVAL);
        }
    }

    private void setImage(Bitmap image, RainfallAreaImageUrlMetadata metadata) {
        // A null bitmap leaves the previous image on screen.
        if (image == null) {
            return;
        }
        View frameView = findViewById(R.id.futureRainfallAreaMapImageViewOverlay);
        frameView.setVisibility(View.VISIBLE);

        // Runs on the unmarked bitmap, since the marker is only added afterwards.
        updateShareMessage(image);

        if (this.set.getLocation() != null) {
            image = LocationInBitmapModel.createMarkeredImage(image, metadata, this.skin,
                    this.set.getLocation());
        }

        ImageView imageView = findViewById(R.id.futureRainfallAreaMapImageView, ImageView.class);
        ImageViewUtil.setBitmapAndFitToDisplayWidth(imageView, image);
        // Stores the marked version, which the full-screen click forwards.
        this.currentImage = image;
    }

    public void onFutureRainfallAreaMapImageViewClick(View view) {
        // Nothing is sent until a map has been shown.
        if (this.currentImage != null) {
            sendMessage(AmedesGlobalMessageEnum.FULL_SCREEN_MAP_VIEW_KICKED, this.currentImage);
        }
    }

    public void onFutureRainfallAreaMapIntervalSpinnerItemSelected(AdapterView<?> parent, View view, int position, long id) {
        ForecastIntervalEnum current = getSelectedInterval();
        // Only a change from the saved interval saves it, shows loading and asks for new images;
        // reselecting the saved value is ignored.
        if (!current.equals(ForecastIntervalPreferenceModel.loadForecastInterval())) {
            ForecastIntervalPreferenceModel.saveForecastInterval(current);
            startLoading();
            sendMessage(AmedesGlobalMessageEnum.FUTURE_IMAGE_INTERVAL_CHANGED);
        }
    }

    public void onFutureRainfallAreaMapTimeSpinnerItemSelected(AdapterView<?> parent, View view, int position, long id) {
        updateImage();
        SeekBar seekBar = getTimeSeekBar();
        // The listener is detached around setProgress so onProgressChanged does not call
        // setSelection back on the spinner in a loop.
        seekBar.setOnSeekBarChangeListener(null);
        seekBar.setProgress(position);
        seekBar.setOnSeekBarChangeListener(this);
    }

    public void onFutureRainfallAreaMapAnimationCheckBoxClick(View view) {
        CheckBox animationCheck = getAnimationCheckBox();
        if (animationCheck.isChecked()) {
            startAnimation();
        } else {
            stopAnimation();
        }
        // Saving the checkbox state lets setupAnimation restore it after the next frame and for
        // later image sets.
        FutureRainfallAreaMapAnimationPreferenceModel.save(animationCheck.isChecked());
    }

    public void onFutureRainfallAreaMapZoomInButtonClick(View view) {
        // Raises the level by one up to the server maximum; at the limit the click is ignored.
        if (this.zoomLevel < AmedesServerConstants.RAINFALL_IMAGE_MAX_ZOOM_LEVEL) {
            this.zoomLevel++;
            updateZoomLevel(this.zoomLevel);
        }
    }

    public void onFutureRainfallAreaMapZoomOutButtonClick(View view) {
        // Lowers the level by one down to the server minimum; at the limit the click is ignored.
        if (AmedesServerConstants.RAINFALL_IMAGE_MIN_ZOOM_LEVEL < this.zoomLevel) {
            this.zoomLevel--;
            updateZoomLevel(this.zoomLevel);
        }
    }

    /**
     * Shows loading, refreshes the buttons and saves the level before requesting URLs for the
     * stored location and interval; both outcomes come back as messages handled in receiveMessage.
     */
    private void updateZoomLevel(int zoomLevel) {
        startLoading();
        updateZoomButton();
        FutureRainfallMapZoomLevelPreferenceModel.saveZoomLevel(zoomLevel);

        GetFutureRainfallAreaImageUrlsModel.get(this.location, zoomLevel,
                ForecastIntervalPreferenceModel.loadForecastInterval(),
                new IHttpApiResponseHandler<GetFutureRainfallAreaImageUrlsResponseObject>() {

                    @Override
                    public void onSuccess(GetFutureRainfallAreaImageUrlsResponseObject apiResponse) {
                        // The location goes along as body index 1, where the success branch reads
                        // it.
                        sendMessage(AmedesGlobalMessageEnum.GET_FUTURE_IMAGE_URLS_SUCCEEDED,
                                apiResponse, FutureRainfallAreaMapViewController.this.location);
                    }

                    @Override
                    public void onFailure(HttpURLConnection connection, Throwable t) {
                        sendMessage(AmedesGlobalMessageEnum.GET_FUTURE_IMAGE_URLS_FAILED);
                    }
                });
    }

    /**
     * Each button is dimmed and disabled exactly at its limit; at the maximum level, zoom-in turns
     * off.
     */
    private void updateZoomButton() {
        setZoomButtonEnable(findViewById(R.id.futureRainfallAreaMapZoomInButton),
                this.zoomLevel != AmedesServerConstants.RAINFALL_IMAGE_MAX_ZOOM_LEVEL);
        setZoomButtonEnable(findViewById(R.id.futureRainfallAreaMapZoomOutButton),
                this.zoomLevel != AmedesServerConstants.RAINFALL_IMAGE_MIN_ZOOM_LEVEL);
    }

    /**
     * Enabled buttons are drawn at half opacity and disabled ones fainter, at 0.2 alpha.
     */
    private void setZoomButtonEnable(View view, boolean enable) {
        view.setEnabled(enable);
        if (enable) {
            view.setAlpha(0.5f);
        } else {
            view.setAlpha(0.2f);
        }
    }

    @Override
    protected int getLoadingResourceId() {
        return R.id.futureRainfallAreaMapLoading;
    }

    @Override
    protected int getRootViewId() {
        return R.layout.future_rainfall_area_map_view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Covers both user drags and programmatic changes; the resulting spinner selection is what
        // drives the image load.
        Spinner spinner = getTimeSpinner();
        spinner.setSelection(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Builds the text for the share action. It checks the set's images map, not mapCache, for the
     * selected URL; when an entry exists, it samples the rainfall colour at the set's location and
     * formats either a no-rain message or one with the colour band's limits.
     */
    public void updateShareMessage(Bitmap image) {
        RainfallAreaImageUrl selectedUrl = getSelectedUrl();

        Bitmap cache = this.set.getImages().get(selectedUrl);
        if (cache != null) {
            RainfallAmountColor color = LocationInBitmapModel.getRainfallAmaountAt(image,
                    this.set.getApiResponse(), this.set.getLocation());
            if (color == null) {
                this.shareMessage = getString(R.string.twitter_tweet_future_rainfall_no_rain,
                        createDateStr(selectedUrl, "～"));
            } else {
                // An upper limit of 0 or less is printed as empty text, leaving the band
                // open-ended.
                this.shareMessage = getString(R.string.twitter_tweet_future_rainfall,
                        createDateStr(selectedUrl, "～"), color.getLowerLimit(),
                        color.getUpperLimit() > 0 ? color.getUpperLimit() : "");
            }
        } else {
            this.shareMessage = null;
        }
    }

    /**
     * Offers actions only for a map found in mapCache, passing the raw bitmap and the current
     * share text; always returns true so the long press is consumed.
     */
    public boolean onFutureRainfallAreaMapImageViewLongClick(View view) {
        RainfallAreaImageUrl selectedUrl = getSelectedUrl();
        final Bitmap cache = this.mapCache.get(selectedUrl);
        if (cache != null) {
            sendMessage(AmedesGlobalMessageEnum.MAP_IMAGE_ACTION_LIST_KICKED,
                    this.mapCache.get(selectedUrl), this.shareMessage);
        }
        return true;
    }

    private void updateImage() {
        synchronized (LOCK) {
            // Only one load runs at a time. A selection change that arrives while a fetch is in
            // flight is marked pending here and loaded once that fetch finishes. The flag is reset
            // in every branch below, including the HTTP failure callback.
            if (this.isImageUpdating) {
                this.isImageUpdatePending = true;
                return;
            }
            this.isImageUpdating = true;
        }
        // A cache hit clears the busy flag before sending, so the success handler's
        // loadPendingImage can start the next load straight away.
        final RainfallAreaImageUrl selectedUrl = getSelectedUrl();

        final Bitmap cache = this.mapCache.get(selectedUrl);
        if (cache != null) {
            synchronized (LOCK) {
                this.isImageUpdating = false;
            }
            sendMessage(AmedesGlobalMessageEnum.GET_FUTURE_MAP_IMAGE_SUCCEEDED, selectedUrl, cache);
        } else {
            startLoading();
            // Both callbacks report through receiveMessage, which shows the image or the error,
            // rather than touching views here.
            CreateRainfallMapImageModel.create(selectedUrl, new IHttpImageResponseHandler() {

                @Override
                public void onSuccess(Bitmap image) {
                    synchronized (LOCK) {
                        isImageUpdating = false;
                    }
                    sendMessage(AmedesGlobalMessageEnum.GET_FUTURE_MAP_IMAGE_SUCCEEDED,
                            selectedUrl, image);
                }

                @Override
                public void onFailure(HttpURLConnection connection, Throwable t) {
                    synchronized (LOCK) {
                        isImageUpdating = false;
                    }
                    sendMessage(AmedesGlobalMessageEnum.GET_FUTURE_MAP_IMAGE_FAILED);
                }
            });
        }
    }

    /**
     * Reads and clears the pending flag in one locked step, so one queued change yields one reload
     * of the current selection.
     */
    private void loadPendingImage() {
        boolean pending;
        synchronized (LOCK) {
            pending = this.isImageUpdatePending;
            this.isImageUpdatePending = false;
        }
        if (pending) {
            updateImage();
        }
    }

    /**
     * The time spinner's selection is the only source of the current URL; updateImage, the share
     * text and the long press all read it here.
     */
    private RainfallAreaImageUrl getSelectedUrl() {
        Spinner spinner = getTimeSpinner();
        return ReflectionUtil.cast(spinner.getSelectedItem(), RainfallAreaImageUrl.class);
    }

    private ForecastIntervalEnum getSelectedInterval() {
        Spinner intervalSpinner = getIntervalSpinner();
        return ReflectionUtil.cast(intervalSpinner.getSelectedItem(), ForecastIntervalEnum.class);
    }

    /**
     * Pairs the hour before a URL's time with the time itself. The deprecated Date constructor
     * normalizes minutes, so 14:30 minus 60 minutes becomes 13:30, and 00:30 rolls back to 23:30
     * of the previous day.
     */
    private String createDateStr(RainfallAreaImageUrl url, String separator) {
        Date d = url.getCalendar().getTime();
        Date before = new Date(d.getYear(), d.getMonth(), d.getDate(), d.getHours(),
                d.getMinutes() - 60);
        return formatDate(before) + separator + formatDate(d);
    }

    private Spinner getIntervalSpinner() {
        return findViewById(R.id.futureRainfallAreaMapIntervalSpinner, Spinner.class);
    }

    private Spinner getTimeSpinner() {
        return findViewById(R.id.futureRainfallAreaMapTimeSpinner, Spinner.class);
    }

    private SeekBar getTimeSeekBar() {
        return findViewById(R.id.futureRainfallAreaMapTimeSeekBar, SeekBar.class);
    }

    private CheckBox getAnimationCheckBox() {
        return findViewById(R.id.futureRainfallAreaMapAnimationCheckBox, CheckBox.class);
    }

    /**
     * Shows each URL as its one-hour span, with the same text in the closed spinner and in the
     * dropdown rows.
     */
    private class ImageUrlArrayAdapter extends ArrayAdapter<RainfallAreaImageUrl> {
        public ImageUrlArrayAdapter(Context context) {
            // Both layouts are the built-in dropdown item, whose root is a TextView; the casts
            // below depend on that.
            super(context, android.R.layout.simple_spinner_dropdown_item);
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return createView(ReflectionUtil.cast(super.getDropDownView(position, convertView,
                    parent), TextView.class), getItem(position));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return createView(ReflectionUtil.cast(super.getView(position, convertView, parent),
                    TextView.class), getItem(position));
        }

        private TextView createView(TextView textView, RainfallAreaImageUrl url) {
            textView.setText(createDateStr(url, " - "));
            return textView;
        }
    }

    /**
     * One animation step: moves the time spinner forward by one and wraps to the start. The
     * position is the task's own counter, seeded from the selection when the task is created.
     */
    private class AnimationTask implements Runnable {
        private int position;

        private int maxPosition;

        public AnimationTask() {
            this.position = getTimeSpinner().getSelectedItemPosition();
            this.maxPosition = getTimeSpinner().getCount();
        }

        @Override
        public void run() {
            // With an empty spinner, the step does nothing.
            if (this.maxPosition > 0) {
                this.position += 1;
                // With 6 items at position 5, 6 % 6 gives 0, so playback loops back to the first
                // time.
                this.position = this.position % this.maxPosition;
                getTimeSpinner().setSelection(this.position);
            }
        }
    }
}
