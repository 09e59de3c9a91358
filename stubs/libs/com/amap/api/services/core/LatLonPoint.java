// Stand-in for AMap's services point (degrees).
package com.amap.api.services.core;

import java.util.Locale;

public class LatLonPoint {
	private final double latitude;
	private final double longitude;

	public LatLonPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** The stand-in's address text for a point, e.g. "北纬39.909230°, 东经116.397428°". */
	@Override
	public String toString() {
		return String.format(Locale.US, "%s%.6f°, %s%.6f°", latitude >= 0 ? "北纬" : "南纬", Math.abs(latitude),
				longitude >= 0 ? "东经" : "西经", Math.abs(longitude));
	}
}
