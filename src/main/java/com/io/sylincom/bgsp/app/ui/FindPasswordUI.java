/*
 * Handles both password reset and password change, each done in two steps: request an SMS code,
 * then submit the new password with it. getCode starts the 60 s TimeCount, which locks and
 * relabels tv_code, before it sends the code request. submit checks the four fields in turn and
 * shows the progress dialog before sending. Both requests use Back, which closes the dialog,
 * parses {"code","msg"} and passes them to each caller's onCode. onDestroy cancels the timer so it
 * stops touching views.
 */
package com.io.sylincom.bgsp.app.ui;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.io.sylincom.bgsp.app.MyApplication;
import com.io.sylincom.bgsp.app.R;
import com.io.sylincom.bgsp.app.utils.NetworkUtils;
import com.io.sylincom.bgsp.app.utils.SpUtil;
import com.io.sylincom.bgsp.app.views.AppProgressDialog;
import com.lidroid.mutils.network.HttpBack;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码 (extra "type" "1", from login) / 修改密码 ("0", from settings): phone, SMS code, new
 * password twice.
 */
@ContentView(R.layout.activity_find_password)
public class FindPasswordUI extends BaseUI {
    @ViewInject(R.id.et_find_phone)
    private EditText et_phone;
    @ViewInject(R.id.et_find_code)
    private EditText et_code;
    @ViewInject(R.id.et_find_password)
    private EditText et_password;
    @ViewInject(R.id.et_find_password2)
    private EditText et_password2;
    @ViewInject(R.id.tv_find_code)
    private TextView tv_code;

    //60秒倒计时
    private TimeCount time = new TimeCount(60000, 1000);
    /**
     * Only submit shows it, but every Back callback calls dismiss(); because of the isShowing
     * guard, the code request can close it safely even though it never showed it.
     */
    private AppProgressDialog progressDialog;

    @Override
    protected void setControlBasis() {
        // Any "type" other than "0", including a missing extra, gives the forgot-password title
        // and an empty phone field.
        boolean change = "0".equals(getIntent().getStringExtra("type"));
        setTitleleft(change ? "修改密码" : "忘记密码");
        leftsetImageback();
        progressDialog = new AppProgressDialog();
        if (change) {
            // The stored phone is filled in only in change mode and only when it is non-empty; the
            // field stays editable.
            String phone = SpUtil.getInstance().getStringValue("phone");
            if (!TextUtils.isEmpty(phone)) {
                et_phone.setText(phone);
            }
        }
    }

    @Override
    protected void prepareData() {
    }

    @OnClick({R.id.tv_find_code})
    private void getCode(View v) {
        if (MyApplication.isWifiProxy()) {
            return;
        }
        if (verifyClickTime()) {
            // The phone is not trimmed, and only emptiness is checked before it is sent.
            String phone = et_phone.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                makeText("请输入手机号");
                return;
            }
            // The countdown runs whether or not the send succeeds.
            time.start();
            // The reply reaches onCode through Back.onSuccess; a failed request shows the network
            // error instead.
            NetworkUtils.getNetworkUtils().getFindPasswordCode(phone, new Back() {
                @Override
                void onCode(String code, String msg) {
                    // "0" shows "发送成功"; otherwise the server's msg is shown, or "发送失败" when msg is
                    // empty.
                    makeText("0".equals(code) ? "发送成功" : (TextUtils.isEmpty(msg) ? "发送失败" : msg));
                }
            });
        }
    }

    @OnClick({R.id.btn_find_submit})
    private void submit(View v) {
        if (MyApplication.isWifiProxy()) {
            return;
        }
        if (verifyClickTime()) {
            String phone = et_phone.getText().toString();
            String code = et_code.getText().toString();
            String password = et_password.getText().toString();
            String password2 = et_password2.getText().toString();
            // Checked in order: phone, code, password, confirmation.
            if (TextUtils.isEmpty(phone)) {
                makeText("请输入手机号");
                return;
            }
            if (TextUtils.isEmpty(code)) {
                makeText("请输入验证码");
                return;
            }
            if (TextUtils.isEmpty(password)) {
                makeText("请输入新密码");
                return;
            }
            if (TextUtils.isEmpty(password2)) {
                makeText("请确认密码");
                return;
            } else if (!password.equals(password2)) {
                makeText("密码不一致，请从新输入");
                return;
            }
            progressDialog.show(this);
            // The arguments go in the order phone, new password, then code, which differs from the
            // order the fields were read.
            NetworkUtils.getNetworkUtils().getFindPassword(phone, password, code, new Back() {
                @Override
                void onCode(String code, String msg) {
                    if ("0".equals(code)) {
                        makeText(TextUtils.isEmpty(msg) ? "修改成功" : msg);
                        // The screen closes only on code "0"; on a failure the fields keep their
                        // values so the user can try again.
                        finish();
                    } else {
                        makeText(TextUtils.isEmpty(msg) ? "修改失败" : msg);
                    }
                }
            });
        }
    }

    /**
     * Reads {"code","msg"} from the answer; a failed request shows the network error.
     */
    private abstract class Back extends HttpBack<String> {
        /**
         * Gets optString values, so a missing key arrives as "" and never equals "0".
         */
        abstract void onCode(String code, String msg);

        @Override
        public void onSuccess(String s) {
            super.onSuccess(s);
            // Closed before parsing, so the dialog disappears even when the body is not JSON.
            dismiss();
            try {
                JSONObject jsonObject = new JSONObject(s);
                onCode(jsonObject.optString("code"), jsonObject.optString("msg"));
            } catch (JSONException e) {
                // Unparseable replies show the same text as a failed request.
                makeText(getResources().getString(R.string.wlan_error));
            }
        }

        @Override
        public void onFailure(String errno, String strMsg) {
            super.onFailure(errno, strMsg);
            dismiss();
            makeText(getResources().getString(R.string.wlan_error));
        }
    }

    private void dismiss() {
        if (progressDialog.isShowing()) {
            progressDialog.dismissDialog();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelled before super.onDestroy so that onTick and onFinish cannot update tv_code after
        // the activity is gone.
        time.cancel();
        super.onDestroy();
    }

    @Override
    protected void menu() {
    }

    @Override
    protected void PersonalInformation() {
    }

    @Override
    protected void back() {
        finish();
    }

    @Override
    public void onLoadOver() {
    }

    /**
     * 60 s countdown: the button is disabled and shows the seconds left.
     */
    class TimeCount extends CountDownTimer {
        /**
         * Built by the field with 60000 ms in total and a tick every 1000 ms.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Runs when the 60 s are up; tv_code is clickable again for another request.
            tv_code.setText("重新发送");
            tv_code.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            tv_code.setClickable(false);
            // Integer division drops the fraction; for example, 42500 ms left shows "42秒后重发".
            tv_code.setText(millisUntilFinished / 1000 + "秒后重发");
        }
    }
}
