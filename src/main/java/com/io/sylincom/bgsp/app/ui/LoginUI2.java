/*
 * Login screen that gates every account action on a locally stored agreement flag, sends the phone
 * and password as JSON over OkHttp, and on a success code caches the session and opens TabUI.
 * setControlBasis loads the flag, creates the presenter and progress dialog, asks for runtime
 * permissions and warns when notifications are off. The login reply is parsed off the UI thread
 * and handed back through runOnUiThread. settingLogin then stores the user fields, registers the
 * push alias both locally and on the server, and finishes this screen. A failure while caching
 * clears the stored login info.
 */
package com.io.sylincom.bgsp.app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.io.sylincom.bgsp.app.AppConfig;
import com.io.sylincom.bgsp.app.MyApplication;
import com.io.sylincom.bgsp.app.R;
import com.io.sylincom.bgsp.app.bean.LoginBean;
import com.io.sylincom.bgsp.app.utils.APKVersionCodeUtils;
import com.io.sylincom.bgsp.app.utils.HttpUtil;
import com.io.sylincom.bgsp.app.utils.SpUtil;
import com.io.sylincom.bgsp.app.views.AppProgressDialog;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_login3)
public class LoginUI2 extends BaseUI implements LogInP.LogInPPface {

    @ViewInject(R.id.et_passWord)
    private EditText pWord;
    @ViewInject(R.id.et_userName)
    private EditText uName;
    @ViewInject(R.id.login)
    private TextView login;
    @ViewInject(R.id.iv_license)
    private ImageView iv_license;
    @ViewInject(R.id.tv_xieyi)
    private TextView tv_xieyi;
    @ViewInject(R.id.tv_yinsi)
    private TextView tv_yinsi;
    private AppProgressDialog progressDialog;
    private JSONObject jsonObject;
    /**
     * username is kept after the click so settingLogin can store it as the phone.
     */
    String username, password;
    private String bluetooth;
    private String imei;
    private String token;
    private String userID;
    private String status;
    private boolean hasBindDevice;
    private SharedPreferences mSharedPreferences;
    /**
     * "1" means the agreement box is ticked; any other value, including the empty default, blocks
     * login, register and password recovery.
     */
    private String mlicense;
    private LogInP logInP;
    NotificationManagerCompat notification;
    boolean isEnabled;
    AlertDialog mPermissionDialog;
    /**
     * Request code 100 ties the request in initPermission to the check in
     * onRequestPermissionsResult.
     */
    private final int mRequestCode = 100;
    String[] permissions = new String[]{
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.CAMERA
    };
    /**
     * Holds only the permissions still ungranted at the last initPermission call.
     */
    List<String> mPermissionList = new ArrayList<>();//权限集合
    private String mToast = "";
    /**
     * Copied from the launching intent's NOTICE extra and passed unchanged to TabUI after login.
     */
    private String isNoticeOpen = "";

    @Override
    protected void prepareData() {

    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // Opens the preference file that holds the license flag and the push switch; it has to be
        // assigned before setControlBasis or ivLicense read from it.
        mSharedPreferences = getSharedPreferences("jszx_receive_messages", Context.MODE_PRIVATE);
        isNoticeOpen = getIntent().getExtras().getString("NOTICE");
        Log.e("isNoticeOpen", "isNoticeOpen=" + isNoticeOpen);
    }

    @Override
    protected void back() {
        exit();
    }

    @Override
    protected void setControlBasis() {
        // A missing key yields "", which counts as not agreed.
        mlicense = mSharedPreferences.getString("license", "");
        logInP = new LogInP(this, getActivity());

        // Created once and reused across repeated calls.
        if (progressDialog == null) {
            progressDialog = new AppProgressDialog();
        }

        // Runtime permission requests only apply from API 23 upward; older versions grant them at
        // install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            initPermission();//android6.0权限申请
        }


        notification = NotificationManagerCompat.from(this);
        // isEnabled has to be read before checkTzPermission, which only looks at this field.
        isEnabled = notification.areNotificationsEnabled();
        checkTzPermission();

        // The same watcher is attached to both fields, so an edit in either one re-evaluates the
        // button.
        uName.addTextChangedListener(textWatcher);
        pWord.addTextChangedListener(textWatcher);

        // Restores the tick on the license icon from the saved flag.
        if ("1".equals(mlicense)) {
            iv_license.setSelected(true);
        }
    }

    //==============onclick================
    @OnClick(R.id.login)
    public void login(View v) {
        // Under a Wi-Fi proxy the click is dropped without any message.
        if (MyApplication.isWifiProxy()) {
            return;
        }
        // Nothing happens unless verifyClickTime returns true.
        if (verifyClickTime()) {
            if ("1".equals(mlicense)) {
                username = uName.getText().toString();
                password = pWord.getText().toString();

                // The phone must be exactly 11 characters; a 10-digit entry, for example, is
                // rejected with a toast and no request is sent.
                if (TextUtils.isEmpty(username) || username.length() != 11) {
                    makeText("请填写正确的手机号");
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    makeText("请输入密码");
                    return;
                }

                try {
                    // Request body fields: phone, password, a fixed os value and the app's version
                    // name from APKVersionCodeUtils.getVerName.
                    jsonObject = new JSONObject();
                    jsonObject.put("phone", username);
                    jsonObject.put("password", password);
                    jsonObject.put("os", "Android");
                    jsonObject.put("versionCode", APKVersionCodeUtils.getVerName(this));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The full URL is the host string resource concatenated with the login path
                // resource.
                login(jsonObject.toString(), getResources().getString(R.string.service_host_address) + getResources().getString(R.string.tologin));

            } else {
                makeText("请勾选阅读用户使用协议和隐私政策");
            }

        }
    }

    @OnClick(R.id.tv_findpassword)
    public void findpassword(View v) {
        if (MyApplication.isWifiProxy()) {
            return;
        }
        if (verifyClickTime()) {
            if ("1".equals(mlicense)) {
                Intent intent = new Intent(this, FindPasswordUI.class);
                intent.putExtra("type", "1");
                startActivity(intent);
            } else {
                makeText("请勾选已阅读用户使用协议和隐私政策");
            }
        }
    }

    @OnClick(R.id.tv_register)
    public void register(View v) {
        if (MyApplication.isWifiProxy()) {
            return;
        }
        if (verifyClickTime()) {
            if ("1".equals(mlicense)) {
                startActivity(new Intent(this, RegisterUI.class));
            } else {
                makeText("请勾选已阅读用户使用协议和隐私政策");
            }
        }
    }

    @OnClick(R.id.iv_license)
    public void ivLicense(View v) {
        // Toggles the flag, updates the icon and persists the flag under "license" so the choice
        // survives restarts.
        if ("1".equals(mlicense)) {
            iv_license.setSelected(false);
            mlicense = "0";
            mSharedPreferences.edit().putString("license", mlicense).apply();
        } else {
            iv_license.setSelected(true);
            mlicense = "1";
            mSharedPreferences.edit().putString("license", mlicense).apply();
        }
    }

    //==============user protocol================
    @OnClick(R.id.tv_xieyi)
    public void tvXieyi(View v) {
        // Both agreement links open the same WebLicenseActivity with no extras.
        startActivity(new Intent(this, WebLicenseActivity.class));
    }

    @OnClick(R.id.tv_yinsi)
    public void tvYinsi(View v) {
        startActivity(new Intent(this, WebLicenseActivity.class));
    }

    //===============login================
    private void login(String requestInfo, String url) {
        // The dialog is dismissed on the UI thread in both the failure path and the
        // parsed-response path below.
        progressDialog.show(this);
        HttpUtil.sendOkHttpRequest(requestInfo, url, new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                // OkHttp calls back on a background thread, so the dialog and toast are posted to
                // the UI thread.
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

                    // Reading body().string() consumes the body; code and msg are required, and
                    // getString throws JSONException if either is missing.
                    final JSONObject jsonObject = new JSONObject(response.body().string());
                    final String code = jsonObject.getString("code");
                    final String msg = jsonObject.getString("msg");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismissDialog();
                            // Code "0" means success; any other code shows the server's msg as a
                            // toast.
                            if (code.equals("0")) {
                                settingLogin(jsonObject);
                            } else {
                                makeText(msg);
                            }
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that isn't valid JSON or lacks code or msg is routed to onFailure,
                    // so the user sees the same network error toast.
                    onFailure(call, new IOException(e));
                }
            }
        });
    }

    /**
     * 对登录进行跳转以及本地缓存
     *
     * @param jsonObject
     */
    private void settingLogin(JSONObject jsonObject) {
        try {
            // All six fields are required; a missing key throws and falls to the catch.
            bluetooth = jsonObject.getString("bluetooth");
            imei = jsonObject.getString("imei");
            token = jsonObject.getString("token");
            userID = jsonObject.getString("userId");
            status = jsonObject.getString("status");
            hasBindDevice = jsonObject.getBoolean("hasBindDevice"); //是否绑定了设备

            // Session data is split: the bind flag and user fields go to SpUtil, while imei and
            // token go to AppConfig.
            SpUtil.getInstance().setBooleanValue("hasBindDevice", hasBindDevice);
            Map<String, String> loginInfo = new HashMap<>();
            loginInfo.put("phone", username);
            loginInfo.put("userID", userID);
            loginInfo.put("bluetooth", bluetooth);
            loginInfo.put("status", status);
            SpUtil.getInstance().setMultiStringValue(loginInfo);
            AppConfig.getInstance().setImeiAndTokenInfo(imei, token, true);
            // Integer.parseInt needs a numeric userId; a non-numeric value throws
            // NumberFormatException here, after the values above have been written, and lands in
            // the catch.
            JPushInterface.setAlias(getActivity(), Integer.parseInt(userID), userID);
            // The server-side alias call passes userID both as the user and as the alias.
            logInP.setJalias(userID, userID, token);
            // Push is resumed unless the stored switch is exactly "1"; an empty or absent value
            // also resumes it, and only when JPush reports it stopped.
            String isOpen = mSharedPreferences.getString("switch", "");
            if (TextUtils.isEmpty(isOpen) || !(isOpen.equals("1"))) {
                Log.i("zxdswith", "允许进行通知....");
                if (JPushInterface.isPushStopped(this))
                    JPushInterface.resumePush(this);
            }
            Intent intent = new Intent(this, TabUI.class);
            // Forwards the NOTICE extra received in onCreate.
            intent.putExtra("NOTICE", isNoticeOpen);
            startActivity(intent);
            // finish removes the login screen, so going back from TabUI doesn't return here.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception in the steps above clears login info and shows the network error
            // string, leaving the user on this screen.
            AppConfig.getInstance().clearLoginInfo();
            makeText(getResources().getString(R.string.wlan_error));
        }
    }

    /**
     * android 6.0 以上需要动态申请权限
     */
    private void initPermission() {
        // Cleared first so that repeated calls don't accumulate entries.
        mPermissionList.clear();//清空没有通过的权限
        //逐个判断你要的权限是否已经通过
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);//添加还未授予的权限
            }
        }
        //申请权限
        if (mPermissionList.size() > 0) {//有权限没有通过，需要申请
            // If any permission is missing, the whole permissions array is requested, not just
            // mPermissionList; the list only decides whether to ask.
            ActivityCompat.requestPermissions(this, permissions, mRequestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean hasPermissionDismiss = false;//有权限没有通过
        // Results from other request codes are ignored.
        if (mRequestCode == requestCode) {
            for (int i = 0; i < grantResults.length; i++) {
                // A single denial is enough to show the settings dialog.
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    hasPermissionDismiss = true;
                }
            }
            //如果有权限没有被允许
            if (hasPermissionDismiss) {
                showPermissionDialog();
            }
        }

    }

    /**
     * 不再提示权限时的展示对话框。
     */
    String mPackName = "com.io.sylincom.bgsp.app";

    private void showPermissionDialog() {
        // Built once and reused, so later denials show the same dialog.
        if (mPermissionDialog == null) {
            mPermissionDialog = new AlertDialog.Builder(this)
                    .setMessage("已禁用权限，请手动授予")
                    .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelPermissionDialog();

                            // Opens this package's app details page in system settings, where the
                            // user can grant permissions by hand.
                            Uri packageURI = Uri.parse("package:" + mPackName);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            startActivity(intent);


                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelPermissionDialog();
                        }
                    })
                    .create();
        }

        mPermissionDialog.show();
    }

    //关闭对话框
    private void cancelPermissionDialog() {
        mPermissionDialog.cancel();
    }


    /**
     * 检查通知权限是否开启
     */
    private void checkTzPermission() {
        // A fresh dialog is built each time notifications are off; nothing is shown when they are
        // on.
        if (!isEnabled) {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("请在“通知”中打开通知权限,否则会影响后续使用")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();

                            Uri packageURI = Uri.parse("package:" + mPackName);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            startActivity(intent);

                        }
                    })
                    .create();

            dialog.show();
        }
    }

    //===========================textWatcher===========================
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String phone = uName.getText().toString();
            String pwd = pWord.getText().toString();

            // Login stays disabled while either field is empty; for example, a filled phone with
            // an empty password gives false.
            if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(pwd)) {
                login.setEnabled(false);
            } else {
                login.setEnabled(true);
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    @Override
    protected void menu() {

    }

    @Override
    protected void PersonalInformation() {

    }

    /**
     * Left empty: login results on this screen come from the OkHttp call in login, not through
     * this callback.
     */
    @Override
    public void logIn(LoginBean loginBean) {

    }

    @Override
    public void logOut() {

    }

    @Override
    public void onLoadOver() {

    }
}
