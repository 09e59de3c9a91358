/*
 * Activity for viewing and editing the signed-in user's bike record, with picker lists for
 * voltage, model, battery, brand and colour. setControlBasis builds the presenters, and
 * prepareData then asks for the picker lists and for the bike of the stored userID; the replies
 * arrive through setData and setUserBike. The ifBj flag is edit mode: tv_bj turns it on and
 * enables the four text fields, while tv_qx or a successful save turns it off, and picker taps and
 * scanning are ignored outside it. Saving validates with setCheck, sends every field through
 * mygarageUIP, and on success keeps the returned bluetooth value, which back() stores and
 * announces to Main2Activity2 before closing.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.io.sylincom.bgsp.app.AppConfig;
import com.io.sylincom.bgsp.app.MyApplication;
import com.io.sylincom.bgsp.app.R;
import com.io.sylincom.bgsp.app.bean.Bikexx;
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

@ContentView(R.layout.activity_garage_me)
public class MygarageUI extends BaseUI implements MygarageUIP.MygarageUIPface, LogInP.LogInPPface, VehicleBindUIP.VehicleBindUIPface {
    /**
     * Request code passed to startActivityForResult in goScan and matched again in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_SCAN = 0X00;
    // 简单二维码/条形码扫描
    private static final String DECODED_CONTENT_KEY = "codedContent";
    private static final String DECODED_BITMAP_KEY = "codedBitmap";
    @ViewInject(R.id.title_one)
    private TextView title;
    @ViewInject(R.id.back)
    private ImageView back;
    @ViewInject(R.id.scan_imei)
    private LinearLayout scan_imei;
    @ViewInject(R.id.et_imei)
    private EditText et_imei;
    @ViewInject(R.id.et_sfzh)
    private EditText et_sfzh;
    @ViewInject(R.id.et_czxm)
    private EditText et_czxm;
    @ViewInject(R.id.et_cph)
    private EditText et_cph;
    @ViewInject(R.id.et_cx)
    private TextView et_cx;
    @ViewInject(R.id.et_pp)
    private TextView et_pp;
    @ViewInject(R.id.et_dc)
    private TextView et_dc;
    @ViewInject(R.id.et_dy)
    private TextView et_dy;
    @ViewInject(R.id.et_ys)
    private TextView et_ys;
    @ViewInject(R.id.tv_bj)
    private TextView tv_bj;
    @ViewInject(R.id.tv_qx)
    private TextView tv_qx;
    @ViewInject(R.id.tv_bc)
    private TextView tv_bc;
    @ViewInject(R.id.tv_carxx)
    private TextView tv_carxx;
    private String carColor;
    private LogInP logInP;
    private MygarageUIP mygarageUIP;
    private VehicleBindUIP vehicleBindUIP;

    /**
     * Picker options, empty until setData replaces them after a code "0" reply, so a picker opened
     * earlier gets an empty list.
     */
    private List<String> mDyList = new ArrayList<>();
    private List<String> mCxist = new ArrayList<>();
    private List<String> mDcList = new ArrayList<>();
    private List<String> mPpList = new ArrayList<>();
    private List<String> mYsList = new ArrayList<>();
    private String id;
    private AppProgressDialog progressDialog;
    private JSONObject jsonObject;

    @Override
    public void onLoadOver() {

    }


    @Override
    protected void PersonalInformation() {

    }

    @Override
    protected void menu() {

    }

    /**
     * prepareData calls vehicleBindUIP and mygarageUIP, so it depends on the presenters created
     * here.
     */
    @Override
    protected void setControlBasis() {
        setTitleleft("我的车库");
        leftsetImageback();
        setTitleRightImg();
        if (progressDialog == null) {
            progressDialog = new AppProgressDialog();
        }
        logInP = new LogInP(this, this);
        mygarageUIP = new MygarageUIP(this, this);
        vehicleBindUIP = new VehicleBindUIP(this, getActivity());

    }

    @Override
    protected void prepareData() {
        vehicleBindUIP.getAllManufacturerAndModelAndVoltage();
        mygarageUIP.getBikeInfoByUserId(SpUtil.getInstance().getStringValue("userID"));
    }

    @Override
    public void logIn(LoginBean bean) {

    }

    @Override
    public void logOut() {
       settingLoginOut();
    }

    /**
     * A Bluetooth value from a save is copied to the "bluetooth" preference, and message 1000 goes
     * to Main2Activity2's handler, only if it is non-empty, not the text "null" and different from
     * the stored value; with the initial empty mBleMac nothing is sent.
     */
    @Override
    protected void back() {
        if(!mBleMac.isEmpty() && !"null".equals(mBleMac) && !mBleMac.equals(SpUtil.getInstance().getStringValue("bluetooth"))){
            SpUtil.getInstance().setStringValue("bluetooth",mBleMac);
            Main2Activity2.mHandler.sendEmptyMessage(1000);
        }
        finish();
    }

    /**
     * Enters edit mode by showing save and cancel and enabling the text fields. The ifBj check
     * makes a second tap do nothing, and the tap is ignored when MyApplication.isWifiProxy() is
     * true or verifyClickTime() fails.
     */
    @OnClick(R.id.tv_bj)
    public void setTvBj(View view) {
        if (MyApplication.isWifiProxy()) {
            return;
        }

        if (verifyClickTime()) {
            if(ifBj){
                return;
            }
            ifBj = true;
            tv_bc.setVisibility(View.VISIBLE);
            tv_qx.setVisibility(View.VISIBLE);
            setEdit();
        }
    }

    /**
     * Leaves edit mode and locks the fields; text already typed stays in them and is not reloaded
     * from the server.
     */
    @OnClick(R.id.tv_qx)
    public void setTvQx(View view) {
        if (MyApplication.isWifiProxy()) {
            return;
        }

        if (verifyClickTime()) {
            ifBj = false;
            tv_bc.setVisibility(View.GONE);
            tv_qx.setVisibility(View.GONE);
            setNoEdit();
        }
    }

    /**
     * Scanning works only in edit mode. Without camera permission, a request is made with code 1,
     * and the scan then starts from onRequestPermissionsResult if permission is granted.
     */
    @OnClick(R.id.scan_imei)
    public void setImei(View view) {
        if (MyApplication.isWifiProxy()) {
            return;
        }

        if (verifyClickTime()) {
            if(! ifBj){
                return;
            }
            //判断是否有这个权限
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                //申请权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
            } else {
                goScan();
            }

        }
    }

    /**
     * Saves only if setCheck passes. id is the record id from the last setBikeData, and typed
     * fields are trimmed while picker values are sent as shown.
     */
    @OnClick(R.id.tv_bc)
    public void setTvBc(View view) {
        if (MyApplication.isWifiProxy()) {
            return;
        }

        if (verifyClickTime()) {
            if (setCheck()) {
                mygarageUIP.saveBikeInfoByUserId(id, et_imei.getText().toString().trim(), et_cph.getText().toString().trim(),
                        et_cx.getText().toString(), et_pp.getText().toString(), et_dc.getText().toString(),
                        et_dy.getText().toString(), et_ys.getText().toString(), et_czxm.getText().toString().trim(),
                        et_sfzh.getText().toString().trim(), SpUtil.getInstance().getStringValue("userID"));
            }
        }
    }

    private void goScan() {
        Intent intent = new Intent(this, CaptureActivity.class);
        startActivityForResult(intent, REQUEST_CODE_SCAN);
    }

    /**
     * Case 1 matches the camera request in setImei; an empty grantResults counts as refusal and
     * shows the toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            //相机权限
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 打开相机扫码
                    goScan();
                } else {
                    Toast.makeText(this, "你拒绝了权限申请，可能无法打开相机扫码哟！", Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }

    /**
     * Only a successful result for REQUEST_CODE_SCAN is used; the decoded text overwrites the IMEI
     * field and is saved only by a later tap on tv_bc.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_SCAN) {
                if (data == null) {
                    return;
                }
                String content = data.getStringExtra(DECODED_CONTENT_KEY);
                Bitmap bitMap = data.getParcelableExtra(DECODED_BITMAP_KEY);
                et_imei.setText(content);

            }
        }
    }


    private void registerUser(String json, String url) {
        progressDialog.show(this);
        HttpUtil.sendOkHttpRequest(json, url, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        progressDialog.dismissDialog();
                        // 提醒
                        makeText(getResources().getString(R.string.wlan_error));

                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                try {
                    JSONObject object = new JSONObject(response.body().string());
                    final String code = object.getString("code");
                    final String msg = object.getString("msg");
                    final String status = object.optString("status");

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            progressDialog.dismissDialog();

                            makeText(msg);

                            if (code.equals("0")) {

                                // 增加登录缓存信息
                                SpUtil.getInstance().setStringValue("imei", et_imei.getText().toString().trim());
                                SpUtil.getInstance().setStringValue("status", status);
                                AppConfig.getInstance().setImeiAndTokenInfo(et_imei.getText().toString().trim(),
                                        SpUtil.getInstance().getStringValue("token"), false);
                                ifBj = false;
                                tv_bc.setVisibility(View.GONE);
                                tv_qx.setVisibility(View.GONE);
                                setNoEdit();
                            }
                        }
                    });

                } catch (final JSONException e) {
                    e.printStackTrace();
                    onFailure(call, new IOException(e));

                }
            }
        });

    }

    /**
     * IMEI, plate, voltage and battery type are required; model, brand, colour and owner name may
     * be blank. The ID number is optional, but if given it must be at least 16 characters after
     * trimming, so 15 is rejected and 16 or 18 pass. The first failing check shows its message and
     * stops.
     */
    private boolean setCheck(){
        if (TextUtils.isEmpty(et_imei.getText().toString().trim())) {
            makeText("请输入IMEI");
            return false;
        }
        if (TextUtils.isEmpty(et_cph.getText().toString().trim())) {
            makeText("请输入车牌号");
            return false;
        }
        if (TextUtils.isEmpty(et_dy.getText().toString().trim())) {
            makeText("请选择车辆电压");
            return false;
        }
        if (TextUtils.isEmpty(et_dc.getText().toString().trim())) {
            makeText("请选择电池类型");
            return false;
        }
        if (!TextUtils.isEmpty(et_sfzh.getText().toString().trim())) {
            if(et_sfzh.getText().toString().trim().length() < 16) {
                makeText("请输入正确的身份证号");
                return false;
            }
        }
        return true;
    }
    /**
     * Bluetooth value from the last successful save, read by back().
     */
    private String mBleMac = "";
    /**
     * Edit mode flag, false at start, so picker and scan taps do nothing until tv_bj is pressed.
     */
    private boolean ifBj;
    /**
     * Only the four typed fields are toggled; the picker TextViews stay clickable and are gated by
     * ifBj in their handlers.
     */
    private void setEdit(){
        et_imei.setEnabled(true);
        et_cph.setEnabled(true);
        et_czxm.setEnabled(true);
        et_sfzh.setEnabled(true);
    }
    private void setNoEdit(){
        et_imei.setEnabled(false);
        et_cph.setEnabled(false);
        et_czxm.setEnabled(false);
        et_sfzh.setEnabled(false);
    }
    @OnClick(R.id.et_dy)
    public void setEtDy(View view){
        if(ifBj){
            setEtData(mDyList,"电压选择",et_dy);
        }
    }

    @OnClick(R.id.et_cx)
    public void setEtCx(View view){
        if(ifBj){
            setEtData(mCxist,"车型选择",et_cx);
        }
    }

    @OnClick(R.id.et_dc)
    public void setEtDc(View view){
        if(ifBj){
            setEtData(mDcList,"电池选择",et_dc);
        }
    }

    @OnClick(R.id.et_pp)
    public void setEtPp(View view){
        if(ifBj){
            setEtData(mPpList,"品牌选择",et_pp);
        }
    }

    @OnClick(R.id.et_ys)
    public void setEtYs(View view){
        if(ifBj){
            setEtData(mYsList,"颜色选择",et_ys);
        }
    }

    /**
     * Opens a selection dialog over list; the chosen name is written into textView and the dialog
     * closes, and the value is sent to the server only on save.
     */
    private void setEtData(List<String> list, String title,final TextView textView){
        final ChooseDataDialog mDialog = new ChooseDataDialog(this, R.style.DialogTheme, list,title);
        mDialog.show();
        mDialog.setonClickListener(new ChooseDataDialog.setonItemOnClickListenerInterface() {
            @Override
            public void dosn(String name) {
                textView.setText(name);
                mDialog.dismiss();
            }
        });
    }
    /**
     * All five lists are replaced only on code "0"; any other reply keeps the previous lists.
     */
    @Override
    public void setData(String code, String msg, List<String> mDyList, List<String> mCxist, List<String> mDcList, List<String> mPpList, List<String> mYsList) {
        if(!TextUtils.isEmpty(code) && code.equals("0")){
            this.mDyList = mDyList;
            this.mCxist = mCxist;
            this.mDcList = mDcList;
            this.mPpList = mPpList;
            this.mYsList = mYsList;
        }
    }

    /**
     * Code "0" fills the form. "401" shows msg and logs out with the stored phone and current
     * token, which comes back through logOut. Other codes only show msg.
     */
    @Override
    public void setUserBike(String code, String msg, Bikexx.UserBike userBike) {
        if("0".equals(code)){
            setBikeData(userBike);
        }else if("401".equals(code)){
            makeText(msg);
            logInP.loginOut(SpUtil.getInstance().getStringValue("phone"), AppConfig.getInstance().getmToken());
        }else{
            makeText(msg);
        }
    }

    private void setBikeData(Bikexx.UserBike userBike){
        // Kept for saveBikeInfoByUserId so the save targets this record.
        id = userBike.getId();
        et_imei.setText(setCheckData(userBike.getImei()));
        et_cph.setText(setCheckData(userBike.getNo()));
        et_cx.setText(setCheckData(userBike.getModel()));
        et_pp.setText(setCheckData(userBike.getManufacturer()));
        et_dc.setText(setCheckData(userBike.getBatterType()));
        et_dy.setText(setCheckData(userBike.getVoltage()));
        et_czxm.setText(setCheckData(userBike.getEmName()));
        et_sfzh.setText(setCheckData(userBike.getEmCardno()));
        carColor = userBike.getColor();
        et_ys.setText(setCheckData(carColor));
        // Plate, brand and colour joined by two spaces each; with plate "A1", a null brand and
        // colour "red" it reads "A1", four spaces, then "red", because blank parts keep their
        // separators.
        tv_carxx.setText(setCheckData(userBike.getNo())+"  "+setCheckData(userBike.getManufacturer())+"  "+setCheckData(userBike.getColor()));

    }

    /**
     * Maps null, empty and the literal text "null" to an empty string, so missing server fields
     * show blank.
     */
    private String setCheckData(String name){
        if(TextUtils.isEmpty(name) || "null".equals(name)){
            return "";
        }
        return name;
    }

    /**
     * On code "0" the stored imei and status are refreshed and edit mode closes, all posted with
     * runOnUiThread, and bluetooth waits in mBleMac until back(). Any other code only shows msg
     * and leaves edit mode on.
     */
    @Override
    public void setUpdateBikeInfo(String code, String msg,final String bluetooth,final int status) {
        if("0".equals(code)){
            makeText("车辆信息保存成功");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SpUtil.getInstance().setStringValue("imei", et_imei.getText().toString().trim());
                    SpUtil.getInstance().setStringValue("status", status+"");
                    mBleMac = bluetooth;
                    ifBj = false;
                    tv_bc.setVisibility(View.GONE);
                    tv_qx.setVisibility(View.GONE);
                    setNoEdit();
                }
            });

        }else {
            makeText(msg);
        }
    }
}
