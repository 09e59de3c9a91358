/*
 * Message centre screen with two swipeable tabs, historical and recent, each backed by a fragment
 * in a SlideViewPager and labelled by a PagerSlidingTabStrip. The edit button and page scrolling
 * talk to the fragments only through their static mHandler fields: message 0 is sent for the edit
 * button and message 1 while scrolling. The status bar is made transparent, and the content is
 * laid out behind it. The tab shown first comes from the "position" Intent extra.
 */
package com.io.sylincom.bgsp.app.ui;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.io.sylincom.bgsp.app.R;
import com.io.sylincom.bgsp.app.adapter.MyFragmentPagerAdapter;
import com.io.sylincom.bgsp.app.fragment.HistoricalNewsFrag;
import com.io.sylincom.bgsp.app.fragment.RecentNewsFrag;
import com.io.sylincom.bgsp.app.utils.PublicMethodsUtils;
import com.io.sylincom.bgsp.app.views.PagerSlidingTabStrip;
import com.io.sylincom.bgsp.app.views.SlideViewPager;

import java.util.ArrayList;
import java.util.List;

public class MessageUI2 extends FragmentActivity {
	private static final String TAG = "MessageUI";


    private PagerSlidingTabStrip pst_vip_myorder_tab ;
	private SlideViewPager vp_mycircle_square_viewpager ;
	private MyFragmentPagerAdapter adapter;
	
	/**
	 * Static, so it always refers to the button of the most recently created instance.
	 */
	public static TextView title_btn_rl_btn ;
	
	
	/**
	 * The order must match tabNames: index 0 is the historical fragment and index 1 is the recent
	 * one.
	 */
	private List<Fragment> data = new ArrayList<>();
	private final String[] tabNames = { "历史消息", "最近消息"};
	private ImageView back;
	private TextView title_one;
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message2);
		pst_vip_myorder_tab = (PagerSlidingTabStrip) findViewById(R.id.pst_vip_myorder_tab);
        vp_mycircle_square_viewpager = (SlideViewPager) findViewById(R.id.vp_mycircle_square_viewpager);
        title_btn_rl_btn = (TextView) findViewById(R.id.title_btn_rl_btn);
        title_btn_rl_btn.setVisibility(View.VISIBLE);
        title_btn_rl_btn.setText("编辑");
		title_one = (TextView)findViewById(R.id.title_one);
		title_one.setText("消息中心");
		back = (ImageView) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// setStatusBar runs first, then setStatusBarUpperAPI21 changes the window flags on every
		// version; only on 5.0 and later does it clear the translucent status flag.
		setStatusBar();
		setStatusBarUpperAPI21();
		init();
	}
	/**
	 * The adapter must be set on the pager before the strip is bound to it, so the strip can read
	 * the tab titles.
	 */
	protected void init(){
		HistoricalNewsFrag historicalFrag = new HistoricalNewsFrag();
		data.add(historicalFrag);
		RecentNewsFrag recentFrag = new RecentNewsFrag();
		data.add(recentFrag);
		adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), data , tabNames);
		vp_mycircle_square_viewpager.setAdapter(adapter);
		pst_vip_myorder_tab.setViewPager(vp_mycircle_square_viewpager);
		PublicMethodsUtils mPublicMethodsUtils = new PublicMethodsUtils();
		mPublicMethodsUtils.setTabsValue(pst_vip_myorder_tab, this);
		// A missing extra defaults to 0, which opens the historical tab; 1 opens the recent tab.
		vp_mycircle_square_viewpager.setCurrentItem(getIntent().getIntExtra("position", 0));
		title_btn_rl_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Any fragment that is not a HistoricalNewsFrag is treated as the recent tab.
				if(adapter.getCurrentFragment() instanceof HistoricalNewsFrag){
					HistoricalNewsFrag.mHandler.sendEmptyMessage(0);
				}else{
					RecentNewsFrag.mHandler.sendEmptyMessage(0);
				}
			}
		});

		pst_vip_myorder_tab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled fires repeatedly during a drag, and position is the left page
                // index. A swipe from tab 0 toward tab 1 therefore keeps messaging the historical
                // fragment.
                if (position == 0) {
                HistoricalNewsFrag.mHandler.sendEmptyMessage(1);
            } else {
                RecentNewsFrag.mHandler.sendEmptyMessage(1);
            }
			}

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}
	/**
	 * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window paint the status bar color set in
	 * setStatusBar.
	 */
	private void setStatusBarUpperAPI21() {
		// 5.0以上修改状态栏
		Window window = getWindow();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); // 取消设置透明状态栏,使 ContentView 内容不再覆盖状态栏
		}
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS); // 需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
		// The first child of android.R.id.content is the root of activity_message2; it is
		// null-checked in case no layout is attached. Turning off fitsSystemWindows stops the
		// system from padding it below the status bar.
		View contentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
		if (contentView != null) {
			ViewCompat.setFitsSystemWindows(contentView, false);
		}
	}
	/**
	 * 设置状态栏
	 */
	protected void setStatusBar(){
		// On 5.0 and later, LAYOUT_FULLSCREEN with LAYOUT_STABLE draws content under a transparent
		// status bar while the layout size stays fixed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			//5.0以上修改状态栏
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | //防止系统栏隐藏时内容区域大小发生变化
							View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			getWindow().setStatusBarColor(Color.TRANSPARENT);
		}else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			//4.4 全透明状态栏
			WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
			layoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | layoutParams.flags);
		}
	}
}
