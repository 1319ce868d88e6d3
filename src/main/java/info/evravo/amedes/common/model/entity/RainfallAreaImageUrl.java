/*
 * Describes one rainfall area image: its URL, the time it stands for, two sets of area metadata
 * and a grid of tile definitions. All are plain mutable properties with no checks, null until set.
 */
package info.evravo.amedes.common.model.entity;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

public class RainfallAreaImageUrl implements Serializable {
    private String url;
    /**
     * The setter keeps the caller's Calendar object, so changing that object afterwards also
     * changes this image's time.
     */
    private Calendar calendar;
    private RainfallAreaImageUrlMetadata metadata;
    private RainfallAreaImageUrlMetadata tileMetadata;
    /**
     * The nested lists form a two-level grid of tiles; the code fixes no size and allows rows of
     * different lengths.
     */
    private List<List<ImageTileDef>> imageTileDefs;

    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }

    public Calendar getCalendar() {
        return calendar;
    }
    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    public RainfallAreaImageUrlMetadata getMetadata() {
        return metadata;
    }
    public void setMetadata(RainfallAreaImageUrlMetadata metadata) {
        this.metadata = metadata;
    }

    public RainfallAreaImageUrlMetadata getTileMetadata() {
        return tileMetadata;
    }
    public void setTileMetadata(RainfallAreaImageUrlMetadata tileMetadata) {
        this.tileMetadata = tileMetadata;
    }

    public List<List<ImageTileDef>> getImageTileDefs() {
        return imageTileDefs;
    }
    public void setImageTileDefs(List<List<ImageTileDef>> imageTileDefs) {
        this.imageTileDefs = imageTileDefs;
    }
}
