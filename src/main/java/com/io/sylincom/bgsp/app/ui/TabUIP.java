/*
 * Requests the latest app version info and passes it to TabUIPface.setTabUIP. Code "0" gives an
 * ApkBean built by Gson from the whole reply and "401" a new empty ApkBean. Other codes, JSON
 * errors and network failures produce no callback.
 */
package com.io.sylincom.bgsp.app.ui;

import android.app.Activity;

import com.google.gson.Gson;
import com.io.sylincom.bgsp.app.bean.ApkBean;
import com.io.sylincom.bgsp.app.utils.NetworkUtils;
import com.io.sylincom.bgsp.app.utils.PresenterBase;
import com.lidroid.mutils.network.HttpBack;

import org.json.JSONException;
import org.json.JSONObject;

public class TabUIP extends PresenterBase {
	public TabUIPface face;
	public TabUIP(TabUIPface face, Activity activity) {
		this.face = face;
		setActivity(activity);
	}

	public interface  TabUIPface{
		void setTabUIP(String code, String msg, ApkBean payload);
	}
	
	/*获取版本信息*/
	public void getVersion(){
		NetworkUtils.getNetworkUtils().getVersion(new HttpBack<String>() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.getString("code");
					if(code.equals("0"))
					{
						Gson gson = new Gson();
						// The whole reply is mapped, so the bean carries its own code, which TabUI
						// checks again before comparing versions.
						ApkBean apkBean = gson.fromJson(result,ApkBean.class);
						face.setTabUIP(code,jsonObject.getString("msg"),apkBean);
					}else if (code.equals("401")) {
						face.setTabUIP(code, jsonObject.getString("msg"), new ApkBean());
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
