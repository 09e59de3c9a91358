/*
 * Sends registration and SMS-code requests for the registration screen and forwards each reply to
 * the RegisterPface view as a BaseBean parsed by Gson. Each request shows the progress dialog and
 * dismisses it on both success and failure. The view is called only when parse returns a bean.
 */
package com.io.sylincom.bgsp.app.ui;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.io.sylincom.bgsp.app.bean.BaseBean;
import com.io.sylincom.bgsp.app.utils.NetworkUtils;
import com.io.sylincom.bgsp.app.utils.PresenterBase;
import com.lidroid.mutils.network.HttpBack;

public class RegisterP extends PresenterBase {
    public RegisterPface face;

    public interface RegisterPface {
        void setRegisterP(BaseBean baseBean);
        void setRegisterSms(BaseBean baseBean);
    }

    public RegisterP(RegisterPface face, Activity activity) {
        this.face = face;
        setActivity(activity);
    }

    /**
     * The reply as a BaseBean, or null for an empty or non-JSON body, which then reaches the view
     * as nothing, as a failed request does.
     */
    private static BaseBean parse(String t) {
        try {
            // Only JsonSyntaxException is caught. Gson leaves BaseBean fields that the JSON lacks
            // at their defaults, so a well-formed reply missing "code" or "status" still yields a
            // non-null bean.
            return new Gson().fromJson(t, BaseBean.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The parsed reply goes to setRegisterP. When parse gives null, the view is skipped, but the
     * dialog is still dismissed.
     */
    public void register(String name, String phone, String password, String imei, String code) {
        showProgressDialog();
        NetworkUtils.getNetworkUtils().register(name, phone, password, imei, code, new HttpBack<String>() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                BaseBean registerBean = parse(t);
                if (registerBean != null) face.setRegisterP(registerBean);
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
     * The parsed reply goes to setRegisterSms. RegisterUI starts its resend countdown before
     * calling this, so the countdown runs whatever the reply turns out to be.
     */
    public void getRegisterSms(String phone){
        showProgressDialog();
        NetworkUtils.getNetworkUtils().getRegisterSms(phone, new HttpBack<String>() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                BaseBean baseBean = parse(t);
                if (baseBean != null) face.setRegisterSms(baseBean);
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
