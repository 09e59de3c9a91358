/*
 * Presenter that wraps three account requests made through NetworkUtils and reports results to a
 * LogInPPface. getLogin brackets the login call with the inherited progress dialog, turns the
 * reply into a LoginBean with Gson and passes it to face.logIn. setJalias sends a push alias with
 * no follow-up. loginOut calls face.logOut only when the server call succeeds.
 */
package com.io.sylincom.bgsp.app.ui;

import android.app.Activity;

import com.google.gson.Gson;
import com.io.sylincom.bgsp.app.bean.LoginBean;
import com.io.sylincom.bgsp.app.utils.NetworkUtils;
import com.io.sylincom.bgsp.app.utils.PresenterBase;
import com.lidroid.mutils.network.HttpBack;

public class LogInP extends PresenterBase {

    private LogInPPface face;

    /**
     * Passes the activity to PresenterBase through setActivity; the one-argument constructor below
     * skips that call.
     */
    public LogInP(LogInPPface face, Activity activity) {
        this.face = face;
        setActivity(activity);
    }

    public LogInP(LogInPPface face) {
        this.face = face;
    }

    // 登陆
    public void getLogin(String phone, String pwd) {
        showProgressDialog();

        NetworkUtils.getNetworkUtils().getLogin(phone, pwd, new HttpBack<String>() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);

                // The raw reply string is parsed straight into LoginBean, and face.logIn runs
                // before the dialog shown at the start is dismissed.
                LoginBean loginBean = new Gson().fromJson(t, LoginBean.class);
                face.logIn(loginBean);
                dismissProgressDialog();
            }

            @Override
            public void onFailure(String errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);

                // On failure face is not told anything; only the dialog is closed.
                dismissProgressDialog();
            }
        });
    }

    // 极光推别名
    public void setJalias(String userId, String jalias, String token) {
        NetworkUtils.getNetworkUtils().setJalias(userId, jalias, token, new HttpBack<String>() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
            }

            @Override
            public void onFailure(String errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
            }
        });
    }

    // 退出登陆
    public void loginOut(String phone, String token) {
        NetworkUtils.getNetworkUtils().loginOut(phone, token, new HttpBack<String>() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                face.logOut();
            }

            @Override
            public void onFailure(String errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
            }
        });
    }

    public static interface LogInPPface {
        public void logIn(LoginBean loginBean);
        public void logOut();
    }
}
