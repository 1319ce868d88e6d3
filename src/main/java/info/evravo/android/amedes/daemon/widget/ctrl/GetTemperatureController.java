/*
 * Fills the temperature and rainfall-probability parts of the widget when a GET_TEMPERATURE_KICKED
 * message arrives. The message's WidgetMessageBody is kept in a field so the anonymous callbacks
 * can write into its RemoteViews later. AsyncWithLocation gets three callbacks: a fetch that calls
 * GetWeatherInfoModel.get for the location passed to execute, a success consumer that writes the
 * weather values, and an error consumer that writes error texts instead. Each consumer fills only
 * the sections whose preference model loads true for this widget. It then pushes the views with
 * updateAppWidget and reports GET_TEMPERATURE_AND_PROBABILITY complete.
 */
package info.evravo.android.amedes.daemon.widget.ctrl;

import android.content.res.Resources;
import android.view.View;

import info.evravo.amedes.common.model.entity.Location;
import info.evravo.amedes.common.model.entity.WeatherInfoEntity;
import info.evravo.amedes.ported.model.logic.GetWeatherInfoModel;
import info.evravo.android.amedes.R;
import info.evravo.android.amedes.common.model.logic.AsyncWithLocation;
import info.evravo.android.amedes.daemon.common.ctrl.msg.AmedesDaemonMessageTypeEnum;
import info.evravo.android.amedes.daemon.widget.model.entity.WidgetMessageBody;
import info.evravo.android.amedes.daemon.widget.model.pref.WidgetRainfallProbabilityPreferenceModel;
import info.evravo.android.amedes.daemon.widget.model.pref.WidgetTemperaturePreferenceModel;
import info.evravo.android.chocochip.model.logic.Async;
import info.evravo.android.chocochip.msg.GlobalMessageEnvelope;

public class GetTemperatureController extends WidgetControllerBase {

	/**
	 * Each kicked message sets this field, and the callbacks read it later instead of capturing a
	 * local copy.
	 */
	private WidgetMessageBody body;

	@Override
	public void receiveMessage(final GlobalMessageEnvelope message) {
		super.receiveMessage(message);

		if (message.getGlobalMessageType().equals(
				AmedesDaemonMessageTypeEnum.GET_TEMPERATURE_KICKED)) {
			this.body = getMessageBody(message, WidgetMessageBody.class);

			final GetWeatherInfoModel model = new GetWeatherInfoModel();

			new AsyncWithLocation<>(
					new Async.ThrowableFunction<Location, WeatherInfoEntity, GetWeatherInfoModel.GetWeatherInfoException>() {

						@Override
						public WeatherInfoEntity accept(final Location location)
								throws GetWeatherInfoModel.GetWeatherInfoException {
							return GetWeatherInfoModel.get(location);
						}

					}, new Async.Consumer<WeatherInfoEntity>() {

						@Override
						public void accept(final WeatherInfoEntity weatherInfo) {
							// The temperature group is written only when this widget's temperature
							// preference loads as true. Otherwise these views are not touched
							// here.
							final WidgetTemperaturePreferenceModel temperaturePreferenceModel = new WidgetTemperaturePreferenceModel();
							if (temperaturePreferenceModel.load(getAppWidgetId(),
									getContext())) {
								// The current temperature is formatted with one decimal in the
								// default locale and carries the opening bracket. With 23.04, 25.1
								// and 18.26 the group reads 23.0℃ (25.1℃/18.3℃).
								GetTemperatureController.this.body.getRemoteViews()
										.setTextViewText(R.id.widget_temperature,
												String.format("%.1f℃ (",
														weatherInfo.getCurrentTemperature()));
								// The forecast maximum takes priority, and the observed maximum is
								// used only when the forecast value is null. The minimum below
								// follows the same rule.
								GetTemperatureController.this.body
										.getRemoteViews()
										.setTextViewText(
												R.id.widget_temperature_max,
												String.format(
														"%.1f℃",
														weatherInfo.getForecastMaxTemperature() != null ? weatherInfo
																.getForecastMaxTemperature()
																: weatherInfo
																		.getMaxTemperature()));
								GetTemperatureController.this.body
										.getRemoteViews().setTextViewText(
												R.id.widget_temperature_slash,
												"/");
								GetTemperatureController.this.body
										.getRemoteViews()
										.setTextViewText(
												R.id.widget_temperature_min,
												String.format(
														"%.1f℃",
														weatherInfo.getForecastMinTemperature() != null ? weatherInfo
																.getForecastMinTemperature()
																: weatherInfo
																		.getMinTemperature()));
								GetTemperatureController.this.body
										.getRemoteViews().setTextViewText(
												R.id.widget_temperature_bracket,
												")");
								// The group is made visible only on this branch; with the
								// preference off, its visibility stays as the layout defines it.
								GetTemperatureController.this.body
										.getRemoteViews().setViewVisibility(
												R.id.widget_temperature_group,
												View.VISIBLE);
							}

							// Probability is checked on its own, apart from the temperature
							// setting, and its text comes from formatProbability on the same
							// entity.
							final WidgetRainfallProbabilityPreferenceModel probabilityPreferenceModel = new WidgetRainfallProbabilityPreferenceModel();
							if (probabilityPreferenceModel.load(getAppWidgetId(),
									getContext())) {
								GetTemperatureController.this.body
										.getRemoteViews().setTextViewText(
												R.id.widget_probability,
												GetWeatherInfoModel
														.formatProbability(weatherInfo));

								GetTemperatureController.this.body
										.getRemoteViews().setViewVisibility(
												R.id.widget_probability,
												View.VISIBLE);
							}

							// All view changes are pushed in one update, then
							// GET_TEMPERATURE_AND_PROBABILITY is reported as complete; the error
							// path below does the same.
							GetTemperatureController.this
									.updateAppWidget(GetTemperatureController.this.body.getRemoteViews());
							GetTemperatureController.this
									.notifyAsyncTasksComplete(AsyncTasks.GET_TEMPERATURE_AND_PROBABILITY);
						}

					}, new Async.Consumer<GetWeatherInfoModel.GetWeatherInfoException>() {
						// error
						@Override
						public void accept(
								final GetWeatherInfoModel.GetWeatherInfoException e) {

							final Resources resources = getContext()
									.getResources();

							// The error path repeats the success path's preference checks, so only
							// the enabled sections show an error.
							final WidgetTemperaturePreferenceModel temperaturePreferenceModel = new WidgetTemperaturePreferenceModel();
							if (temperaturePreferenceModel.load(getAppWidgetId(),
									getContext())) {
								// The error text goes into the current-temperature view, and the
								// max, slash, min and bracket views are blanked. This way the
								// group shows just that message.
								GetTemperatureController.this.body.getRemoteViews().setTextViewText(
										R.id.widget_temperature,
										resources
												.getText(R.string.error_failed_to_get_temperature));
								GetTemperatureController.this.body.getRemoteViews()
										.setTextViewText(R.id.widget_temperature_max, "");
								GetTemperatureController.this.body.getRemoteViews()
										.setTextViewText(R.id.widget_temperature_slash, "");
								GetTemperatureController.this.body.getRemoteViews()
										.setTextViewText(R.id.widget_temperature_min, "");
								GetTemperatureController.this.body.getRemoteViews()
										.setTextViewText(R.id.widget_temperature_bracket, "");
								GetTemperatureController.this.body.getRemoteViews().setViewVisibility(
										R.id.widget_temperature_group, View.VISIBLE);
							}

							final WidgetRainfallProbabilityPreferenceModel probabilityPreferenceModel = new WidgetRainfallProbabilityPreferenceModel();
							if (probabilityPreferenceModel.load(getAppWidgetId(),
									getContext())) {
								GetTemperatureController.this.body.getRemoteViews().setTextViewText(
										R.id.widget_probability,
										resources
												.getText(R.string.error_failed_to_get_probability));

								GetTemperatureController.this.body.getRemoteViews().setViewVisibility(
										R.id.widget_probability, View.VISIBLE);
							}

							GetTemperatureController.this
									.updateAppWidget(GetTemperatureController.this.body.getRemoteViews());
							GetTemperatureController.this
									.notifyAsyncTasksComplete(AsyncTasks.GET_TEMPERATURE_AND_PROBABILITY);
						}

					}).execute(getLocation());
		}
	}

}
