// Stand-in for AMap's forward-geocode result (the stand-in answers reverse geocodes only).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
