/*
 * Base class for pop-ups that cover the whole window of parent. The constructor inflates the
 * layout, wraps it in a focusable full-size PopupWindow and then calls initLayout. showAtLocation
 * and dismiss then show and close that one window.
 */
package com.io.sylincom.bgsp.app.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.io.sylincom.bgsp.app.R;

/**
 * Full-screen pop-up shown over the parent's window. Subclasses bind the inflated layout in
 * initLayout, which runs inside this constructor (before the subclass's own fields are set).
 */
public abstract class CommentPopUtils {

    /**
     * Still null while initLayout runs, because setOnClickListener can only be called after
     * construction; subclasses must read this field when a click happens, not keep a copy of it.
     */
    protected View.OnClickListener onClickListener;
    protected AdapterView.OnItemClickListener itemClickListener;
    protected final View parent;
    protected final View contentView;
    protected final PopupWindow popupWindow;

    public CommentPopUtils(View parent, Context context, int layout) {
        this.parent = parent;
        contentView = LayoutInflater.from(context).inflate(layout, null);
        // MATCH_PARENT in both directions, and the focusable flag true, so the pop-up takes input
        // while it is shown.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.main_menu_photo_anim);
        initLayout(contentView, context);
    }

    public abstract void initLayout(View contentView, Context context);

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void showAtLocation() {
        // Anchored at the top-left with no offset; together with MATCH_PARENT this covers the
        // window that parent belongs to.
        popupWindow.showAtLocation(parent, Gravity.LEFT | Gravity.TOP, 0, 0);
    }

    public void dismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
