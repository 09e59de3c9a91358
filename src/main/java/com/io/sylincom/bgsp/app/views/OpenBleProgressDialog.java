package com.io.sylincom.bgsp.app.views;

/**
 * The loading dialog shown while the Bluetooth link is being made.
 */
public class OpenBleProgressDialog extends AppProgressDialog {

    public OpenBleProgressDialog() {
        super("正在连接蓝牙...");
    }
}
