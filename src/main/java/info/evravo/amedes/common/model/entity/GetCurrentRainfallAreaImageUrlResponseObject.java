/*
 * Response for the current rainfall image, adding one RainfallAreaImageUrl to the metadata and
 * color scale held by its base class.
 */
package info.evravo.amedes.common.model.entity;

import java.io.Serializable;

public class GetCurrentRainfallAreaImageUrlResponseObject extends RainfallAreaImageUrlsResponseObjectBase implements Serializable {

    private RainfallAreaImageUrl currentUrl;

    public RainfallAreaImageUrl getCurrentUrl() {
        return currentUrl;
    }

    public void setCurrentUrl(RainfallAreaImageUrl currentUrl) {
        this.currentUrl = currentUrl;
    }
}
