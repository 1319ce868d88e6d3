/*
 * Fills the advisory, warning and special-warning lines of the widget when a
 * GET_WEATHER_WARNING_KICKED message arrives and the widget's warning preference loads true. The
 * body from the message is kept in a field for the callbacks. AsyncWithLocation runs
 * GetWeatherWarningModel.get for the location given to execute and hands the result to a success
 * or error consumer. Both consumers record the entity, or null, through setWeatherWarning, push
 * the views and report GET_WARNING complete. Only the success path then sends
 * WEATHER_WARNING_ALARM_KICKED.
 */
package info.evravo.android.amedes.daemon.widget.ctrl;

import android.content.res.Resources;
import android.view.View;

import info.evravo.amedes.common.model.entity.Location;
import info.evravo.amedes.common.model.entity.WeatherWarningEntity;
import info.evravo.amedes.ported.model.logic.GetWeatherWarningModel;
import info.evravo.android.amedes.R;
import info.evravo.android.amedes.common.model.logic.AsyncWithLocation;
import info.evravo.android.amedes.daemon.common.ctrl.msg.AmedesDaemonMessageTypeEnum;
import info.evravo.android.amedes.daemon.widget.ctrl.msg.AmedesAppWidgetMessageTypeEnum;
import info.evravo.android.amedes.daemon.widget.model.entity.WidgetMessageBody;
import info.evravo.android.amedes.daemon.widget.model.pref.WidgetWarningPreferenceModel;
import info.evravo.android.chocochip.model.logic.Async;
import info.evravo.android.chocochip.msg.GlobalMessageEnvelope;

public class GetWeatherWarningController extends WidgetControllerBase {

	private WidgetMessageBody body;

	@Override
	public void receiveMessage(final GlobalMessageEnvelope message) {
		super.receiveMessage(message);

		if (message.getGlobalMessageType().equals(
				AmedesAppWidgetMessageTypeEnum.GET_WEATHER_WARNING_KICKED)) {
			this.body = getMessageBody(message, WidgetMessageBody.class);

			final WidgetWarningPreferenceModel preferenceModel = new WidgetWarningPreferenceModel();
			// With the preference off, nothing is fetched and GET_WARNING is not reported here.
			// ReverseGeocodingController also sends this message only when the same preference
			// loads true.
			if (preferenceModel.load(getAppWidgetId(), getContext())) {

				new AsyncWithLocation<>(
						new Async.ThrowableFunction<Location, WeatherWarningEntity, GetWeatherWarningModel.GetWeatherWarningException>() {

							@Override
							public WeatherWarningEntity accept(final Location location)
									throws GetWeatherWarningModel.GetWeatherWarningException {
								return GetWeatherWarningModel.get(location);
							}

						}, new Async.Consumer<WeatherWarningEntity>() {

							@Override
							public void accept(
									final WeatherWarningEntity weatherWarningEntity) {

								// The result is stored on the controller through
								// setWeatherWarning; the error path stores null instead.
								GetWeatherWarningController.this
										.setWeatherWarning(weatherWarningEntity);

								// All three texts are set every time, and the size checks below
								// decide which lines are shown.
								GetWeatherWarningController.this.body.getRemoteViews().setTextViewText(
										R.id.widget_weather_advisory,
										GetWeatherWarningModel
												.formatAdvisory(weatherWarningEntity));

								GetWeatherWarningController.this.body.getRemoteViews().setTextViewText(
										R.id.widget_weather_warning,
										GetWeatherWarningModel
												.formatWarninigs(weatherWarningEntity));

								GetWeatherWarningController.this.body.getRemoteViews().setTextViewText(
										R.id.widget_weather_special_warning,
										GetWeatherWarningModel
												.formatSpecialWarninigs(weatherWarningEntity));

								// Each line is VISIBLE when its list has at least one entry and
								// GONE otherwise. So an entity with two warnings and no advisories
								// or special warnings shows only the warning line, and the other
								// two take no space.
								if (weatherWarningEntity.getAdvisories().size() > 0) {
									GetWeatherWarningController.this.body.getRemoteViews().setViewVisibility(
											R.id.widget_weather_advisory, View.VISIBLE);
								} else {
									GetWeatherWarningController.this.body.getRemoteViews().setViewVisibility(
											R.id.widget_weather_advisory, View.GONE);
								}

								if (weatherWarningEntity.getWarnings().size() > 0) {
									GetWeatherWarningController.this.body.getRemoteViews().setViewVisibility(
											R.id.widget_weather_warning, View.VISIBLE);
								} else {
									GetWeatherWarningController.this.body.getRemoteViews().setViewVisibility(
											R.id.widget_weather_warning, View.GONE);
								}

								if (weatherWarningEntity.getSpecialWarnings().size() > 0) {
									GetWeatherWarningController.this.body.getRemoteViews().setViewVisibility(
											R.id.widget_weather_special_warning, View.VISIBLE);
								} else {
									GetWeatherWarningController.this.body.getRemoteViews().setViewVisibility(
											R.id.widget_weather_special_warning, View.GONE);
								}

								GetWeatherWarningController.this
										.updateAppWidget(GetWeatherWarningController.this.body.getRemoteViews());
								GetWeatherWarningController.this
										.notifyAsyncTasksComplete(AsyncTasks.GET_WARNING);

								// This is sent after the widget update and the completion notice,
								// and carries no message body. It is not sent on the error path.
								GetWeatherWarningController.this
										.sendMessage(AmedesDaemonMessageTypeEnum.WEATHER_WARNING_ALARM_KICKED);
							}

						}, new Async.Consumer<GetWeatherWarningModel.GetWeatherWarningException>() {
							// error
							@Override
							public void accept(
									final GetWeatherWarningModel.GetWeatherWarningException e) {

								// Null is stored so that no earlier entity stays recorded after a
								// failed fetch.
								GetWeatherWarningController.this.setWeatherWarning(null);

								final Resources resources = getContext()
										.getResources();

								// The error message reuses the advisory view, which is made
								// visible below. The warning and special-warning texts are
								// emptied, but their visibility is not changed here.
								GetWeatherWarningController.this.body.getRemoteViews().setTextViewText(
										R.id.widget_weather_advisory,
										resources
												.getText(R.string.error_failed_to_get_warning));
								GetWeatherWarningController.this.body.getRemoteViews().setTextViewText(
										R.id.widget_weather_warning, "");
								GetWeatherWarningController.this.body.getRemoteViews().setTextViewText(
										R.id.widget_weather_special_warning, "");

								GetWeatherWarningController.this.body.getRemoteViews().setViewVisibility(
										R.id.widget_weather_advisory, View.VISIBLE);

								GetWeatherWarningController.this
										.updateAppWidget(GetWeatherWarningController.this.body.getRemoteViews());
								GetWeatherWarningController.this
										.notifyAsyncTasksComplete(AsyncTasks.GET_WARNING);
							}

						}).execute(getLocation());
			}
		}

	}

}
