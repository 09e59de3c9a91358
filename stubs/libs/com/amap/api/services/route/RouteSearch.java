// Stand-in for AMap's route-planning web service: a drive route is one path from start to end made of
// straight steps of about 500 m (1 to 20 steps), answered on the main thread with code 1000
// (AMapException.CODE_AMAP_SUCCESS); a query without both ends answers code 1901 and no result.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RouteSearch {
	private static final int CODE_BAD_QUERY = 1901;
	private OnRouteSearchListener listener;

	public interface OnRouteSearchListener {
		void onBusRouteSearched(BusRouteResult result, int rCode);

		void onDriveRouteSearched(DriveRouteResult result, int rCode);

		void onWalkRouteSearched(WalkRouteResult result, int rCode);

		void onRideRouteSearched(RideRouteResult result, int rCode);
	}

	public static class FromAndTo {
		final LatLonPoint from;
		final LatLonPoint to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}
	}

	public static class DriveRouteQuery {
		final FromAndTo fromAndTo;
		final int mode;

		/**
		 * Unlike AMap, the passed-by points, avoid polygons and avoid road are dropped, and the
		 * stored mode never changes the route.
		 */
		public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
				List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
			this.fromAndTo = fromAndTo;
			this.mode = mode;
		}
	}

	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		this.listener = listener;
	}

	/**
	 * AMap asks its web service for a road route; here the path is a straight line cut into equal
	 * steps.
	 */
	public void calculateDriveRouteAsyn(DriveRouteQuery query) {
		FromAndTo ft = query == null ? null : query.fromAndTo;
		final DriveRouteResult result;
		final int code;
		if (ft == null || ft.from == null || ft.to == null) {
			result = null;
			code = CODE_BAD_QUERY;
		} else {
			double dLat = ft.to.getLatitude() - ft.from.getLatitude();
			double dLng = ft.to.getLongitude() - ft.from.getLongitude();
			double metres = 111320.0 * Math.hypot(dLat, dLng * Math.cos(Math.toRadians(ft.from.getLatitude())));
			int n = (int) Math.max(1, Math.min(20, Math.ceil(metres / 500)));
			List<DriveStep> steps = new ArrayList<>();
			LatLonPoint a = ft.from;
			for (int i = 1; i <= n; i++) {
				LatLonPoint b = i == n ? ft.to : new LatLonPoint(ft.from.getLatitude() + dLat * i / n,
						ft.from.getLongitude() + dLng * i / n);
				List<LatLonPoint> line = new ArrayList<>();
				line.add(a);
				line.add(b);
				steps.add(new DriveStep(line));
				a = b;
			}
			result = new DriveRouteResult(Collections.singletonList(new DrivePath(steps)));
			code = AMapException.CODE_AMAP_SUCCESS;
		}
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null) {
				listener.onDriveRouteSearched(result, code);
			}
		});
	}
}
