// Stand-in for AMap's reverse-geocoded address.
package com.amap.api.services.geocoder;

/**
 * Unlike AMap, formatted address only.
 */
public class RegeocodeAddress {
	private final String formatAddress;

	RegeocodeAddress(String formatAddress) {
		this.formatAddress = formatAddress;
	}

	public String getFormatAddress() {
		return formatAddress;
	}
}
