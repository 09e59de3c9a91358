/*
 * Holds one horizontal LinearLayout of TextView tabs inside the scroll view and draws the
 * underline and indicator itself in onDraw. setViewPager must run after the pager has its adapter:
 * it registers the listener, builds one tab per page and syncs positions to the pager's current
 * item. The pager listener keeps currentPosition and currentOffset for the indicator and
 * selectedPosition for text colours, and scrolls the strip to centre the tab being moved to. Style
 * setters store a value and then either repaint or rerun updateTabStyles.
 */
package com.io.sylincom.bgsp.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab per page title of a ViewPager. The selected tab's text takes the selected colour and an
 * indicator line under it follows the pager while it scrolls; a thin underline spans the strip.
 * The strip listens to the pager itself and passes every event on to setOnPageChangeListener's
 * listener.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Only child of the scroll view; its children are the tabs in page order, so a child index is
     * a page position.
     */
    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegate;

    /**
     * Left page of the current scroll and how far, from 0 to 1, the pager has moved toward the
     * next; onDraw blends the indicator between the two.
     */
    private int currentPosition;
    private float currentOffset;
    /**
     * Page whose tab gets selectedTextColor; set only in onPageSelected and setViewPager.
     */
    private int selectedPosition;

    private int indicatorColor = 0xFFE53935;
    private int underlineColor = 0x1A000000;
    private int textColor = 0xFF666666;
    private int selectedTextColor = 0xFFE53935;
    private float indicatorHeight;
    private float underlineHeight;
    private int tabBackground;
    private boolean shouldExpand;
    private boolean indicatorFollowsText;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        float dp = getResources().getDisplayMetrics().density;
        indicatorHeight = 3 * dp;
        underlineHeight = dp;
        // Filling the viewport lets expanded tabs stretch to the strip's width when they do not
        // overflow it.
        setFillViewport(true);
        // ViewGroups skip onDraw by default; without this the underline and indicator would not
        // appear.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                currentOffset = positionOffset;
                scrollToTab(position, positionOffset);
                // Repaints each scroll frame so the indicator follows the finger.
                invalidate();
                if (delegate != null) delegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                selectedPosition = position;
                updateTabStyles();
                if (delegate != null) delegate.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // Once the pager settles, the strip is re-centred on the final page with no
                    // offset.
                    scrollToTab(PagerSlidingTabStrip.this.pager.getCurrentItem(), 0);
                }
                if (delegate != null) delegate.onPageScrollStateChanged(state);
            }
        });
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // Without an adapter no tabs are made, and onDraw then draws nothing, since it returns
        // when there are no children.
        int count = adapter == null ? 0 : adapter.getCount();
        float dp = getResources().getDisplayMetrics().density;
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setMaxLines(1);
            tab.setTextSize(15);
            tab.setPadding((int) (16 * dp), 0, (int) (16 * dp), 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the field rather than the parameter, so it targets the pager set most
                    // recently.
                    PagerSlidingTabStrip.this.pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab);
        }
        // Starts the indicator and text colour on the pager's current page, so the strip matches a
        // pager that is not on page 0.
        currentPosition = selectedPosition = pager.getCurrentItem();
        currentOffset = 0;
        updateTabStyles();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegate = listener;
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            // Expanded tabs share the width equally through weight 1 and width 0; otherwise each
            // is as wide as its text plus 16 dp on each side.
            tab.setLayoutParams(shouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            tab.setBackgroundResource(tabBackground);
            tab.setTextColor(i == selectedPosition ? selectedTextColor : textColor);
        }
        invalidate();
    }

    private void scrollToTab(int position, float offset) {
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Centres the tab, shifted by offset times its own width: a tab at left 300, 200 wide,
            // in a 600 px strip at offset 0.5 gives scrollTo(300 + 100 - 200) = 200.
            scrollTo(tab.getLeft() + (int) (offset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    /** Left and right of the indicator under a tab: the whole tab, or only its text. */
    private float[] indicatorBounds(int position) {
        TextView tab = (TextView) tabsContainer.getChildAt(position);
        float left = tab.getLeft();
        float right = tab.getRight();
        if (indicatorFollowsText) {
            // Half the spare width on each side; example: a tab 200 px wide with text measuring 80
            // px gives an inset of 60, so the indicator runs from 60 to 140 within the tab. The
            // max with 0 keeps text wider than its tab from widening the indicator.
            float inset = Math.max(0, (tab.getWidth() - tab.getPaint().measureText(tab.getText().toString())) / 2);
            left += inset;
            right -= inset;
        }
        return new float[]{left, right};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabsContainer.getChildCount();
        // Skips drawing when there are no tabs or currentPosition has no tab.
        if (count == 0 || currentPosition >= count) {
            return;
        }
        int height = getHeight();
        paint.setColor(underlineColor);
        // Drawn in content coordinates across the whole tab row, which can be wider than the
        // visible strip, and drawn first so the indicator covers it.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);

        float[] cur = indicatorBounds(currentPosition);
        // Interpolation example: the current tab spans 0 to 200, the next 200 to 360, and offset
        // 0.25 gives 50 to 240.
        if (currentOffset > 0f && currentPosition < count - 1) {
            float[] next = indicatorBounds(currentPosition + 1);
            cur[0] += currentOffset * (next[0] - cur[0]);
            cur[1] += currentOffset * (next[1] - cur[1]);
        }
        paint.setColor(indicatorColor);
        canvas.drawRect(cur[0], height - indicatorHeight, cur[1], height, paint);
    }

    public void setIndicatorHeight(float px) {
        indicatorHeight = px;
        invalidate();
    }

    public void setIndicatorColorResource(int resId) {
        indicatorColor = getResources().getColor(resId);
        invalidate();
    }

    /** true: the indicator is as wide as the tab's text instead of the whole tab. */
    public void setIndicatorinFollowerTv(boolean follow) {
        indicatorFollowsText = follow;
        invalidate();
    }

    /** Accepted for the message screen's call; this strip looks the same either way. */
    public void setMsgToastPager(boolean msgToastPager) {
    }

    public void setSelectedTextColorResource(int resId) {
        selectedTextColor = getResources().getColor(resId);
        // Reruns updateTabStyles so the selected tab's colour changes at once.
        updateTabStyles();
    }

    public void setUnderlineHeight(float px) {
        underlineHeight = px;
        invalidate();
    }

    /** A drawable resource for each tab's background; 0 for none. */
    public void setTabBackground(int resId) {
        tabBackground = resId;
        updateTabStyles();
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        updateTabStyles();
    }
}
