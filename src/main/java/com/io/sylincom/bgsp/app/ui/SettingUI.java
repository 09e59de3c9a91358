/*
 * Personal settings screen: it shows the stored phone, the nickname, gender and avatar passed in
 * the intent, and the local cache size, and it controls the push switch kept in SharedPreferences.
 * Nickname and gender are edited in child activities that return result code 2. The avatar is
 * chosen through PictureSelector and kept as a Base64 string. The title-bar button validates the
 * fields and posts them as JSON through HttpUtil. A "0" reply updates the copies in SpUtil, and a
 * "401" reply logs out through LogInP, which calls back logOut.
 */
package com.io.sylincom.bgsp.app.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.io.sylincom.bgsp.app.AppConfig;
import com.io.sylincom.bgsp.app.MyApplication;
import com.io.sylincom.bgsp.app.R;
import com.io.sylincom.bgsp.app.bean.LoginBean;
import com.io.sylincom.bgsp.app.bean.PersonalSettingsBean;
import com.io.sylincom.bgsp.app.utils.BitmapmUtil;
import com.io.sylincom.bgsp.app.utils.CallDialog;
import com.io.sylincom.bgsp.app.utils.DataCleanManager;
import com.io.sylincom.bgsp.app.utils.HttpUtil;
import com.io.sylincom.bgsp.app.utils.ImageUtils;
import com.io.sylincom.bgsp.app.utils.MatidalUIManager;
import com.io.sylincom.bgsp.app.utils.SpUtil;
import com.io.sylincom.bgsp.app.views.AppProgressDialog;
import com.io.sylincom.bgsp.app.views.SwitchButton;
import com.lidroid.mutils.utils.CrashHandler;
import com.lidroid.mutils.utils.LoadOver;
import com.lidroid.mutils.utils.Log;
import com.lidroid.mutils.utils.OnLoadOver;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人设置
 *
 */
@ContentView(R.layout.activity_personal_settings)
public class SettingUI extends Activity implements OnLoadOver, View.OnClickListener, SettingUIP.ActivityPface, LogInP.LogInPPface {
    @ViewInject(R.id.title_one)
    private TextView title_one;
    @ViewInject(R.id.title_btn_rl_btn)
    private TextView title_btn_rl_btn;//保存数据键
    @ViewInject(R.id.message_switch_settings)
    private SwitchButton message_switch_settings;
    @ViewInject(R.id.tv_yinsi)
    private TextView tv_yinsi;
    @ViewInject(R.id.presonal_phone_text)
    private TextView presonal_phone_text;//Tel number
    @ViewInject(R.id.presonal_gender)
    private LinearLayout presonal_gender;// 性别
    @ViewInject(R.id.presonal_img)
    private LinearLayout presonal_img;
    @ViewInject(R.id.presonal_name)
    private LinearLayout presonal_name;   //昵称
    @ViewInject(R.id.presonal_clear_cache)
    private LinearLayout presonal_clear_cache;//清除缓存
    @ViewInject(R.id.presonal_clear_cache_text)
    private TextView presonal_clear_cache_text;//缓存数
    @ViewInject(R.id.presonal_name_text)
    private TextView presonal_name_text;//户名显示文本
    @ViewInject(R.id.presonal_gender_text)
    private TextView presonal_gender_text;//性别显示文本
    @ViewInject(R.id.iv_vip_info_modify_headimg)
    private ImageView iv_vip_info_modify_headimg;///用户头像显示
    /**
     * Used only to log out when the save request returns code 401; the result comes back through
     * logOut.
     */
    private LogInP logInP;
    /**
     * Profile read from the intent extra dataBean; it may be null, and setPresonal then leaves the
     * layout's default texts.
     */
    PersonalSettingsBean mDataBean;
    private AppProgressDialog progressDialog;
    /**
     * Preferences file holding the push switch: "0" means on and "1" means off.
     */
    private SharedPreferences mSharedPreferences;

    /**
     * The title-bar back icon and the hardware Back key both end up here.
     */
    protected void back() {
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be opened before prepareData, which reads the push switch from it.
        mSharedPreferences= getSharedPreferences("jszx_receive_messages", Context.MODE_PRIVATE);

        setStatusBar();
        setStatusBarUpperAPI21();
        //全局异常处理
        CrashHandler.getInstance().init(this);
        // Injection fills the @ViewInject fields; setControlBasis and prepareData below
        // dereference them, so they must run after this call.
        ViewUtils.inject(this);
        //内存监测
        Log.mem();
        //记录界面，便于统一退出
        MatidalUIManager.getInstance().pushActivity(this);
        // OnLoadOver 的钩子方法调用
        new LoadOver(this, this);
        // 视图注入之后UI控制基础外观装配
        setControlBasis();
        //设置返回点击监听，finish自己
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SettingUI.this.back();
                }
            });
        }
        // This title-bar button is the save action; onClick(View) routes it to saveInfo.
        title_btn_rl_btn.setVisibility(View.VISIBLE);
        title_btn_rl_btn.setOnClickListener(this);

        prepareData();
    }

    /**
     * Creates the progress dialog and LogInP, shows the stored phone and computes the cache size
     * shown next to the clear-cache row.
     */
    protected void setControlBasis() {
        if (null == progressDialog) {
            progressDialog = new AppProgressDialog();
        }
        //  页面标题设置
        title_one.setText("个人设置");
        logInP = new LogInP(this, this);

        // The phone comes from SpUtil, not from the intent bean.
        presonal_phone_text.setText(SpUtil.getInstance().getStringValue("phone"));



        // 获取清除缓存
        dataCleanManager = new DataCleanManager();
        try {
            // cleanSize keeps the text formatted by DataCleanManager, and getClear checks its
            // first character later; if this call throws, cleanSize stays "" and getClear offers
            // to clear.
            cleanSize = dataCleanManager.getTotalCacheSize(this);
            presonal_clear_cache_text.setText(cleanSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private String cleanSize = "";
    private DataCleanManager dataCleanManager;



    /****
     * 准备数据
     */
    protected void prepareData() {
        mDataBean = (PersonalSettingsBean) getIntent().getSerializableExtra("dataBean");

        String pushSwitch = mSharedPreferences.getString("switch","");

        // The code and msg arguments are not read by setPresonal; only the bean matters here.
        setPresonal("0","",mDataBean);
        initPermission();
        // Mapping of the stored value: "1" leaves the switch off, while "", "0" or any other value
        // turns it on; for example, a first launch with nothing stored shows push as on.
        if(!TextUtils.isEmpty(pushSwitch)&&!pushSwitch.equals("0")){
            if(pushSwitch.equals("1")){
                message_switch_settings.setChecked(false);
            }else {
                message_switch_settings.setChecked(true);
            }
        }else {
            message_switch_settings.setChecked(true);
        }
        // Keeps the stored value and the JPush state together: turning on writes "0" and resumes
        // push, and turning off writes "1" and stops it.
        message_switch_settings.setmOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void OnCheckedChanged(boolean flag) {
                if (flag) {
                    mSharedPreferences.edit().putString("switch","0").apply();
                    JPushInterface.resumePush(SettingUI.this);
                } else {
                    mSharedPreferences.edit().putString("switch","1").apply();
                    JPushInterface.stopPush(SettingUI.this);
                }
            }
        });
    }
    /***
     * 修改密码触发事件
     *
     * @param view
     */
    @OnClick(R.id.personal_settings_account)
    public void onClickRePassword(View view) {
        // Like the other edit handlers, this returns at once when MyApplication reports a Wi-Fi
        // proxy, and then acts only when BaseUI.verifyClickTime allows the click.
        if (MyApplication.isWifiProxy()) {
            return;
        }
        if (BaseUI.verifyClickTime()) {
            Intent intent = new Intent(this, FindPasswordUI.class);
            intent.putExtra("type", "0");
            startActivity(intent);
        }
    }

    /****
     * 用户信息改换界面触发事件，
     * @param view
     */
    @OnClick(R.id.presonal_name)
    public void onRename(View view) {
        if (MyApplication.isWifiProxy()) {
            return;
        }
        if (BaseUI.verifyClickTime()) {
            Intent i = new Intent(this, RenameUI.class);
            i.putExtra("name", presonal_name_text.getText().toString());
            // Request code 1; onActivityResult copies the returned name extra when the result code
            // is 2.
            startActivityForResult(i, 1);
        }
    }
    /****
     * 用户信息改换界面触发事件，
     * @param view
     */
    @OnClick(R.id.presonal_gender)
    public void setPresonal(View view) {
        if (MyApplication.isWifiProxy()) {
            return;
        }

        if (BaseUI.verifyClickTime()) {
            Intent i = new Intent(this, GenderUI.class);
            i.putExtra("gender", presonal_gender_text.getText().toString());
            // Request code 3; the result is handled like the rename result, but with the gender
            // extra.
            startActivityForResult(i, 3);
        }
    }

    /***
     * 隐私协议触发事件
     */
    @OnClick(R.id.tv_yinsi)
    public void setLicense(View view){
        Intent intent = new Intent(this,WebLicenseActivity.class);
        startActivity(intent);
    }

    /****
     * 个人中心头像切换的触发方法
     * @param view
     */
    @OnClick(R.id.presonal_img)
    public void onRephoto(View view) {
        if (MyApplication.isWifiProxy()) {
            return;
        }

        if (BaseUI.verifyClickTime()) {
            showPop();
        }
    }

    /****
     * 清除缓存的方法
     */
    @OnClick(R.id.presonal_clear_cache)
    private void getClear(View v) {
        if (MyApplication.isWifiProxy()) {
            return;
        }
        if (BaseUI.verifyClickTime()) {
            // The dialog text depends on cleanSize. A value starting with "0", such as "0K" after
            // a clear, only reports that nothing is cached, and the listener set by
            // setNegativeButtonListener just closes the dialog. Otherwise that listener clears all
            // cache and resets the shown size.
            final CallDialog cad = new CallDialog(SettingUI.this, "");
            cad.setTitle("清除缓存");
            cad.setOkText("确定");
            cad.setNoText("取消");
            if (cleanSize.startsWith("0")) {
                cad.setMessage("本地暂无缓存");
                cad.setNegativeButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cad.dismissDialog();
                    }
                });
            } else {
                cad.setMessage("确定清除本地缓存" + cleanSize + "?");
                cad.setNegativeButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dataCleanManager.clearAllCache(SettingUI.this);
                        cad.dismissDialog();
                        // The size is set by hand and not recomputed, so a later tap sees the "0"
                        // prefix and shows the nothing-to-clear message.
                        cleanSize = "0K";
                        presonal_clear_cache_text.setText(cleanSize);
                    }
                });
            }
            cad.setNoButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cad.dismissDialog();
                }
            });
            cad.showDialog();
        }
    }

    /**
     * 显示 相机相册的弹出框
     */
    private void showPop() {
        // The popup offers album, camera or cancel, and the window behind it is dimmed to half
        // alpha while it shows.
        View bottomView = View.inflate(this, R.layout.layout_bottom_dialog, null);
        TextView tvAlbum = (TextView) bottomView.findViewById(R.id.tv_album);
        TextView tvCamera = (TextView) bottomView.findViewById(R.id.tv_camera);
        TextView tvCancel = (TextView) bottomView.findViewById(R.id.tv_cancel);
        pop = new PopupWindow(bottomView, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        // Any dismissal restores alpha 1, whether it comes from an option, from cancel or from an
        // outside touch made possible by setOutsideTouchable.
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        pop.setAnimationStyle(R.style.main_menu_photo_anim);// 设置动画
        pop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // One listener serves all three views; the cancel view matches no case and only closes the
        // popup. Both picker paths crop to a 1:1 square and compress, and their request codes send
        // the result back to onActivityResult.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_album:// 相册
                        PictureSelector.create(SettingUI.this)
                                .openGallery(PictureMimeType.ofImage())
                                .theme(R.style.picture_default_style)
                                .imageSpanCount(4)
                                .selectionMode(PictureConfig.SINGLE)
                                .isCamera(false)//是否显示拍照按钮
                                .enableCrop(true)//是否裁剪
                                .withAspectRatio(1, 1)
                                .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                                .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                                .compress(true)// 是否压缩
                                .forResult(CHOOSE_PIC);
                        break;
                    case R.id.tv_camera:// 相机
                        PictureSelector.create(SettingUI.this)
                                .openCamera(PictureMimeType.ofImage())
                                .theme(R.style.picture_default_style)
                                .enableCrop(true)//是否裁剪
                                .withAspectRatio(1, 1)
                                .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                                .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                                .compress(true)
                                .forResult(PHOTOGRAPH_PIC);
                        break;
                }
                closePopupWindow();
            }
        };
        tvAlbum.setOnClickListener(listener);
        tvCamera.setOnClickListener(listener);
        tvCancel.setOnClickListener(listener);
    }

    /**
     * 关闭pop
     */
    public void closePopupWindow() {
        // Setting pop to null after dismissal makes showPop build a fresh popup on the next click.
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
            pop = null;
        }
    }

    private PopupWindow pop;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 2 comes from the rename and gender screens, which are told apart by request
        // code 1 or 3. Picker results arrive with RESULT_OK and are matched on CHOOSE_PIC or
        // PHOTOGRAPH_PIC.
        if (resultCode == 2) {
            if (requestCode == 1) {
                presonal_name_text.setText(data.getStringExtra("name"));
            }
            if (requestCode == 3) {
                presonal_gender_text.setText(data.getStringExtra("gender"));
            }
        }

        List<LocalMedia> localMedia = new ArrayList<>();

        if (resultCode == RESULT_OK) {

            if (requestCode == CHOOSE_PIC) {
                localMedia.clear();
                localMedia = PictureSelector.obtainMultipleResult(data);
                if (localMedia.size() > 0) {
                    // Only the first selected item is used (the selection mode is SINGLE); its
                    // compressed path exists because both picker setups enable compression.
                    String path = localMedia.get(0).getCompressPath();
                    setBitmap64(path);
                }
            }
            if (requestCode == PHOTOGRAPH_PIC) {
                localMedia.clear();
                localMedia = PictureSelector.obtainMultipleResult(data);
                if (localMedia.size() > 0) {
                    String path = localMedia.get(0).getCompressPath();
                    setBitmap64(path);
                }
            }
        }
    }

    private String bitmap64;

    /**
     * Shows the picked file in the avatar view and keeps a Base64 copy scaled to the view's
     * current width and height. When saving, this copy takes priority over head.
     */
    private void setBitmap64(String path) {

        Glide.with(this).load(new File(path)).into(iv_vip_info_modify_headimg);
        bitmap64 = BitmapmUtil.bitmapToBase64(ImageUtils.getSmallBitmap(path, iv_vip_info_modify_headimg.getWidth(), iv_vip_info_modify_headimg.getHeight()));

    }



    /**
     * Picker request codes; they differ from 1 and 3, the rename and gender codes, and from the
     * permission code 100.
     */
    private final int CHOOSE_PIC = 1000;
    private final int PHOTOGRAPH_PIC = 1001;

    /**
     * Checked on every entry; if any one of them is missing, the whole array is requested, not
     * only the missing entries.
     */
    String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA
    };
    //缺少的权限
    List<String> mPermissionList = new ArrayList<>();

    /****
     * 请求权限
     */
    private void initPermission() {
        mPermissionList.clear();//清空权限的集合
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i])
                    != PackageManager.PERMISSION_GRANTED) {//判断是否有权限
                mPermissionList.add(permissions[i]);
            }
        }
        if (mPermissionList.size() > 0) { //如果集合不为空
            ActivityCompat.requestPermissions(this, permissions, mRequestCode);
        }
    }

    private final int mRequestCode = 100;//权限请求码

    /****
     *权限回掉方法
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request made by initPermission is handled here.
        if (mRequestCode == requestCode) {
            boolean hasPermissionDismiss = false;
            //查找已经禁用的权限
            for (int i = 0; i < grantResults.length; i++) {
                // A single denied entry is enough to show the settings prompt.
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    hasPermissionDismiss = true;
                }
            }
            if (hasPermissionDismiss) {//如果有没有被允许的权限
                showPermissionDialog();
            }
        }
    }

    AlertDialog mPermissionDialog;
    /**
     * Used to build the package: URI that opens this app's system settings page from the
     * permission dialog.
     */
    String mPackName = "com.io.sylincom.bgsp.app";

    /****
     *   显示权限的对话框
     *
     */
    private void showPermissionDialog() {
        // The dialog is built once and reused, so repeated denials show the same instance.
        if (mPermissionDialog == null) {
            mPermissionDialog = new AlertDialog.Builder(this)
                    .setMessage("已禁用权限，请手动授予")
                    .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelPermissionDialog();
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

    private String json;
    private JSONObject jsonObject;



    /**
     * Posts the JSON body to url while the progress dialog is shown. Both callbacks do their
     * dialog, toast and view work inside runOnUiThread.
     */
    private void savePersonal(String json, String url) {
        progressDialog.show(SettingUI.this);
        HttpUtil.sendOkHttpRequest(json, url, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismissDialog();
                        Toast.makeText(SettingUI.this,"保存失败,请稍后重试",Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // If the body is not JSON with both code and msg, it is handled as a failed
                // request.
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    final String code = jsonObject.getString("code");
                    final String msg = jsonObject.getString("msg");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismissDialog();
                            // On code "0", the SpUtil copies of nickname and portrait are updated,
                            // with the newly picked Base64 image preferred over head, and the
                            // picker's cache files are deleted. On code "401", logout goes through
                            // LogInP. Every parsed reply shows msg and closes this screen.
                            if (code.equals("0")) {
                                String nickname = presonal_name_text.getText().toString();
                                SpUtil.getInstance().setStringValue("nickName",nickname);
                                if(TextUtils.isEmpty(bitmap64)){
                                    SpUtil.getInstance().setStringValue("portrait",head);
                                }else {
                                    SpUtil.getInstance().setStringValue("portrait",bitmap64);
                                }
                                PictureFileUtils.deleteCacheDirFile(SettingUI.this);
                            }else if(code.equals("401")){
                                logInP.loginOut(SpUtil.getInstance().getStringValue("phone"), AppConfig.getInstance().getmToken());
                            }
                            Toast.makeText(SettingUI.this,msg,Toast.LENGTH_SHORT).show();
                            finish();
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
    public void onLoadOver() {

    }

    @Override
    public void setPresonal(String code, String msg, PersonalSettingsBean bean) {
        if(bean!=null){
            if(!TextUtils.isEmpty(bean.getNickname())){
                presonal_name_text.setText(bean.getNickname());
                android.util.Log.e("Constraints", "setPresonal: 名字是 ===== "+ bean.getNickname());
            }
            if(!TextUtils.isEmpty(bean.getGender())){
                presonal_gender_text.setText(bean.getGender());
            }
            if(!TextUtils.isEmpty(bean.getHeadPortrait())){
                head=bean.getHeadPortrait();
                iv_vip_info_modify_headimg.setImageBitmap(BitmapmUtil.stringtoBitmap(head));
            }

        }
    }

    private String head = "";

    /****
     * 沉浸式处理
     *
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setStatusBarUpperAPI21() {
        Window window = getWindow();
        window.clearFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(
                WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);//取消设置透明状态栏,使ContentView内容不再覆盖状态栏

        View mContentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        if (mContentView != null) {
            ViewCompat.setFitsSystemWindows(mContentView, false);
        }
    }

    /**
     * On Lollipop and above the layout extends under a transparent status bar; on KitKat the
     * translucent flag is OR-ed into the current window flags.
     */
    protected void setStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | layoutParams.flags);
        }
    }

    @Override
    public void logIn(LoginBean bean) {

    }

    @Override
    public void logOut() {
        JPushInterface.stopPush(this);

        AppConfig.getInstance().clearLoginInfo();
        MatidalUIManager.getInstance().popAllActivity();
        Intent intent = new Intent(SettingUI.this, LoginUI2.class);
        intent.putExtra("NOTICE","0");
        startActivity(intent);
        finish();
    }

    /**
     * 监听Back键按下事件
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so that it always goes through back().
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btn_rl_btn:
                saveInfo();
                break;
        }
    }

    /**
     * Builds the body from userID in SpUtil, the portrait (the new Base64 if one was picked, else
     * head), and the trimmed nickname and gender texts. The token goes into the query string after
     * the host and save-path resources.
     */
    private void saveInfo() {
        if (!checkEdit()) {
            return;
        }
        jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", SpUtil.getInstance().getStringValue("userID"));
            if(TextUtils.isEmpty(bitmap64)){
                jsonObject.put("headPortrait", head);
            }else {
                jsonObject.put("headPortrait", bitmap64);
            }
            jsonObject.put("nickname", presonal_name_text.getText().toString().trim());
            jsonObject.put("gender", presonal_gender_text.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        savePersonal(jsonObject.toString(), getResources().getString(R.string.service_host_address) + getResources().getString(R.string.setSavePersonalSettings) + "?token=" + AppConfig.getInstance().getmToken());
    }

    /**
     * Checks run in order and stop at the first failure with a toast: a portrait (stored or newly
     * picked), then a non-blank nickname, then a non-blank gender. For example, with head empty
     * and no image picked, the method returns false without looking at the name or gender.
     */
    private boolean checkEdit() {
        if (TextUtils.isEmpty(head) && TextUtils.isEmpty(bitmap64)) {
            Toast.makeText(SettingUI.this,"请选择图像",Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(presonal_name_text.getText().toString().trim())) {
            Toast.makeText(SettingUI.this,"请填写昵称",Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(presonal_gender_text.getText().toString().trim())) {
            Toast.makeText(SettingUI.this,"请设置性别",Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

}
