/*
 * Loads and saves the signed-in user's bike details for the garage screen and hands each server
 * reply to the MygarageUIPface view. Both requests show the progress dialog first and dismiss it
 * in the success and failure callbacks, including when the reply body fails to parse. A reply is
 * read as a JSON object with a string "code". Only "0" and "401" reach the view; any other code
 * reaches it as nothing. face is set in the constructor and is called directly from the callbacks,
 * so it must be in place before either request is sent.
 */
package com.io.sylincom.bgsp.app.ui;

import android.app.Activity;

import com.io.sylincom.bgsp.app.bean.Bikexx;
import com.io.sylincom.bgsp.app.utils.NetworkUtils;
import com.io.sylincom.bgsp.app.utils.PresenterBase;
import com.lidroid.mutils.network.HttpBack;

import org.json.JSONException;
import org.json.JSONObject;

public class MygarageUIP extends PresenterBase {
    public MygarageUIPface face;

    public interface MygarageUIPface {
        void setUserBike(String code, String msg, Bikexx.UserBike userBike);
        void setUpdateBikeInfo(String code, String msg, String bluetooth, int status);
    }

    public MygarageUIP(MygarageUIPface face, Activity activity) {
        this.face = face;
        setActivity(activity);
    }

    /**
     * Fetches the bike bound to userId and builds a Bikexx.UserBike from the reply before calling
     * setUserBike.
     */
    public void getBikeInfoByUserId(String userId){
        showProgressDialog();
        NetworkUtils.getNetworkUtils().getBikeInfoByUserId(userId, new HttpBack<String>() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try{
                    JSONObject jsonObject = new JSONObject(t);
                    String code = jsonObject.getString("code");
                    // With code "0", the fields are copied from the optional "userBike" object.
                    // optString turns each absent field into an empty string. If "userBike" is
                    // missing entirely, the view gets a UserBike with no fields set.
                    if (code.equals("0")){
                        Bikexx.UserBike userBike = new Bikexx.UserBike();
                        if(jsonObject.has("userBike")){
                            JSONObject userBikeJson = jsonObject.getJSONObject("userBike");
                            userBike.setId(userBikeJson.optString("id"));
                            userBike.setImei(userBikeJson.optString("imei"));
                            userBike.setNo(userBikeJson.optString("no"));
                            userBike.setModel(userBikeJson.optString("model"));
                            userBike.setManufacturer(userBikeJson.optString("manufacturer"));
                            userBike.setColor(userBikeJson.optString("color"));
                            userBike.setBatterType(userBikeJson.optString("batterType"));
                            userBike.setVoltage(userBikeJson.optString("voltage"));
                            userBike.setEmName(userBikeJson.optString("emName"));
                            userBike.setEmCardno(userBikeJson.optString("emCardno"));
                        }
                        face.setUserBike(code, jsonObject.getString("msg"), userBike);
                    } else if(code.equals("401")){
                        Bikexx.UserBike userBike = new Bikexx.UserBike();
                        face.setUserBike(code, jsonObject.getString("msg"), userBike);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This also runs after the catch. A body that is not JSON, or lacks "code" or
                // "msg", still closes the dialog, but the view is then not called.
                dismissProgressDialog();
            }

            @Override
            public void onFailure(String errno, String strMsg) {
                super.onFailure(errno, strMsg);
                dismissProgressDialog();
            }
        });
    }

    /**
     * Sends every bike field plus userId in one request. On "0" the view receives the reply's
     * "bluetooth" string and "status" int, which optString and optInt default to "" and 0 when
     * absent. On "401" it receives exactly those defaults.
     */
    public void saveBikeInfoByUserId(String id, String imei, String no, String model, String manufacturer, String batterType,
                                     String voltage, String color, String emName, String emCardno, String userId){
        showProgressDialog();
        NetworkUtils.getNetworkUtils().saveUpdateBikeinfo(id, imei, no, model, manufacturer, batterType, voltage, color,
                emName, emCardno, userId, new HttpBack<String>() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try{
                    JSONObject jsonObject = new JSONObject(t);
                    String code = jsonObject.getString("code");
                    if (code.equals("0")){
                        face.setUpdateBikeInfo(code, jsonObject.getString("msg"), jsonObject.optString("bluetooth"), jsonObject.optInt("status"));
                    } else if(code.equals("401")){
                        face.setUpdateBikeInfo(code, jsonObject.getString("msg"), "", 0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dismissProgressDialog();
            }

            @Override
            public void onFailure(String errno, String strMsg) {
                super.onFailure(errno, strMsg);
                dismissProgressDialog();
            }
        });
    }
}
