/*
 * Main tab container that builds one TabHost tab per EnumTAB constant, each showing the activity
 * class the enum names. Clicks on TAB2, TAB3 or TAB4 switch tabs only when SpUtil's
 * "hasBindDevice" is true. Otherwise they open VehicleBindUI and select the first tab. onCreate
 * also asks TabUIP for version info, whose reply arrives in setTabUIP and may start UpdateManager.
 * Static fields expose the instance, handler and first radio button, and AppConfig's launched flag
 * is set in onCreate and cleared in onDestroy.
 */
package com.io.sylincom.bgsp.app.ui;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.io.sylincom.bgsp.app.AppConfig;
import com.io.sylincom.bgsp.app.R;
import com.io.sylincom.bgsp.app.bean.ApkBean;
import com.io.sylincom.bgsp.app.utils.APKVersionCodeUtils;
import com.io.sylincom.bgsp.app.utils.SpUtil;
import com.io.sylincom.bgsp.app.utils.UpdateManager;
import com.io.sylincom.bgsp.app.views.MyRadioButton;

public class TabUI extends TabActivity implements View.OnClickListener,TabUIP.TabUIPface{
	private final static String TAG = "TabActivity";
	public boolean isConflict = false;
	/**
	 * Enum constants are shared, so the radio buttons stored on them belong to the most recent
	 * TabUI; setCurrentTabByTag relies on onCreate having run.
	 */
	public static EnumTAB[] enumArr;
	private static TabUI tabUI;
	private static MyRadioButton rb_tab_1;
	private TabUIP tabUIP;
	private boolean isCurrentAccountRemoved = false;
	/**
	 * Posting a message with what == 0 selects enumArr[2], and other values are ignored. It stays
	 * null until the end of onCreate.
	 */
	public static Handler mHandler;
	public static String isNoticeOpen = "";
	private UpdateManager mUpdateManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab);
		tabUI = this;
		// Requires extras on the intent; SplashUI always puts NOTICE.
		isNoticeOpen = getIntent().getExtras().getString("NOTICE");
		tabUIP = new TabUIP(this,this);
		enumArr = EnumTAB.values();

		// Icon bounds come from the enum's width and height dimensions because
		// setCompoundDrawables draws with the drawable's bounds. Each TabSpec uses the enum tag as
		// both tag and indicator.
		for (int i = 0; i < enumArr.length; i++) {
			enumArr[i].setRadioButton((RadioButton) findViewById(enumArr[i]
					.getId()));
			enumArr[i].getRadioButton().setOnClickListener(this);
			enumArr[i].getRadioButton().setText(enumArr[i].getTitle());
			Drawable top=getResources().getDrawable(enumArr[i].getDrawable());
			int width=getResources().getDimensionPixelSize(enumArr[i].getWidth());
			int height=getResources().getDimensionPixelSize(enumArr[i].getHeight());
			top.setBounds(0, 0,width,height);
			enumArr[i].getRadioButton().setCompoundDrawables(null, top, null, null);

			Intent intent = new Intent().setClass(this,enumArr[i].getClazz());
			TabHost.TabSpec spec = getTabHost().newTabSpec(enumArr[i].getTag())
					.setIndicator(enumArr[i].getTag()).setContent(intent);
			getTabHost().addTab(spec);
		}
		rb_tab_1 = (MyRadioButton) findViewById(R.id.rb_tab_1);

		setStatusBar();//4.4 5.x 6.0设置透明状态栏代码
		setStatusBarUpperAPI21();//5.0设置透明状态栏代码
		AppConfig.getInstance ().setLaunched (true);
		// The check is asynchronous; its reply reaches setTabUIP.
		tabUIP.getVersion();

		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what == 0){
					setCurrentTabByTag(enumArr[2]);
				}
			}
		};

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("isConflict", isConflict);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < enumArr.length; i++) {
			if (enumArr[i].getId() == v.getId()) {
				/*TAB2、TAB3、TAB4需要先绑定设备*/
				if (("TAB2").equals(enumArr[i].toString()) || ("TAB3").equals(enumArr[i].toString()) || ("TAB4").equals(enumArr[i].toString())){
					if (SpUtil.getInstance().getBooleanValue("hasBindDevice")){
						setCurrentTabByTag(enumArr[i]);
					}else {
						startActivity(new Intent(TabUI.this,VehicleBindUI.class));
						// Reselecting the first tab keeps the clicked guarded button from staying
						// checked.
						setCurrentTabByTag(enumArr[0]);
					}
				}else {
					setCurrentTabByTag(enumArr[i]);
				}
				break;
			}
		}
	}

	/**
	 * Checks only the given tab's button and unchecks all others, then switches by tag, so tags
	 * must be unique.
	 */
	public void setCurrentTabByTag(EnumTAB enumTAB) {
		for (EnumTAB tab : EnumTAB.values()) {
			tab.getRadioButton().setChecked(tab == enumTAB);
		}
		getTabHost().setCurrentTabByTag(enumTAB.getTag());
	}

	/**
	 * Null before the first onCreate; afterwards it refers to the most recently created instance.
	 */
	public static TabUI getTabUI(){
		return tabUI;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!isConflict && !isCurrentAccountRemoved) {
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppConfig.getInstance ().setLaunched (false);
	}

	private void setStatusBarUpperAPI21() {
		Window window=this.getWindow();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

		ViewGroup mContentView = (ViewGroup) findViewById(Window.ID_ANDROID_CONTENT);
		View mChildView = mContentView.getChildAt(0);
		if (mChildView != null) {
			//设置属性
			ViewCompat.setFitsSystemWindows(mChildView,false);
		}
	}

	@Override
	public void setTabUIP(String code, String msg, ApkBean apkBean) {
		/*版本更新*/
		if (code.equals("0")){
			if (apkBean!=null){
				if (apkBean.getCode().equals("0")){
					if (APKVersionCodeUtils.getVersionCode(TabUI.this) < apkBean.getVersionCode()) {
						mUpdateManager = new UpdateManager(TabUI.this, apkBean.getVersionName(), apkBean.getUpdateContent(), apkBean.getAppUrl());
						mUpdateManager.checkUpdateInfo();
					}
				}
			}
		}
	}

	/**
	 * rb_tab_1 is assigned in onCreate, so call this only after a TabUI has been created.
	 */
	public static boolean getTab(){
		if(rb_tab_1.isChecked()) return true;
		return false;
	}

	public Context getContext(){
		return this;
	}
	protected void setStatusBar(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			getWindow().setStatusBarColor(Color.TRANSPARENT);//设置透明
		} else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
			layoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
					| layoutParams.flags);
		}
	}
}
