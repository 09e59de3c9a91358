/*
 * Builds and drives the slide-out user menu popup: it finds the menu rows, forwards every click to
 * the listener set from outside, and fills in the user's name and avatar. The stored nickname
 * shows first; SettingUIP then requests the profile for the stored user id and answers through
 * setPresonal. A successful answer replaces the name, decodes the avatar and keeps the profile in
 * the static mDataBean for other screens. A "401" answer makes LogInP sign out instead, and logOut
 * then clears the session and opens the login screen.
 */
package com.io.sylincom.bgsp.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.io.sylincom.bgsp.app.AppConfig;
import com.io.sylincom.bgsp.app.R;
import com.io.sylincom.bgsp.app.bean.LoginBean;
import com.io.sylincom.bgsp.app.bean.PersonalSettingsBean;
import com.io.sylincom.bgsp.app.utils.BitmapmUtil;
import com.io.sylincom.bgsp.app.utils.CommentPopUtils;
import com.io.sylincom.bgsp.app.utils.MatidalUIManager;
import com.io.sylincom.bgsp.app.utils.SpUtil;

public class AddMenuComments extends CommentPopUtils implements View.OnClickListener,AdapterView.OnItemClickListener,SettingUIP.ActivityPface,LogInP.LogInPPface {

    private static final String TAG = "AddMenuComments";

    private LinearLayout comments_bg;
    private RelativeLayout comments_re;
    private RelativeLayout rl_pop_ico_back;
    /**
     * 个人信息
     * **/
    private LinearLayout user_settings;
    /**
     * Holds the profile from the latest successful answer in any instance. BaseUI passes it to
     * SettingUI, so it is null until the first answer arrives, and a "401" answer leaves the
     * earlier value in place.
     */
    public static PersonalSettingsBean mDataBean;
    private Context context;

    private ImageView  drawee_img;
    private TextView name;

    private TextView address;//家庭地址
    private String nickName;
    private String userID;

    /**
     * 我的车库
     * **/
    private LinearLayout garage;

    /**
     * 意见反馈
     * **/
    private LinearLayout feedback;
    /**
     * 关于
     * **/
    private LinearLayout about_settings;
    private TextView tvLogout;

    private LogInP logInP;

    /**
     * The context is kept for toasts and for starting the login screen after logout.
     */
    public AddMenuComments(View parent, Context context, int layout) {
        super(parent, context, layout);
        this.context=context;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void initLayout(View contentView, Context context) {

        // Created before the profile request so that a "401" answer can sign out through it.
        logInP=new LogInP(this);

        drawee_img = (ImageView) contentView.findViewById(R.id.drawee_img);
        name = (TextView) contentView.findViewById(R.id.name);
        address = (TextView) contentView.findViewById(R.id.address);
        user_settings = (LinearLayout) contentView.findViewById(R.id.user_settings);

        garage = (LinearLayout) contentView.findViewById(R.id.garage);

        feedback = (LinearLayout) contentView.findViewById(R.id.feedback);

        about_settings = (LinearLayout) contentView.findViewById(R.id.about_settings);

        tvLogout = (TextView) contentView.findViewById(R.id.tvLogout);

        comments_bg = (LinearLayout) contentView.findViewById(R.id.comments_bg);
        comments_re = (RelativeLayout) contentView.findViewById(R.id.comments_re);

        //弹出框左返回键将弹出框隐藏
        rl_pop_ico_back = (RelativeLayout) contentView.findViewById(R.id.rl_pop_ico_back);
        rl_pop_ico_back.setOnClickListener(this);

        //点击不同按键跳到不同页面
        feedback.setOnClickListener(this);
        garage.setOnClickListener(this);
        about_settings.setOnClickListener(this);
        user_settings.setOnClickListener(this);
        tvLogout.setOnClickListener(this);

        // userID must hold a numeric string, because Long.valueOf below throws
        // NumberFormatException for anything else. The cached nickname shows until the server
        // answer replaces it.
        userID=SpUtil.getInstance().getStringValue("userID");
        nickName = SpUtil.getInstance().getStringValue("nickName");
        name.setText(nickName);

        //获取个人信息
        settingUIP=new SettingUIP(this);
        settingUIP.getPersonalSettingspop(Long.valueOf(userID));

    }


    /**
     * 监听
     * **/
    @Override
    public void onClick(View v) {
        // Clicks on every menu row and on the back area end up here. They go to the listener set
        // from outside, which switches on the view id; with no listener set, a click does nothing.
        if (onClickListener != null) {
            onClickListener.onClick(v);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(parent, view, position, id);
        }
    }


    /**
     * 个人信息实现方法
     * **/
    private SettingUIP settingUIP;
    @Override
    public void setPresonal(String code, String msg, PersonalSettingsBean response) {
        // On "401" the message is shown and the session is ended with the stored phone and token.
        // mDataBean and the views are left unchanged.
        if(code.equals("401")){
            Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
            logInP.loginOut(SpUtil.getInstance().getStringValue("phone"), AppConfig.getInstance().getmToken());
            return;
        }
        mDataBean = response;

        name.setText(mDataBean.getNickname());

        // The avatar arrives as a string that BitmapmUtil turns into a Bitmap. An empty or null
        // string keeps the image already shown.
        String drawee = mDataBean.getHeadPortrait();
        if (!TextUtils.isEmpty(drawee)) {
           Bitmap bitmap = BitmapmUtil.stringtoBitmap(drawee);
            drawee_img.setImageBitmap(bitmap);
        }
    }


    @Override
    public void logOut() {

        // LogInP calls this after sign-out. It stops push delivery, clears stored login data,
        // closes every activity on the MatidalUIManager stack and opens LoginUI2 with NOTICE set
        // to the int 0.
        JPushInterface.stopPush(context);
        AppConfig.getInstance().clearLoginInfo();

        // 退出登录
        MatidalUIManager.getInstance().popAllActivity();
        Intent intent = new Intent(context, LoginUI2.class);
        intent.putExtra("NOTICE", 0);
        context.startActivity(intent);
    }


    @Override
    public void logIn(LoginBean response) {

    }
}
