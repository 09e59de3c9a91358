/*
 * Each showDialog call builds and shows a new AlertDialog; it returns without showing anything
 * when the context is an Activity that is already finishing.
 */
package com.io.sylincom.bgsp.app.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.io.sylincom.bgsp.app.ui.Main2Activity2;

/**
 * Asks the user to turn Bluetooth on. "Yes" sends message 101 to Main2Activity2.mHandler, which
 * enables the adapter and checks it again; "no" only closes the dialog.
 */
public class OpenBleDialog {

    private final Context context;

    public OpenBleDialog(Context context) {
        this.context = context;
    }

    public void showDialog() {
        // Contexts that are not an Activity skip this check and go straight to the builder.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage("蓝牙未打开，是否打开蓝牙？")
                .setPositiveButton("打开", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The handler is a static field that can be null; then the tap does
                        // nothing beyond closing the dialog.
                        if (Main2Activity2.mHandler != null) {
                            Main2Activity2.mHandler.sendEmptyMessage(101);
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
