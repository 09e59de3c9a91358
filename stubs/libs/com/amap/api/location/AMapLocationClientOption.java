// Stand-in for AMap's location options: the stand-in client uses onceLocation, interval and mockEnable;
// mode, address and Wi-Fi scan do not apply to a GPS-only stand-in.
package com.amap.api.location;

public class AMapLocationClientOption {
	boolean onceLocation;
	long interval = 2000;
	boolean mockEnable = true;

	public enum AMapLocationMode {
		Hight_Accuracy
	}

	public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
		return this;
	}

	public AMapLocationClientOption setOnceLocation(boolean once) {
		onceLocation = once;
		return this;
	}

	public AMapLocationClientOption setNeedAddress(boolean need) {
		return this;
	}

	public AMapLocationClientOption setWifiActiveScan(boolean scan) {
		return this;
	}

	public AMapLocationClientOption setMockEnable(boolean enable) {
		mockEnable = enable;
		return this;
	}

	public AMapLocationClientOption setInterval(long interval) {
		this.interval = interval;
		return this;
	}
}
