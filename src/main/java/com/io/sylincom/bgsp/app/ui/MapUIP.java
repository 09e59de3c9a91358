/*
 * Presenter that fetches the current GPS position and the position history through NetworkUtils
 * and reports the results to a MapPface. Each reply is parsed twice: org.json reads "code" and
 * "msg", then Gson maps the whole body onto NewMapBean or HisGpsBean. Code "401" forwards a
 * freshly constructed empty bean instead of parsed data. Only the history request shows a progress
 * dialog, dismissed in both of its callbacks.
 */
package com.io.sylincom.bgsp.app.ui;

import android.app.Activity;

import com.google.gson.Gson;
import com.io.sylincom.bgsp.app.bean.HisGpsBean;
import com.io.sylincom.bgsp.app.bean.NewMapBean;
import com.io.sylincom.bgsp.app.utils.NetworkUtils;
import com.io.sylincom.bgsp.app.utils.PresenterBase;
import com.lidroid.mutils.network.HttpBack;

import org.json.JSONException;
import org.json.JSONObject;

public class MapUIP extends PresenterBase {
    /**
     * Receives every result; set once in the constructor.
     */
    public MapPface face;

    public MapUIP(MapPface face, Activity activity) {
        this.face = face;
        // The activity is handed to PresenterBase, which provides the progress dialog calls used
        // in getHisGpsMin.
        this.setActivity(activity);

    }

    /**
     * 请求网络获得地图信息
     */
    public void getappGetGpsData() {
        // Only codes "0" and "401" reach the face. Any other code produces no callback, and
        // malformed JSON or a network error calls setFailure.
        NetworkUtils.getNetworkUtils().getNowGps(new HttpBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String code = jsonObject.getString("code");
                    if (code.equals("0")) {
                        Gson gson = new Gson();
                        // The same string is parsed again by Gson into NewMapBean, and only its
                        // gps part is passed on.
                        NewMapBean mapBean = gson.fromJson(s, NewMapBean.class);
                        NewMapBean.GpsBean gpsBean = mapBean.getGps();
                        face.setMap(code, jsonObject.getString("msg"), gpsBean);
                    }else if(code.equals("401")){
                        // Passes a new empty GpsBean rather than null, so the view always receives
                        // a bean object.
                        face.setMap(code, jsonObject.getString("msg"), new NewMapBean.GpsBean());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    face.setFailure();
                }
            }

            @Override
            public void onFailure(String error_code, String error_message) {
                super.onFailure(error_code, error_message);
                face.setFailure();
            }
        });
    }

    /**
     * Callback contract for this presenter: setMap and setFailure come from getappGetGpsData, and
     * setHisMap from getHisGpsMin.
     */
    public interface MapPface {
        public void setMap(String code, String msg, NewMapBean.GpsBean gpsBean);
        void setHisMap(String code, String msg, HisGpsBean hisGpsBean);
        void setFailure();
    }


    /**
     * 查询历史位置
     *
     * @param day       日期
     * @param startTime 开始时间
     * @param endTime   结束时间
     */
    public void getHisGpsMin(String day, String startTime, String endTime) {
        showProgressDialog();
        // Unlike getappGetGpsData, a JSON error or a network failure here never reaches the face;
        // each only dismisses the dialog.
        NetworkUtils.getNetworkUtils().getHisGpsMin(day, startTime, endTime, new HttpBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String code = jsonObject.getString("code");
                    if (code.equals("0")) {
                        Gson gson = new Gson();
                        // The whole reply body is mapped onto HisGpsBean.
                        HisGpsBean hisGpsBean = gson.fromJson(s, HisGpsBean.class);
                        face.setHisMap(code, jsonObject.getString("msg"), hisGpsBean);
                    }else if(code.equals("401")){
                        face.setHisMap(code, jsonObject.getString("msg"), new HisGpsBean());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Placed after the try so the dialog is dismissed for every reply, including other
                // codes and parse errors.
                dismissProgressDialog();
            }

            @Override
            public void onFailure(String error_code, String error_message) {
                super.onFailure(error_code, error_message);
                dismissProgressDialog();
            }
        });
    }

}
