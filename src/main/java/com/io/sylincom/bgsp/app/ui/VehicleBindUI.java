/*
 * Lets the user bind a device, identified by its IMEI, to a vehicle and register the pair with the
 * server. setControlBasis creates the progress dialog and both presenters. prepareData then asks
 * VehicleBindUIP for the voltage, model, battery, brand and color options, which come back through
 * setData into the five lists. Tapping an option field opens ChooseDataDialog over the matching
 * list and writes the pick back into that field. The IMEI is typed, or filled from CaptureActivity
 * once the camera permission is granted. register checks the form, posts it as JSON through
 * HttpUtil, and on code "0" saves the binding locally and closes the screen.
 */
package com.io.sylincom.bgsp.app.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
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
import com.io.sylincom.bgsp.app.utils.HttpUtil;
import com.io.sylincom.bgsp.app.utils.SpUtil;
import com.io.sylincom.bgsp.app.views.AppProgressDialog;
import com.io.sylincom.bgsp.app.views.ChooseDataDialog;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定车辆UI页
 */
@ContentView(R.layout.activity_vechlebing)
public class VehicleBindUI extends BaseUI implements LogInP.LogInPPface, VehicleBindUIP.VehicleBindUIPface {
    private VehicleBindUIP vehicleBindUIP;
    private static final String TAG = "VehicleBindUI";
    /**
     * The annotated view fields are injected through xUtils' ViewInject from the layout ids in
     * each annotation, so those ids must exist in activity_vechlebing.
     */
    @ViewInject(R.id.btn_register)
    private TextView btn_register;
    @ViewInject(R.id.title_one)
    private TextView title;
    @ViewInject(R.id.et_imei)
    private EditText et_imei;
    @ViewInject(R.id.et_cph)
    private EditText et_cph;
    @ViewInject(R.id.et_dy)
    private TextView et_dy;
    @ViewInject(R.id.et_cx)
    private TextView et_cx;
    @ViewInject(R.id.et_pp)
    private TextView et_pp;
    @ViewInject(R.id.scan_imei)
    private LinearLayout scan_imei;
    @ViewInject(R.id.et_dc)
    private TextView et_dc;
    @ViewInject(R.id.et_ys)
    private TextView et_ys;
    private JSONObject jsonObject;
    String json;
    private LogInP logInP;
    /**
     * Option lists start empty and are swapped for the server's lists only when setData receives
     * code "0"; until then the choose dialogs open over empty lists.
     */
    private List<String> mDyList = new ArrayList<>();
    private List<String> mCxist = new ArrayList<>();
    private List<String> mDcList = new ArrayList<>();
    private List<String> mPpList = new ArrayList<>();
    private List<String> mYsList = new ArrayList<>();
    private String token;
    private String userID;
    private String expire;
    private int mStatus;
    String bluetooth;
    @ViewInject(R.id.et_czxm)
    private EditText et_czxm;
    @ViewInject(R.id.et_sfzh)
    private EditText et_sfzh;

    private AppProgressDialog progressDialog;


    @Override
    protected void back() {
        finish();
    }

    /**
     * Snapshot of the form taken on the latest register click; the success callback reads etImei
     * from here, not from the text field.
     */
    private String etImei;
    private String etCph;
    private String etDy;
    private String etDc;
    private String etCx;
    private String etPp;
    private String etYs;
    private String hasBindDevice;
    private String imei;

    @Override
    protected void setControlBasis() {
        setTitleleft("绑定设备");  //设置页面标题
        leftsetImageback();
        // Created once and reused by registerUser, which shows it before each request and
        // dismisses it on both the success and the failure path.
        if (progressDialog == null) {
            progressDialog = new AppProgressDialog();
        }
        // Both presenters get this screen as their callback; vehicleBindUIP must exist before
        // prepareData calls it.
        logInP = new LogInP(this, this.getActivity());
        vehicleBindUIP = new VehicleBindUIP(this, this.getActivity());
    }

    @Override
    protected void prepareData() {
        // Results arrive asynchronously in setData; an option field tapped before then shows an
        // empty list.
        vehicleBindUIP.getAllManufacturerAndModelAndVoltage();
    }

    /*设备二维码扫描*/
    private static final int REQUEST_CODE_SCAN = 0;
    /**
     * Keys under which onActivityResult reads the scanned text and image from the returned Intent.
     */
    private static final String DECODED_CONTENT_KEY = "codedContent";
    private static final String DECODED_BITMAP_KEY = "codedBitmap";


    @Override
    protected void PersonalInformation() {

    }

    @Override
    protected void menu() {

    }

    /**
     * 设备注册绑定
     */


    @OnClick({R.id.btn_register})
    private void register(View view) {
        if (MyApplication.isWifiProxy()) { //检测是否设置了代理
            return;
        }
        if (verifyClickTime()) {//双击验证---防止短时间内重复点击
            etImei = et_imei.getText().toString();//输入IMEI
            // Only the plate is trimmed, so a plate made only of spaces counts as empty, while an
            // IMEI of spaces passes the check.
            etCph = et_cph.getText().toString().trim();//输入车牌号
            etDy = et_dy.getText().toString();//输入电压
            etDc = et_dc.getText().toString();//输入电池
            etCx = et_cx.getText().toString();//车型选择
            etPp = et_pp.getText().toString();//品牌选择
            etYs = et_ys.getText().toString();//颜色选择
            // Checks run in order and stop at the first failure with a single toast; model, brand
            // and color are not checked and are sent with whatever text their fields hold.
            if (TextUtils.isEmpty(etImei)) {
                Toast.makeText(this, "请输入IMEI号", Toast.LENGTH_LONG).show();
                return;
            } else if (TextUtils.isEmpty(etCph)) {
                Toast.makeText(this, "请输入车牌号", Toast.LENGTH_LONG).show();
                return;
            } else if (TextUtils.isEmpty(etDy)) {
                Toast.makeText(this, "请输入车辆电压", Toast.LENGTH_LONG).show();
                return;
            } else if (TextUtils.isEmpty(etDc)) {
                Toast.makeText(this, "请输入电池类型", Toast.LENGTH_LONG).show();
                return;
            } else if (!TextUtils.isEmpty(et_sfzh.getText().toString().trim()) && et_sfzh.getText().toString().trim().length() < 16) {
                Toast.makeText(this, "请输入正确的身份证号", Toast.LENGTH_LONG).show();

                return;
            }
            // The user ID is read from SpUtil at submit time; this local shadows the userID field.
            String userID = SpUtil.getInstance().getStringValue("userID");
            try {
                jsonObject = new JSONObject();
                jsonObject.put("userId", userID);
                jsonObject.put("imei", etImei);
                jsonObject.put("no", etCph);
                jsonObject.put("model", etCx);
                jsonObject.put("manufacturer", etPp);
                jsonObject.put("color", etYs);
                jsonObject.put("batterType", etDc);
                jsonObject.put("voltage", etDy);
                jsonObject.put("emName", et_czxm.getText().toString().trim());
                jsonObject.put("emCardno", et_sfzh.getText().toString().trim());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The URL joins the service host, the saveUserBike path and the current AppConfig
            // token as a query parameter; the body is the JSON built above.
            registerUser(jsonObject.toString(), getResources().getString(R.string.service_host_address) + getResources().getString(R.string.saveUserBike) + "?token="
            + AppConfig.getInstance().getmToken());

        }

    }

    /**
     * IMEI扫描
     */
    @OnClick({R.id.scan_imei})
    public void setImei(View view) {
        if (MyApplication.isWifiProxy()) { //检测是否设置了代理
            return;
        }
        if (verifyClickTime()) {//双击验证---防止短时间内重复点击
            // Request code 1 must match the case in onRequestPermissionsResult, which starts the
            // scan once the permission is granted.
            if (ContextCompat.checkSelfPermission(VehicleBindUI.this,
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {//申请相机权限
                ActivityCompat.requestPermissions(VehicleBindUI.this, new String[]{Manifest.permission.CAMERA}, 1);

            } else {
                goScan();
            }
        }


    }

    private void goScan() {
        Intent intent = new Intent(VehicleBindUI.this, CaptureActivity.class);
        // REQUEST_CODE_SCAN ties the CaptureActivity result back to the branch in
        // onActivityResult.
        startActivityForResult(intent, REQUEST_CODE_SCAN);
    }

    //授权后弹出相机
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An empty grantResults, as when the request is interrupted, is treated like a
                // refusal and shows the toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    goScan();

                } else {
                    Toast.makeText(VehicleBindUI.this, "你拒绝了权限申请，可能无法打开相机扫码哟！", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 扫描二维码/条码回传
        if (requestCode == REQUEST_CODE_SCAN) {
            if (resultCode == RESULT_OK) {
                // Only a successful result with data overwrites the IMEI field; cancelling the
                // scan leaves any typed value. The scanned text is placed as-is and is read again
                // on register.
                if (data != null) {

                    String content = data.getStringExtra(DECODED_CONTENT_KEY);
                    Bitmap bitmap = data.getParcelableExtra(DECODED_BITMAP_KEY);
                    et_imei.setText(content);
                }
            }

        }
    }

    /**
     * 设置电压
     */
    @OnClick({R.id.et_dy})
    public void setEtDy(View view) {
        if (MyApplication.isWifiProxy()) { //检测是否设置了代理
            return;
        }
        if (verifyClickTime()) {//双击验证---防止短时间内重复点击

            setEtData(mDyList, "电压选择", et_dy);
        }
    }

    /**
     * 设置车型
     */
    @OnClick({R.id.et_cx})
    public void setEtCx(View view) {
        if (MyApplication.isWifiProxy()) { //检测是否设置了代理
            return;
        }
        if (verifyClickTime()) {//双击验证---防止短时间内重复点击
            setEtData(mCxist, "车型选择", et_cx);

        }

    }

    /**
     * 设置电池类型
     */
    @OnClick({R.id.et_dc})
    public void setEtDc(View view) {
        if (MyApplication.isWifiProxy()) { //检测是否设置了代理
            return;
        }
        if (verifyClickTime()) {//双击验证---防止短时间内重复点击
            setEtData(mDcList, "电池选择", et_dc);
        }
    }

    /**
     * 设置车辆品牌
     */
    @OnClick({R.id.et_pp})
    public void setEtPp(View view) {
        if (MyApplication.isWifiProxy()) { //检测是否设置了代理
            return;
        }
        if (verifyClickTime()) {//双击验证---防止短时间内重复点击
            setEtData(mPpList, "品牌选择", et_pp);
        }
    }

    /**
     * 设置车辆颜色
     */
    @OnClick({R.id.et_ys})
    public void setEtYs(View view) {
        if (MyApplication.isWifiProxy()) { //检测是否设置了代理
            return;
        }
        if (verifyClickTime()) {//双击验证---防止短时间内重复点击
            setEtData(mYsList, "颜色选择", et_ys);
        }
    }

    /**
     * 设置列表
     */
    private void setEtData(final List<String> dataList, String title, final TextView textView) {

        // The dialog gets the list reference current at tap time, so lists replaced later by
        // setData appear on the next tap.
        ChooseDataDialog mDialog = new ChooseDataDialog(this, R.style.DialogTheme, dataList, title);
        mDialog.show();
        mDialog.setonClickListener(new ChooseDataDialog.setonItemOnClickListenerInterface() {
            @Override
            public void dosn(String type) {
                textView.setText(type);
                mDialog.dismiss();
            }
        });
    }

    /**
     * 发送注册信息到服务器
     *
     * @param json 传送的JSON数据内容
     * @param url  传送的服务器地址
     */
    private void registerUser(String json, String url) {
        // Both callbacks below run off the UI thread, so dismissing the dialog and showing toasts
        // are posted with runOnUiThread.
        progressDialog.show(VehicleBindUI.this);
        HttpUtil.sendOkHttpRequest(json, url, new Callback() {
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
                    // The body can be read only once, so it is parsed here off the UI thread. A
                    // missing "code" or "msg" throws and is handled as a failed request.
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    final String code = jsonObject.getString("code");
                    final String msg = jsonObject.getString("msg");
                    // status and bluetooth are optional; optString yields an empty string when the
                    // key is absent.
                    final String status = jsonObject.optString("status");
                    final String bluetooth = jsonObject.optString("bluetooth");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismissDialog();
                            makeText(msg);
                            // The server message is shown on every reply; only code "0" stores the
                            // IMEI, the saved token, the bound flag, status and bluetooth, then
                            // closes the screen.
                            if (code.equals("0")) {
                                SpUtil.getInstance().setStringValue("imei", etImei);
                                AppConfig.getInstance().setImeiAndTokenInfo(etImei, SpUtil.getInstance().getStringValue("token"), false);
                                SpUtil.getInstance().setBooleanValue("hasBindDevice", true);
                                SpUtil.getInstance().setStringValue("status", status);
                                SpUtil.getInstance().setStringValue("bluetooth", bluetooth);
                                // Main2Activity2 is sent message 1000 only when bluetooth is
                                // neither empty nor the text "null".
                                if (!bluetooth.isEmpty() && !"null".equals(bluetooth)) {
                                    Main2Activity2.mHandler.sendEmptyMessage(1000);
                                }

                                finish();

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

    @Override
    public void logIn(LoginBean bean) {

    }

    @Override
    public void logOut() {

    }

    @Override
    public void onLoadOver() {

    }

    @Override
    public void setData(String code, String msg, List<String> voltageList, List<String> modelList, List<String> batterTypeList, List<String> alllManufacturerList, List<String> colorList) {
        // A null or empty code is ignored, as is any code other than "0", so a failed load keeps
        // the current lists; VehicleBindUIP passes an empty code whenever the server reply is not
        // "0".
        if (TextUtils.isEmpty(code)) return;
        if (code.equals("0")) {
            // The presenter's lists are adopted by reference, replacing the initial empty ones.
            mDyList = voltageList;
            mCxist = modelList;
            mDcList = batterTypeList;
            mPpList = alllManufacturerList;
            mYsList = colorList;
        }
    }
}
