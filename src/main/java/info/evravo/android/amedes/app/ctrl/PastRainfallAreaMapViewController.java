/*
 * Shows a series of past rainfall map images for one location and lets the user step, swipe or
 * animate through them. A kick message stores the location and skin, loads the saved zoom level
 * and starts the asynchronous URL fetch through getUrl. Its result comes back as a success or
 * failure message, and success fills the time spinner and requests the image at selectedIndex.
 * Image callbacks are posted back to the view thread, where they swap the shown bitmap and, while
 * animating, schedule AnimationTask again. That task advances selectedIndex by animationGap, so
 * the animation moves one frame per loaded image. Swipes on the map pick an offset from
 * TOUCH_MOVE_DURATIONS and apply it on release.
 */
package info.evravo.android.amedes.app.ctrl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.PowerManager;
import android.text.format.DateUtils;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import info.evravo.amedes.common.model.entity.Location;
import info.evravo.amedes.common.model.entity.RainfallAreaImageUrl;
import info.evravo.amedes.ported.cnst.AmedesServerConstants;
import info.evravo.amedes.ported.model.logic.GetImageUrlException;
import info.evravo.amedes.ported.model.logic.GetImageUrlModel;
import info.evravo.android.amedes.R;
import info.evravo.android.amedes.app.ctrl.common.ImageUrlArrayAdapter;
import info.evravo.android.amedes.app.ctrl.msg.AmedesGlobalMessageEnum;
import info.evravo.android.amedes.app.model.pref.PastRainfallMapZoomLevelPreferenceModel;
import info.evravo.android.amedes.common.model.logic.AsyncWithLocation;
import info.evravo.android.amedes.common.model.logic.LocationInBitmapModel;
import info.evravo.android.amedes.common.model.logic.SkinManager;
import info.evravo.android.amedes.common.model.net.CreateRainfallMapImageModel;
import info.evravo.android.chocochip.ctrl.ViewControllerBase;
import info.evravo.android.chocochip.model.logic.Async;
import info.evravo.android.chocochip.model.net.IHttpImageResponseHandler;
import info.evravo.android.chocochip.msg.GlobalMessageEnvelope;
import info.evravo.android.chocochip.util.DisplayMetricsUtil;
import info.evravo.android.chocochip.util.ErrorHandler;
import info.evravo.android.chocochip.util.ReflectionUtil;
import info.evravo.android.chocochip.view.ImageViewUtil;
import info.evravo.android.chocochip.view.LoadingOverlayLayout;

import java.net.HttpURLConnection;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PastRainfallAreaMapViewController extends ViewControllerBase implements IHttpImageResponseHandler {
	/**
	 * Delay in milliseconds between a frame finishing loading and the next step of the animation.
	 */
	private static final int ANIMATION_INTERVAL = 1000;
	/**
	 * A touch held this long fires LongClickTask, and a release before it counts as a tap.
	 */
	private static final long LONG_CLICK_DURATION = 1000L;
	/**
	 * Screen width is divided by this to get the swipe width per step. For example, 1080 px gives
	 * 90 px per step and a start threshold of 30 px.
	 */
	private static final float TOUCH_MOVE_THRESHOLD_RATIO = 12.0f;
	/**
	 * Static and computed only once URLs arrive. They stay zero before that, which disables swipe
	 * handling because of the 0 < touchMoveWidthPerDuration check.
	 */
	private static int touchMoveWidthPerDuration, touchMoveThreshold;
	/**
	 * A static lock shared by every instance, guarding selectedIndex changes and the in-flight
	 * flag.
	 */
	private static final Object SYNC = new Object();
	/**
	 * Offsets added to selectedIndex, clamped to the list bounds by toSelectedIndex. Negative
	 * values move toward index 0.
	 */
	private static final int BACKWORD = -1;
	private static final int FORWARD = 1;
	private static final int FAST_BACKWORD = -6;
	private static final int FAST_FORWORD = 6;
	/**
	 * 18 offsets laid out left to right across the swipe. The centre boundary sits at the touch
	 * start, so a small move right selects index 9 (-1) and a small move left selects index 8 (1).
	 */
	private static final int[] TOUCH_MOVE_DURATIONS = { 48, 24, 12,
			10, 8, 6, 4,
			2, 1, -1,
			-2, -4, -6,
			-8, -10, -12,
			-24, -48 };

	private static SparseIntArray DAY_RESOURCE_MAP = new SparseIntArray();

	static {
		DAY_RESOURCE_MAP.put(Calendar.SUNDAY, R.string.sun);
		DAY_RESOURCE_MAP.put(Calendar.MONDAY, R.string.mon);
		DAY_RESOURCE_MAP.put(Calendar.TUESDAY, R.string.tue);
		DAY_RESOURCE_MAP.put(Calendar.WEDNESDAY, R.string.wed);
		DAY_RESOURCE_MAP.put(Calendar.THURSDAY, R.string.thu);
		DAY_RESOURCE_MAP.put(Calendar.FRIDAY, R.string.fri);
		DAY_RESOURCE_MAP.put(Calendar.SATURDAY, R.string.sat);
	}

	/**
	 * Read by AnimationTask and onSuccess to decide whether to keep stepping. Cleared by
	 * stopAnimation.
	 */
	private boolean animationEnabled = false;
	/**
	 * One reused Runnable, posted again after each loaded frame rather than run on a fixed timer.
	 */
	private AnimationTask animationTask = new AnimationTask();
	private int animationGap;
	private List<RainfallAreaImageUrl> urls;

	/**
	 * True from an image request until its callback runs. While it is set, AnimationTask skips its
	 * step so that requests never overlap.
	 */
	private boolean httpRequestOnGoing = false;

	/**
	 * Owned here and recycled by free() before being replaced or when leaving the screen.
	 */
	private Bitmap currentShownImage;
	/**
	 * Null until the first URL list arrives. Afterwards it always lies in 0..urls.size()-1.
	 */
	private Integer selectedIndex;

	private android.location.Location location;
	private SkinManager skin;

	private PopupWindow popup;
	/**
	 * X where the current touch began. It is reset to null after a swipe is applied.
	 */
	private Float mapTounchStartX = null;
	/**
	 * Offset chosen by the current swipe. Null means the gesture has not moved past the threshold.
	 */
	private Integer selectedDuration;

	/**
	 * A new Timer is created on each ACTION_DOWN and cancelled by move, up or cancel.
	 */
	private Timer longClickTimer;

	private long mapTouchStartTime;

	/**
	 * Held only while an animation runs, keeping the screen bright.
	 */
	private PowerManager.WakeLock wakeLock;

	private int zoomLevel;

	/**
	 * The first function fetches the URL list for the location and zoom, the second handles a
	 * result, and the third reports an exception as a failure message.
	 */
	@SuppressWarnings("serial")
	private AsyncWithLocation<List<RainfallAreaImageUrl>, GetImageUrlException> getUrl = new AsyncWithLocation<List<RainfallAreaImageUrl>, GetImageUrlException>(
			new Async.ThrowableFunction<Location, List<RainfallAreaImageUrl>, GetImageUrlException>() {
				@Override
				public List<RainfallAreaImageUrl> accept(Location data) throws GetImageUrlException {
					// Reads zoomLevel when it runs, so a zoom change made before execute() is
					// picked up.
					return GetImageUrlModel.getPastUrls(data.getLatitude(), data.getLongitude(), zoomLevel);
				}
			},
			new Async.Consumer<List<RainfallAreaImageUrl>>() {
				@Override
				public void accept(List<RainfallAreaImageUrl> t) {
					if (t.isEmpty()) {
						sendMessage(AmedesGlobalMessageEnum.GET_PAST_RAINFALL_IMAGE_URLS_FAILED);
						return;
					}
					urls = t;
					// Keeps the current position across reloads, such as after a zoom change,
					// unless it is out of range. Otherwise it jumps to the last entry. An empty
					// list is reported as a failure.
					if (selectedIndex == null || urls.size() <= selectedIndex) {
						selectedIndex = urls.size() - 1;
					}
					sendMessage(AmedesGlobalMessageEnum.GET_PAST_RAINFALL_IMAGE_URLS_SUCCEEDED, t);
				}
			},
			new Async.Consumer<GetImageUrlException>() {
				@Override
				public void accept(GetImageUrlException t) {
					sendMessage(AmedesGlobalMessageEnum.GET_PAST_RAINFALL_IMAGE_URLS_FAILED);
				}
			});

	@Override
	public void receiveMessage(GlobalMessageEnvelope globalMessage) {
		// Body slot 0 is the location and slot 1 is the skin. startLoading runs first so the
		// spinner is disabled until the fetch finishes.
		if (globalMessage.getGlobalMessageType().equals(AmedesGlobalMessageEnum.PAST_RAINFALL_AREA_MAP_KICKED)) {
			startLoading();
			location = this.<android.location.Location> getMessageBodyAt(0, globalMessage, android.location.Location.class);
			skin = this.<SkinManager> getMessageBodyAt(1, globalMessage, SkinManager.class);
			this.zoomLevel = PastRainfallMapZoomLevelPreferenceModel.loadZoomLevel();
			getUrl.execute(location);
			Toast.makeText(getContext(), R.string.past_rainfall_area_map_swipe_suggestion, Toast.LENGTH_LONG).show();
			updateZoomButton();
		} else if (globalMessage.getGlobalMessageType().equals(
				AmedesGlobalMessageEnum.GET_PAST_RAINFALL_IMAGE_URLS_SUCCEEDED)) {
			// The spinner adapter must be built before its selection is set. Swipe widths depend
			// only on screen width and are recomputed here.
			initSpinners();
			updateSpinner();
			updateImage();
			touchMoveWidthPerDuration = (int) (DisplayMetricsUtil.getDisplayMetrics().widthPixels
					/ TOUCH_MOVE_THRESHOLD_RATIO);
			touchMoveThreshold = (int) (touchMoveWidthPerDuration / 3f);
		} else if (globalMessage.getGlobalMessageType().equals(
				AmedesGlobalMessageEnum.GET_PAST_RAINFALL_IMAGE_URLS_FAILED)) {
			// Clears the overlay so the screen is usable again after a failed fetch.
			stopLoading();
			ErrorHandler.handleError(R.string.past_rainfall_area_get_urls_failed);
		}
	}

	@Override
	public void onMoveToBackground() {
		super.onMoveToBackground();
		// Stopping on background and pause releases the wake lock and halts frame requests.
		stopAnimation();
	}

	@Override
	public void onMoveToForeground() {
		super.onMoveToForeground();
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
		super.onDestroy();
		stopAnimation();
		// On destroy the shown bitmap is recycled as well as the animation stopped.
		free();
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		/* 戻るキーでこの画面を離れるとき、表示中の画像を解放する */
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
				&& 1 < getControllerStack().size()) {
			free();
		}
		return super.onKey(v, keyCode, event);
	}

	public void onPastTimeSpinnerItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// timeShift sets selectedIndex before updateSpinner, so a listener call for that same
		// position is ignored and the image is not loaded twice.
		if (position != selectedIndex) {
			selectedIndex = position;
			updateImage();
		}
	}

	/**
	 * Each direction button clears all highlights, lights itself and asks startAnimation for its
	 * step size.
	 */
	public void onFastBackwardButtonClick(View view) {
		offImages();
		fastBackward().setImageResource(R.drawable.fast_backward_on);
		startAnimation(FAST_BACKWORD);
	}

	public void onBackwardButtonClick(View view) {
		offImages();
		backward().setImageResource(R.drawable.backward_on);
		startAnimation(BACKWORD);
	}

	public void onStopButtonClick(View view) {
		stopAnimation();
	}

	public void onForwardButtonClick(View view) {
		offImages();
		forward().setImageResource(R.drawable.forward_on);
		startAnimation(FORWARD);
	}

	public void onFastForwardButtonClick(View view) {
		offImages();
		fastForward().setImageResource(R.drawable.fast_forward_on);
		startAnimation(FAST_FORWORD);
	}

	/**
	 * DOWN records the start and arms the long-click timer. MOVE past the threshold picks an
	 * offset and shows it in a popup. UP either taps to full screen or applies the chosen offset.
	 */
	public boolean onPastRainfallAreaMapImageViewTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (mapTounchStartX != null && 0 < touchMoveWidthPerDuration
					&& touchMoveThreshold < Math.abs(event.getX() - mapTounchStartX)) {
				longClickTimer.cancel();
				// Left edge of the 18 slots, centred on the start. With 90 px slots and a start at
				// 500, startX is 500 - 9*90 = -310, so x = 700 gives (1010.5)/90 = 11, which is
				// -4.
				float startX = mapTounchStartX - TOUCH_MOVE_DURATIONS.length / 2 * touchMoveWidthPerDuration;
				int durationIndex = (int) (event.getX() - startX + 0.5) / touchMoveWidthPerDuration;
				durationIndex = Math.max(durationIndex, 0);
				durationIndex = TOUCH_MOVE_DURATIONS.length <= durationIndex ? TOUCH_MOVE_DURATIONS.length - 1
						: durationIndex;
				selectedDuration = TOUCH_MOVE_DURATIONS[durationIndex];

				View mapView = findViewById(R.id.pastRainfallAreaMapImageView);
				// The first qualifying move creates the popup below the map. Later moves only
				// update its text and position.
				if (popup == null) {
					popup = new PopupWindow(getContext());
					popup.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					LinearLayout layout = inflate(R.layout.popup_text, LinearLayout.class);

					popup.setContentView(layout);
					TextView textView = ReflectionUtil.cast(popup.getContentView().findViewById(R.id.popupText), TextView.class);
					textView.setText(formatDuration(toSelectedIndex(selectedDuration)));
					popup.showAsDropDown(mapView);

				} else {
					TextView textView = ReflectionUtil.cast(popup.getContentView().findViewById(R.id.popupText), TextView.class);
					textView.setText(formatDuration(toSelectedIndex(selectedDuration)));
					Rect rect = new Rect();
					mapView.getGlobalVisibleRect(rect);
					// Centres the popup horizontally over the map: left plus half the spare width.
					popup.update(rect.left + (mapView.getWidth() - textView.getWidth()) / 2, rect.top
							+ textView.getHeight(), textView.getWidth(), textView.getHeight());
				}
			}
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mapTounchStartX = event.getX();
			mapTouchStartTime = System.currentTimeMillis();
			longClickTimer = new Timer();
			longClickTimer.schedule(new LongClickTask(), LONG_CLICK_DURATION);
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// Safe only because ACTION_DOWN always creates the timer before an UP arrives.
			longClickTimer.cancel();
			if (selectedDuration == null) {
				// A release shorter than LONG_CLICK_DURATION with no swipe is a tap and opens full
				// screen, if an image is shown. Longer holds are left to LongClickTask.
				if ((System.currentTimeMillis() - mapTouchStartTime) < LONG_CLICK_DURATION && currentShownImage != null) {
					sendMessage(AmedesGlobalMessageEnum.FULL_SCREEN_MAP_VIEW_KICKED, currentShownImage);
				}
			} else {
				if (popup != null) {
					popup.dismiss();
					popup = null;
				}
				// Clearing the start X makes the next swipe require a fresh ACTION_DOWN.
				mapTounchStartX = null;
				timeShift(selectedDuration);
				selectedDuration = null;
			}
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			longClickTimer.cancel();
			return true;
		}
		return false;
	}

	public void onPastRainfallAreaMapZoomInButtonClick(View v) {
		// Zoom is bounded by the server's min and max levels. Buttons at a bound are also disabled
		// by updateZoomButton.
		if (zoomLevel < AmedesServerConstants.RAINFALL_IMAGE_MAX_ZOOM_LEVEL) {
			zoomLevel++;
			updateZoomLevel(zoomLevel);
		}
	}

	public void onPastRainfallAreaMapZoomOutButtonClick(View v) {
		if (AmedesServerConstants.RAINFALL_IMAGE_MIN_ZOOM_LEVEL < zoomLevel) {
			zoomLevel--;
			updateZoomLevel(zoomLevel);
		}
	}

	/**
	 * Saves the level and refetches URLs. The getUrl success handler keeps selectedIndex if it
	 * still fits the new list.
	 */
	private void updateZoomLevel(int newZoomLevel) {
		startLoading();
		updateZoomButton();
		PastRainfallMapZoomLevelPreferenceModel.saveZoomLevel(newZoomLevel);
		getUrl.execute(location);
	}

	private void updateZoomButton() {
		View inButton = findViewById(R.id.pastRainfallAreaMapZoomInButton);
		setZoomButtonEnable(inButton, zoomLevel != AmedesServerConstants.RAINFALL_IMAGE_MAX_ZOOM_LEVEL);
		
		View outButton = findViewById(R.id.pastRainfallAreaMapZoomOutButton);
		setZoomButtonEnable(outButton, zoomLevel != AmedesServerConstants.RAINFALL_IMAGE_MIN_ZOOM_LEVEL);
	}

	/**
	 * Enabled buttons are drawn half transparent and disabled ones fainter.
	 */
	private void setZoomButtonEnable(View zoomButton, boolean enabled) {
		zoomButton.setEnabled(enabled);
		if (enabled) {
			zoomButton.setAlpha(0.5f);
		} else {
			zoomButton.setAlpha(0.2f);
		}
	}

	/**
	 * Time of the selected image minus the target's, in whole minutes, switching to whole hours at
	 * 60. For example, 150 minutes gives "2" plus the hour text plus the before text. A zero
	 * difference, as when clamping leaves the index unchanged, shows the no-more text.
	 */
	private String formatDuration(int targetIndex) {
		long duration = urls.get(selectedIndex).getCalendar().getTimeInMillis()
				- urls.get(targetIndex).getCalendar().getTimeInMillis();
		if (duration == 0L) {
			return getResource().getString(R.string.past_rainfall_no_more);
		}
		duration /= DateUtils.MINUTE_IN_MILLIS;
		int resource = R.string.past_rainfall_area_minute;
		int resource2 = 0L < duration ? R.string.past_rainfall_area_before : R.string.past_rainfall_area_after;
		duration = Math.abs(duration);
		if (60L <= duration) {
			duration /= 60L;
			resource = R.string.past_rainfall_area_hour;
		}
		return duration + getResource().getString(resource) + getResource().getString(resource2);
	}

	private void updateSpinner() {
		timeSpinner().setSelection(selectedIndex);
	}

	/**
	 * The flag is set under SYNC before the request so AnimationTask sees it. The image callbacks
	 * clear it on the view thread.
	 */
	private void updateImage() {
		startLoading();
		synchronized (SYNC) {
			httpRequestOnGoing = true;
			CreateRainfallMapImageModel.create(urls.get(selectedIndex), PastRainfallAreaMapViewController.this);
		}
	}

	private void initSpinners() {
		ImageUrlArrayAdapter adapter1 = new ImageUrlArrayAdapter(getContext());
		adapter1.addAll(urls);
		timeSpinner().setAdapter(adapter1);
	}

	private Spinner timeSpinner() {
		return findViewById(R.id.pastTimeSpinner, Spinner.class);
	}

	private ImageView fastBackward() {
		return findViewById(R.id.fastBackwardButton, ImageView.class);
	}

	private ImageView backward() {
		return findViewById(R.id.backwardButton, ImageView.class);
	}

	private ImageView stop() {
		return findViewById(R.id.stopButton, ImageView.class);
	}

	private ImageView forward() {
		return findViewById(R.id.forwardButton, ImageView.class);
	}

	private ImageView fastForward() {
		return findViewById(R.id.fastForwardButton, ImageView.class);
	}

	private LoadingOverlayLayout loading() {
		return findViewById(R.id.pastRainfallAreaMapLoading, LoadingOverlayLayout.class);
	}

	/**
	 * The spinner is disabled while loading so the selection cannot change under an in-flight
	 * request.
	 */
	private void startLoading() {
		loading().startLoading();
		timeSpinner().setEnabled(false);
	}

	private void stopLoading() {
		loading().stopLoading();
		timeSpinner().setEnabled(true);
	}

	private void offImages() {
		fastBackward().setImageResource(R.drawable.fast_backward);
		backward().setImageResource(R.drawable.backward);
		forward().setImageResource(R.drawable.forward);
		fastForward().setImageResource(R.drawable.fast_forward);
	}

	/**
	 * Recycles the bitmap, then detaches it from the ImageView. It does nothing if no image is
	 * held.
	 */
	private void free() {
		if (currentShownImage != null) {
			currentShownImage.recycle();
			findViewById(R.id.pastRainfallAreaMapImageView, ImageView.class).setImageBitmap(null);
			currentShownImage = null;
			System.gc();
		}
	}

	@Override
	public void onSuccess(final Bitmap image) {
		post(new Runnable() {
			@Override
			public void run() {
				if (image == null) {
					httpRequestOnGoing = false;
					ErrorHandler.handleError(R.string.past_rainfall_area_map_error_get_image_failed);
					stopAnimation();
					stopLoading();
				} else {
					httpRequestOnGoing = false;

					Bitmap markered = image;
					// The location marker is drawn using the tile metadata of the entry currently
					// selected.
					if (location != null) {
						markered = LocationInBitmapModel.createMarkeredImage(image, urls.get(selectedIndex)
								.getTileMetadata(),
								skin, location);
					}
					// The old bitmap is recycled only after the new one is ready, so the view
					// never points at a recycled image.
					free();
					currentShownImage = markered;

					ImageViewUtil.setBitmapAndFitToDisplayWidth(
							findViewById(R.id.pastRainfallAreaMapImageView, ImageView.class), markered);
					stopLoading();
					findViewById(R.id.pastRainfallAreaMapImageViewOverlay).setVisibility(View.VISIBLE);
					// This delayed post chains the animation: each successful frame schedules the
					// next step.
					if (animationEnabled) {
						postDelayed(animationTask, ANIMATION_INTERVAL);
					}
				}
			}
		});
	}

	@Override
	public void onFailure(final HttpURLConnection connection, final Throwable e) {
		post(new Runnable() {
			@Override
			public void run() {
				httpRequestOnGoing = false;
				ErrorHandler.handleError(R.string.past_rainfall_area_map_error_get_image_failed);
				stopAnimation();
				stopLoading();
			}
		});
	}

	/**
	 * The step size is only stored when no animation is running, so a second button press during
	 * playback changes the highlight but not the step. Zoom buttons are hidden because a zoom
	 * change would refetch the list mid-animation.
	 */
	private void startAnimation(int animationGap) {
		if (wakeLock == null) {
			wakeLock = ReflectionUtil.cast(getContext().getSystemService(Context.POWER_SERVICE), PowerManager.class).newWakeLock(
					PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass().getName());
			wakeLock.acquire();
		}
		synchronized (SYNC) {
			if (!animationEnabled) {
				this.animationGap = animationGap;
				post(animationTask);
			}
			animationEnabled = true;

			findViewById(R.id.pastRainfallAreaMapZoomInButton).setVisibility(View.GONE);
			findViewById(R.id.pastRainfallAreaMapZoomOutButton).setVisibility(View.GONE);
		}
		stop().setImageResource(R.drawable.stop);
	}

	/**
	 * Clearing animationEnabled makes any already posted AnimationTask return without stepping.
	 */
	private void stopAnimation() {
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
		stop().setImageResource(R.drawable.stop_disabled);
		offImages();
		animationEnabled = false;

		findViewById(R.id.pastRainfallAreaMapZoomInButton).setVisibility(View.VISIBLE);
		findViewById(R.id.pastRainfallAreaMapZoomOutButton).setVisibility(View.VISIBLE);
	}

	/**
	 * Moves selectedIndex by the offset with clamping, then syncs the spinner and requests the new
	 * image.
	 */
	private void timeShift(int animationGap) {
		synchronized (SYNC) {
			selectedIndex = toSelectedIndex(animationGap);
			updateSpinner();
			updateImage();
		}
	}

	/**
	 * Clamps to the list. With 10 URLs, index 8 plus 6 gives 14 and becomes 9. At 9, plus 6 stays
	 * 9, which AnimationTask treats as the end.
	 */
	private int toSelectedIndex(int animationGap) {
		int result = Math.max(0, selectedIndex + animationGap);
		result = Math.min(urls.size() - 1, result);
		return result;
	}

	/**
	 * Runs on the Timer thread after LONG_CLICK_DURATION unless cancelled first. It sends
	 * currentShownImage even if it is still null.
	 */
	private class LongClickTask extends TimerTask {
		@Override
		public void run() {
			sendMessage(AmedesGlobalMessageEnum.MAP_IMAGE_ACTION_LIST_KICKED, currentShownImage, "");
		}
	}

	/**
	 * If a request is still in flight, it does nothing and relies on onSuccess to post it again
	 * once the image arrives.
	 */
	private class AnimationTask implements Runnable {
		@Override
		public void run() {
			if (animationEnabled) {
				if (selectedIndex == null) {
					stopAnimation();
					return;
				}
				int current = selectedIndex;

				if (!httpRequestOnGoing) {
					timeShift(animationGap);

					if (current == selectedIndex) {
						/*
						 * シーンが変わらなかったということは、アニメーションの末端に到達したということ。
						 * animationを止める。
						 */
						stopAnimation();
					}
				}
			}
		}
	}

	@Override
	protected int getRootViewId() {
		return R.layout.past_rainfall_area_map_view;
	}
}
