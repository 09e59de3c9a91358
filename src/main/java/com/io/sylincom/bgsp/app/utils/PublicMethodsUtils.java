/*
 * Applies one fixed style to a PagerSlidingTabStrip. Dp sizes are converted to pixels with the
 * context's display metrics, then the indicator, underline, colours, tab background and expansion
 * are set.
 */
package com.io.sylincom.bgsp.app.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.io.sylincom.bgsp.app.R;
import com.io.sylincom.bgsp.app.views.PagerSlidingTabStrip;

public class PublicMethodsUtils {
        /*
         * set pagertab indicaor attr
         */
        public void setTabsValue(PagerSlidingTabStrip tabs, Context context) {
            // At a density of 2.0, the 2.5 dp indicator becomes 5 px and the 1 dp underline
            // becomes 2 px.
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // 设置Tab Indicator的高度
            tabs.setIndicatorHeight(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 2.5f, displayMetrics));
            //设置selector颜色
            tabs.setIndicatorColorResource(R.color.new_log_in_red);
            // 是否支持关注热点
            tabs.setIndicatorinFollowerTv(true);
            tabs.setMsgToastPager(true);
            // 设置选中Tab文字的颜色
            tabs.setSelectedTextColorResource(R.color.seven7);
            // 设置Tab底部线的高度
            tabs.setUnderlineHeight(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 1, displayMetrics));
            // 取消点击Tab时的背景色
            tabs.setTabBackground(0);
            // 设置Tab是自动填充满屏幕的
            tabs.setShouldExpand(true);
        }
    }
