/*
 * Mall screen whose layout and click wiring come from xUtils annotations. Its three entry rows all
 * show the same "stay tuned" toast and open nothing. The title bar is set up through BaseUI hooks,
 * and back() exits.
 */
package com.io.sylincom.bgsp.app.ui;

import android.view.View;
import android.widget.LinearLayout;

import com.io.sylincom.bgsp.app.MyApplication;
import com.io.sylincom.bgsp.app.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(value = R.layout.activity_shopping)
public class ShoppingMallUI extends BaseUI{
	@ViewInject(R.id.ll_wssc)
	private LinearLayout ll_wssc;
	@ViewInject(R.id.ll_esjy)
	private LinearLayout ll_esjy;
	@ViewInject(R.id.ll_dcyg)
	private LinearLayout ll_dcyg;
	@Override
	public void onLoadOver() {

	}

	@Override
	protected void prepareData() {

	}

	@Override
	protected void setControlBasis() {
		setTitleleft("我的商城");
		leftsetImagemain();
		setTitleRightImg();
	}

	@Override
	protected void back() {
		exit();
	}

	@Override
	protected void PersonalInformation() {

	}

	@Override
	protected void menu() {

	}

	@OnClick({R.id.ll_wssc})
	public void setClickWssc(View v){
		// Each handler returns silently while MyApplication reports a Wi-Fi proxy, and otherwise
		// shows the toast only when verifyClickTime returns true.
		if(MyApplication.isWifiProxy()){
			return;
		}
		if (verifyClickTime ()) {
			makeText("更多精彩，敬请期待");
		}
	}

	@OnClick({R.id.ll_esjy})
	public void setClickEsjy(View v){
		if(MyApplication.isWifiProxy()){
			return;
		}
		if (verifyClickTime ()) {
			makeText("更多精彩，敬请期待");
		}
	}

	@OnClick({R.id.ll_dcyg})
	public void setClickDcyg(View v){
		if(MyApplication.isWifiProxy()){
			return;
		}
		if (verifyClickTime ()) {
			makeText("更多精彩，敬请期待");
		}
	}
}
