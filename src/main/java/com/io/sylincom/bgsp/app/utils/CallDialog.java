/*
 * Builds a new AlertDialog on each showDialog from the title, message, button texts and listeners
 * held at that moment. The setters therefore affect only the next showDialog, not a dialog that is
 * already on screen.
 */
package com.io.sylincom.bgsp.app.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Confirm dialog. The ok button runs the listener given to setNegativeButtonListener, the no
 * button the one given to setNoButtonListener; with no listener a button just closes it.
 */
public class CallDialog {

    private final Context context;
    private String title;
    private String message;
    /**
     * Default button texts, used unless setOkText or setNoText changes them before showDialog.
     */
    private String okText = "确定";
    private String noText = "取消";
    private View.OnClickListener okListener;
    private View.OnClickListener noListener;
    /**
     * The last dialog built; dismissDialog and the button forwarding both read it.
     */
    private AlertDialog dialog;

    public CallDialog(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOkText(String okText) {
        this.okText = okText;
    }

    public void setNoText(String noText) {
        this.noText = noText;
    }

    /** The confirm (ok button) action. */
    public void setNegativeButtonListener(View.OnClickListener listener) {
        this.okListener = listener;
    }

    /** The cancel (no button) action. */
    public void setNoButtonListener(View.OnClickListener listener) {
        this.noListener = listener;
    }

    public void showDialog() {
        // Closes any earlier dialog first, so repeated calls never stack two dialogs.
        dismissDialog();
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okText, forward(okListener))
                .setNegativeButton(noText, forward(noListener))
                .create();
        dialog.show();
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Adapts a View.OnClickListener to the dialog's button callback; a null listener leaves only
     * the dialog's own close on click.
     */
    private DialogInterface.OnClickListener forward(final View.OnClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (listener != null) {
                    // Reads the dialog field when the click happens and passes the clicked Button
                    // as the View.
                    listener.onClick(dialog.getButton(which));
                }
            }
        };
    }
}
