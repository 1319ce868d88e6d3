/*
 * Shows a rain-forecast map image for a chosen time step, with a spinner, a seek bar, zoom buttons
 * and an optional looping animation. A startup message supplies the location and skin, updateUrl
 * fetches the list of per-time image URLs, and the success message rebuilds the controls around
 * that list. Each selection change goes through updateMapImage and fetchImage; the downloaded
 * bitmap returns as a message and setImage draws the location marker and displays it. Every result
 * is routed through sendMessage and handled in receiveMessage, so the abstract message getters
 * must return distinct values for the dispatch there to work.
 */
package info.evravo.android.amedes.app.ctrl;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import info.evravo.amedes.common.model.entity.RainfallAreaImageUrl;
import info.evravo.amedes.ported.cnst.AmedesServerConstants;
import info.evravo.amedes.ported.model.logic.GetImageUrlException;
import info.evravo.android.amedes.R;
import info.evravo.android.amedes.app.ctrl.common.ImageUrlArrayAdapter;
import info.evravo.android.amedes.app.ctrl.msg.AmedesGlobalMessageEnum;
import info.evravo.android.amedes.common.model.logic.AsyncWithLocation;
import info.evravo.android.amedes.common.model.logic.LocationInBitmapModel;
import info.evravo.android.amedes.common.model.logic.SkinManager;
import info.evravo.android.amedes.common.model.net.CreateRainfallMapImageModel;
import info.evravo.android.chocochip.ctrl.ViewControllerBase;
import info.evravo.android.chocochip.model.logic.Async;
import info.evravo.android.chocochip.model.net.IHttpImageResponseHandler;
import info.evravo.android.chocochip.msg.GlobalMessageEnvelope;
import info.evravo.android.chocochip.util.ErrorHandler;
import info.evravo.android.chocochip.util.ReflectionUtil;
import info.evravo.android.chocochip.view.ImageViewUtil;
import info.evravo.android.chocochip.view.LoadingOverlayLayout;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.List;

public abstract class ImmediateForecastMapControllerBase extends
		ViewControllerBase implements IHttpImageResponseHandler,
		SeekBar.OnSeekBarChangeListener, Runnable {

	/**
	 * Delay in milliseconds between showing one animation frame and advancing to the next; it is
	 * counted from when an image is displayed, not at a fixed rate.
	 */
	private static final long ANIMATION_INTERVAL = 1000L;

	@Override
	protected int getRootViewId() {
		return R.layout.immediate_forecast_map_view;
	}

	protected abstract int getImageFailureMessageId();
	
	protected abstract int getZoomLevel();

	protected abstract void setZoomLevel(int level);
	
	protected abstract Async.ThrowableFunction<info.evravo.amedes.common.model.entity.Location, List<RainfallAreaImageUrl>, GetImageUrlException> getUrlFunction();

	protected abstract AmedesGlobalMessageEnum getImageFailureMessage();

	protected abstract AmedesGlobalMessageEnum getImageSuccessMessage();

	protected abstract AmedesGlobalMessageEnum getUrlSucceedMessage();

	protected abstract AmedesGlobalMessageEnum getUrlFailureMessage();

	protected abstract AmedesGlobalMessageEnum startupMessage();

	protected abstract int titleId();

	protected abstract int getUrlFailureMessageId();
	
	protected int getMaxZoomLevel() {
		return AmedesServerConstants.RAINFALL_IMAGE_MAX_ZOOM_LEVEL;
	}
	
	/**
	 * A value of 0 or below means no extra layout; onRegister only inflates it when the id is
	 * positive.
	 */
	protected int additionalContentsId() {
		return -1;
	}

	@Override
	protected int getAdViewId() {
		return R.id.adView;
	}

	/**
	 * Formats the start and end labels under the seek bar as 24-hour times.
	 */
	private SimpleDateFormat dateFormatter = new SimpleDateFormat("HH:mm");

	private boolean animating = false;

	private Location location;

	/**
	 * Index and zoom level of the last requested image, used by fetchImage to skip a repeat
	 * download; both are set together and cleared together, so previousZoomLevel is non-null
	 * whenever previousIndex is.
	 */
	private Integer previousIndex;
	private Integer previousZoomLevel;

	/**
	 * Held only while animating so the screen stays on; stopAnimation releases it and resets it to
	 * null.
	 */
	private PowerManager.WakeLock wakeLock;

	private SkinManager skin;


	/**
	 * The bitmap on screen; free recycles it, so it must not be drawn after free runs.
	 */
	private Bitmap currentImage;

	/**
	 * Position in immediateForecastUrls that the spinner, the seek bar and the animation all read
	 * and write.
	 */
	private int selectedTimeIndex = 0;

	private List<RainfallAreaImageUrl> immediateForecastUrls;

	@Override
	public void onRegister() {
		if (additionalContentsId() > 0) {
			findViewById(R.id.immediateForecastMapMainLayout, LinearLayout.class).addView(
					inflate(additionalContentsId()));
		}
		
		findViewById(R.id.immediateForecastMapTitle, TextView.class).setText(
				titleId());
	}

	@SuppressWarnings("unchecked")
	@Override
	public void receiveMessage(GlobalMessageEnvelope globalMessage) {
		if (globalMessage.getGlobalMessageType().equals(startupMessage())) {
			// The startup message carries the location at body index 0 and the skin at index 1;
			// both must be set before updateUrl and setImage use them.
			location = this.<Location> getMessageBodyAt(0, globalMessage,
					Location.class);
			skin = this.<SkinManager> getMessageBodyAt(1, globalMessage,
					SkinManager.class);

			updateUrl();
			updateZoomButton();
		} else if (globalMessage.getGlobalMessageType().equals(
				getUrlSucceedMessage())) {
			immediateForecastUrls = getMessageBody(globalMessage,
					List.class);
			// Keeps the index inside a list that may be shorter after a refetch, e.g. index 8 with
			// 6 URLs becomes 5.
			selectedTimeIndex = Math.min(selectedTimeIndex,
					immediateForecastUrls.size() - 1);

			// initView must run before updateSeekBarProgress so the seek bar maximum already
			// covers the index.
			initView();
			updateMapImage();
			updateSeekbarTimeScale();
			updateSeekBarProgress();
		} else if (globalMessage.getGlobalMessageType().equals(
				getUrlFailureMessage())) {
			ErrorHandler.handleError(getUrlFailureMessageId());
			stopAnimation();
			stopLoading();
		} else if (globalMessage.getGlobalMessageType().equals(
				getImageSuccessMessage())) {
			setImage(getMessageBody(globalMessage, Bitmap.class));
		} else if (globalMessage.getGlobalMessageType().equals(
				getImageFailureMessage())) {
			ErrorHandler.handleError(getImageFailureMessageId());
			stopAnimation();
			stopLoading();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		stopAnimation();
	}

	@Override
	public void onStop() {
		super.onStop();
		stopAnimation();
	}

	@Override
	public void onDestroy() {
		// Stopping the animation releases the wake lock; free then recycles the displayed bitmap.
		super.onDestroy();
		stopAnimation();
		free();
	}

	@Override
	public void onMoveToBackground() {
		super.onMoveToBackground();
		// Clearing the last-request key makes the next fetchImage download again even when index
		// and zoom are unchanged.
		previousZoomLevel = null;
		previousIndex = null;
		stopAnimation();
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Releases the bitmap only when another controller remains on the stack to go back to;
			// super then handles the key.
			if (getControllerStack().size() > 1) {
				free();
			}
		}
		
		return super.onKey(view, keyCode, event);
	}

	public void onImmediateForecastMapTimeSpinnerItemSelected(
			AdapterView<?> parent, View view, int position, long id) {
		// During animation run() drives the index, and updateMapImage's setSelection can raise
		// this callback, so spinner events are ignored.
		if (animating) {
			return;
		}

		if (selectedTimeIndex != timeSpinner()
				.getSelectedItemPosition()) {
			selectedTimeIndex = timeSpinner().getSelectedItemPosition();
		}

		updateMapImage();
		updateSeekBarProgress();
	}

	public void onImmediateForecastMapImageViewClick(View view) {
		if (currentImage != null) {
			sendMessage(AmedesGlobalMessageEnum.FULL_SCREEN_MAP_VIEW_KICKED,
					currentImage);
		}
	}

	public boolean onImmediateForecastMapImageViewLongClick(View view) {
		sendMessage(
				AmedesGlobalMessageEnum.MAP_IMAGE_ACTION_LIST_KICKED,
				currentImage, "");
		return true;
	}

	public void onImmediateForecastMapAnimationCheckBoxClick(View view) {
		// Animation needs the URL list; without it the else branch runs stopAnimation, which also
		// unchecks the box.
		if (animationCheckBox().isChecked() && immediateForecastUrls != null) {
			startAnimation();
		} else {
			stopAnimation();
		}
	}

	private void startAnimation() {
		wakeLock = ReflectionUtil
				.<PowerManager> cast(
						getContext().getSystemService(
								Context.POWER_SERVICE), PowerManager.class)
				.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
						getClass().getName());
		wakeLock.acquire();
		animating = true;
		setEnabled(false);
		findViewById(R.id.immediateRainfallAreaMapZoomInButton).setVisibility(
				View.GONE);
		findViewById(R.id.immediateRainfallAreaMapZoomOutButton)
				.setVisibility(View.GONE);

		// Runs the first frame step at once; later steps are scheduled from setImage after each
		// image arrives.
		post(this);
	}

	private void stopAnimation() {
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
		animating = false;
		setEnabled(true);
		// Removes any pending frame step so run() is not called after the animation stops.
		removePosted(this);
		animationCheckBox().setChecked(false);
		findViewById(R.id.immediateRainfallAreaMapZoomInButton).setVisibility(
				View.VISIBLE);
		findViewById(R.id.immediateRainfallAreaMapZoomOutButton)
				.setVisibility(View.VISIBLE);
		stopLoading();
	}

	@Override
	public void run() {
		// Advances one step and wraps, e.g. with 6 URLs index 5 becomes 0.
		selectedTimeIndex = (selectedTimeIndex + 1)
				% immediateForecastUrls.size();
		updateMapImage();
		updateSeekBarProgress();
	}

	private void setEnabled(boolean enabled) {
		timeSpinner().setEnabled(enabled);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Ignores seek bar changes while animating; otherwise the seek bar position becomes the
		// selected time.
		if (animating) {
			return;
		}
		selectedTimeIndex = progress;
		updateMapImage();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	private void startLoading() {
		findViewById(R.id.immediateForecastMapLoading,
				LoadingOverlayLayout.class).startLoading();
	}

	private void stopLoading() {
		// Re-enables the animation checkbox and the spinner as well as hiding the overlay, so
		// every path ending a load restores input.
		findViewById(R.id.immediateForecastMapAnimationCheckBox).setEnabled(
				true);
		setEnabled(true);
		findViewById(R.id.immediateForecastMapLoading,
				LoadingOverlayLayout.class).stopLoading();
	}

    private void updateUrl() {
		startLoading();
		// Runs getUrlFunction on the stored location; the success path stores the list and sends
		// the success message, whose handler rebuilds the view.
		new AsyncWithLocation<>(getUrlFunction(),
				new Async.Consumer<List<RainfallAreaImageUrl>>() {
					@Override
					public void accept(
							List<RainfallAreaImageUrl> data) {
						ImmediateForecastMapControllerBase.this.immediateForecastUrls = data;
						sendMessage(getUrlSucceedMessage(), data);
					}
				}, new Async.Consumer<GetImageUrlException>() {
					@Override
					public void accept(GetImageUrlException throwable) {
						sendMessage(getUrlFailureMessage());
					}
				}).execute(location);
	}

    private void updateSeekbarTimeScale() {
		findViewById(R.id.immediateForecastMapStartTime, TextView.class).setText(
				dateFormatter.format(immediateForecastUrls.get(0)
						.getCalendar().getTime()));

		findViewById(R.id.immediateForecastMapEndTime, TextView.class).setText(
				dateFormatter.format(immediateForecastUrls.get(
						immediateForecastUrls.size() - 1).getCalendar()
						.getTime()));
    }

    private void updateMapImage() {
		timeSpinner().setSelection(selectedTimeIndex);
		fetchImage();
    }

    private void updateSeekBarProgress() {
		SeekBar bar = timeSeekBar();

		int index = selectedTimeIndex;
		if (index != bar.getProgress()) {
			// Detaching the listener stops this programmatic change from re-entering
			// onProgressChanged and calling updateMapImage again.
			bar.setOnSeekBarChangeListener(null);
			bar.setProgress(index);
			bar.setOnSeekBarChangeListener(this);
		}
	}

	private void initView() {
		ImageUrlArrayAdapter adapter = new ImageUrlArrayAdapter(
				getContext(), "HH:mm");
		adapter.addAll(immediateForecastUrls);
		timeSpinner().setAdapter(adapter);
		timeSpinner().setSelection(selectedTimeIndex);

		// Seek bar progress maps directly to list indices, e.g. 7 URLs give a range of 0 to 6.
		timeSeekBar().setMax(immediateForecastUrls.size() - 1);
		timeSeekBar().setProgress(selectedTimeIndex);
		timeSeekBar().setOnSeekBarChangeListener(this);
		timeSeekBar().setEnabled(true);
	}

    private void fetchImage() {
		// Downloads only when index or zoom differs from the last request; the null check
		// short-circuits before previousZoomLevel is unboxed.
		if (previousIndex == null
				|| previousIndex.intValue() != selectedTimeIndex
				|| previousZoomLevel.intValue() != getZoomLevel()) {
			startLoading();
			// This controller is the response handler, so the result comes back through onSuccess
			// or onFailure.
			CreateRainfallMapImageModel.create(
					immediateForecastUrls.get(selectedTimeIndex),
					this);
			previousIndex = selectedTimeIndex;
			previousZoomLevel = getZoomLevel();
		}
	}

	private void setImage(Bitmap bmp) {
		// A null bitmap is handled like a download failure.
		if (bmp == null) {
			ErrorHandler.handleError(getImageFailureMessageId());
			stopAnimation();
			stopLoading();
			return;
		}
		// Draws the location marker using the tile metadata of the selected entry, so the index
		// must still match the image that was requested.
		bmp = LocationInBitmapModel.createMarkeredImage(
				bmp,
				immediateForecastUrls.get(selectedTimeIndex)
						.getTileMetadata(), skin, location);

		ImageViewUtil.setBitmapAndFitToDisplayWidth(mapImage(),
				bmp);

		// free clears the view and recycles the previous bitmap, not bmp, because currentImage is
		// reassigned only afterwards; bmp must then be set again.
		free();
		mapImage().setImageBitmap(bmp);
		currentImage = bmp;
		stopLoading();
		if (animating) {
			// Schedules the next frame only after this image is shown, so a slow download delays
			// the animation instead of piling up requests.
			postDelayed(this, ANIMATION_INTERVAL);
		}

		findViewById(R.id.immediateRainfallAreaMapImageViewOverlay)
				.setVisibility(View.VISIBLE);
	}

	private void free() {
		if (currentImage != null) {
			// The view is cleared first so it never draws a recycled bitmap.
			mapImage().setImageBitmap(null);
			currentImage.recycle();
			currentImage = null;
			System.gc();
		}
	}

	public void onImmediateRainfallAreaMapZoomInButtonClick(View view) {
		int zoomLevel = getZoomLevel();
		// Zoom changes save the new level, update the buttons and refetch the URL list, since the
		// list depends on the zoom level.
		if (zoomLevel < getMaxZoomLevel()) {
			++zoomLevel;
			updateZoomLevel(zoomLevel);
		}
	}

	public void onImmediateRainfallAreaMapZoomOutButtonClick(View view) {
		int zoomLevel = getZoomLevel();
		// 4 is the minimum zoom level
		if (AmedesServerConstants.RAINFALL_IMAGE_MIN_ZOOM_LEVEL < zoomLevel) {
			--zoomLevel;
			updateZoomLevel(zoomLevel);
		}
	}

	private void updateZoomLevel(int zoomLevel) {
		setZoomLevel(zoomLevel);
		
		startLoading();
		updateZoomButton();
		updateUrl();
	}

	private void updateZoomButton() {
		int zoomLevel = getZoomLevel();
		View zoomInButton = findViewById(R.id.immediateRainfallAreaMapZoomInButton);
		// Each button is disabled exactly at its limit, e.g. zoom-out turns off once the level
		// equals the minimum.
		setZoomButtonEnable(
				zoomInButton,
				zoomLevel != getMaxZoomLevel());
		View zoomOutButton = findViewById(R.id.immediateRainfallAreaMapZoomOutButton);
		setZoomButtonEnable(
				zoomOutButton,
				zoomLevel != AmedesServerConstants.RAINFALL_IMAGE_MIN_ZOOM_LEVEL);
	}

	private void setZoomButtonEnable(View zoomButton, boolean enable) {
		zoomButton.setEnabled(enable);
		if (enable) {
			// Enabled buttons are drawn at half opacity and disabled ones at 0.2 so the difference
			// stays visible.
			zoomButton.setAlpha(.5f);
		} else {
			zoomButton.setAlpha(.2f);
		}
	}

	@Override
	public void onSuccess(Bitmap bmp) {
		// Turns the download result into a message; receiveMessage passes it to setImage.
		sendMessage(getImageSuccessMessage(), bmp);
	}

	@Override
	public void onFailure(final HttpURLConnection connection,
			Throwable throwable) {
		// Failures become a message whose handler shows an error and stops animation and loading.
		sendMessage(getImageFailureMessage());
	}
	
	private Spinner timeSpinner() {
		return findViewById(R.id.immediateForecastMapTimeSpinner, Spinner.class);
	}

	private ImageView mapImage() {
		return findViewById(R.id.immediateForecastMapImageView, ImageView.class);
	}

	private SeekBar timeSeekBar() {
		return findViewById(R.id.immediateForecastMapTimeSeekBar, SeekBar.class);
	}

	private CheckBox animationCheckBox() {
		return findViewById(R.id.immediateForecastMapAnimationCheckBox,
			CheckBox.class);
	}

}
