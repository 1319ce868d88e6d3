package info.evravo.android.amedes.daemon.common.model.entity;

import android.graphics.Bitmap;

import info.evravo.amedes.common.model.entity.GetCurrentRainfallAreaImageUrlResponseObject;

/**
 * Holds the current rainfall map response and the image downloaded for it. The bitmap is kept as
 * given, so a caller that recycles it recycles the one held here.
 */
public class CurrentUrlImageSet {
    private final GetCurrentRainfallAreaImageUrlResponseObject url;
    private final Bitmap image;

    public CurrentUrlImageSet(GetCurrentRainfallAreaImageUrlResponseObject url, Bitmap image) {
        this.url = url;
        this.image = image;
    }

    public GetCurrentRainfallAreaImageUrlResponseObject getUrl() {
        return url;
    }

    public Bitmap getImage() {
        return image;
    }
}
