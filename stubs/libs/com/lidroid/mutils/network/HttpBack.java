// Stand-in for mutils' request callback: NetUtils/NetUtilsPost call onSuccess or onFailure, then
// onHttpOver, on the main thread. Each does nothing unless overridden.
package com.lidroid.mutils.network;

public class HttpBack<T> {

	public void onSuccess(T t) {
	}

	public void onFailure(String code, String msg) {
	}

	public void onHttpOver() {
	}
}
