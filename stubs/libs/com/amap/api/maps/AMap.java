// Stand-in for AMap's map controller: records the markers, polylines and camera of the stand-in map
// (nothing is drawn, so no marker is ever tapped). getMapScreenMarkers/getPolylines/getCameraPosition
// read them back.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
	private final MapView view;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<>();
	private final List<Polyline> polylines = new ArrayList<>();
	/** The map opens over Beijing. */
	private LatLng target = new LatLng(39.90923, 116.397428);
	private float zoom = 10f;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	AMap(MapView view) {
		this.view = view;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker m = new Marker(options);
		markers.add(m);
		view.invalidate();
		return m;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline p = new Polyline(options);
		polylines.add(p);
		view.invalidate();
		return p;
	}

	/** Removes every marker and line. */
	public void clear() {
		markers.clear();
		polylines.clear();
		view.invalidate();
	}

	public void moveCamera(CameraUpdate update) {
		if (update.zoom != null) {
			zoom = Math.max(3f, Math.min(20f, update.zoom));
		}
		if (update.target != null) {
			target = update.target;
		}
		if (update.bounds != null) {
			LatLng sw = update.bounds.southwest, ne = update.bounds.northeast;
			target = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
		}
		view.invalidate();
	}

	public CameraPosition getCameraPosition() {
		return new CameraPosition(target, zoom);
	}

	/** The markers now on the map, in the order they were added. */
	public List<Marker> getMapScreenMarkers() {
		return new ArrayList<>(markers);
	}

	/** Stand-in hook: the lines now on the map. */
	public List<Polyline> getPolylines() {
		return new ArrayList<>(polylines);
	}
}
