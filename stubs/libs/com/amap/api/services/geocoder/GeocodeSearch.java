// Stand-in for AMap's geocoding web service: a reverse geocode answers, on the main thread with code
// 1000, an address built from the point itself ("北纬…°, 东经…°"): there is no address database here.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;

public class GeocodeSearch {
	public static final String AMAP = "autonavi";
	private OnGeocodeSearchListener listener;

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(RegeocodeQuery query) {
		final RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(String.valueOf(query.point)));
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null) {
				listener.onRegeocodeSearched(result, AMapException.CODE_AMAP_SUCCESS);
			}
		});
	}
}
