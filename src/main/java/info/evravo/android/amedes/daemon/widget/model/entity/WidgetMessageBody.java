/*
 * A plain mutable holder for one widget update: the widget mode, the location given either as text
 * or as a device Location, the RemoteViews to fill, the current and future rainfall image URL
 * responses, geocoded addresses, current and future rainfall info, and the skin. Getters and
 * setters only read and assign, with no checks, so every field is null until set except the future
 * rainfall list. That list starts empty.
 */
package info.evravo.android.amedes.daemon.widget.model.entity;

import android.location.Address;
import android.location.Location;
import android.widget.RemoteViews;

import info.evravo.amedes.common.model.entity.GetCurrentRainfallAreaImageUrlResponseObject;
import info.evravo.amedes.common.model.entity.GetFutureRainfallAreaImageUrlsResponseObject;
import info.evravo.android.amedes.common.model.logic.SkinManager;
import info.evravo.android.amedes.daemon.common.model.entity.RainfallInfoEntity;
import info.evravo.android.amedes.daemon.widget.base.AmedesWidgetMode;

import java.util.ArrayList;
import java.util.List;

public class WidgetMessageBody {
	
	private AmedesWidgetMode widgetMode;
	
	private String manualLocation;
	
	private Location location;
	
	private RemoteViews remoteViews;
	
	private GetCurrentRainfallAreaImageUrlResponseObject currentImageUrlObject;
	
	private GetFutureRainfallAreaImageUrlsResponseObject futureImageUrlObject;
	
	private List<Address> addresses;
	
	private RainfallInfoEntity currentRainfallInfo;
	
	/**
	 * Starts as an empty list so a reader can iterate it without a null check, unless a caller has
	 * passed null to setFutureRainfallInfoList.
	 */
	private List<RainfallInfoEntity> futureRainfallInfoList = new ArrayList<RainfallInfoEntity>();
	
	private SkinManager skin;

	public AmedesWidgetMode getWidgetMode() {
		return widgetMode;
	}

	public void setWidgetMode(AmedesWidgetMode widgetMode) {
		this.widgetMode = widgetMode;
	}

	public String getManualLocation() {
		return manualLocation;
	}

	public void setManualLocation(String manualLocation) {
		this.manualLocation = manualLocation;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public RemoteViews getRemoteViews() {
		return remoteViews;
	}

	public void setRemoteViews(RemoteViews remoteViews) {
		this.remoteViews = remoteViews;
	}

	public GetCurrentRainfallAreaImageUrlResponseObject getCurrentImageUrlObject() {
		return currentImageUrlObject;
	}

	public void setCurrentImageUrlObject(
			GetCurrentRainfallAreaImageUrlResponseObject currentImageUrlObject) {
		this.currentImageUrlObject = currentImageUrlObject;
	}

	public GetFutureRainfallAreaImageUrlsResponseObject getFutureImageUrlObject() {
		return futureImageUrlObject;
	}

	public void setFutureImageUrlObject(
			GetFutureRainfallAreaImageUrlsResponseObject futureImageUrlObject) {
		this.futureImageUrlObject = futureImageUrlObject;
	}

	public List<Address> getAddresses() {
		return addresses;
	}

	public void setAddresses(List<Address> addresses) {
		this.addresses = addresses;
	}

	public RainfallInfoEntity getCurrentRainfallInfo() {
		return currentRainfallInfo;
	}

	public void setCurrentRainfallInfo(RainfallInfoEntity currentRainfallInfo) {
		this.currentRainfallInfo = currentRainfallInfo;
	}

	public List<RainfallInfoEntity> getFutureRainfallInfoList() {
		return futureRainfallInfoList;
	}

	/**
	 * Keeps the caller's list reference as given, so later changes the caller makes to that list
	 * show through this object.
	 */
	public void setFutureRainfallInfoList(
			List<RainfallInfoEntity> futureRainfallInfoList) {
		this.futureRainfallInfoList = futureRainfallInfoList;
	}

	public SkinManager getSkin() {
		return skin;
	}

	public void setSkin(SkinManager skin) {
		this.skin = skin;
	}
	
	/**
	 * Three levels of address display, from none through shortened to full; nothing in this class
	 * reads or stores a value of it.
	 */
	public enum AddressDisplayPolicy {
		NO_DISPLAY,
		SHORTEN,
		FULL_DISPLAY,
	}

}
