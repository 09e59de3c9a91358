/*
 * Adds nothing to ViewPager: both constructors go straight to the platform ones, the attribute
 * form being what layout inflation calls.
 */
package com.io.sylincom.bgsp.app.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The ViewPager of the message screen.
 */
public class SlideViewPager extends ViewPager {

    public SlideViewPager(Context context) {
        super(context);
    }

    public SlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
