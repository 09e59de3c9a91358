// Stand-in for AMap's services error type; CODE_AMAP_SUCCESS is the result code of a good answer.
package com.amap.api.services.core;

public class AMapException extends Exception {
	public static final int CODE_AMAP_SUCCESS = 1000;
}
