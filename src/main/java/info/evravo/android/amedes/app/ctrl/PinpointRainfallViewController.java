/*
 * Shows the rainfall at the device's location, along with temperature, precipitation probability,
 * weather warnings and a reverse-geocoded address, all driven by global messages handled in
 * receiveMessage. When a location arrives, the controller resets its result flags and starts two
 * background fetches, one for weather info and one for warnings. Their callbacks send success or
 * failure messages, and receiveMessage handles those messages by filling the text views. A
 * current-image message reads the rainfall colour at the location, draws the pinpoint image, ends
 * loading and starts reverse geocoding. The isLoading, temperatureGot and warningGot fields
 * together decide which texts updateTextVisibility shows.
 */
package info.evravo.android.amedes.app.ctrl;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Address;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.evravo.amedes.common.model.entity.GetCurrentRainfallAreaImageUrlResponseObject;
import info.evravo.amedes.common.model.entity.Location;
import info.evravo.amedes.common.model.entity.RainfallAmountColor;
import info.evravo.amedes.common.model.entity.WeatherInfoEntity;
import info.evravo.amedes.common.model.entity.WeatherWarningEntity;
import info.evravo.amedes.ported.model.logic.GetWeatherInfoModel;
import info.evravo.amedes.ported.model.logic.GetWeatherInfoModel.GetWeatherInfoException;
import info.evravo.amedes.ported.model.logic.GetWeatherWarningModel;
import info.evravo.amedes.ported.model.logic.GetWeatherWarningModel.GetWeatherWarningException;
import info.evravo.android.amedes.R;
import info.evravo.android.amedes.app.ctrl.msg.AmedesGlobalMessageEnum;
import info.evravo.android.amedes.app.view.parts.NoLocationContents;
import info.evravo.android.amedes.base.constants.AmedesConstants;
import info.evravo.android.amedes.common.model.logic.AsyncWithLocation;
import info.evravo.android.amedes.common.model.logic.GetRainfallAmountImageModel;
import info.evravo.android.amedes.common.model.logic.LocationInBitmapModel;
import info.evravo.android.amedes.common.util.AddressUtil;
import info.evravo.android.chocochip.geo.GeocoderFactory;
import info.evravo.android.chocochip.geo.IGeocoder;
import info.evravo.android.chocochip.model.logic.Async;
import info.evravo.android.chocochip.msg.GlobalMessageEnvelope;
import info.evravo.android.chocochip.util.DisplayMetricsUtil;
import info.evravo.android.chocochip.util.ErrorHandler;
import info.evravo.android.chocochip.util.LogUtil;

import java.io.IOException;
import java.util.List;

public class PinpointRainfallViewController extends MainViewChildControllerBase {
    /**
     * While true, updateTextVisibility hides every temperature and warning text, whatever the
     * other flags say.
     */
    private boolean isLoading = false;
    /**
     * Cleared on GET_LOCATION_SUCCEEDED and set by both the temperature success and failure
     * handlers, so the failure text can be shown too; it gates the temperature group and the
     * probability line.
     */
    private boolean temperatureGot = false;
    /**
     * Cleared on GET_LOCATION_SUCCEEDED and set by both the warning success and failure handlers;
     * it gates the advisory, warning and special warning lines.
     */
    private boolean warningGot = false;
    /**
     * The location from the last current-image message, possibly null; GET_LOCATION_SUCCEEDED
     * compares against it to decide whether to show the loading state.
     */
    private android.location.Location lastProcessedLocation;
    /**
     * Set by the weather-info success callback before its message is sent.
     */
    private WeatherInfoEntity weatherInfo;
    /**
     * Set by the warning success callback before its message is sent.
     */
    private WeatherWarningEntity weatherWarning;
    /**
     * Runs GetWeatherInfoModel.get for a location through AsyncWithLocation; success stores the
     * entity and sends it as the body of GET_TEMPERATURE_SUCCEEDED, while a
     * GetWeatherInfoException sends GET_TEMPERATURE_FAILURE with no body.
     */
    private AsyncWithLocation<WeatherInfoEntity, GetWeatherInfoException> getWeatherInfo
            = new AsyncWithLocation<WeatherInfoEntity, GetWeatherInfoException>(
                    new Async.ThrowableFunction<Location, WeatherInfoEntity, GetWeatherInfoException>() {
                        @Override
                        public WeatherInfoEntity accept(Location location) throws GetWeatherInfoException {
                            return GetWeatherInfoModel.get(location);
                        }
                    },
                    new Async.Consumer<WeatherInfoEntity>() {
                        @Override
                        public void accept(WeatherInfoEntity weatherInfoEntity) {
                            weatherInfo = weatherInfoEntity;
                            sendMessage(AmedesGlobalMessageEnum.GET_TEMPERATURE_SUCCEEDED, weatherInfoEntity);
                        }
                    },
                    new Async.Consumer<GetWeatherInfoException>() {
                        @Override
                        public void accept(GetWeatherInfoException getWeatherInfoException) {
                            sendMessage(AmedesGlobalMessageEnum.GET_TEMPERATURE_FAILURE);
                        }
                    }
                    );
    /**
     * Same pattern for warnings: GetWeatherWarningModel.get runs through AsyncWithLocation,
     * success stores the entity and sends GET_WEATHER_WARNING_SUCCEEDED with it, and an exception
     * sends GET_WEATHER_WARNING_FAILURE.
     */
    private AsyncWithLocation<WeatherWarningEntity, GetWeatherWarningException> getWeatherWarning
            = new AsyncWithLocation<WeatherWarningEntity, GetWeatherWarningException>(
            new Async.ThrowableFunction<Location, WeatherWarningEntity, GetWeatherWarningException>() {
                @Override
                public WeatherWarningEntity accept(Location location) throws GetWeatherWarningException {
                    return GetWeatherWarningModel.get(location);
                }
            },
            new Async.Consumer<WeatherWarningEntity>() {
                @Override
                public void accept(WeatherWarningEntity weatherWarningEntity) {
                    weatherWarning = weatherWarningEntity;
                    sendMessage(AmedesGlobalMessageEnum.GET_WEATHER_WARNING_SUCCEEDED, weatherWarningEntity);
                }
            },
            new Async.Consumer<GetWeatherWarningException>() {
                @Override
                public void accept(GetWeatherWarningException getWeatherWarningException) {
                    sendMessage(AmedesGlobalMessageEnum.GET_WEATHER_WARNING_FAILURE);
                }
            }
    );

    @Override
    public void startLoading() {
        // The flag is set before updateTextVisibility so that every text is hidden; the address is
        // hidden as well because it describes the previous location.
        isLoading = true;
        updateTextVisibility();
        findViewById(R.id.pinpointRainfallAddress).setVisibility(View.GONE);
        super.startLoading();
    }

    @Override
    public void stopLoading() {
        // Clearing the flag first lets updateTextVisibility show each text whose data flag is
        // already set.
        isLoading = false;
        updateTextVisibility();
        super.stopLoading();
    }

    @Override
    protected int getRootViewId() {
        return R.layout.pinpoint_rainfall_view;
    }

    @Override
    protected int getLoadingResourceId() { return R.id.pinpointRainfallLoading; }

    /**
     * Each group is shown only when not loading and its result has arrived; the three warning
     * lines also need non-empty text. For example, with warningGot true and an empty advisory
     * string, the advisory stays hidden while a non-empty warning line shows.
     */
    private void updateTextVisibility() {
        LinearLayout temperatures = findViewById(R.id.pinpointRainfallTemperatureGroup, LinearLayout.class);
        if (isLoading || !temperatureGot)
            temperatures.setVisibility(View.GONE);
        else
            temperatures.setVisibility(View.VISIBLE);

        TextView temperatureProbability = findViewById(R.id.pinpointRainfallProbability, TextView.class);
        if (isLoading || !temperatureGot)
            temperatureProbability.setVisibility(View.GONE);
        else
            temperatureProbability.setVisibility(View.VISIBLE);

        TextView advisory = findViewById(R.id.pinpointRainfallAdvisory, TextView.class);
        if (isLoading || !warningGot || advisory.getText().length() <= 0)
            advisory.setVisibility(View.GONE);
        else
            advisory.setVisibility(View.VISIBLE);

        TextView warning = findViewById(R.id.pinpointRainfallWarning, TextView.class);
        if (isLoading || !warningGot || warning.getText().length() <= 0)
            warning.setVisibility(View.GONE);
        else
            warning.setVisibility(View.VISIBLE);

        TextView specialWarning = findViewById(R.id.pinpointRainfallSpecialWarning, TextView.class);
        if (isLoading || !warningGot || specialWarning.getText().length() <= 0)
            specialWarning.setVisibility(View.GONE);
        else
            specialWarning.setVisibility(View.VISIBLE);
    }

    @Override
    public void receiveMessage(GlobalMessageEnvelope envelope) {
        // The image message carries the bitmap at body index 0, the image URL response at 1 and
        // the location at 2.
        if (envelope.getGlobalMessageType().equals(AmedesGlobalMessageEnum.GET_CURRENT_IMAGE_SUCCEEDED)) {
            // The skin is reapplied on every image, so a changed skin takes effect at the next
            // image.
            applySkin();
            Bitmap bitmap = getMessageBodyAt(0, envelope, Bitmap.class);
            GetCurrentRainfallAreaImageUrlResponseObject urlResult
                    = getMessageBodyAt(1, envelope, GetCurrentRainfallAreaImageUrlResponseObject.class);
            android.location.Location location = getMessageBodyAt(2, envelope, android.location.Location.class);

            ImageView imageView = findViewById(R.id.pinpointRainfallImage, ImageView.class);
            NoLocationContents noLocationContents = findViewById(R.id.noLocationForPinpointRainfallView, NoLocationContents.class);
            TextView addressTextView = findViewById(R.id.pinpointRainfallAddress, TextView.class);
            // The address is hidden until REVERSE_GEOCODING_FINISHED supplies text for this
            // location.
            addressTextView.setVisibility(View.GONE);
            // Without a location, the image is replaced by the no-location contents, which are
            // labelled with this view's title.
            if (location == null) {
                imageView.setVisibility(View.GONE);
                noLocationContents.setVisibility(View.VISIBLE);
                noLocationContents.setParentViewNameResourceId(R.string.pinpoint_rainfall_view_title);
            }
            else {
                imageView.setVisibility(View.VISIBLE);
                noLocationContents.setVisibility(View.GONE);

                // Reads the rainfall colour from the bitmap at the location's position, using the
                // URL response.
                RainfallAmountColor color = LocationInBitmapModel.getRainfallAmaountAt(bitmap, urlResult, location);
                int pixcel = DisplayMetricsUtil.dipToPixcel(AmedesConstants.PINPOINT_RAINFALL_VIEW_IMAGE_WIDTH_DIP);
                // The image width is capped at the root view's width; for example, a converted
                // width of 300 px on a 240 px-wide root gives 240.
                if (getRootView().getWidth() < pixcel)
                    pixcel = getRootView().getWidth();
                Bitmap pinpoint = GetRainfallAmountImageModel.getImageFor(color, location, urlResult.getCurrentUrl().getCalendar(), pixcel , skin);
                imageView.setImageBitmap(pinpoint);

                // Reverse geocoding runs in the background and reports back through
                // REVERSE_GEOCODING_FINISHED; anything thrown while starting it goes to the
                // critical error handler.
                try {
                    new ReverseGeoCodingTask().execute(location);
                }
                catch (Throwable e) {
                    ErrorHandler.handleCriticalError(e.getLocalizedMessage());
                }
            }
            // Loading ends whether or not there was a location, and the location, null included,
            // is recorded for the next GET_LOCATION_SUCCEEDED comparison.
            stopLoading();
            lastProcessedLocation = location;

        }
        else if (envelope.getGlobalMessageType().equals(AmedesGlobalMessageEnum.GET_CURRENT_IMAGE_FAILED)) {
            // On failure only the loading state ends; the view keeps whatever it showed before.
            stopLoading();
        }
        else if (envelope.getGlobalMessageType().equals(AmedesGlobalMessageEnum.GET_LOCATION_SUCCEEDED)) {
            android.location.Location location = getMessageBody(envelope, android.location.Location.class);
            // Loading is shown only for a location that differs from the last processed one. Both
            // flags are still reset, and both fetches still run, so fresh results replace the
            // texts either way.
            if (!location.equals(lastProcessedLocation))
                startLoading();
            temperatureGot = false;
            warningGot = false;
            getWeatherInfo.execute(location);
            getWeatherWarning.execute(location);
        }
        else if (envelope.getGlobalMessageType().equals(AmedesGlobalMessageEnum.LOCATION_UPDATED)) {
            // Unlike GET_LOCATION_SUCCEEDED, this branch neither resets the flags nor shows
            // loading, so the current texts stay visible until the new results overwrite them.
            android.location.Location location = getMessageBody(envelope, android.location.Location.class);
            getWeatherInfo.execute(location);
            getWeatherWarning.execute(location);
        }
        else if (envelope.getGlobalMessageType().equals(AmedesGlobalMessageEnum.GET_TEMPERATURE_SUCCEEDED)) {
            WeatherInfoEntity info = getMessageBody(envelope, WeatherInfoEntity.class);
            // Builds the line in five views. For example, a current 12.34 with a forecast max of
            // 15.0 and a forecast min of 8.0 gives "12.3℃ (", "15.0℃", "/", "8.0℃", ")". A
            // forecast value that is null falls back to the observed max or min.
            findViewById(R.id.pinpointRainfallTemperature, TextView.class).setText(String.format("%.1f℃ (", info.getCurrentTemperature()));
            findViewById(R.id.pinpointRainfallTemperatureMax, TextView.class).setText(String.format("%.1f℃",
                    info.getForecastMaxTemperature() != null ? info.getForecastMaxTemperature() : info.getMaxTemperature()));
            findViewById(R.id.pinpointRainfallTemperatureSlash, TextView.class).setText("/");
            findViewById(R.id.pinpointRainfallTemperatureMin, TextView.class).setText(String.format("%.1f℃",
                    info.getForecastMinTemperature() != null ? info.getForecastMinTemperature() : info.getMinTemperature()));
            findViewById(R.id.pinpointRainfallTemperatureBracket, TextView.class).setText(")");

            findViewById(R.id.pinpointRainfallProbability, TextView.class).setText(GetWeatherInfoModel.formatProbability(info));
            // Setting the flag and refreshing visibility makes the temperature group and the
            // probability line appear unless loading is still under way.
            temperatureGot = true;
            updateTextVisibility();
        }
        else if (envelope.getGlobalMessageType().equals(AmedesGlobalMessageEnum.REVERSE_GEOCODING_FINISHED)) {
            List<Address> address = getMessageBody(envelope, List.class);
            // A null or empty address list leaves the address hidden, as the image handler left
            // it.
            if (address == null || address.size() <= 0)
                return;
            String addressString = AddressUtil.toStringInJapan(address);
            TextView addressTextView = findViewById(R.id.pinpointRainfallAddress, TextView.class);
            addressTextView.setText(addressString);
            addressTextView.setVisibility(View.VISIBLE);
        }
        else if (envelope.getGlobalMessageType().equals(AmedesGlobalMessageEnum.GET_WEATHER_WARNING_SUCCEEDED)) {
            WeatherWarningEntity warning = getMessageBody(envelope, WeatherWarningEntity.class);
            // Each formatted string goes to its own line; an empty string makes
            // updateTextVisibility hide that line.
            findViewById(R.id.pinpointRainfallAdvisory, TextView.class).setText(GetWeatherWarningModel.formatAdvisory(warning));
            findViewById(R.id.pinpointRainfallWarning, TextView.class).setText(GetWeatherWarningModel.formatWarninigs(warning));
            findViewById(R.id.pinpointRainfallSpecialWarning, TextView.class).setText(GetWeatherWarningModel.formatSpecialWarninigs(warning));
            warningGot = true;
            updateTextVisibility();
        }
        else if (envelope.getGlobalMessageType().equals(AmedesGlobalMessageEnum.GET_TEMPERATURE_FAILURE)) {
            // The temperature and probability views show error strings and the other pieces are
            // blanked; temperatureGot is set so these errors become visible.
            findViewById(R.id.pinpointRainfallTemperature, TextView.class).setText(R.string.error_failed_to_get_temperature);
            findViewById(R.id.pinpointRainfallProbability, TextView.class).setText(R.string.error_failed_to_get_probability);
            findViewById(R.id.pinpointRainfallTemperatureMax, TextView.class).setText("");
            findViewById(R.id.pinpointRainfallTemperatureSlash, TextView.class).setText("");
            findViewById(R.id.pinpointRainfallTemperatureMin, TextView.class).setText("");
            findViewById(R.id.pinpointRainfallTemperatureBracket, TextView.class).setText("");
            temperatureGot = true;
            updateTextVisibility();
        }
        else if (envelope.getGlobalMessageType().equals(AmedesGlobalMessageEnum.GET_WEATHER_WARNING_FAILURE)) {
            // The warning text shows the error. The advisory and special warning texts are
            // cleared.
            findViewById(R.id.pinpointRainfallWarning, TextView.class).setText(R.string.error_failed_to_get_warning);
            findViewById(R.id.pinpointRainfallAdvisory, TextView.class).setText("");
            findViewById(R.id.pinpointRainfallSpecialWarning, TextView.class).setText("");
            // Setting the flag lets the error in the warning line show, while the cleared lines
            // stay hidden because their text is empty.
            warningGot = true;
            updateTextVisibility();
        }
    }

    /**
     * Looks up addresses for one location off the main thread and passes the list, or null, back
     * as a message.
     */
    private class ReverseGeoCodingTask extends AsyncTask<android.location.Location, Object, List<Address>> {
        @Override
        protected List<Address> doInBackground(android.location.Location... locations) {
            // Without a chocochip context the lookup is skipped and null is returned.
            if (getChocochipContext() == null)
                return null;
            android.location.Location location = locations[0];
            IGeocoder geocoder = GeocoderFactory.create(getContext());

            try
            {
                // Asks for at most REVERSE_GEOCODING_MAX_ADDRESS_NUM addresses; an IOException is
                // logged and null is returned, which the message handler ignores.
                return geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), AmedesConstants.REVERSE_GEOCODING_MAX_ADDRESS_NUM);
            }
            catch (IOException e) {
                LogUtil.e(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<Address> address) {
            // No message is sent once the chocochip context is gone.
            if (getChocochipContext() == null)
                return;
            sendMessage(AmedesGlobalMessageEnum.REVERSE_GEOCODING_FINISHED, address);
        }
    }

    private void applySkin() {
        // Only these five views get the skin font; the max, min, slash, bracket and advisory views
        // keep theirs, though all ten views get a skin colour below.
        applyFont(
                R.id.pinpointRainfallProbability
                , R.id.pinpointRainfallTemperature
                , R.id.pinpointRainfallSpecialWarning
                , R.id.pinpointRainfallWarning
                , R.id.pinpointRainfallAddress
                );
        applyTextColor(R.id.pinpointRainfallProbability, "rainfall_probability");
        applyTextColor(R.id.pinpointRainfallTemperature, "temperature");
        applyTextColor(R.id.pinpointRainfallTemperatureMax, "max_temperature");
        applyTextColor(R.id.pinpointRainfallTemperatureSlash, "temperature");
        applyTextColor(R.id.pinpointRainfallTemperatureMin, "min_temperature");
        applyTextColor(R.id.pinpointRainfallTemperatureBracket, "temperature");
        applyTextColor(R.id.pinpointRainfallAdvisory, "advisory");
        applyTextColor(R.id.pinpointRainfallWarning, "warning");
        applyTextColor(R.id.pinpointRainfallSpecialWarning, "special_warning");
        applyTextColor(R.id.pinpointRainfallAddress, "address");
    }

    private void applyFont(int ... resourceIds) {
        // A skin without a font leaves the current typefaces unchanged.
        Typeface typeface = skin.getFont();
        if (typeface == null)
            return;
        for (int resourceId : resourceIds) {
            findTextView(resourceId).setTypeface(typeface);
        }
    }

    private void applyTextColor(int resourceId, String key) {
        // The colour is looked up in the skin by the given key string.
        findTextView(resourceId).setTextColor(skin.getTextColor(key));

    }

    private TextView findTextView(int resourceId) {
        return findViewById(resourceId, TextView.class);
    }
}
