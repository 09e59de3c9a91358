// Stand-in for AMap's map controller: records the markers, polylines and camera of the stand-in map
// (nothing is drawn). getMapScreenMarkers/getPolylines/getCameraPosition read them back and
// performMarkerClick hands a marker tap to the OnMarkerClickListener, as a finger would.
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
	private OnMarkerClickListener markerClickListener;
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
		markerClickListener = listener;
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
			int w = view.getWidth() - 2 * update.padding, h = view.getHeight() - 2 * update.padding;
			if (w > 0 && h > 0) {
				// Web Mercator: the world is 256 * 2^zoom pixels wide.
				double lngFrac = Math.max(ne.longitude - sw.longitude, 1e-9) / 360;
				double latFrac = Math.max(mercY(ne.latitude) - mercY(sw.latitude), 1e-9) / (2 * Math.PI);
				double z = Math.min(log2(w / 256.0 / lngFrac), log2(h / 256.0 / latFrac));
				zoom = (float) Math.max(3, Math.min(20, z));
			}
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

	/** Stand-in hook: a tap on the marker; returns what the listener returns (false without one). */
	public boolean performMarkerClick(Marker marker) {
		return markerClickListener != null && markers.contains(marker) && markerClickListener.onMarkerClick(marker);
	}

	private static double mercY(double lat) {
		double s = Math.sin(Math.toRadians(lat));
		return 0.5 * Math.log((1 + s) / (1 - s));
	}

	private static double log2(double v) {
		return Math.log(v) / Math.log(2);
	}
}
