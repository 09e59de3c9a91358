// Stand-in for FastBle's BleManager. It plays the phone's Bluetooth radio (Android's BluetoothAdapter
// must be on to scan and connect) and the bike's BLE module: a bike is "in range" once
// placeBikeInRange(mac) puts it there. Callbacks are posted to the main looper, except onStartConnect,
// which runs inside connect(). The bike's protocol: after a written frame {0xAA, cmd, 0x55} (hex "aa" +
// cmd + "55") its characteristic reads back 8 bytes {0xAA, 0, 0, 0, 0, 0, cmd, cmd}; after any other
// frame only the 6 status bytes. Write, read and setMtu fail while not connected.
package com.clj.fastble;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class BleManager {
	private static final byte[] STATUS = {(byte) 0xAA, 0, 0, 0, 0, 0};
	/** In-range bikes are reported 200 ms after the scan starts, and it ends at 1 s (both capped by the timeout). */
	private static final long SCAN_REPORT_MS = 200, SCAN_END_MS = 1000;
	private static final BleManager INSTANCE = new BleManager();

	private final Set<String> bikesInRange = new LinkedHashSet<>();
	private final Map<String, Link> links = new LinkedHashMap<>();
	private BleScanRuleConfig scanRule = new BleScanRuleConfig.Builder().build();
	private BleScanCallback scanning;
	private List<BleDevice> found = new ArrayList<>();

	private static class Link {
		final BleDevice device;
		final BleGattCallback callback;
		byte[] value = STATUS.clone();

		Link(BleDevice device, BleGattCallback callback) {
			this.device = device;
			this.callback = callback;
		}
	}

	public static BleManager getInstance() {
		return INSTANCE;
	}

	/** Stand-in hook (tests and runs): the bike with this address is now in range of the phone. */
	public static void placeBikeInRange(String mac) {
		INSTANCE.bikesInRange.add(key(mac));
	}

	/** Stand-in hook: every bike leaves range; live links drop with onDisConnected(false, ...). */
	public static void removeBikesInRange() {
		INSTANCE.bikesInRange.clear();
		for (Link l : new ArrayList<>(INSTANCE.links.values())) {
			INSTANCE.links.remove(key(l.device.getMac()));
			post(() -> l.callback.onDisConnected(false, l.device, null, 8));
		}
	}

	/** Asks Android's Bluetooth adapter to switch on; returns at once. */
	public void enableBluetooth() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		try {
			if (adapter != null && !adapter.isEnabled()) {
				adapter.enable();
			}
		} catch (SecurityException e) {
			android.util.Log.w("BleManager", "no permission to enable Bluetooth", e);
		}
	}

	public void initScanRule(BleScanRuleConfig config) {
		if (config != null) {
			scanRule = config;
		}
	}

	public void scan(BleScanCallback callback) {
		if (!radioOn() || scanning != null) {
			post(() -> callback.onScanStarted(false));
			return;
		}
		scanning = callback;
		List<BleDevice> seen = found = new ArrayList<>();
		long timeout = scanRule.getScanTimeOut() > 0 ? scanRule.getScanTimeOut() : 10000;
		post(() -> callback.onScanStarted(true));
		new Handler(Looper.getMainLooper()).postDelayed(() -> {
			for (String mac : new ArrayList<>(bikesInRange)) {
				if (found != seen || scanning == null) {
					return;
				}
				BleDevice device = new BleDevice(mac);
				seen.add(device);
				callback.onScanning(device);
			}
		}, Math.min(SCAN_REPORT_MS, timeout));
		new Handler(Looper.getMainLooper()).postDelayed(() -> {
			if (found == seen && scanning != null) {
				scanning = null;
				callback.onScanFinished(new ArrayList<>(seen));
			}
		}, Math.min(SCAN_END_MS, timeout));
	}

	/** Stops a running scan; onScanFinished then gets the devices found so far. */
	public void cancelScan() {
		BleScanCallback callback = scanning;
		if (callback != null) {
			scanning = null;
			List<BleDevice> seen = new ArrayList<>(found);
			post(() -> callback.onScanFinished(seen));
		}
	}

	public void connect(BleDevice device, BleGattCallback callback) {
		callback.onStartConnect();
		post(() -> {
			if (device == null || device.getMac() == null) {
				callback.onConnectFail(device, new BleException());
			} else if (!radioOn()) {
				callback.onConnectFail(device, new BleException());
			} else if (!bikesInRange.contains(key(device.getMac()))) {
				callback.onConnectFail(device, new BleException());
			} else {
				Link link = new Link(device, callback);
				Link old = links.put(key(device.getMac()), link);
				if (old != null) {
					link.value = old.value;
				}
				callback.onConnectSuccess(device, null, 0);
			}
		});
	}

	/** Drops a link the app asked to drop: onDisConnected(true, ...). */
	public void disconnect(BleDevice device) {
		Link l = link(device);
		if (l != null) {
			links.remove(key(device.getMac()));
			post(() -> l.callback.onDisConnected(true, l.device, null, 0));
		}
	}

	public void disconnectAllDevice() {
		for (Link l : new ArrayList<>(links.values())) {
			disconnect(l.device);
		}
	}

	/** Stops scanning and forgets every link without further callbacks. */
	public void destroy() {
		scanning = null;
		links.clear();
	}

	public boolean isConnected(BleDevice device) {
		return link(device) != null;
	}

	public void write(BleDevice device, String uuidService, String uuidWrite, byte[] data, BleWriteCallback callback) {
		post(() -> {
			Link l = link(device);
			if (l == null) {
				callback.onWriteFailure(new BleException());
			} else if (data == null || data.length == 0) {
				callback.onWriteFailure(new BleException());
			} else {
				l.value = answer(data);
				callback.onWriteSuccess(1, 1, data);
			}
		});
	}

	public void read(BleDevice device, String uuidService, String uuidRead, BleReadCallback callback) {
		post(() -> {
			Link l = link(device);
			if (l == null) {
				callback.onReadFailure(new BleException());
			} else {
				callback.onReadSuccess(l.value.clone());
			}
		});
	}

	public void setMtu(BleDevice device, int mtu, BleMtuChangedCallback callback) {
		post(() -> {
			if (link(device) == null) {
				callback.onSetMTUFailure(new BleException());
			} else if (mtu < 23 || mtu > 512) {
				callback.onSetMTUFailure(new BleException());
			} else {
				callback.onMtuChanged(mtu);
			}
		});
	}

	/** The bike's module: a command frame {0xAA, cmd, 0x55} is answered by the status bytes, then cmd twice. */
	private static byte[] answer(byte[] frame) {
		if (frame.length != 3 || frame[0] != (byte) 0xAA || frame[2] != 0x55) {
			return STATUS.clone();
		}
		byte[] out = java.util.Arrays.copyOf(STATUS, STATUS.length + 2);
		out[STATUS.length] = out[STATUS.length + 1] = frame[1];
		return out;
	}

	private Link link(BleDevice device) {
		return device == null || device.getMac() == null ? null : links.get(key(device.getMac()));
	}

	private static boolean radioOn() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter != null && adapter.isEnabled();
	}

	private static String key(String mac) {
		return mac == null ? null : mac.trim().toUpperCase(Locale.US);
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
