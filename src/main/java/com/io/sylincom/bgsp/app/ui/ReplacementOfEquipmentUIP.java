/*
 * Presenter that sends an IMEI replacement request through NetworkUtils and hands the server's
 * code and msg fields to the view through the nested callback interface; a progress dialog covers
 * the request.
 */
package com.io.sylincom.bgsp.app.ui;

import android.app.Activity;

import com.io.sylincom.bgsp.app.utils.NetworkUtils;
import com.io.sylincom.bgsp.app.utils.PresenterBase;
import com.lidroid.mutils.network.HttpBack;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplacementOfEquipmentUIP extends PresenterBase {

    public ReplacementOfEquipmentUIPface face;

    public ReplacementOfEquipmentUIP(ReplacementOfEquipmentUIPface face,Activity activity){
        super();
        this.face=face;
        setActivity(activity);
    }

    /**
     * Sends the user's old and new IMEI; the progress dialog stays up until one of the two
     * callbacks runs.
     */
    public void setImei(String userId,String oldImei,String newImei){
        showProgressDialog();
        NetworkUtils.getNetworkUtils().replacementImei(userId, oldImei,newImei, new HttpBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // If the body is not JSON or lacks code or msg, getResult is skipped, but the
                // dialog is still dismissed below.
                try {
                    JSONObject jo=new JSONObject(result);
                    String code=jo.getString("code");
                    String msg=jo.getString("msg");

                    face.getResult(code,msg);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dismissProgressDialog();
            }

            @Override
            public void onFailure(String code, String msg) {
                super.onFailure(code, msg);
                // A failed request only closes the dialog and never reaches face, so the view
                // receives no result in that case.
                dismissProgressDialog();
            }
        });
    }

    /**
     * Receives code and msg exactly as the server's JSON carried them.
     */
    public interface ReplacementOfEquipmentUIPface {
        public void getResult(String code,String msg);
    }
}
