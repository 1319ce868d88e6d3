/*
 * API response carrying a list of rainfall area image metadata, on top of whatever fields
 * ApiResponseObjectBase supplies.
 */
package info.evravo.amedes.common.model.entity;

import info.evravo.base.model.entity.ApiResponseObjectBase;

import java.io.Serializable;
import java.util.ArrayList;

public class GetAreaListResponseObject extends ApiResponseObjectBase implements Serializable {

    /**
     * Null until the setter runs; the setter stores the caller's list itself, so later changes to
     * that list show through the getter.
     */
    private ArrayList<RainfallAreaImageUrlMetadata> rainfallAreaImageUrlMetadata;

    public ArrayList<RainfallAreaImageUrlMetadata> getRainfallAreaImageUrlMetadata() {
        return rainfallAreaImageUrlMetadata;
    }

    public void setRainfallAreaImageUrlMetadata(ArrayList<RainfallAreaImageUrlMetadata> rainfallAreaImageUrlMetadata) {
        this.rainfallAreaImageUrlMetadata = rainfallAreaImageUrlMetadata;
    }
}
