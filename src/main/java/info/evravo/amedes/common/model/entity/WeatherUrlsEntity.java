/*
 * Bundles three URL strings, for forecast, temperature and bosai, as plain properties that stay
 * null until set.
 */
package info.evravo.amedes.common.model.entity;

public class WeatherUrlsEntity {
    /**
     * Stored as given, with no format check.
     */
    private String forecastUrl;
    private String temperatureUrl;
    private String bosaiUrl;

    public String getForecastUrl() {
        return forecastUrl;
    }

    public void setForecastUrl(String forecastUrl) {
        this.forecastUrl = forecastUrl;
    }

    public String getTemperatureUrl() {
        return temperatureUrl;
    }

    public void setTemperatureUrl(String temperatureUrl) {
        this.temperatureUrl = temperatureUrl;
    }

    public String getBosaiUrl() {
        return bosaiUrl;
    }

    public void setBosaiUrl(String bosaiUrl) {
        this.bosaiUrl = bosaiUrl;
    }
}
