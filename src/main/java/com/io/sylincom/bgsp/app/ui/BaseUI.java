/*
 * Base activity that every screen builds on: it fixes the setup order, the shared title bar, the
 * user menu popup, logout and the status bar style. onCreate installs the crash handler and runs
 * the early hook, injects views and registers the activity on the MatidalUIManager stack. It then
 * calls setControlBasis, wires whichever title views exist and registers a JPush message receiver.
 * Last, it calls prepareData and styles the status bar. Subclasses supply back, menu,
 * PersonalInformation, setControlBasis and prepareData. A static click time is shared across all
 * activities, so a tap accepted on one screen blocks taps on any screen for two seconds.
 */
package com.io.sylincom.bgsp.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.io.sylincom.bgsp.app.AppConfig;
import com.io.sylincom.bgsp.app.MyApplication;
import com.io.sylincom.bgsp.app.R;
import com.io.sylincom.bgsp.app.broadcast.MyJPushMessageReceiver;
import com.io.sylincom.bgsp.app.utils.HttpUtil;
import com.io.sylincom.bgsp.app.utils.MatidalUIManager;
import com.io.sylincom.bgsp.app.utils.SpUtil;
import com.io.sylincom.bgsp.app.views.AppProgressDialog;
import com.lidroid.mutils.MUtils;
import com.lidroid.mutils.utils.CrashHandler;
import com.lidroid.mutils.utils.LoadOver;
import com.lidroid.mutils.utils.Log;
import com.lidroid.mutils.utils.OnLoadOver;
import com.lidroid.xutils.ViewUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseUI extends Activity implements OnLoadOver {
    /**
     * Registered in onCreate and unregistered in onDestroy, so each activity holds exactly one
     * registration for its whole life.
     */
    private MyJPushMessageReceiver myJPushMessageReceiver;
    /**
     * Created once in onCreate and shared by the logout paths. The network callbacks dismiss it on
     * both success and failure.
     */
    private AppProgressDialog progressDialog;


    /**
     * 复用的提示信息
     */
    private Toast mToast;
    /**
     * 点击返回键退出程序时，用到变量,保存退出点击的时间
     */
    private long exitTime = 0L;

    /**
     * 当前类或子类，继承该类时的引用对象
     */
    protected MyApplication application;

    /**
     * 该变量为true时，在onDestroy()中将当前活动从活动栈中移除
     */
    protected boolean isDestroy = true;
    private JSONObject jsonObject;

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * 两次点击的间隔不能少于2000毫秒
     */
    public static final int CLICK_TIME = 2000;
    /**
     * Static, so it is shared by every activity: a tap accepted on one screen also blocks taps on
     * another for the next 2000 ms.
     */
    private static long lastClickTime;
    /**
     * The most recently opened menu popup. It is replaced on each press of the menu button, and
     * the logout response dismisses it, so logout can only start from an open popup.
     */
    private AddMenuComments addMenuComments;

    /**
     * 该参数主要是判断setContentView(int)该函数是否被调用。
     */
    private boolean isContentView = false;

    /**
     * 指向该类或该基类子对象的引用。
     *
     * @return Activity 返回本类对象，区别与使用关键字this，它能区分内部类对象字节码的调用
     */
    protected Activity getActivity() {
        return this;
    }

    /**
     * Empty hook that runs right after the crash handler and before view injection and
     * setControlBasis. Subclasses override it for work that must come before the layout.
     */
    protected void onCreate() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册全局异常处理
        CrashHandler.getInstance().init(getActivity());
        onCreate();
        ViewUtils.inject(getActivity());
        application = (MyApplication) getApplication();
        Log.mem();
        // Pushing the activity onto the stack lets popAllActivity on logout or exit close it.
        // onDestroy removes it again only while isDestroy is true.
        MatidalUIManager.getInstance().pushActivity(this);
        new LoadOver(getActivity(), this);
        // 设置模板
        setControlBasis();
        ImageView backBtn = (ImageView) findViewById(R.id.back);
        if (backBtn != null) {
            backBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    back();
                }
            });

        }
        /**
         * 极光推送广播
         * */
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.jpush.android.intent.RECEIVE_MESSAGE");
        intentFilter.addCategory("com.io.sylincom.bgsp.app");

        myJPushMessageReceiver = new MyJPushMessageReceiver();
        registerReceiver(myJPushMessageReceiver, intentFilter);

        if (progressDialog == null) {
            progressDialog = new AppProgressDialog();
        }

        final ImageView ivXx = (ImageView) findViewById(R.id.ivXx);
        if (ivXx != null) {
            ivXx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The subclass hook runs first. A fresh popup is then built on every press,
                    // anchored to the menu icon, so it reloads the profile each time it opens.
                    menu();
                    addMenuComments = new AddMenuComments(ivXx, getActivity(), R.layout.addconcation_comments_settings);
                    addMenuComments.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //菜单点击事件
                            switch (v.getId()) {
                                //个人信息
                                case R.id.user_settings:
                                    // Behind a Wi-Fi proxy the tap is ignored: nothing opens and
                                    // the popup stays open. The same check guards the garage,
                                    // feedback and logout rows.
                                    if (MyApplication.isWifiProxy()) {
                                        return;
                                    }
                                    if (verifyClickTime()) {
                                        Intent intentSetting = new Intent(BaseUI.this, SettingUI.class);
                                        // Passes the static profile from the popup. It is null if
                                        // no profile answer has arrived yet; SettingUI is opened
                                        // with request code 1.
                                        intentSetting.putExtra("dataBean", AddMenuComments.mDataBean);
                                        startActivityForResult(intentSetting, 1);
                                        addMenuComments.dismiss();
                                    }
                                    break;
                                //关于
                                case R.id.about_settings:
                                    if (verifyClickTime()) {
                                        Toast.makeText(BaseUI.this, "更多精彩，敬请期待", Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                                //我的车库
                                case R.id.garage:
                                    if (MyApplication.isWifiProxy()) {
                                        return;
                                    }
                                    if (verifyClickTime()) {
                                        // Garage and feedback both need a device bound first.
                                        // Without one, only a toast appears and the popup stays
                                        // open.
                                        boolean hasBindDevice = SpUtil.getInstance().getBooleanValue("hasBindDevice");
                                        if (hasBindDevice) {
                                            Intent intentGarage = new Intent(BaseUI.this, MygarageUI.class);
                                            startActivity(intentGarage);
                                            addMenuComments.dismiss();
                                        } else {
                                            makeText("请先绑定车辆信息！");
                                        }

                                    }
                                    break;
                                //意见反馈
                                case R.id.feedback:
                                    if (MyApplication.isWifiProxy()) {
                                        return;
                                    }
                                    if (verifyClickTime()) {
                                        boolean hasBindDevice = SpUtil.getInstance().getBooleanValue("hasBindDevice");
                                        if (hasBindDevice) {
                                            Intent intentFeedback = new Intent(BaseUI.this, FeedBackActivity.class);
                                            startActivity(intentFeedback);
                                            addMenuComments.dismiss();
                                        } else {
                                            makeText("请先绑定车辆信息！");
                                        }

                                    }
                                    break;
                                case R.id.tvLogout://退出登录
                                    if (MyApplication.isWifiProxy()) {
                                        return;
                                    }
                                    if (verifyClickTime()) {
                                        try {
                                            // The request body is {"phone": stored phone, "token":
                                            // current token}. A JSONException leaves the object
                                            // partly filled, but the request is still sent.
                                            jsonObject = new JSONObject();
                                            jsonObject.put("phone", SpUtil.getInstance().getStringValue("phone"));
                                            jsonObject.put("token", AppConfig.getInstance().getmToken());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        if (getActivity() != null || getApplicationContext() != null) {
                                            progressDialog.show(getActivity() != null ? getActivity() : getApplicationContext());
                                        }
                                        // The URL is the host string resource followed by the
                                        // logout path resource.
                                        loginOut(jsonObject.toString(), getResources().getString(R.string.service_host_address) + getResources().getString(R.string.loginOut));
                                    }
                                    break;
                                // 点击其他区域,关闭pop
                                default:
                                    // Any other id, such as the back area of the popup, closes the
                                    // popup.
                                    addMenuComments.dismiss();
                                    break;

                            }
                        }
                    });

                    addMenuComments.showAtLocation();

                }

            });
        }

        ImageView titleImgRL = (ImageView) findViewById(R.id.title_img_rl_img);
        RelativeLayout titleBtnRL = (RelativeLayout) findViewById(R.id.title_btn_rl);
        if (titleBtnRL != null) {
            titleBtnRL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PersonalInformation();
                }
            });
        }
        if (titleImgRL != null) {
            titleImgRL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BaseUI.this, MessageUI2.class);
                    startActivity(intent);
                }
            });
        }
        // prepareData runs after every listener is attached. The status bar is styled last because
        // setStatusBarUpperAPI21 reads the first child of the content view.
        prepareData();
        setStatusBar();
        setStatusBarUpperAPI21();
    }

    private void loginOut(String json, String url) {
        progressDialog.show(BaseUI.this);
        // OkHttp calls these callbacks off the main thread, so every dialog, popup and toast
        // change is posted with runOnUiThread.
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
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    final String code = jsonObject.getString("code");
                    final String msg = jsonObject.getString("msg");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismissDialog();
                            // "0" and "401" both count as signed out: an expired token ends the
                            // session just like a successful logout. Any other code shows the
                            // server's msg and keeps the session.
                            if (code.equals("0") || code.equals("401")) {
                                addMenuComments.dismiss();
                                settingLoginOut();
                            } else {
                                makeText(msg);
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not valid JSON, or lacks code or msg, takes the failure path,
                    // which closes the dialog and shows the network error text.
                    onFailure(call, new IOException(e));
                }
            }
        });
    }

    /**
     * 退出登录
     */
    public void settingLoginOut() {
        // Stops push delivery, clears stored login data, closes all stacked activities and opens
        // LoginUI2 with NOTICE as the string "0", then finishes this activity.
        JPushInterface.stopPush(this);
        AppConfig.getInstance().clearLoginInfo();
        // 退出登录
        MatidalUIManager.getInstance().popAllActivity();
        Intent intent = new Intent(BaseUI.this, LoginUI2.class);
        intent.putExtra("NOTICE", "0");
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Subclasses that set isDestroy to false keep their entry on the activity stack after
        // destruction.
        if (isDestroy) {
            MatidalUIManager.getInstance().popActivity(getClass());
        }
        super.onDestroy();
        // Balances the registerReceiver call in onCreate.
        unregisterReceiver(myJPushMessageReceiver);
    }

    /**
     * 调用子类的init()函数,进行Activity建立，为子类提供钩子函数
     */
    protected abstract void prepareData();

    /**
     * 只在第一次调用时设置布局
     */
    @Override
    public void setContentView(int layoutResID) {
        // Only the first call sets a layout; every later call is ignored. Whichever of
        // setControlBasis or a subclass calls it first decides the layout.
        if (!isContentView) {
            isContentView = true;
            super.setContentView(layoutResID);

        }
    }

    /**
     * 重写手机返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down event of the back key is taken over. It goes to the subclass back(),
        // and returning true stops the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            Log.i("zxdble", "点击了back");
            back();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    protected void exit() {
        // Two presses must fall within 2000 ms. A press at 10000 ms shows the hint and records the
        // time; a press at 11500 ms (1500 ≤ 2000) closes every activity; a press at 12500 ms (2500
        // > 2000) only shows the hint again.
        if ((System.currentTimeMillis() - exitTime) > CLICK_TIME) {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            MatidalUIManager.getInstance().popAllActivity();
        }
    }

    /**
     * 设置标题
     *
     * @param title
     */
    protected void setTitle(String title) {
        TextView titleLT = (TextView) findViewById(R.id.title);
        if (titleLT != null)
            titleLT.setText(title);

    }

    /**
     * 设置左标题
     *
     * @param title
     */
    protected void setTitleleft(String title) {
        TextView titleLT = (TextView) findViewById(R.id.title_one);
        if (titleLT != null)
            titleLT.setText(title);

    }
    protected void setTitleImg(int ico) {
        ImageView titlerightLT = (ImageView) findViewById(R.id.title_img_rl_img);
        titlerightLT.setVisibility(View.VISIBLE);
        if (titlerightLT != null)
            titlerightLT.setImageDrawable(getResources().getDrawable(ico));
    }

    /**
     * 设置右标题图片
     */
    protected void setTitleRightImg() {
        ImageView titlerightLT = (ImageView) findViewById(R.id.title_img_rl_img);
        titlerightLT.setVisibility(View.VISIBLE);
    }

    /**
     * 获取右标题img
     */
    protected ImageView getImgRelativeLayout() {
        ImageView titlerightLT = (ImageView) findViewById(R.id.title_img_rl_img);
        titlerightLT.setVisibility(View.VISIBLE);
        return titlerightLT;
    }

    /**
     * 获取右标题btn
     */
    protected RelativeLayout getBtnRelativeLayout() {
        RelativeLayout titlerightLT = (RelativeLayout) findViewById(R.id.title_btn_rl);
        titlerightLT.setVisibility(View.VISIBLE);
        return titlerightLT;
    }

    protected void backGone() {
        ImageView backBtn = (ImageView) findViewById(R.id.back);
        if (backBtn != null) {
            backBtn.setVisibility(View.GONE);
        }
    }

    protected void titleGone() {
        TextView titleLT = (TextView) findViewById(R.id.title);
        if (titleLT != null) {
            titleLT.setVisibility(View.GONE);
        }
    }

    protected void leftVisible(String text, int ico) {
        backGone();
        leftVisible(text);
    }

    protected void leftVisible(String text) {
        LinearLayout llLeft = (LinearLayout) findViewById(R.id.ll_left);
        if (llLeft != null) {
            llLeft.setVisibility(View.VISIBLE);
        }
        TextView titleLT = (TextView) findViewById(R.id.tv_left);
        if (titleLT != null) {
            titleLT.setVisibility(View.VISIBLE);
            titleLT.setText(text);
        }
    }

    /**
     * 左边图标
     * <p>
     */
    protected void leftsetImageback() {
        ImageView ivBack = (ImageView) findViewById(R.id.back);
        if (ivBack != null) {
            ivBack.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 左边图标
     * <p>
     */
    protected void leftsetImagemain() {
        ImageView ivXx = (ImageView) findViewById(R.id.ivXx);
        if (ivXx != null) {
            ivXx.setVisibility(View.VISIBLE);
        }
    }

    protected void rightVisible(String text, int ico) {
        rightVisible(text);
        rightVisible(ico);
    }

    protected void rightVisible(String text) {
        LinearLayout llRight = (LinearLayout) findViewById(R.id.ll_right);
        if (llRight != null) {
            llRight.setVisibility(View.VISIBLE);
        }
        TextView titleLT = (TextView) findViewById(R.id.tv_right);
        if (titleLT != null) {
            titleLT.setVisibility(View.VISIBLE);
            titleLT.setText(text);
        }
    }

    protected void rightVisible(int ico) {
        LinearLayout llRight = (LinearLayout) findViewById(R.id.ll_right);
        if (llRight != null) {
            llRight.setVisibility(View.VISIBLE);
        }
        ImageView ivRight = (ImageView) findViewById(R.id.iv_right);
        if (ivRight != null) {
            ivRight.setVisibility(View.VISIBLE);
            ivRight.setImageResource(ico);
        }
    }

    protected void makeText(final String content) {
        // Posted through the MUtils handler so it can be called from network callbacks. One Toast
        // is reused, so a new message replaces the text on screen instead of queueing behind it.
        MUtils.getMUtils().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mToast == null) {
                    mToast = Toast.makeText(getActivity(), content, Toast.LENGTH_SHORT);
                } else {
                    mToast.setText(content);
                    mToast.setDuration(Toast.LENGTH_SHORT);
                }
                mToast.show();
            }
        });
    }

    public static boolean verifyClickTime() {
        long now = System.currentTimeMillis();
        // Returns true only if more than 2000 ms have passed since the last accepted tap. With an
        // accepted tap at 10000 ms, a tap at 12000 ms is rejected (2000 ≤ 2000) and one at 12001
        // ms is accepted. A rejected tap does not reset the timer.
        if (now - lastClickTime <= CLICK_TIME) {
            return false;
        } else {
            lastClickTime = now;
            return true;
        }
    }

    /**
     * back
     */
    protected abstract void back();
    /**
     * 个人中心
     * */
    protected abstract void PersonalInformation();
    /**
     * 菜单
     * */
    protected abstract void menu();
    /**
     * 设置模板
     */
    protected abstract void setControlBasis();


    private void setStatusBarUpperAPI21() {
        // 更改状态栏为自定义的颜色
        Window window = getWindow();
        // On Lollipop and above, translucency is cleared so the window can paint the bar itself.
        // Without the content fitting system windows, the layout then draws under the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        //设置这个属性，在setContentView之后
        ViewGroup mContentView = (ViewGroup) this.findViewById(Window.ID_ANDROID_CONTENT);
        // Only the first child of the content frame is changed, so this needs the layout to be set
        // already.
        View mChildView = mContentView.getChildAt(0);
        if (mChildView != null) {
            ViewCompat.setFitsSystemWindows(mChildView, false);
        }
    }

    protected void setStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and above, the layout extends under a transparent status bar. On KitKat
            // the translucent-status flag is added instead; older versions are left unchanged.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams layoutParams = getWindow()
                    .getAttributes();
            layoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | layoutParams.flags);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // JPush is told about every resume and pause so it can follow which activity is in the
        // foreground.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }
}
