// Stand-in for FastBle's BleDevice: a device seen by the stand-in radio, by MAC address.
package com.clj.fastble.data;

public class BleDevice {
	private final String mac;

	public BleDevice(String mac) {
		this.mac = mac;
	}

	public String getMac() {
		return mac;
	}
}
