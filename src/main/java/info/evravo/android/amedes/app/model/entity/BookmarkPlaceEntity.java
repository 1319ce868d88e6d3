package info.evravo.android.amedes.app.model.entity;

/**
 * One bookmarked place. PreferenceModelBase stores it by reflecting over its declared fields, with
 * the field names as JSON keys. So the class keeps a public no-arg constructor and has no static
 * fields, and latitude and longitude stay primitive doubles, since org.json reads a whole number
 * back as Integer, which cannot be set into a Double field.
 */
public class BookmarkPlaceEntity {
    private String name;
    private double latitude;
    private double longitude;
    private boolean defaultPlace;
    private boolean currentPlace;

    public BookmarkPlaceEntity() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public boolean isDefault() {
        return defaultPlace;
    }

    public void setDefault(boolean defaultPlace) {
        this.defaultPlace = defaultPlace;
    }

    /**
     * True only for the pseudo bookmark at index 0 that stands for the current location.
     */
    public boolean isCurrentPlace() {
        return currentPlace;
    }

    public void setCurrentPlace(boolean currentPlace) {
        this.currentPlace = currentPlace;
    }
}
