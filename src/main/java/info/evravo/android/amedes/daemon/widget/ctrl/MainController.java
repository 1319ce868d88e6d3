/*
 * Starts each widget refresh: initialization and alarm messages pick SMALL or LARGE mode, and
 * initialization first shows a processing layout. kickNext then builds a fresh WidgetMessageBody.
 * The body holds the skin and the base layout for that mode, with its background, button bitmaps,
 * click intents and skin text colors, and it records the mode. The body is sent on as
 * GET_MANUAL_LOCATION_KICKED or GET_LOCATION_KICKED, so later handlers receive these RemoteViews
 * inside it.
 */
package info.evravo.android.amedes.daemon.widget.ctrl;

import android.graphics.Bitmap;
import android.widget.RemoteViews;

import info.evravo.android.amedes.R;
import info.evravo.android.amedes.base.constants.AmedesConstants;
import info.evravo.android.amedes.common.model.logic.SkinManager;
import info.evravo.android.amedes.daemon.common.ctrl.DaemonControllerBase;
import info.evravo.android.amedes.daemon.common.ctrl.msg.AmedesDaemonMessageTypeEnum;
import info.evravo.android.amedes.daemon.common.model.pref.LocationPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.OnClickActionPreferenceModel;
import info.evravo.android.amedes.daemon.widget.base.AmedesWidgetMode;
import info.evravo.android.amedes.daemon.widget.ctrl.msg.AmedesAppWidgetMessageTypeEnum;
import info.evravo.android.amedes.daemon.widget.model.entity.WidgetMessageBody;
import info.evravo.android.chocochip.msg.GlobalMessageEnvelope;
import info.evravo.android.chocochip.util.DisplayMetricsUtil;
import info.evravo.android.chocochip.util.LocationManagerUtil;

public class MainController extends DaemonControllerBase {

	/**
	 * Holds the mode of the most recent initialization or alarm message, and stays null until one
	 * arrives.
	 */
	private AmedesWidgetMode mode;

	@Override
	public void receiveMessage(final GlobalMessageEnvelope message) {
		super.receiveMessage(message);

		// Initialization messages show the processing screen before loading. Alarm messages skip
		// it and go straight to kickNext.
		if (message.getGlobalMessageType().equals(AmedesAppWidgetMessageTypeEnum.APPWIDGET_SMALL_INITIALIZED)) {
			this.mode = AmedesWidgetMode.SMALL;
			setProcessingContents();
			kickNext(this.mode);
		} else if (message.getGlobalMessageType().equals(AmedesAppWidgetMessageTypeEnum.APPWIDGET_LARGE_INITIALIZED)) {
			this.mode = AmedesWidgetMode.LARGE;
			setProcessingContents();
			kickNext(this.mode);
		} else if (message.getGlobalMessageType().equals(AmedesAppWidgetMessageTypeEnum.APPWIDGET_SMALL_ALARM_RECEIVED)) {
			kickNext(this.mode = AmedesWidgetMode.SMALL);
		} else if (message.getGlobalMessageType().equals(AmedesAppWidgetMessageTypeEnum.APPWIDGET_LARGE_ALARM_RECEIVED)) {
			kickNext(this.mode = AmedesWidgetMode.LARGE);
		}
	}

	private void setProcessingContents() {
		RemoteViews remoteViews;
		remoteViews = inflateViewWithBackgroundColor(
				R.layout.widget_processing, R.id.widget_large_background_image,
				R.id.widget_processing);
		// mode is assigned before this call, so here it holds the current message's mode.
		// If it is null, no click intent is set.
		if (this.mode != null) {
			setOnClickIntent(R.id.widget_processing, this.mode, remoteViews);
		}
		updateAppWidget(remoteViews);
	}

	private void kickNext(final AmedesWidgetMode mode) {
		final WidgetMessageBody messageBody = new WidgetMessageBody();

		// The skin is created once here and stored in the body, so every image and text color
		// below comes from the same SkinManager.
		final SkinManager skinManager = new SkinManager(getContext(), true);
		messageBody.setSkin(skinManager);

		RemoteViews remoteViews = null;

		if (mode.equals(AmedesWidgetMode.SMALL)) {
			final Bitmap image = skinManager.getWidgetBackgroundImage(AmedesWidgetMode.SMALL);
			if (image == null) {
				remoteViews = inflateViewWithBackgroundColor(
						R.layout.widget_base_small, R.id.widget_small_background_image,
						R.id.widget_base_small);
			} else {
				remoteViews = inflateViewWithBackgroundImage(
						R.layout.widget_base_small, R.id.widget_small_background_image,
						R.id.widget_base_small, image);
			}
			setOnClickIntent(R.id.widget_small_text_area, AmedesWidgetMode.SMALL,
					remoteViews, OnClickActionPreferenceModel.OnClickAction.OPEN_WIDGET_SETTING);
			messageBody.setRemoteViews(remoteViews);
		} else if (mode.equals(AmedesWidgetMode.LARGE)) {
			final Bitmap image = skinManager.getWidgetBackgroundImage(AmedesWidgetMode.LARGE);
			if (image == null) {
				remoteViews = inflateViewWithBackgroundColor(
						R.layout.widget_base_large, R.id.widget_large_background_image,
						R.id.widget_base_large);
			} else {
				remoteViews = inflateViewWithBackgroundImage(
						R.layout.widget_base_large, R.id.widget_large_background_image,
						R.id.widget_base_large, image);
			}
			// The large layout also gets refresh and config buttons, each scaled to the button
			// height. Refresh is bound to UPDATE_WIDGET and config to OPEN_WIDGET_SETTING.
			remoteViews.setImageViewBitmap(
					R.id.widget_refresh,
					getScaledBitmap(R.drawable.widget_refresh, AmedesConstants.WIDGET_BUTTON_HEIGHT_DIP,
							messageBody.getSkin()));
			remoteViews.setImageViewBitmap(
					R.id.widget_config,
					getScaledBitmap(R.drawable.widget_config, AmedesConstants.WIDGET_BUTTON_HEIGHT_DIP,
							messageBody.getSkin()));
			setOnClickIntent(R.id.widget_config, AmedesWidgetMode.LARGE,
					remoteViews, OnClickActionPreferenceModel.OnClickAction.OPEN_WIDGET_SETTING);
			setOnClickIntent(R.id.widget_refresh, AmedesWidgetMode.LARGE,
					remoteViews, OnClickActionPreferenceModel.OnClickAction.UPDATE_WIDGET);
			messageBody.setRemoteViews(remoteViews);
		}

		// Views shared by both layouts are set after the branch. Each text view's color is looked
		// up in the skin by name, and the slash and bracket share the current temperature's color.
		remoteViews.setImageViewBitmap(R.id.widget_error_image,
				getScaledBitmap(R.drawable.widget_error, AmedesConstants.WIDGET_ERROR_ICON_HEIGHT_DIP,
						messageBody.getSkin()));

		setTextColor(remoteViews, R.id.widget_probability, "rainfall_probability",
				skinManager);
		setTextColor(remoteViews, R.id.widget_temperature, "temperature",
				skinManager);
		setTextColor(remoteViews, R.id.widget_temperature_max, "max_temperature",
				skinManager);
		setTextColor(remoteViews, R.id.widget_temperature_slash, "temperature",
				skinManager);
		setTextColor(remoteViews, R.id.widget_temperature_min, "min_temperature",
				skinManager);
		setTextColor(remoteViews, R.id.widget_temperature_bracket,
				"temperature", skinManager);
		setTextColor(remoteViews, R.id.widget_weather_advisory, "advisory",
				skinManager);
		setTextColor(remoteViews, R.id.widget_weather_warning, "warning",
				skinManager);
		setTextColor(remoteViews, R.id.widget_weather_special_warning,
				"special_warning", skinManager);
		setTextColor(remoteViews, R.id.widget_address, "address",
				skinManager);
		setTextColor(remoteViews, R.id.widget_error_message, "error",
				skinManager);

		startLoading(remoteViews);

		// The mode travels with the body, so ReverseGeocodingController can strip the prefecture
		// on SMALL.
		messageBody.setWidgetMode(mode);

		// A manual location skips the provider check. Otherwise a disabled location provider shows
		// the error contents and returns before any location message, so nothing further is
		// kicked.
		if (LocationPreferenceModel.isManual(getAppWidgetId(), getContext())) {
			sendMessage(
					AmedesDaemonMessageTypeEnum.GET_MANUAL_LOCATION_KICKED,
					messageBody);
		} else {
			if (!LocationManagerUtil.isProviderEnabled(getContext())) {
				setErrorContents(R.string.widget_no_location_provider, messageBody.getRemoteViews());
				return;
			}
			sendMessage(AmedesDaemonMessageTypeEnum.GET_LOCATION_KICKED,
					messageBody);
		}
	}

	/**
	 * Scales the skin image so its height equals heightDip. The multiplier is heightDip divided by
	 * the image height converted by pixcelToDip; it is applied to both sides to keep the aspect
	 * ratio, and the result is truncated to whole pixels. For a height of 24 and a 96×96 image
	 * whose height converts to 48, the multiplier is 0.5 and the result is 48×48 pixels.
	 */
	private Bitmap getScaledBitmap(final int resoruceId, final float heightDip, final SkinManager skinManager) {
		final Bitmap image = skinManager.getImage(resoruceId);
		final double multiplier = heightDip / DisplayMetricsUtil.pixcelToDip(image.getHeight(), getContext());
		return Bitmap
				.createScaledBitmap(image,
						(int) (image.getWidth() * multiplier),
						(int) (image.getHeight() * multiplier), true);
	}

	/**
	 * RemoteViews.setInt calls the target view's setTextColor(int) by name when the views are
	 * applied. It passes the color the skin returns for textColorName.
	 */
	private void setTextColor(final RemoteViews remoteViews,
			final int resourceId, final String textColorName,
			final SkinManager skinManager) {
		remoteViews.setInt(resourceId, "setTextColor",
				skinManager.getTextColor(textColorName));
	}
}
