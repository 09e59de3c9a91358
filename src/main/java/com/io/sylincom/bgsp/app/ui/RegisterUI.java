/*
 * Runs the registration screen. It checks the phone, code and password fields, posts them with the
 * stored registrationId to the register endpoint, and on success logs in with the same phone and
 * password. Registration and login go through HttpUtil with okhttp3 callbacks, while the SMS-code
 * request goes through RegisterP and reports back through setRegisterSms. A successful login reply
 * is copied into SpUtil and AppConfig, binds the JPush alias to the user id, may resume push, then
 * opens TabUI and closes this screen.
 */
package com.io.sylincom.bgsp.app.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.io.sylincom.bgsp.app.AppConfig;
import com.io.sylincom.bgsp.app.MyApplication;
import com.io.sylincom.bgsp.app.R;
import com.io.sylincom.bgsp.app.bean.BaseBean;
import com.io.sylincom.bgsp.app.bean.LoginBean;
import com.io.sylincom.bgsp.app.utils.APKVersionCodeUtils;
import com.io.sylincom.bgsp.app.utils.HttpUtil;
import com.io.sylincom.bgsp.app.utils.SpUtil;
import com.io.sylincom.bgsp.app.views.AppProgressDialog;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */

@ContentView(R.layout.activity_main3_2)
public class RegisterUI extends BaseUI implements RegisterP.RegisterPface, LogInP.LogInPPface{
    private LogInP logInP;
    @ViewInject(R.id.scan_imei)
    private LinearLayout scan_imei;
    @ViewInject(R.id.title_one)
    private TextView title;
    // 密码输入框
    @ViewInject(R.id.editText12)
    private EditText editText12;
    /**
     * These hold the text exactly as entered, without trimming. The reply handler later reads
     * phoneInput and passwordInput to log in.
     */
    private String passwordInput;
    // 确认密码
    @ViewInject(R.id.editText13)
    private EditText editText13;
    private String confirmInput;
    // 手机号输入框
    @ViewInject(R.id.editText14)
    private EditText editText14;
    private String phoneInput;
    // 验证码
    @ViewInject(R.id.editText15)
    private EditText editText15;
    private String codeInput;
    // 注册按钮
    @ViewInject(R.id.btn_register)
    private TextView btn_register;

    @ViewInject(R.id.textView9)
    TextView textView9;
    //60秒倒计时
    TimeCount time = new TimeCount(60000, 1000);

    @Override
    protected void onDestroy() {
        // Cancelling here stops ticks that would otherwise keep rewriting textView9 after the
        // screen is destroyed.
        time.cancel();
        super.onDestroy();
    }

    private RegisterP registerP;
    private static final int REQUEST_CODE_SCAN = 0;
    private static final String DECODED_CONTENT_KEY = "codedContent";
    private static final String DECODED_BITMAP_KEY = "codedBitmap";
    private static final String TAG = "RegisterUI";
    private AppProgressDialog progressDialog;
    /**
     * Request body shared by register and loginMain, which each replace it with a new object
     * before sending.
     */
    private JSONObject jsonObject;
    private String imei;
    private String token;
    private String userID;

    private String expire;

    String json;
    /**
     * Read in setControlBasis from the "jszx_receive_messages" preferences, defaulting to an empty
     * string, and sent with the registration body.
     */
    String registrationId;
    String bluetooth;
    private boolean hasBindDevice;
    /**
     * The same preferences file supplies "registrationId" at setup and the "switch" flag checked
     * after login.
     */
    private SharedPreferences mSharedPreferences;

    @Override
    protected void onCreate() {
        super.onCreate();
        mSharedPreferences = getSharedPreferences("jszx_receive_messages", MODE_PRIVATE);
    }

    @Override
    protected void prepareData() {

    }

    private String mStatus;

    @Override
    protected void setControlBasis() {
        setTitleleft("注册");
        leftsetImageback();
        if (progressDialog == null){
            progressDialog = new AppProgressDialog();
        }
        registrationId = mSharedPreferences.getString("registrationId", "");
        registerP = new RegisterP(this, getActivity());
        logInP = new LogInP(this, getActivity());
    }

    @OnClick({R.id.btn_register})
    private void register(View v) {
        // While MyApplication reports a WiFi proxy, the click does nothing and shows no message.
        if (MyApplication.isWifiProxy()) {
            return;
        }
        if (verifyClickTime()) {
            phoneInput = editText14.getText().toString();
            passwordInput = editText12.getText().toString();
            confirmInput = editText13.getText().toString();
            codeInput = editText15.getText().toString();
            // Checks run in the order phone, code, password, confirmation, and stop at the first
            // empty one with its own toast. Equality of the two passwords is tested only once all
            // four are filled. Text is not trimmed, so a field holding only spaces passes.
            if (TextUtils.isEmpty(phoneInput)) {
                Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                return;
            }
            if(TextUtils.isEmpty(codeInput)) {
                Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(passwordInput)) {
                Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(confirmInput)) {
                Toast.makeText(this, "请确认密码", Toast.LENGTH_SHORT).show();
                return;
            } else if (!passwordInput.equals(confirmInput)){
                makeText("密码不一致，请从新输入");
                return;
            }
            try {
                jsonObject = new JSONObject();
                jsonObject.put("phone", phoneInput);
                jsonObject.put("password", passwordInput);
                jsonObject.put("code", codeInput);
                jsonObject.put("registrationId", registrationId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The URL is the service host resource string joined to the register path resource
            // string.
            registerUser(jsonObject.toString(), getResources().getString(R.string.service_host_address) + getResources().getString(R.string.register_a));
        }
    }

    @OnClick({R.id.textView9})
    private void registerSms(View v) {
        if (MyApplication.isWifiProxy()) {
            return;
        }
        if (verifyClickTime()) {
            phoneInput = editText14.getText().toString();
            if (TextUtils.isEmpty(phoneInput)) {
                Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                return;
            }
            // The countdown starts before the request is sent and does not depend on the reply, so
            // the resend label stays locked for the full minute even if sending fails.
            time.start();
            registerP.getRegisterSms(phoneInput);
        }
    }

    @Override
    public void setRegisterP(BaseBean baseBean) {
        if (baseBean.getStatus().equals("200")) {
            makeText("注册成功");
        } else {
            makeText("注册失败");
        }
    }

    @Override
    public void setRegisterSms(BaseBean baseBean) {
        // The SMS counts as sent only for code "0"; any other code shows the failure toast.
        if (baseBean.getCode().equals("0")) {
            makeText("发送成功");
        } else {
            makeText("发送失败");
        }
    }

    // 正常的okhttp请求方法
    private void registerUser(String jsonString, String url) {
        // The dialog shown here is dismissed on the UI thread in both callbacks. On code "0", the
        // login request then shows it again.
        progressDialog.show(this);
        HttpUtil.sendOkHttpRequest(jsonString, url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // okhttp3 Callback methods run on a background thread, so the dialog and toast
                // work is posted with runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismissDialog();
                        makeText(getResources().getString(R.string.wlan_error));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // If the body is not JSON, or lacks "code" or "msg", it is handled as a
                    // failed request.
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    final String code = jsonObject.getString("code");
                    final String msg = jsonObject.getString("msg");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismissDialog();
                            if (code.equals("0")) {
                                // The login uses the values captured at the register click, not
                                // the current field text.
                                loginMain(phoneInput, passwordInput);
                            } else {
                                makeText(msg);
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Wrapping the parse error in an IOException reuses onFailure, so the dialog
                    // is dismissed and the wlan_error message is shown.
                    onFailure(call, new IOException(e));
                }
            }
        });
    }

    // 注册完成后登录
    private void loginMain(String phone, String password){
        try {
            // Reuses the shared jsonObject field. The login body adds "os", fixed to "Android",
            // and the version from APKVersionCodeUtils alongside the phone and password.
            jsonObject = new JSONObject();
            jsonObject.put("phone", phone);
            jsonObject.put("password", password);
            jsonObject.put("os", "Android");
            jsonObject.put("versionCode", APKVersionCodeUtils.getVerName(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loginUser(jsonObject.toString(), getResources().getString(R.string.service_host_address)+getResources().getString(R.string.tologin));
    }

    // 登录请求
    private void loginUser(String jsonString, String url) {
        progressDialog.show(this);
        HttpUtil.sendOkHttpRequest(jsonString, url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismissDialog();
                        makeText(getResources().getString(R.string.wlan_error));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Kept final so the UI runnable can pass the whole reply to settingLogin when
                    // the code is "0".
                    final JSONObject jsonObject = new JSONObject(response.body().string());
                    final String code = jsonObject.getString("code");
                    final String msg = jsonObject.getString("msg");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismissDialog();
                            if (code.equals("0")) {
                                settingLogin(jsonObject);
                            } else {
                                makeText(msg);
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(call, new IOException(e));
                }
            }
        });
    }

    // 注册完成后设置信息并跳转主页面
    private void settingLogin(JSONObject jsonObject){
        try {
            // Each getString and getBoolean throws if its key is absent, and Integer.parseInt
            // below throws for a non-numeric userId. Every such failure lands in the catch, which
            // clears the login info that AppConfig was given a few lines earlier and shows the
            // network error instead of opening TabUI.
            bluetooth = jsonObject.getString("bluetooth");
            imei = jsonObject.getString("imei");
            token = jsonObject.getString("token");
            userID = jsonObject.getString("userId");
            mStatus = jsonObject.getString("status");
            hasBindDevice = jsonObject.getBoolean("hasBindDevice");
            SpUtil.getInstance().setBooleanValue("hasBindDevice", hasBindDevice);
            AppConfig.getInstance().setImeiAndTokenInfo(imei, token, true);

            // The user id is the alias, and its integer value is the sequence number. For example,
            // userId "1024" gives sequence 1024 and alias "1024".
            JPushInterface.setAlias(getActivity(), Integer.parseInt(userID), userID);
            logInP.setJalias(userID, userID, token);

            Map<String, String> loginSpInfo = new HashMap<>();
            loginSpInfo.put("phone", phoneInput);
            loginSpInfo.put("userID", userID);
            loginSpInfo.put("bluetooth", bluetooth);
            loginSpInfo.put("status", mStatus);
            // Other screens read these keys back; ReplacementOfEquipmentUI reads "userID" and
            // "phone" from SpUtil.
            SpUtil.getInstance().setMultiStringValue(loginSpInfo);

            String switch_msg = mSharedPreferences.getString("switch", "");
            // Push is resumed only when it is stopped and the "switch" preference is not "1". An
            // empty or "0" switch with push stopped resumes it, while "1" leaves it stopped.
            if ((TextUtils.isEmpty(switch_msg) || !switch_msg.equals("1")) && JPushInterface.isPushStopped(RegisterUI.this)) {
                JPushInterface.resumePush(RegisterUI.this);
            }

            Intent intent = new Intent(this, TabUI.class);
            intent.putExtra("NOTICE", "");
            startActivity(intent);
            // Finishing after startActivity drops the registration screen from the back stack, so
            // Back from TabUI does not return here.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            AppConfig.getInstance().clearLoginInfo();
            makeText(getResources().getString(R.string.wlan_error));
        }
    }

    @Override
    public void logIn(LoginBean loginBean) {

    }

    @Override
    public void logOut() {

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
     * Drives the resend label. textView9 is unclickable while the countdown ticks and becomes
     * clickable again when it ends. The single instance is created with the activity at 60000 ms
     * in 1000 ms steps.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//millisInFuture总计时长,countDownInterval时间间隔(一般为1000ms)
        }

        @Override
        public void onFinish() {
            textView9.setText("重新发送");
            textView9.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            textView9.setClickable(false);
            // Integer division drops the fraction, so 42500 ms left shows "42秒后重发".
            textView9.setText(millisUntilFinished / 1000 + "秒后重发");
        }
    }
}
