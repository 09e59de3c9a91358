/*
 * Fetches vehicle status and hands it to one of two view callbacks. Both methods make the same
 * getappGetData request. On code "0" they build a MapBean with Gson, store the data's status as
 * "carType" and its chargeallow as "chargeallow" through SpUtil, and then call the view. Code
 * "401" passes an empty DataBean without storing anything. getAppGetDataNext reports through
 * setappGetData and getAppGetDataNext2 through setappYckzGetData. A JSON error or network failure
 * in either calls getData instead.
 */
package com.io.sylincom.bgsp.app.ui;

import android.app.Activity;

import com.google.gson.Gson;
import com.io.sylincom.bgsp.app.bean.MapBean;
import com.io.sylincom.bgsp.app.utils.NetworkUtils;
import com.io.sylincom.bgsp.app.utils.PresenterBase;
import com.io.sylincom.bgsp.app.utils.SpUtil;
import com.lidroid.mutils.network.HttpBack;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取车辆状态
 */
public class StateMonitorP extends PresenterBase {
	public ActivityPface face;

	public StateMonitorP(ActivityPface face, Activity activity) {
		this.face = face;
		setActivity(activity);
	}

	public StateMonitorP(ActivityPface face) {
		this.face = face;
	}

	public interface ActivityPface {
		/**
		 * Receives "0" with the fetched data or "401" with an empty DataBean; other codes call
		 * nothing.
		 */
		void setappGetData(String code, String msg, MapBean.DataBean data);

		/**
		 * Fallback called on a JSON parse error or a request failure from either method.
		 */
		void getData();

		void setappYckzGetData(String code, String msg, MapBean.DataBean data);
	}

	public void getAppGetDataNext() {
		NetworkUtils.getNetworkUtils().getappGetData(new HttpBack<String>() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.getString("code");
					if (code.equals("0")) {
						Gson gson = new Gson();
						MapBean mapBean = gson.fromJson(result, MapBean.class);
						MapBean.DataBean dataBean = mapBean.getData();
						// The values are saved before the view is called, so a callback reading
						// "carType" or "chargeallow" from SpUtil already sees the new ones.
						Map<String, String> keyAndValues = new HashMap<>();
						keyAndValues.put("carType", dataBean.getStatus());
						keyAndValues.put("chargeallow", dataBean.getChargeallow());
						SpUtil.getInstance().setMultiStringValue(keyAndValues);
						face.setappGetData(code, jsonObject.getString("msg"), dataBean);

					} else if (code.equals("401")) {
						face.setappGetData(code, jsonObject.getString("msg"), new MapBean.DataBean());
					}
				} catch (JSONException e) {
					e.printStackTrace();
					face.getData();
				}
			}

			@Override
			public void onFailure(String errorCode, String msg) {
				super.onFailure(errorCode, msg);
				face.getData();
			}
		});
	}

	/**
	 * Identical to getAppGetDataNext except that results go to setappYckzGetData.
	 */
	public void getAppGetDataNext2() {
		NetworkUtils.getNetworkUtils().getappGetData(new HttpBack<String>() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.getString("code");
					if (code.equals("0")) {
						Gson gson = new Gson();
						MapBean mapBean = gson.fromJson(result, MapBean.class);
						MapBean.DataBean dataBean = mapBean.getData();
						Map<String, String> keyAndValues = new HashMap<>();
						keyAndValues.put("carType", dataBean.getStatus());
						keyAndValues.put("chargeallow", dataBean.getChargeallow());
						SpUtil.getInstance().setMultiStringValue(keyAndValues);
						face.setappYckzGetData(code, jsonObject.getString("msg"), dataBean);

					} else if (code.equals("401")) {
						face.setappYckzGetData(code, jsonObject.getString("msg"), new MapBean.DataBean());
					}
				} catch (JSONException e) {
					e.printStackTrace();
					face.getData();
				}
			}

			@Override
			public void onFailure(String errorCode, String msg) {
				super.onFailure(errorCode, msg);
				face.getData();
			}
		});
	}
}
