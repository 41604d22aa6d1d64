/*
 * Stand-in for Baidu's location SDK (see LocationClient): one fix. The device gives its type,
 * coordinates, radius and time; address, description and POIs would come from Baidu's server,
 * which is not here, so they stay empty.
 */
package com.baidu.location;

import java.util.List;

public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeCriteriaException = 62;
	public static final int TypeNetWorkException = 63;
	public static final int TypeOffLineLocation = 66;
	public static final int TypeNetWorkLocation = 161;
	public static final int TypeServerError = 167;

	private int locType;
	private double latitude;
	private double longitude;
	private float radius;
	private String time;
	private List<Poi> poiList;

	public int getLocType() {
		return locType;
	}

	public void setLocType(int locType) {
		this.locType = locType;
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

	public float getRadius() {
		return radius;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public List<Poi> getPoiList() {
		return poiList;
	}

	public void setPoiList(List<Poi> poiList) {
		this.poiList = poiList;
	}

	public String getLocTypeDescription() {
		return null;
	}

	public String getCountryCode() {
		return null;
	}

	public String getProvince() {
		return null;
	}

	public String getCityCode() {
		return null;
	}

	public String getCity() {
		return null;
	}

	public String getDistrict() {
		return null;
	}

	public String getStreet() {
		return null;
	}

	public String getAddrStr() {
		return null;
	}

	public int getUserIndoorState() {
		return -1; // unknown: the device does not tell
	}

	public String getLocationDescribe() {
		return null;
	}
}
