/*
 * Sends a device command string through NetworkUtils.getCmdDown and reports the parsed ControlBean
 * to a ControlActivityPface. The two methods send the same request and differ only in which
 * callbacks they fire on success. A callback fires only when the reply's "code" is "0". Other
 * codes, JSON errors and request failures reach no callback, so the caller must find out the
 * outcome by other means, such as a timeout. Neither method shows or closes a progress dialog.
 */
package com.io.sylincom.bgsp.app.ui;

import android.app.Activity;

import com.google.gson.Gson;
import com.io.sylincom.bgsp.app.bean.ControlBean;
import com.io.sylincom.bgsp.app.utils.NetworkUtils;
import com.io.sylincom.bgsp.app.utils.PresenterBase;
import com.lidroid.mutils.network.HttpBack;

import org.json.JSONException;
import org.json.JSONObject;

public class ControlActivityP extends PresenterBase {

    /**
     * Set once in the constructor; every success path calls into it.
     */
    public ControlActivityPface face;

    public ControlActivityP(ControlActivityPface controlActivityPface, Activity activity) {
        this.face = controlActivityPface;
        setActivity(activity);
    }

    //2、设备下发指令
    public void getCmdDown(String cmd) {
        // On code "0", passes the reply's data part to setRemoteCtlUnlock and its gps part to
        // setcmddown, in that order.
        NetworkUtils.getNetworkUtils().getCmdDown(cmd, new HttpBack<String>() {
            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.getString("code").equals("0")) {
                        ControlBean controlBean = new Gson().fromJson(data, ControlBean.class);
                        face.setRemoteCtlUnlock(controlBean.getData());
                        face.setcmddown(controlBean.getGps());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorNo, String strMsg) {
                // A failure is passed only to the base HttpBack handler; the face is not told.
                super.onFailure(errorNo, strMsg);
            }

            // Overridden with an empty body, so whatever the base onHttpOver does is skipped for
            // this request.
            @Override
            public void onHttpOver() {

            }
        });
    }

    //2、设备下发指令
    public void getCmdDownNext(String cmd) {
        // Same request as getCmdDown; on success it passes the data part to setNextCmdDown and
        // then the whole ControlBean to getStauts.
        NetworkUtils.getNetworkUtils().getCmdDown(cmd, new HttpBack<String>() {
            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.getString("code").equals("0")) {
                        ControlBean controlBean = new Gson().fromJson(data, ControlBean.class);
                        face.setNextCmdDown(controlBean.getData());
                        face.getStauts(controlBean);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
            }

            @Override
            public void onHttpOver() {

            }
        });
    }

    /**
     * Callbacks for command replies. getCmdDown fires the first two, and getCmdDownNext fires the
     * last two.
     */
    public interface ControlActivityPface {
        void setRemoteCtlUnlock(ControlBean.DataBean data);

        void setcmddown(ControlBean.GpsBean gpsBean);

        void setNextCmdDown(ControlBean.DataBean dataBean);

        void getStauts(ControlBean controlBean);
    }
}
