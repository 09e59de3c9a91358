/*
 * Lets a signed-in user replace the device IMEI bound to the account. The old IMEI is loaded from
 * SpUtil when the screen is prepared. The new one is typed in, or filled from a CaptureActivity
 * scan, which first needs the camera permission. Submit passes userID, the old IMEI and the new
 * IMEI to ReplacementOfEquipmentUIP, whose reply comes back through getResult. Success stores the
 * new IMEI and closes the screen, while a 401 logs the user out through LogInP.
 */
package com.io.sylincom.bgsp.app.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.io.sylincom.bgsp.app.AppConfig;
import com.io.sylincom.bgsp.app.MyApplication;
import com.io.sylincom.bgsp.app.R;
import com.io.sylincom.bgsp.app.bean.LoginBean;
import com.io.sylincom.bgsp.app.scanning.CaptureActivity;
import com.io.sylincom.bgsp.app.utils.SpUtil;
import com.io.sylincom.bgsp.app.views.AppProgressDialog;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;

@ContentView(R.layout.activity_replacement_equipment)
public class ReplacementOfEquipmentUI extends BaseUI implements ReplacementOfEquipmentUIP.ReplacementOfEquipmentUIPface, LogInP.LogInPPface{
    /**
     * 更换设备
     */
    @ViewInject(R.id.tvOldImei)
    private TextView tvOldImei;
    @ViewInject(R.id.etNewImei)
    private EditText etNewImei;
    @ViewInject(R.id.scan_imei)
    private LinearLayout scan_imei;
    @ViewInject(R.id.btn_register)
    private TextView btn_register;

    /**
     * Request code for the scan activity. onActivityResult accepts data only for this code
     * together with RESULT_OK.
     */
    private static final int REQUEST_CODE_SCAN = 0;
    /**
     * Extra key under which the scan activity returns the decoded text.
     */
    private static final String DECODED_CONTENT_KEY = "codedContent";

    private LogInP logInP;
    private ReplacementOfEquipmentUIP replacementOfEquipmentUIP;
    private AppProgressDialog progressDialog;

    String oldImei;

    @Override
    protected void back() {
        finish();
    }

    @Override
    protected void setControlBasis() {
        if (progressDialog == null){
            progressDialog = new AppProgressDialog();
        }
        logInP = new LogInP(this, getActivity());
        replacementOfEquipmentUIP = new ReplacementOfEquipmentUIP(this, getActivity());
        setTitleleft("更换设备");
        leftsetImageback();
    }

    @Override
    protected void prepareData() {
        // A missing or empty stored IMEI makes register stop and ask the user to log in again.
        oldImei = SpUtil.getInstance().getStringValue("imei");
        tvOldImei.setText("原IMEI："+oldImei);
    }

    @OnClick(R.id.scan_imei)
    public void setImei(View v){
        if (MyApplication.isWifiProxy()) {
            return;
        }
        if (verifyClickTime()) {
            // Without camera permission, it asks for it with request code 1, and
            // onRequestPermissionsResult starts the scan once the permission is granted. With the
            // permission, the scan starts at once.
            if (ContextCompat.checkSelfPermission(ReplacementOfEquipmentUI.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(ReplacementOfEquipmentUI.this, new String[]{Manifest.permission.CAMERA}, 1);
            } else {
                goScan();
            }
        }
    }

    private void goScan(){
        Intent intent = new Intent(ReplacementOfEquipmentUI.this, CaptureActivity.class);
        startActivityForResult(intent, REQUEST_CODE_SCAN);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1) {
            // An empty grantResults array, as when the request is cancelled, is treated as a
            // refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                goScan();
            } else {
                Toast.makeText(ReplacementOfEquipmentUI.this, "你拒绝了权限申请，可能无法打开相机扫码哟！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // 扫码回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK && data != null) {
            String content = data.getStringExtra(DECODED_CONTENT_KEY);
            // The scanned text replaces whatever was typed and is validated only on submit.
            etNewImei.setText(content);
        }
    }

    @OnClick({R.id.btn_register})
    private void register(View v) throws IOException {
        if (MyApplication.isWifiProxy()) {
            return;
        }
        if (verifyClickTime()) {
            if (TextUtils.isEmpty(oldImei)) {
                Toast.makeText(this, "请退出重新登录再来更换", Toast.LENGTH_LONG).show();
                return;
            }
            // The new IMEI is trimmed before each check and before sending. Only a minimum of 15
            // characters is enforced, so a 14-character entry is rejected and a 16-character one
            // passes.
            if (TextUtils.isEmpty(etNewImei.getText().toString().trim())) {
                Toast.makeText(this, "请输入新的IMEI号", Toast.LENGTH_LONG).show();
                return;
            } else if (etNewImei.getText().toString().trim().length() < 15) {
                Toast.makeText(this, "请输入正确的IMEI号", Toast.LENGTH_LONG).show();
                return;
            }
            replacementOfEquipmentUIP.setImei(SpUtil.getInstance().getStringValue("userID"),
                    oldImei,
                    etNewImei.getText().toString().trim());
        }
    }

    @Override
    public void getResult(String code, String msg) {
        makeText(msg);
        // The message is shown for every code. "401" starts a logout with the stored phone and
        // AppConfig's token. "0" saves the trimmed new IMEI in SpUtil and AppConfig, keeps the
        // token stored in SpUtil, and closes the screen. Other codes leave the screen open.
        if (code.equals("401")){
            logInP.loginOut(SpUtil.getInstance().getStringValue("phone"), AppConfig.getInstance().getmToken());
        } else if ("0".equals(code)){
            SpUtil.getInstance().setStringValue("imei", etNewImei.getText().toString().trim());
            AppConfig.getInstance().setImeiAndTokenInfo(etNewImei.getText().toString().trim(), SpUtil.getInstance().getStringValue("token"), false);
            finish();
        }
    }

    // 退出登录
    @Override
    public void logOut() {
        // This is the LogInPPface callback of the LogInP created in setControlBasis. The "401"
        // branch of getResult is what starts a logout from this screen.
        settingLoginOut();
    }

    @Override
    public void logIn(LoginBean loginBean) {

    }

    @Override
    protected void menu() {

    }

    @Override
    protected void PersonalInformation() {

    }

    @Override
    public void onLoadOver() {

    }
}
