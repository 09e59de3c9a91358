package com.io.sylincom.bgsp.app.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * A modal loading dialog. show(Context) opens it on the Activity behind the given context; a
 * context without an Activity (e.g. the application) or a finishing Activity shows nothing.
 */
public class AppProgressDialog {

    private ProgressDialog dialog;
    private String message;

    public AppProgressDialog() {
        this("加载中...");
    }

    protected AppProgressDialog(String message) {
        this.message = message;
    }

    public void show(Context context) {
        Activity activity = findActivity(context);
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (isShowing()) {
            if (dialog.getOwnerActivity() == activity) {
                return;
            }
            dismissDialog();
        }
        dialog = new ProgressDialog(activity);
        dialog.setOwnerActivity(activity);
        dialog.setMessage(message);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /** Sets the text shown beside the spinner, also while it is showing. */
    public void setProgress(String text) {
        message = text;
        if (dialog != null) {
            dialog.setMessage(text);
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
