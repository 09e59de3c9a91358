// Stand-in for FastBle's HexUtil: hex text to bytes.
package com.clj.fastble.utils;

public class HexUtil {

	/** "aa0f55" or "AA0F55" gives {0xAA, 0x0F, 0x55}; null, empty, odd-length or non-hex text gives null. */
	public static byte[] hexStringToBytes(String hex) {
		if (hex == null) {
			return null;
		}
		hex = hex.trim();
		if (hex.isEmpty() || hex.length() % 2 != 0) {
			return null;
		}
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			int hi = Character.digit(hex.charAt(2 * i), 16);
			int lo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				return null;
			}
			out[i] = (byte) (hi << 4 | lo);
		}
		return out;
	}
}
