// Stand-in for AMap's CameraUpdateFactory.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdateFactory {
	public static CameraUpdate zoomTo(float zoom) {
		return new CameraUpdate(zoom, null, null, 0);
	}

	public static CameraUpdate changeLatLng(LatLng target) {
		return new CameraUpdate(null, target, null, 0);
	}

	/** Centres on the bounds and zooms so that they fit the map view less padding pixels per side. */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		return new CameraUpdate(null, null, bounds, padding);
	}
}
