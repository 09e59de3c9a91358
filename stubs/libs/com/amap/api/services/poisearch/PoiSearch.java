// Stand-in for AMap's POI web service: a search around a SearchBound answers, on the main thread with
// code 1000, page-size items spread deterministically (sunflower pattern) inside the circle, titled
// "<keyword> <n>" with the point's address text as snippet. Without a bound or keyword: no items.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class PoiSearch {
	private static final double METRES_PER_DEGREE = 111320.0;
	private final Query query;
	private SearchBound bound;
	private OnPoiSearchListener listener;

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemSearched(PoiItem item, int rCode);
	}

	public static class Query {
		final String keyword;
		final String category;
		final String city;
		int pageSize = 20;

		public Query(String keyword, String category, String city) {
			this.keyword = keyword;
			this.category = category;
			this.city = city;
		}

		public void setPageSize(int size) {
			pageSize = size;
		}
	}

	public static class SearchBound {
		final LatLonPoint center;
		final int radius;

		public SearchBound(LatLonPoint center, int radiusInMeters) {
			this.center = center;
			this.radius = radiusInMeters;
		}
	}

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setBound(SearchBound bound) {
		this.bound = bound;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	/**
	 * Unlike AMap, which queries its web service, this computes the items locally around the
	 * bound's centre. Category and city are ignored, and a search without a bound, which AMap
	 * answers by city, yields no items.
	 */
	public void searchPOIAsyn() {
		final ArrayList<PoiItem> items = new ArrayList<>();
		if (bound != null && bound.center != null && query.keyword != null && query.keyword.length() > 0) {
			int n = Math.max(0, query.pageSize);
			double golden = Math.PI * (3 - Math.sqrt(5));
			double lat0 = bound.center.getLatitude(), lng0 = bound.center.getLongitude();
			for (int i = 0; i < n; i++) {
				double r = 0.9 * bound.radius * Math.sqrt((i + 0.5) / n);
				double a = i * golden;
				double lat = lat0 + r * Math.cos(a) / METRES_PER_DEGREE;
				double lng = lng0 + r * Math.sin(a) / (METRES_PER_DEGREE * Math.cos(Math.toRadians(lat0)));
				LatLonPoint p = new LatLonPoint(lat, lng);
				items.add(new PoiItem("poi-" + (i + 1), p, query.keyword + " " + (i + 1), p.toString()));
			}
		}
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null) {
				listener.onPoiSearched(new PoiResult(items), AMapException.CODE_AMAP_SUCCESS);
			}
		});
	}
}
