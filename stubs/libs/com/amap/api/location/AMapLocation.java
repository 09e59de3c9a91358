// Stand-in for AMap's AMapLocation: a fix in map (GCJ-02) coordinates. errorCode 0 is a good fix;
// 12 means no location permission and 13 no GPS fix (in this stand-in). The city code is the
// 1-degree grid cell of the fix ("<floor lat><floor lng, 3 digits>", e.g. "39116"): the stand-in has
// no city database.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private int errorCode;
	private String cityCode = "";

	public AMapLocation(String provider) {
		super(provider);
	}

	public AMapLocation(Location location) {
		super(location);
	}

	public int getErrorCode() {
		return errorCode;
	}

	void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getCityCode() {
		return cityCode;
	}

	void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
}
