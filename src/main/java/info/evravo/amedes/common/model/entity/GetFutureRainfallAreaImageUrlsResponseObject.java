/*
 * Response for future rainfall images, adding an ordered list of RainfallAreaImageUrl entries to
 * the metadata and color scale held by its base class.
 */
package info.evravo.amedes.common.model.entity;

import java.io.Serializable;
import java.util.List;

public class GetFutureRainfallAreaImageUrlsResponseObject extends RainfallAreaImageUrlsResponseObjectBase implements Serializable {

    private List<RainfallAreaImageUrl> futureUrls;

    public List<RainfallAreaImageUrl> getFutureUrls() {
        return futureUrls;
    }

    public void setFutureUrls(List<RainfallAreaImageUrl> futureUrls) {
        this.futureUrls = futureUrls;
    }
}
