// Stand-in for FastBle's BleException: a BLE operation of the stand-in radio failed.
package com.clj.fastble.exception;

public class BleException {
}
