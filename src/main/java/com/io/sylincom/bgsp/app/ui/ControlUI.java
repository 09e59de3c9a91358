/*
 * Drives the advanced-functions screen: it turns charging on or off and forwards two buttons to
 * the map screen. A charge command goes over Bluetooth when a BLE service is connected. It writes
 * one command byte, then reads the characteristic back after 1 s to confirm. Otherwise, in network
 * mode, it sends the command through ControlActivityP and polls the device state through
 * StateMonitorP. The poll result comes back in setappYckzGetData, which compares chargeallow with
 * the expected value. A static Handler schedules these delayed steps: 0 polls, 1 and 2 forward to
 * MapUI2, 3 runs the timeout check, and 4 closes the dialog. The fields eng, count and jyNub hold
 * the pending command, its retry stage and its timeout stage.
 */
package com.io.sylincom.bgsp.app.ui;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;
import com.io.sylincom.bgsp.app.AppConfig;
import com.io.sylincom.bgsp.app.MyApplication;
import com.io.sylincom.bgsp.app.R;
import com.io.sylincom.bgsp.app.bean.ControlBean;
import com.io.sylincom.bgsp.app.bean.LoginBean;
import com.io.sylincom.bgsp.app.bean.MapBean;
import com.io.sylincom.bgsp.app.utils.ByteToString;
import com.io.sylincom.bgsp.app.utils.SpUtil;
import com.io.sylincom.bgsp.app.views.AppProgressDialog;
import com.io.sylincom.bgsp.app.views.OpenBleDialog;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

//高级功能
@ContentView(R.layout.activity_control2)
public class ControlUI extends BaseUI implements ControlActivityP.ControlActivityPface, StateMonitorP.ActivityPface, LogInP.LogInPPface {

    private static final String TAG = "ControlActivity";
    /**
     * Static and public so it can be reached as ControlUI.mHandler. It is replaced each time
     * setControlBasis runs and emptied in onDestroy.
     */
    public static Handler mHandler;
    private AppProgressDialog progressDialog;

    /**
     * Set only on the network path; setappYckzGetData uses it to pick the expected chargeallow
     * value, and 0 makes it ignore results.
     */
    private int eng = 0; //0:无操作 1:开启充电 2:关闭充电
    /**
     * 1 after a command is sent, 2 after one extra poll has been scheduled, and back to 0 when the
     * command finishes either way.
     */
    private int count = 0;
    /**
     * checkRssi moves it from 1 to 2 on the first timeout and gives up on the second; it returns
     * to 0 whenever the dialog is already gone.
     */
    private int jyNub = 0; //检验有没返回数据 //0:无操作 1:执行中 2:执行异常
    private StateMonitorP stateMonitorP;
    /**
     * Holds the last polled state that matched the expected chargeallow.
     */
    public static MapBean.DataBean mDataBean;
    private LogInP logInP;
    private ControlActivityP controlActivityP;
    @ViewInject(R.id.ivJzcd)
    private ImageView ivJzcd;
    @ViewInject(R.id.ivClcd)
    private ImageView ivClcd;
    @ViewInject(R.id.ivClwx)
    private ImageView ivClwx;
    @ViewInject(R.id.ivCldh)
    private ImageView ivCldh;
    @ViewInject(R.id.ivAdd)
    private ImageView ivAdd;

    @Override
    protected void back() {
        exit();
    }

    @Override
    protected void setControlBasis() {
        logInP = new LogInP(this, this);
        setTitleleft("高级功能");
        leftsetImagemain();
        setTitleRightImg();
        controlActivityP = new ControlActivityP(this, getActivity());
        stateMonitorP = new StateMonitorP(this, getActivity());
        // The dialog is created only once per instance, so show and dismiss calls always act on
        // the same object.
        if (progressDialog == null) {
            progressDialog = new AppProgressDialog();
        }

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Codes 1 and 2 are only forwarded to MapUI2's handler, as its messages 0 and 2.
                switch (msg.what) {
                    case 0://主动查询
                        stateMonitorP.getAppGetDataNext2();
                        break;
                    case 1:
                        MapUI2.mHandler.sendEmptyMessage(0);
                        break;
                    case 2:
                        MapUI2.mHandler.sendEmptyMessage(2);
                        break;
                    case 3://检查是否返回数据
                        checkRssi();
                        break;
                    case 4:
                        dissDiolog();
                        break;


                }
            }
        };
    }


    @Override
    protected void onResume() {
        super.onResume();
        String status = SpUtil.getInstance().getStringValue("status");
        // The buttons are refreshed from stored chargeallow only when status is "1";
        // sendInstructions refuses commands when status is "0".
        if (status.equals("1")) {
            setData();
        }
    }

    @OnClick(R.id.ivClcd)
    public void onClickLock(View view) {
        // Returns at once when isWifiProxy() is true. A command is sent only when
        // verifyClickTime() passes and a device is bound.
        if (MyApplication.isWifiProxy()) return;

        if (verifyClickTime()) {
            if (SpUtil.getInstance().getBooleanValue("hasBindDevice")) {
                // eng 1 with count 1; the BLE byte 0x0C matches the "0c" reply that read() treats
                // as charging switched on.
                sendInstructions(1, 1, (byte) 0x0C, "CHARGEON");
            }
        }
    }

    @OnClick(R.id.ivJzcd)
    public void setBan(View view) {
        if (MyApplication.isWifiProxy()) return;

        if (verifyClickTime()) {
            if (SpUtil.getInstance().getBooleanValue("hasBindDevice")) {
                // eng 2; the BLE byte 0xC0 matches the "c0" reply that read() treats as charging
                // switched off.
                sendInstructions(2, 1, (byte) 0xC0, "CHARGEOFF");
            }
        }
    }

    @OnClick(R.id.ivClwx)
    public void setClwx(View view) {
        if (MyApplication.isWifiProxy()) return;

        if (verifyClickTime()) {
            // Sends message 0 to TabUI first, then message 1 to this handler, which forwards
            // message 0 to MapUI2.
            TabUI.mHandler.sendEmptyMessage(0);
            mHandler.sendEmptyMessage(1);
        }
    }

    @OnClick(R.id.ivCldh)
    public void setCldh(View view) {
        if (MyApplication.isWifiProxy()) return;

        if (verifyClickTime()) {
            TabUI.mHandler.sendEmptyMessage(0);
            mHandler.sendEmptyMessage(2);
        }
    }

    @OnClick(R.id.ivAdd)
    public void onClickAdd(View view) {
        Toast.makeText(this, "更多精彩、敬请期待", Toast.LENGTH_SHORT).show();
    }

    //eng 开启充电(1)/关闭充电(2)
    private void sendInstructions(int eng, int count, byte bleCmd, String cmd) {

        // Refused before the dialog opens, so a refused command never leaves a dialog on screen.
        if (SpUtil.getInstance().getStringValue("status").equals("0")) {
            makeText("设备不支持此功能");
            return;
        }
        showDiolog();
        // There are three paths: BLE mode with no service, which asks Main2Activity2 to turn
        // Bluetooth on or connect; network mode, which sends and polls; and a connected BLE
        // service, which writes directly.
        if (!Main2Activity2.isHaveService()) { //当前未连接蓝牙

            if (!Main2Activity2.getNetState()) {//蓝牙模式
                if (!Main2Activity2.bluetoothAdapter.isEnabled()) { //蓝牙未打开
                    Main2Activity2.mHandler.sendEmptyMessage(101);
                } else {
                    if (!TextUtils.isEmpty(Main2Activity2.mBleMac) && Main2Activity2.ConnectState == 0) {
                        Main2Activity2.mHandler.sendEmptyMessage(9);  //连接蓝牙
                    } else {
                        // In BLE mode with Bluetooth on, the dialog closes here only when no MAC
                        // is stored or ConnectState is not 0.
                        dissDiolog();
                    }
                }
            } else {//网络模式
                this.eng = eng;
                this.count = count;
                controlActivityP.getCmdDownNext(cmd);
                // Timeline: the first poll runs at 2 s and the timeout check at 8 s. A poll that
                // doesn't match yet adds another poll 5 s later.
                mHandler.sendEmptyMessageDelayed(0, 2 * 1000);//主动查询
                jyNub = 1;
                mHandler.sendEmptyMessageDelayed(3, 8 * 1000);//弹框去除查询
            }

        } else { //已连接蓝牙，直接通过蓝牙下发
            write(ByteToString.SendBle(bleCmd));
        }
    }

    @Override
    public void setRemoteCtlUnlock(ControlBean.DataBean data) {

    }

    @Override
    public void setcmddown(ControlBean.GpsBean gpsBean) {

    }

    @Override
    public void setNextCmdDown(ControlBean.DataBean dataBean) {
    }

    /**
     * Runs as message 3. Trace: at 8 s the dialog is still up with jyNub 1, so it becomes 2 and
     * the check runs again 3 s later. At 11 s with jyNub 2, it closes the dialog and prompts to
     * enable or connect Bluetooth.
     */
    private void checkRssi() {

        if (isDlgShow()) {   //弹框

            if (jyNub == 2) {
                jyNub = 0;
                dissDiolog();
                if (!Main2Activity2.bluetoothAdapter.isEnabled()) {//蓝牙未打开
                    new OpenBleDialog(this).showDialog();
                } else {//当蓝牙打开时
                    if (!Main2Activity2.isHaveService()) { //当前未连接蓝牙
                        if (!TextUtils.isEmpty(Main2Activity2.mBleMac) && Main2Activity2.ConnectState == 0) {
                            Main2Activity2.mHandler.sendEmptyMessage(100); //提示扫描蓝牙设备，连接
                        }
                    }
                }
            } else if (jyNub == 1) {//执行中
                jyNub = 2;
                mHandler.sendEmptyMessageDelayed(3, 3 * 1000);
            }
        } else {
            jyNub = 0;
        }
    }

    @Override
    public void getData() {

    }

    /**
     * "1" selects the charge-on button and "0" selects the charge-off button; an empty or other
     * value leaves both unchanged.
     */
    private void setData() {
        String chargeallow = SpUtil.getInstance().getStringValue("chargeallow");
        if (!TextUtils.isEmpty(chargeallow) && chargeallow.equals("1")) {
            ivClcd.setSelected(true);
            ivJzcd.setSelected(false);
        } else if (!TextUtils.isEmpty(chargeallow) && chargeallow.equals("0")) {
            ivClcd.setSelected(false);
            ivJzcd.setSelected(true);
        }
    }

    //远程控制查询下发指令
    @Override
    public void setappYckzGetData(String code, String msg, MapBean.DataBean dataBean) {

        // On 401 it shows the message and logs out with the stored phone and token; logOut() then
        // calls settingLoginOut.
        if (code.equals("401")) {
            Toast.makeText(MyApplication.sInstance, msg, Toast.LENGTH_SHORT).show();
            logInP.loginOut(SpUtil.getInstance().getStringValue("phone"), AppConfig.getInstance().getmToken());
            return;
        }
        // eng 1 expects chargeallow "1" and eng 2 expects "0"; with eng 0 the result is ignored.
        if (dataBean != null) {
            if (eng == 1) {
                setDataBeanChargeallow(dataBean, 3, "1");
            } else if (eng == 2) {
                setDataBeanChargeallow(dataBean, 6, "0");
            }
        }
    }

    /**
     * action only picks the message text: 3 for switching on, 6 for switching off. Trace: count 1
     * with a mismatch sets count 2 and polls again in 5 s. A second mismatch resets count, closes
     * the dialog and shows the failure text.
     */
    private void setDataBeanChargeallow(MapBean.DataBean dataBean, int action, String expectedChargeallow) {
        if (dataBean.getChargeallow().equals(expectedChargeallow)) {
            count = 0;
            mDataBean = dataBean;
            dissDiolog();
            setData();

            if (action == 3) {
                makeText("开启充电成功");
            } else if (action == 6) {
                makeText("关闭充电成功");
            }
        } else {
            if (count == 1) {//再查询一次
                count = 2;
                mHandler.sendEmptyMessageDelayed(0, 5 * 1000);
            } else {
                count = 0;
                dissDiolog();
                if (action == 3) {
                    makeText("开启充电失败");
                } else if (action == 6) {
                    makeText("关闭充电失败");
                }
            }
        }
    }

    public void showDiolog() {
        // Shows the dialog on the activity when one is available, and otherwise on the application
        // context.
        if (getActivity() != null || getApplicationContext() != null) {
            progressDialog.show(getActivity() != null ? getActivity() : getApplicationContext());
        }
    }

    private void dissDiolog() {
        if (getActivity() != null || getApplicationContext() != null) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismissDialog();
            }
        }
    }

    private boolean isDlgShow() {
        return progressDialog != null && progressDialog.isShowing();
    }

    @Override
    public void setappGetData(String code, String msg, MapBean.DataBean dataBean) {

    }

    @Override
    public void getStauts(ControlBean controlBean) {

    }

    //登录
    @Override
    public void logIn(LoginBean loginBean) {

    }

    @Override
    public void logOut() {
        settingLoginOut();
    }

    @Override
    protected void PersonalInformation() {
    }

    @Override
    protected void menu() {
    }

    @Override
    public void onLoadOver() {

    }

    @Override
    protected void prepareData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending polls and timeout checks so none of them fire after the screen is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void write(String data) {

        // The hex command string is turned into bytes and written to the service's write
        // characteristic on the device held by Main2Activity2.
        BleManager.getInstance().write(
                Main2Activity2.mBleDevice,
                "" + Main2Activity2.UUID_SERVICE,
                "" + Main2Activity2.UUID_CHAR_WRITE,
                HexUtil.hexStringToBytes(data),
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(final int current, final int total, final byte[] justWrite) {
                        // After a successful write, the reply is read 1 s later on the handler's
                        // thread.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                read();
                            }
                        }, 1000);
                    }

                    @Override
                    public void onWriteFailure(final BleException exception) {
                        // The failure message and dialog close are posted with runOnUiThread.
                        ControlUI.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                makeText("指令发送异常");
                                dissDiolog();
                            }
                        });
                    }
                });
    }

    private void read() {
        // Reads back from the same characteristic used for the write.
        BleManager.getInstance().read(
                Main2Activity2.mBleDevice,
                "" + Main2Activity2.UUID_SERVICE,
                "" + Main2Activity2.UUID_CHAR_WRITE,
                new BleReadCallback() {
                    @Override
                    public void onReadSuccess(final byte[] data) {
                        ControlUI.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.i("zxdble", ByteToString.byteArrToHex(data));
                                // setCheckInfo takes the status out of the reply hex. "0c" or "c0"
                                // stores chargeallow and refreshes the buttons, and an empty
                                // result means the command failed. The dialog closes on every
                                // branch.
                                String str = Main2Activity2.setCheckInfo(ByteToString.byteArrToHex(data));
                                if (!TextUtils.isEmpty(str)) {
                                    if (str.equals("0c")) {
                                        SpUtil.getInstance().setStringValue("chargeallow", "1");
                                        setData();
                                        makeText("开启充电成功");
                                    } else if (str.equals("c0")) {
                                        SpUtil.getInstance().setStringValue("chargeallow", "0");
                                        setData();
                                        makeText("关闭充电成功");
                                    } else {
                                        makeText("未知指令");
                                    }
                                } else {
                                    makeText("下发指令失败");
                                }

                                dissDiolog();
                            }
                        });
                    }

                    @Override
                    public void onReadFailure(final BleException exception) {
                        ControlUI.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dissDiolog();
                            }
                        });
                    }
                });
    }
}
