/*
 * Holds three image URLs for one tile: a map layer, a rainfall layer and an edge layer. They are
 * set together through the constructor and can be replaced one by one through setters.
 */
package info.evravo.amedes.common.model.entity;

import java.io.Serializable;

public class ImageTileDef implements Serializable {
    private String mapUrl;
    private String rainfallUrl;
    private String edgeUrl;

    /**
     * Nothing checks the arguments, so any of the three URLs may be null or empty.
     */
    public ImageTileDef(String mapUrl, String rainfallUrl, String edgeUrl) {
        this.mapUrl = mapUrl;
        this.rainfallUrl = rainfallUrl;
        this.edgeUrl = edgeUrl;
    }

    public String getMapUrl() {
        return mapUrl;
    }

    public void setMapUrl(String mapUrl) {
        this.mapUrl = mapUrl;
    }

    public String getRainfallUrl() {
        return rainfallUrl;
    }

    public void setRainfallUrl(String rainfallUrl) {
        this.rainfallUrl = rainfallUrl;
    }

    public String getEdgeUrl() {
        return edgeUrl;
    }

    public void setEdgeUrl(String edgeUrl) {
        this.edgeUrl = edgeUrl;
    }
}
