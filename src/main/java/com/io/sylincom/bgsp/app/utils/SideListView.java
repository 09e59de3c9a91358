/*
 * ListView whose rows can be swiped left to reveal a button behind them. On touch-down it finds
 * the row under the finger and widens that row's first child to the screen width. Horizontal moves
 * shift the child left by half the finger travel, capped at the second child's width. On release
 * the row snaps fully open if pulled at least half that width, otherwise it snaps back. Each row
 * must be a ViewGroup whose child 0 uses LinearLayout.LayoutParams. isDeleteShown links the
 * gestures: the next touch-down closes an open row, and canClick reports whether one is open.
 */
package com.io.sylincom.bgsp.app.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;

public class SideListView extends ListView {

    /**
     * The row touched on the last ACTION_DOWN, reused by move, up and turnToNormal.
     */
    private ViewGroup mPointChild;
    private LinearLayout.LayoutParams mLayoutParams;
    private int mDownX; 
    private int mDownY; 
    /**
     * 滑动的距离,为删除按钮的宽度
     */
    private int mDeleteBtnWidth;//删除按钮的宽度
    /**
     * 屏幕宽度
     */
    private int mScreenWidth;
    /**
     * 删除按钮是否显示
     */
    private boolean isDeleteShown;

    public SideListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // Screen width in pixels, read once at construction and not updated on rotation.
        mScreenWidth = outMetrics.widthPixels;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            performActionDown(ev);
            break;
        case MotionEvent.ACTION_MOVE:
            // The move handler decides for itself whether the ListView also sees this event.
            return performActionMove(ev);
        case MotionEvent.ACTION_UP:
            performActionUp();
            break;
        }
        return super.onTouchEvent(ev);
    }
	
    /**
     * ACTION_DOWN事件时要进行的操作
     * @param ev
     */
    private void performActionDown(MotionEvent ev) {
        //如果有删除按钮显示,则恢复正常状态
        if (isDeleteShown) {
            turnToNormal();
        }
        //记录按下的坐标
        mDownX = (int) ev.getX();
        mDownY = (int) ev.getY();
        
        /**
         * 得到当前的ChildView
         */
        mPointChild = (ViewGroup) getChildAt(pointToPosition(mDownX, mDownY) - getFirstVisiblePosition());
        
        //得到删除按钮的宽度
        mDeleteBtnWidth = mPointChild.getChildAt(1).getLayoutParams().width;
        mLayoutParams = (LinearLayout.LayoutParams) mPointChild.getChildAt(0).getLayoutParams();
        
        /**
         * 将屏幕宽度赋值给原先的宽度,就可以擦除时不把后面的删除按钮显示
         */
        mLayoutParams.width = mScreenWidth;
        mPointChild.getChildAt(0).setLayoutParams(mLayoutParams);
    }

    
    private boolean performActionMove(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();

        int dx = x - mDownX;
        int dy = y - mDownY;
        //水平移动距离大于垂直移动距离
        if (Math.abs(dx) > Math.abs(dy)) {
            //向左擦除
            if (x < mDownX) {
                // The margin is half the finger travel. With a 150 px button, a 200 px left drag
                // gives -100, while a 400 px drag gives -200, which is clamped to -150.
                int newLeftMargin = dx / 2;//得到左边距
                if (-newLeftMargin >= mDeleteBtnWidth) {
                    newLeftMargin = -mDeleteBtnWidth;
                }
                //设置左边距
                mLayoutParams.leftMargin = newLeftMargin;
                mPointChild.getChildAt(0).setLayoutParams(mLayoutParams);
            }
            
            // Horizontal moves are consumed in either direction, so the list's own scrolling never
            // sees them.
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private void performActionUp() {
        //移动距离大于删除按钮一半时，直接全部显示出删除按钮
        if (-mLayoutParams.leftMargin >= mDeleteBtnWidth / 2) {
            mLayoutParams.leftMargin = -mDeleteBtnWidth;
            //记录当前有删除按钮显示
            isDeleteShown = true;
        } else {
        	//复位
            turnToNormal();
        }
        // In the open case this applies the new margin; after turnToNormal it reapplies params
        // that are already set.
        mPointChild.getChildAt(0).setLayoutParams(mLayoutParams);
    }

    /**
     * 恢复正常的状态
     */
    public void turnToNormal() {
        mLayoutParams.leftMargin = 0;
        mPointChild.getChildAt(0).setLayoutParams(mLayoutParams);
        isDeleteShown = false;
    }

    /**
     * Returns false while a button is revealed; the next touch-down closes it.
     */
    public boolean canClick() {
        return !isDeleteShown;
    }
}
