/*
 * Mutable holder grouping a future rainfall image URL response, bitmaps keyed by their image URLs,
 * and a location. Setters replace each part independently.
 */
package info.evravo.android.amedes.common.model.entity;

import android.graphics.Bitmap;
import android.location.Location;

import info.evravo.amedes.common.model.entity.GetFutureRainfallAreaImageUrlsResponseObject;
import info.evravo.amedes.common.model.entity.RainfallAreaImageUrl;

import java.util.LinkedHashMap;

public class FutureRainfallAreaMapImagesSet {
	private GetFutureRainfallAreaImageUrlsResponseObject apiResponse;
	/**
	 * A LinkedHashMap iterates in insertion order, so readers see images in the order they were
	 * added, unlike with a plain HashMap.
	 */
	private LinkedHashMap<RainfallAreaImageUrl, Bitmap> images;
	private Location location;

	public FutureRainfallAreaMapImagesSet(
			GetFutureRainfallAreaImageUrlsResponseObject apiResponse,
			LinkedHashMap<RainfallAreaImageUrl, Bitmap> images,
			Location location) {
		this.apiResponse = apiResponse;
		// The map is stored by reference, so the caller's later changes show through getImages.
		this.images = images;
		this.location = location;
	}

	public GetFutureRainfallAreaImageUrlsResponseObject getApiResponse() {
		return apiResponse;
	}

	public void setApiResponse(
			GetFutureRainfallAreaImageUrlsResponseObject apiResponse) {
		this.apiResponse = apiResponse;
	}

	public LinkedHashMap<RainfallAreaImageUrl, Bitmap> getImages() {
		return images;
	}

	public void setImages(LinkedHashMap<RainfallAreaImageUrl, Bitmap> images) {
		this.images = images;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

}
