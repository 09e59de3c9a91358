// Stand-in for AMap's location client: after startLocation it reports Android LocationManager's last
// known GPS fix, converted to GCJ-02, to its listener at once and then every option interval (once
// only with setOnceLocation(true)), on the main thread, until stopLocation/onDestroy.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;

import java.util.Locale;

public class AMapLocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private boolean started;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			AMapLocation fix = locate();
			if (option.onceLocation) {
				started = false;
			} else {
				handler.postDelayed(this, Math.max(1000, option.interval));
			}
			if (listener != null) {
				listener.onLocationChanged(fix);
			}
		}
	};

	public AMapLocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		if (option != null) {
			this.option = option;
		}
	}

	/** (Re)starts reporting; the first fix is posted at once. */
	public void startLocation() {
		handler.removeCallbacks(tick);
		started = true;
		handler.post(tick);
	}

	public void stopLocation() {
		started = false;
		handler.removeCallbacks(tick);
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}

	@SuppressWarnings("deprecation")
	private AMapLocation locate() {
		Location gps = null;
		int error = 13;
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			// Unlike the AMap client, which can also locate by network and Wi-Fi, this stub only
			// reads the last known GPS fix and never asks for a fresh one.
			gps = lm == null ? null : lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		} catch (SecurityException e) {
			error = 12;
		}
		if (gps == null || (!option.mockEnable && gps.isFromMockProvider())) {
			AMapLocation none = new AMapLocation(LocationManager.GPS_PROVIDER);
			none.setErrorCode(error);
			return none;
		}
		LatLng p = new CoordinateConverter(context).from(CoordinateConverter.CoordType.GPS)
				.coord(new LatLng(gps.getLatitude(), gps.getLongitude())).convert();
		AMapLocation fix = new AMapLocation(gps);
		fix.setLatitude(p.latitude);
		fix.setLongitude(p.longitude);
		fix.setCityCode(String.format(Locale.US, "%d%03d",
				(int) Math.floor(p.latitude), (int) Math.floor(p.longitude)));
		return fix;
	}
}
