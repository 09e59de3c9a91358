/*
 * Fetches a user's personal settings and passes the parsed reply to the view through
 * ActivityPface. Both request methods make the same NetworkUtils call and parse the reply the same
 * way. Code "0" gives a Gson-built PersonalSettingsBean, "401" gives an empty bean, and any other
 * code gives no callback. Only getPersonalSettings shows and dismisses the base class's progress
 * dialog.
 */
package com.io.sylincom.bgsp.app.ui;

import android.app.Activity;

import com.google.gson.Gson;
import com.io.sylincom.bgsp.app.bean.PersonalSettingsBean;
import com.io.sylincom.bgsp.app.utils.NetworkUtils;
import com.io.sylincom.bgsp.app.utils.PresenterBase;
import com.lidroid.mutils.network.HttpBack;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingUIP extends PresenterBase {
	/**
	 * Both success paths call this without a null check, so it must be set before any reply
	 * arrives.
	 */
	public ActivityPface face;

	/**
	 * The single-argument constructor below leaves the base presenter without an activity.
	 */
	public SettingUIP(ActivityPface face, Activity activity) {
		this.face = face;
		setActivity(activity);
	}

	public SettingUIP(ActivityPface face) {
		this.face = face;
	}

	public interface ActivityPface {
		void setPresonal(String code,String msg,PersonalSettingsBean bean);
	}

	/**
	 * The dialog is dismissed once per reply: after parsing on success, even when parsing throws,
	 * and on failure.
	 */
	public void getPersonalSettings(Long id) {
		showProgressDialog();
		NetworkUtils.getNetworkUtils().getPersonalSettings(id, new HttpBack<String>() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				try {
					JSONObject jsonObject=new JSONObject(result);
					String code=jsonObject.getString("code");
					if (code.equals("0")){
						Gson gson=new Gson();
						PersonalSettingsBean bean=gson.fromJson(result,PersonalSettingsBean.class);
						face.setPresonal(code,jsonObject.getString("msg"),bean);

					}else if (code.equals("401")){
						// A 401 still reaches the view, with a new empty bean so the callback
						// never receives null.
						face.setPresonal(code,jsonObject.getString("msg"),new PersonalSettingsBean());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dismissProgressDialog();
			}

			@Override
			public void onFailure(String errorCode, String msg) {
				super.onFailure(errorCode, msg);
				dismissProgressDialog();
			}
		});
	}
	/*悬浮窗内获取个人设置*/
	public void getPersonalSettingspop(Long id) {
		// Failures reach only the base HttpBack, so the view hears nothing.
		NetworkUtils.getNetworkUtils().getPersonalSettings(id, new HttpBack<String>() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				try {
					JSONObject jsonObject=new JSONObject(result);
					String code=jsonObject.getString("code");
					if (code.equals("0")){
						Gson gson=new Gson();
						PersonalSettingsBean bean=gson.fromJson(result,PersonalSettingsBean.class);
						face.setPresonal(code,jsonObject.getString("msg"),bean);

					}else if (code.equals("401")){
						face.setPresonal(code,jsonObject.getString("msg"),new PersonalSettingsBean());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String errorCode, String msg) {
				super.onFailure(errorCode, msg);
			}
		});
	}
}
