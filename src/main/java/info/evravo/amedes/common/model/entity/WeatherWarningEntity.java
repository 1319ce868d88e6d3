package info.evravo.amedes.common.model.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The warnings in force for one area. Not Serializable. The three lists hold warning names and
 * start empty, so callers add to them directly; url and area stay null until their setters run.
 */
public class WeatherWarningEntity {
    private String url;
    private String area;
    private final List<String> advisories = new ArrayList<String>();
    private final List<String> warnings = new ArrayList<String>();
    private final List<String> specialWarnings = new ArrayList<String>();

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public List<String> getAdvisories() {
        return advisories;
    }

    public List<String> getWarnings() {
        return warnings;
    }

    public List<String> getSpecialWarnings() {
        return specialWarnings;
    }
}
