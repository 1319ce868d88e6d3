/*
 * Base for rainfall image URL responses, holding the area metadata and the rainfall amount color
 * list that both the current and the future responses share.
 */
package info.evravo.amedes.common.model.entity;

import info.evravo.base.model.entity.ApiResponseObjectBase;

import java.util.ArrayList;

public class RainfallAreaImageUrlsResponseObjectBase extends ApiResponseObjectBase {

    private RainfallAreaImageUrlMetadata metadata;

    /**
     * Typed as ArrayList, so callers must pass that class or a subclass of it, not just any List.
     */
    private ArrayList<RainfallAmountColor> rainfallAmountColors;

    public RainfallAreaImageUrlMetadata getMetadata() {
        return metadata;
    }

    public void setMetadata(RainfallAreaImageUrlMetadata metadata) {
        this.metadata = metadata;
    }

    public ArrayList<RainfallAmountColor> getRainfallAmountColors() {
        return rainfallAmountColors;
    }

    public void setRainfallAmountColors(ArrayList<RainfallAmountColor> rainfallAmountColors) {
        this.rainfallAmountColors = rainfallAmountColors;
    }
}
