/*
 * Stand-in for Baidu's location SDK (see LocationClient): only the scan interval tells the device
 * anything; address, description, POI and the rest need Baidu's server, which is not here.
 */
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy
	}

	int scanSpan;

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	public void setIsNeedAddress(boolean need) {
	}

	public void setIsNeedLocationDescribe(boolean need) {
	}

	public void setNeedDeviceDirect(boolean need) {
	}

	public void setLocationNotify(boolean notify) {
	}

	public void setIgnoreKillProcess(boolean ignore) {
	}

	public void setIsNeedLocationPoiList(boolean need) {
	}

	public void SetIgnoreCacheException(boolean ignore) {
	}

	public void setOpenGps(boolean open) {
	}

	public void setIsNeedAltitude(boolean need) {
	}
}
