// Stand-in for FastBle's scan rule: only the scan timeout (default 10 s) is used by the stand-in radio.
package com.clj.fastble.scan;

public class BleScanRuleConfig {
	private long scanTimeOut = 10000;

	public long getScanTimeOut() {
		return scanTimeOut;
	}

	public static class Builder {
		private long scanTimeOut = 10000;

		public Builder setScanTimeOut(long timeOut) {
			this.scanTimeOut = timeOut;
			return this;
		}

		public BleScanRuleConfig build() {
			BleScanRuleConfig config = new BleScanRuleConfig();
			config.scanTimeOut = scanTimeOut;
			return config;
		}
	}
}
