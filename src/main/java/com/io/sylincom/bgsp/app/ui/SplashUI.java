/*
 * Start screen that decides where the app goes. onCreate clears pending JPush notifications and
 * reads the "NOTICE" extra. It closes itself when launched from the launcher on top of an existing
 * task. Otherwise it sets the layout, makes the status bar transparent and calls checkImeiAndToken
 * after one second. That method opens TabUI when both the saved imei and token are non-empty and
 * LoginUI2 otherwise, forwarding NOTICE and finishing the splash either way.
 */
package com.io.sylincom.bgsp.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.io.sylincom.bgsp.app.AppConfig;
import com.io.sylincom.bgsp.app.R;
import com.io.sylincom.bgsp.app.utils.MatidalUIManager;
import com.io.sylincom.bgsp.app.utils.SpUtil;

public class SplashUI extends Activity {

    // 通知标记，传给下一个界面
    private String isNoticeOpen = "";
    private SharedPreferences mSharedPreferences;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JPushInterface.clearAllNotifications(SplashUI.this);
        mSharedPreferences = getSharedPreferences("jszx_receive_messages", Context.MODE_PRIVATE);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            try {
                // getString returns null when the key is absent, so isNoticeOpen can become null
                // despite its "" default; it is forwarded unchanged.
                isNoticeOpen = bundle.getString("NOTICE");

            } catch (Exception e) {
                isNoticeOpen = "";
                e.printStackTrace();
            }
        }

        // 不是任务栈根且由桌面图标启动时，直接关闭闪屏
        Intent intent = getIntent();
        // When the launcher icon is tapped while the app's task already holds other activities,
        // finishing here leaves those screens in place instead of starting the flow again.
        if (!this.isTaskRoot()) {
            if (intent != null) {
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
                    String action = intent.getAction();
                    if (action != null) {
                        if (action.equals(Intent.ACTION_MAIN)) {
                            finish();
                            return;
                        }
                    }
                }
            }
        }
        // The layout must exist before setStatusBarUpperAPI21, which reads the content view's
        // first child.
        setContentView(R.layout.activity_splash);

        MatidalUIManager.getInstance().pushActivity(this);//保存引用

        setStatusBar();//4.4 5.x 6.0设置透明状态栏代码
        setStatusBarUpperAPI21();//5.0设置透明状态栏代码
        // The Handler is bound to the main thread, so checkImeiAndToken runs there after 1000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkImeiAndToken();
            }
        }, 1000);
    }

    /**
     * 判断是否需要跳转登录ui
     */
    private void checkImeiAndToken() {
        //取出保存的SharedPreferences
        SpUtil spUtil = SpUtil.getInstance();
        String[] result = spUtil.getMultiStringValue("imei", "token");
        String imei = result[0];
        String token = result[1];
        // TextUtils.isEmpty treats null and "" alike, so a missing imei or token sends the user to
        // LoginUI2.
        if(!TextUtils.isEmpty(imei)&&!TextUtils.isEmpty(token)){
            //说明用户之前有登陆过
            AppConfig.getInstance().setImeiAndTokenInfo(imei, token,false);
            Intent intent = new Intent(this,TabUI.class);
            intent.putExtra("NOTICE", isNoticeOpen);
            Log.e("isNoticeOpen","isNoticeOpen="+isNoticeOpen);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(this, LoginUI2.class);
            intent.putExtra("NOTICE", isNoticeOpen);
            Log.e("isNoticeOpen","isNoticeOpen="+isNoticeOpen);
            startActivity(intent);
            finish();
        }
    }

    // 5.0的代码
    private void setStatusBarUpperAPI21() {
        Window window=this.getWindow();
        // On API 21 and up, the translucent flag is cleared so the window draws the bar background
        // itself, which setStatusBar colors transparent. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is
        // added on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        ViewGroup mContentView = (ViewGroup) findViewById(Window.ID_ANDROID_CONTENT);
        View mChildView = mContentView.getChildAt(0);
        // setFitsSystemWindows(false) lets the layout root extend under the status bar; the child
        // is null only when the content view is empty.
        if (mChildView != null) {
            //设置属性
            ViewCompat.setFitsSystemWindows(mChildView,false);
        }
    }
    protected void setStatusBar() {
        // API 21 and up lays content out full screen behind a transparent bar. On 19–20 the
        // translucent flag is ORed into the existing flags so the others are kept, and older
        // versions are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | layoutParams.flags);
        }
    }
}
