/*
 * Holds a city's rainfall probability for a span of hours, set through the constructor and
 * changeable later through setters.
 */
package info.evravo.amedes.common.model.entity;

public class RainfallProbabilityEntity {
    private String cityName;
    private int startHour;
    private int endHour;
    private int probability;

    /**
     * Nothing checks that startHour comes before endHour or that probability stays within any
     * range, so callers must keep those rules themselves.
     */
    public RainfallProbabilityEntity(String cityName, int startHour, int endHour, int probability) {
        this.cityName = cityName;
        this.startHour = startHour;
        this.endHour = endHour;
        this.probability = probability;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public int getStartHour() {
        return startHour;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public int getEndHour() {
        return endHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public int getProbability() {
        return probability;
    }

    public void setProbability(int probability) {
        this.probability = probability;
    }
}
