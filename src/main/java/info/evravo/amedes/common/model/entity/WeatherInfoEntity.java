/*
 * Collects weather values for one area: a Japanese and an English area name, current, maximum and
 * minimum temperatures, forecast maximum and minimum, and one rainfall probability entry. Each
 * field starts null and is filled only through its setter, so a partly filled object is normal.
 */
package info.evravo.amedes.common.model.entity;

public class WeatherInfoEntity {
    private String amedasAreaName;
    private String areaNameEn;
    /**
     * Boxed Float lets a temperature stay null when no value is known; unboxing a null getter
     * result into a float throws NullPointerException.
     */
    private Float currentTemperature;
    private Float maxTemperature;
    private Float minTemperature;
    private Float forecastMaxTemperature;
    private Float forecastMinTemperature;
    /**
     * Held by reference, so later changes to the same RainfallProbabilityEntity show through here.
     */
    private RainfallProbabilityEntity rainfallProbability;

    public String getAmedasAreaName() {
        return amedasAreaName;
    }

    public void setAmedasAreaName(String amedasAreaName) {
        this.amedasAreaName = amedasAreaName;
    }

    public String getAreaNameEn() {
        return areaNameEn;
    }

    public void setAreaNameEn(String areaNameEn) {
        this.areaNameEn = areaNameEn;
    }

    public Float getCurrentTemperature() {
        return currentTemperature;
    }

    public void setCurrentTemperature(Float currentTemperature) {
        this.currentTemperature = currentTemperature;
    }

    public Float getMaxTemperature() {
        return maxTemperature;
    }

    public void setMaxTemperature(Float maxTemperature) {
        this.maxTemperature = maxTemperature;
    }

    public Float getMinTemperature() {
        return minTemperature;
    }

    public void setMinTemperature(Float minTemperature) {
        this.minTemperature = minTemperature;
    }

    public Float getForecastMaxTemperature() {
        return forecastMaxTemperature;
    }

    public void setForecastMaxTemperature(Float forecastMaxTemperature) {
        this.forecastMaxTemperature = forecastMaxTemperature;
    }

    public Float getForecastMinTemperature() {
        return forecastMinTemperature;
    }

    public void setForecastMinTemperature(Float forecastMinTemperature) {
        this.forecastMinTemperature = forecastMinTemperature;
    }

    public RainfallProbabilityEntity getRainfallProbability() {
        return rainfallProbability;
    }

    public void setRainfallProbability(RainfallProbabilityEntity rainfallProbability) {
        this.rainfallProbability = rainfallProbability;
    }
}
