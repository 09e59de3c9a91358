/*
 * Loads the history records between a start time and an end time and passes them to a
 * CalendarUIPface. A progress dialog opens before the request and closes after the reply is
 * handled or the request fails. The reply is first read as JSON for its "code". Code "0" is parsed
 * with Gson into LsgjBean and its data list is passed on. Code "401" passes an empty list with the
 * server message. Any other code calls no callback.
 */
package com.io.sylincom.bgsp.app.ui;

import android.app.Activity;

import com.google.gson.Gson;
import com.io.sylincom.bgsp.app.bean.LsgjBean;
import com.io.sylincom.bgsp.app.utils.NetworkUtils;
import com.io.sylincom.bgsp.app.utils.PresenterBase;
import com.lidroid.mutils.network.HttpBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarUIP extends PresenterBase {

    /**
     * Receiver of setData; set once in the constructor, together with the activity that
     * PresenterBase uses for its dialogs.
     */
    public CalendarUIPface face;

    public CalendarUIP(CalendarUIPface calendarUIPface, Activity activity) {
        this.face = calendarUIPface;
        setActivity(activity);
    }

    /**
     * Both time strings go to NetworkUtils unchanged; this class does not check their format.
     */
    public void getTimeHis(String sTime, String etime) {
        showProgressDialog();
        NetworkUtils.getNetworkUtils().getTimeHis(sTime, etime, new HttpBack<String>() {
            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String code = jsonObject.getString("code");
                    // The body is parsed twice: as a JSONObject to branch on code, and with Gson
                    // for the typed list.
                    if (code.equals("0")) {
                        LsgjBean lsgjBean = new Gson().fromJson(data, LsgjBean.class);
                        List<LsgjBean.DataBean> dataList = lsgjBean.getData();
                        face.setData(code, jsonObject.getString("msg"), dataList);
                    } else if (code.equals("401")) {
                        // On 401 the face still gets a call, with an empty list instead of null,
                        // so it can show msg and react to the expired session.
                        List<LsgjBean.DataBean> dataList = new ArrayList<>();
                        face.setData(code, jsonObject.getString("msg"), dataList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This line sits after the catch, so the dialog also closes when the JSON can't be
                // parsed or when the code is neither "0" nor "401".
                dismissProgressDialog();
            }

            @Override
            public void onFailure(String errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                dismissProgressDialog();
            }
        });
    }

    public interface CalendarUIPface {
        void setData(String code, String msg, List<LsgjBean.DataBean> dataList);
    }
}
