// Stand-in for AMap's UiSettings: the map's control switches (the stand-in map draws no controls).
package com.amap.api.maps;

public class UiSettings {
	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setCompassEnabled(boolean enabled) {
	}

	public void setRotateGesturesEnabled(boolean enabled) {
	}
}
