// Stand-in for AMap's CameraUpdate: one camera move (zoom, centre, or centre on bounds), applied by AMap.moveCamera.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdate {
	final Float zoom;
	final LatLng target;
	final LatLngBounds bounds;

	CameraUpdate(Float zoom, LatLng target, LatLngBounds bounds) {
		this.zoom = zoom;
		this.target = target;
		this.bounds = bounds;
	}
}
