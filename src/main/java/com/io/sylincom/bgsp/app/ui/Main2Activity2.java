/*
 * Main vehicle screen that shows the bound vehicle's status and sends four commands to it, either
 * over Bluetooth LE or through network presenters. A Bluetooth link is used when BleManager
 * reports mBleDevice connected. If it is not and the phone is offline, the screen tries to
 * reconnect; if the phone is online, the command goes through controlActivityP and results are
 * polled with stateMonitorP. The static mHandler runs every delayed step by message code: scan
 * retries, reconnects, status polls and a watchdog that closes a stuck loading dialog. The static
 * ConnectState (0 idle, 1 connecting, 2 connected) is set by the connect callbacks and checked
 * before every scan or connect.
 */
package com.io.sylincom.bgsp.app.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.clj.fastble.utils.HexUtil;
import com.io.sylincom.bgsp.app.AppConfig;
import com.io.sylincom.bgsp.app.MyApplication;
import com.io.sylincom.bgsp.app.R;
import com.io.sylincom.bgsp.app.bean.ControlBean;
import com.io.sylincom.bgsp.app.bean.LoginBean;
import com.io.sylincom.bgsp.app.bean.MapBean;
import com.io.sylincom.bgsp.app.utils.ByteToString;
import com.io.sylincom.bgsp.app.utils.MatidalUIManager;
import com.io.sylincom.bgsp.app.utils.SpUtil;
import com.io.sylincom.bgsp.app.utils.String16;
import com.io.sylincom.bgsp.app.utils.TimeUtil;
import com.io.sylincom.bgsp.app.views.AppProgressDialog;
import com.io.sylincom.bgsp.app.views.OpenBleDialog;
import com.io.sylincom.bgsp.app.views.OpenBleProgressDialog;
import com.io.sylincom.bgsp.app.views.RefreshLayout;
import com.lidroid.mutils.utils.Utils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.UUID;

@ContentView(R.layout.activity_main2_2)
public class Main2Activity2 extends BaseUI implements StateMonitorP.ActivityPface, ControlActivityP.ControlActivityPface, RefreshLayout.OnLoadListener, LogInP.LogInPPface {

    private static final String TAG = "Main2Activity2";
    /**
     * Static, so handler cases and the command path can test isEnabled without an instance. It is
     * set in onCreate before any handler message can run.
     */
    public static BluetoothAdapter bluetoothAdapter;

    @ViewInject(R.id.title_one)
    private TextView title;
    @ViewInject(R.id.tvWd)
    private TextView tvWd;
    @ViewInject(R.id.tvDl)
    private TextView tvDl;
    @ViewInject(R.id.ivXx)
    private ImageView ivXx;
    @ViewInject(R.id.ivClgs)
    private ImageView ivClgs;
    @ViewInject(R.id.ivCljs)
    private ImageView ivCljs;
    @ViewInject(R.id.ivYjqd)
    private ImageView ivYjqd;
    @ViewInject(R.id.ivXzcl)
    private ImageView ivXzcl;
    /**
     * Both write() and read() use this service and characteristic. The device's reply is read from
     * the same characteristic the command was written to.
     */
    public static final UUID UUID_SERVICE = UUID.fromString("0f0e0d0c-0b0a-0908-0706-050403020101");
    public static final UUID UUID_CHAR_WRITE = UUID.fromString("0f0e0d0c-0b0a-0908-0706-050403020301");
    private AppProgressDialog progressDialog;
    private OpenBleProgressDialog openBleDialog;
    /**
     * Last update time from the server bean. setClxxData uses it to decide whether the vehicle
     * should be shown as offline.
     */
    private String lastTimeUpdate = "";
    /**
     * Filled from the bundle of handler message 10 and shown by setMessageUI. They are not taken
     * from the server bean.
     */
    private String msgStatus = "", msgTp = "", msgTime = "";
    /**
     * eng records which command (1 to 4) was last sent over the network, so setappYckzGetData
     * knows which status to expect. count is the retry stage used by setDataBeanStatus.
     */
    private int eng = 0, count = 0;
    private static final int REQUEST_CODE_OPEN_GPS = 101;//gps定位请求码
    private static final int REQUEST_CODE_PERMISSION_LOCATION = 201;//定位

    /**
     * Loaded from the stored "bluetooth" value through String16.toBigABC. Scans compare it with
     * String.equals against each device MAC, so it must be in exactly the same text form as the
     * MACs the scanner reports.
     */
    public static String mBleMac = "";//连接的蓝牙地址
    private ControlActivityP controlActivityP;
    /**
     * Static, so it outlives this instance. back() resets it to 0 on exit, and case 1000 resets it
     * after a forced disconnect.
     */
    public static int ConnectState = 0;//蓝牙连接状态
    /**
     * The device found by the last matching scan. It is cleared only on an active disconnect, and
     * it is the target of write(), read() and isHaveService().
     */
    public static BleDevice mBleDevice;
    private long exitTime = 0;
    private Timer mTimer;
    /**
     * Makes onResume start the automatic scan only once per instance. back() clears it.
     */
    private boolean isFrist;
    /**
     * Public and static so it can be reached without an instance reference. Each onCreate replaces
     * it, and onDestroy removes all of its pending messages.
     */
    public static Handler mHandler = null;
    private LogInP logInP;
    @ViewInject(R.id.rl_mycircle_fresh)
    private RefreshLayout rl_mycircle_fresh;
    private StateMonitorP stateMonitorP;
    /**
     * Last known vehicle status. sendInstructions uses it to refuse LOCK while the status is "1",
     * "2" or "3".
     */
    private String mStatus = "";
    /**
     * Watchdog stage for message 4: 0 means idle, 1 means the first tick is pending, 2 means the
     * final tick is pending. See checkRssi.
     */
    private int jyNub = 0;

    @Override
    protected void back() {
        // Exit needs two presses within CLICK_TIME ms. Resetting ConnectState and isFrist lets a later
        // instance run its own first scan.
        if ((System.currentTimeMillis() - exitTime) > CLICK_TIME) {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            ConnectState = 0;
            isFrist = false;
            MatidalUIManager.getInstance().popAllActivity();
        }
    }

    @Override
    protected void PersonalInformation() {

    }

    @Override
    protected void prepareData() {

    }

    @Override
    protected void onCreate() {
        super.onCreate();

        // Message codes used by this handler: 2 poll a command result, 3 scan after enabling
        // Bluetooth, 4 watchdog tick, 5 fetch status, 6 and 7 continue after enabling Bluetooth, 8
        // reconnect, 9, 100 and 102 rescan, 10 pushed status, 101 enable Bluetooth, 1000 switch to
        // the stored MAC.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    // Posted 2 s after a network command, and again 5 s later by setDataBeanStatus
                    // on the first status mismatch.
                    case 2:
                        stateMonitorP.getAppGetDataNext2();
                        break;
                    // Posted 1 s after onResume asks to enable Bluetooth. The scan starts only if
                    // the adapter came up in that time.
                    case 3:
                        if (bluetoothAdapter.isEnabled()) {
                            checkPermissions();
                        }
                        break;
                    case 4:
                        checkRssi();
                        break;
                    // Fetches status only when a device is bound, then arms the watchdog at stage
                    // 1 with its first tick 2 s later.
                    case 5:
                        if (SpUtil.getInstance().getBooleanValue("hasBindDevice")) {
                            stateMonitorP.getAppGetDataNext();
                            jyNub=1;
                            mHandler.sendEmptyMessageDelayed(4, 2000);
                        }
                        break;
                    case 6:
                        if (bluetoothAdapter.isEnabled()) {
                            showBleDiolog();
                            checkPermissions();
                        } else {
                            Toast.makeText(Main2Activity2.this, "蓝牙开启失败", Toast.LENGTH_SHORT).show();
                        }
                        // fall through
                    case 7:
                        if (bluetoothAdapter.isEnabled()) {
                            rl_mycircle_fresh.reset();
                            dissDiolog();
                            showBleDiolog();
                            checkPermissions();
                        } else {
                            Toast.makeText(Main2Activity2.this, "蓝牙开启失败", Toast.LENGTH_SHORT).show();
                            rl_mycircle_fresh.reset();
                            dissDiolog();
                        }
                        break;
                    // Posted 2 s after an unexpected disconnect. It reconnects to the remembered
                    // device only while no other connect is in progress (ConnectState 0).
                    case 8:
                        if (!TextUtils.isEmpty(mBleMac)) {
                            if (ConnectState == 0) {
                                connect(mBleDevice);
                            }
                        }
                        break;
                    case 9:
                        ControlUI.mHandler.sendEmptyMessage(4);
                        showBleDiolog();
                        checkPermissions();
                        break;

                    // Pushed status is applied only if it carries a time and the difference
                    // between now and that time is under 180000. For example, now 1000000 and time
                    // 900000 gives 100000, so the status is stored as "carType" and shown; time
                    // 700000 gives 300000, so it is ignored.
                    case 10:
                        if (SpUtil.getInstance().getBooleanValue("hasBindDevice")) {
                            msgStatus = msg.getData().getString("status");
                            msgTp = msg.getData().getString("tp");
                            msgTime = msg.getData().getString("time");
                            if (!TextUtils.isEmpty(msgTime)) {
                                if ((TimeUtil.getNowTime() - (TimeUtil.getTime(msgTime))) < 180000) {
                                    SpUtil.getInstance().setStringValue("carType", msgStatus);
                                    setMessageUI();
                                }
                            }
                        }
                        break;
                    // Enabling Bluetooth does not finish at once, so the result is checked 1.5 s
                    // later by message 102.
                    case 101://打开蓝牙
                        BleManager.getInstance().enableBluetooth();
                        makeText("开启蓝牙中...");
                        mHandler.sendEmptyMessageDelayed(102, 1500);
                        break;
                    case 102://查看蓝牙开启状态
                        ControlUI.mHandler.sendEmptyMessage(4);
                        if (bluetoothAdapter.isEnabled()) {
                            showBleDiolog();
                            checkPermissions();
                        } else {
                            makeText("蓝牙开启失败");
                        }
                        break;
                    case 100://重新搜索蓝牙
                        showBleDiolog();
                        checkPermissions();
                        break;
                    // Drops any current link, then reloads mBleMac from storage and scans again.
                    // ConnectState is set back to 0 so that startScan's connect is not blocked.
                    case 1000:
                        if (bluetoothAdapter.isEnabled()) {
                            if (isHaveService()){
                                BleManager.getInstance().disconnect(mBleDevice);
                                ConnectState = 0;
                            }
                            if (!TextUtils.isEmpty(SpUtil.getInstance().getStringValue("bluetooth"))) {
                                mBleMac = String16.toBigABC(SpUtil.getInstance().getStringValue("bluetooth"));
                                checkPermissions();
                            }
                        }
                        break;
                }
            }

        };
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The MAC is loaded here so that onResume's first automatic scan has a target.
        if (!TextUtils.isEmpty(SpUtil.getInstance().getStringValue("bluetooth"))) {
            mBleMac = String16.toBigABC(SpUtil.getInstance().getStringValue("bluetooth"));

        }
        Log.i("zxdmain2", "main2初始化了");
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void setControlBasis() {
        if (progressDialog == null) {
            progressDialog = new AppProgressDialog();
        }
        openBleDialog = new OpenBleProgressDialog();
        logInP = new LogInP(Main2Activity2.this, Main2Activity2.this);
        ivXx.setImageResource(R.drawable.menuicon);
        setTitleRightImg();
        controlActivityP = new ControlActivityP(this, getActivity());
        stateMonitorP = new StateMonitorP(this, getActivity());
        if (MyApplication.isWifiProxy()) {//代理状态下不走网络和不走蓝牙
            return;
        }else {
            // A bound device has its condition fetched at once with the "CONTIDION" command.
            // Without a binding, the binding screen is opened instead.
            if (SpUtil.getInstance().getBooleanValue("hasBindDevice")) {
                controlActivityP.getCmdDown("CONTIDION");
            } else {
                startActivity(new Intent(Main2Activity2.this, VehicleBindUI.class));
            }
        }
        rl_mycircle_fresh.setOnLoadListener(this);

    }


    /**
     * Entry point of every scan. A permission already granted goes straight to
     * onPermissionGranted. Missing ones are requested, and the flow continues in
     * onRequestPermissionsResult. The array holds a single permission.
     */
    private void checkPermissions() {
        String[] permissions = {
                Manifest.permission.ACCESS_FINE_LOCATION,
        };

        List<String> mPermissionList = new ArrayList<>();
        for (String per : permissions) {
            if (ContextCompat.checkSelfPermission(this, per) == PackageManager.PERMISSION_GRANTED) {
                onPermissionGranted(per);
            } else {
                mPermissionList.add(per);
            }
        }

        if (!mPermissionList.isEmpty()) {
            ActivityCompat.requestPermissions(this, mPermissionList.toArray(new String[mPermissionList.size()]),
                    REQUEST_CODE_PERMISSION_LOCATION);
        }
    }

    /**
     * On API 23 and later, scanning here also needs the location service on. Choosing cancel in
     * the dialog finishes the activity. Choosing settings returns through onActivityResult, which
     * calls checkPermissions again.
     */
    private void onPermissionGranted(String permission) {
        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !checkGPSIsOpen()) {
                    new AlertDialog.Builder(this)
                            .setTitle("提示")
                            .setMessage("当前手机扫描蓝牙需要打开定位功能")
                            .setNegativeButton("取消",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    })
                            .setPositiveButton("前往设置",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                            startActivityForResult(intent, REQUEST_CODE_OPEN_GPS);
                                        }
                                    })
                            .setCancelable(false)
                            .show();
                } else {
                    setScanRule();
                    Log.i("zxdble", "扫描设备当前蓝牙状态为=" + ConnectState);
                    startScan();
                }
                break;

        }
    }

    /**
     * Only a 10000 ms timeout is set and there is no name or MAC filter. Every device nearby is
     * reported, and onScanning does the filtering.
     */
    private void setScanRule() {//搜索规则
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setScanTimeOut(10000)              // 扫描超时时间
                .build();
        BleManager.getInstance().initScanRule(scanRuleConfig);
    }


    /**
     * The first device whose MAC equals mBleMac is kept, the scan is cancelled and a connect
     * starts if ConnectState is 0. If the scan ends without that MAC, the Bluetooth dialog closes,
     * and a toast appears only when the phone is offline, because online commands can still use
     * the network.
     */
    private void startScan() {
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                if (bleDevice.getMac().equals(mBleMac)) {
                    mBleDevice = bleDevice;
                    BleManager.getInstance().cancelScan();
                    if (!TextUtils.isEmpty(mBleMac)) {
                        if (ConnectState == 0) {
                            connect(mBleDevice);
                        }
                    }
                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                if (!isHaceBle(scanResultList)) {
                    dissBleDiolog();
                    if (!getNetState()) {
                        Toast.makeText(Main2Activity2.this, "未扫描到蓝牙设备", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
    }

    /**
     * Linear search of the final scan list for mBleMac. An empty list returns false.
     */
    private boolean isHaceBle(List<BleDevice> scanResultList) {
        if (scanResultList.size() > 0) {
            for (int i = 0; i < scanResultList.size(); i++) {
                Log.i("zxdble", "扫描出的设备" + scanResultList.get(i).getMac());
                if (mBleMac.equals(scanResultList.get(i).getMac())) {
                    return true;
                }
            }

        } else {
            return false;
        }
        return false;
    }


    private void connect(final BleDevice bleDevice) {
        // The callbacks move ConnectState through 1 on start, then 2 on success or 0 on failure or
        // disconnect, and close the Bluetooth dialog when the attempt ends.
        BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                ConnectState = 1;
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                ConnectState = 0;
                dissBleDiolog();
                Toast.makeText(Main2Activity2.this, "蓝牙连接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                ConnectState = 2;
                dissBleDiolog();
                Toast.makeText(Main2Activity2.this, "蓝牙已连接", Toast.LENGTH_SHORT).show();
            }

            // An active disconnect forgets the device. Any other disconnect schedules message 8 to
            // reconnect in 2 s.
            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                ConnectState = 0;
                if (isActiveDisConnected) {
                    mBleDevice = null;
                } else {
                    mHandler.sendEmptyMessageDelayed(8, 2000);
                }
            }
        });
    }

    //判断手机定位是否打开
    private boolean checkGPSIsOpen() {
        // Only the GPS provider counts. A missing LocationManager is treated as location off.
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null)
            return false;
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // On return from the location settings, the scan is retried only if GPS is now on, a
            // MAC is known and no connect is running.
            case REQUEST_CODE_OPEN_GPS:
                if (checkGPSIsOpen()&&!TextUtils.isEmpty(mBleMac)) {
                    if (ConnectState==0){
                        checkPermissions();
                    }

                }
                break;

        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Each granted permission is forwarded. A denied one is ignored, so no scan starts.
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_LOCATION:
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            onPermissionGranted(permissions[i]);
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // In proxy mode neither Bluetooth nor network is used, so the loading dialog is not even
        // shown.
        if (MyApplication.isWifiProxy()) {//代理状态下不走蓝牙和不走网络
            return;
        }
        showDiolog();
        // Only the first resume of this instance starts the automatic scan. If Bluetooth is off,
        // it is enabled and message 3 retries 1 s later.
        if (!isFrist) {

            isFrist = true;
            if (!TextUtils.isEmpty(mBleMac)) {
                if (!bluetoothAdapter.isEnabled()) {
                    BleManager.getInstance().enableBluetooth();
                    mHandler.sendEmptyMessageDelayed(3, 1000);
                } else {
                    checkPermissions();
                }
            }

        }
        // Each resume refreshes status for a bound device and arms the watchdog (first tick 3 s
        // later). Without a binding, nothing will close the loading dialog, so it is closed here.
        if (SpUtil.getInstance().getBooleanValue("hasBindDevice")) {
            stateMonitorP.getAppGetDataNext();
            jyNub=1;
            mHandler.sendEmptyMessageDelayed( 4, 3000);
        }else {
            dissDiolog();
        }


    }
    /**
     * Watchdog that lets the loading dialog live for two ticks. For example, onResume sets stage 1
     * and posts at 3 s. That tick sets stage 2 and posts again at 6 s. If the dialog is still up
     * at 6 s, it is closed and the code falls back to Bluetooth: it asks to enable the adapter, or
     * scans if no link exists. If the dialog is already gone, the stage resets to 0.
     */
    private void checkRssi() {
        if (isDlgShow()) {
            if (jyNub==2){
                rl_mycircle_fresh.reset();
                jyNub=0;
                dissDiolog();
                if (!bluetoothAdapter.isEnabled()) {
                    new OpenBleDialog(Main2Activity2.this).showDialog();
                }else if (!isHaveService()&&!TextUtils.isEmpty(mBleMac)) {
                    if (ConnectState==0){
                        showBleDiolog();
                        checkPermissions();
                    }
                }
            }else if (jyNub==1){
                jyNub=2;
                mHandler.sendEmptyMessageDelayed( 4, 3000);
            }

        }else {
            jyNub=0;
        }
    }

    @Override
    protected void menu() {

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // Pending messages are removed first, so no delayed step runs against a destroyed screen.
        // BleManager is torn down after that.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        BleManager.getInstance().disconnectAllDevice();
        BleManager.getInstance().destroy();
    }

    /**
     * FIREOFF command: eng 1, Bluetooth byte 0xA5. It runs only when verifyClickTime passes and a
     * device is bound. The other three handlers follow the same pattern.
     */
    @OnClick(R.id.ivCljs)
    public void onClickCljs(View v) {
        if (MyApplication.isWifiProxy()) {//代理状态下不走蓝牙和不走网络
            return;
        }
            if (verifyClickTime() && SpUtil.getInstance().getBooleanValue("hasBindDevice")) {
                sendInstructions(1, 1, (byte) 0xA5, "FIREOFF");
            }



    }
    /**
     * LOCK command: eng 2, Bluetooth byte 0x0F. sendInstructions refuses it while mStatus is "1",
     * "2" or "3".
     */
    @OnClick(R.id.ivClgs)
    public void setCarClgs(View v){
        if (MyApplication.isWifiProxy()) {//代理状态下不走蓝牙和不走网络
            return;
        }

            if (verifyClickTime() && SpUtil.getInstance().getBooleanValue("hasBindDevice")) {
                sendInstructions(2, 1, (byte) 0x0F, "LOCK");
            }
    }
    /**
     * UNLOCK command: eng 3, Bluetooth byte 0xF0.
     */
    @OnClick(R.id.ivYjqd)
    public void setCarYjqd(View v){
        if (MyApplication.isWifiProxy()) {//代理状态下不走蓝牙和不走网络
            return;
        }

            if (verifyClickTime() && SpUtil.getInstance().getBooleanValue("hasBindDevice")) {
                sendInstructions(3, 1, (byte) 0xF0, "UNLOCK");
            }
    }
    /**
     * LOCATION command: eng 4, Bluetooth byte 0x53. Its network result only shows a toast and does
     * not change the status.
     */
    @OnClick(R.id.ivXzcl)
    public void setCarXzcl(View v){
        if (MyApplication.isWifiProxy()) {//代理状态下不走蓝牙和不走网络
            return;
        }

            if (verifyClickTime() && SpUtil.getInstance().getBooleanValue("hasBindDevice")) {
                sendInstructions(4, 1, (byte) 0x53, "LOCATION");
            }
    }

    /**
     * Checks run in order: a stored "status" of "0" means the command is not supported; LOCK is
     * refused in the states above; a live Bluetooth link is used first; if offline, the code tries
     * to bring Bluetooth up or reconnect; otherwise the command goes to the network. Every caller
     * passes count 1, so the network path allows one retry in setDataBeanStatus.
     */
    private void sendInstructions(int eng, int count, byte bleCmd, String cmd) {
        if (SpUtil.getInstance().getStringValue("status").equals("0")){
            Toast.makeText(this, "设备不支持此功能", Toast.LENGTH_SHORT).show();
            return;
        }
        if (eng==2&&(mStatus.equals("1") || mStatus.equals("2") || mStatus.equals("3"))){
            makeText("请先进行车辆撤防！");
            return;
        }
        showDiolog();
        // Bluetooth is preferred whenever connected, even with network available. The write result
        // is then handled only by read(), not by the network callbacks.
        if (isHaveService()) {
            write(ByteToString.SendBle(bleCmd));
        } else if (!getNetState()) {
            if (!bluetoothAdapter.isEnabled()) {

                BleManager.getInstance().enableBluetooth();
                Toast.makeText(this, "开启蓝牙中...", Toast.LENGTH_SHORT).show();
                mHandler.sendEmptyMessageDelayed(7, 2000);
            } else {
                // ConnectState 1 or 2 without a usable link means a connect is still running, so
                // the user is asked to retry instead of starting a second scan.
                if (!TextUtils.isEmpty(mBleMac) && ConnectState == 0) {
                    dissDiolog();
                    showBleDiolog();
                    checkPermissions();
                } else {
                    dissDiolog();
                    makeText("蓝牙正在连接中，请稍后再试！");
                }
            }
        } else {
            // eng and count are stored for the network result handler. The result is polled after
            // 2 s, and the watchdog first ticks after 8 s, leaving time for up to two polls.
            this.eng = eng;
            this.count = count;
            controlActivityP.getCmdDownNext(cmd);
            mHandler.sendEmptyMessageDelayed(2, 2000);
            jyNub=1;
            mHandler.sendEmptyMessageDelayed( 4, 8000);
        }
    }

    /**
     * True only when BleManager reports mBleDevice connected. ConnectState is not consulted.
     */
    public static boolean isHaveService() {
        if (BleManager.getInstance().isConnected(mBleDevice)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void getStauts(ControlBean bean) {

    }

    @Override
    public void setNextCmdDown(final ControlBean.DataBean bean) {

    }

    @Override
    public void setcmddown(final ControlBean.GpsBean bean) {

    }

    @Override
    public void setRemoteCtlUnlock(final ControlBean.DataBean bean) {

    }

    /**
     * Result of a status fetch. Code "401" logs the user out. Otherwise a pending notice request
     * (TabUI.isNoticeOpen equal to "1") opens the message screen once and is then cleared before
     * the status is shown.
     */
    @Override
    public void setappGetData(String code, String msg, MapBean.DataBean bean) {

        dissDiolog();
        makeText(msg);
        if (code.equals("401")) {
            logInP.loginOut(SpUtil.getInstance().getStringValue("phone"), AppConfig.getInstance().getmToken());
        } else {
            if (!TextUtils.isEmpty(TabUI.isNoticeOpen)) {
                if ("1".equals(TabUI.isNoticeOpen)) {

                    Intent mIntent = new Intent(Main2Activity2.this, MessageUI2.class);
                    startActivity(mIntent);
                    TabUI.isNoticeOpen = "";
                }
            }
            mStatus = bean.getStatus();
            setClxxData(bean);
            setData(bean.getStatus());

        }
    }

    /**
     * Temperature is shown only when the stored "status" is "1", and "--" when it is "0". If
     * lastupdatetime is more than 180000 older than now, updataUI overwrites the title,
     * temperature and charge just set with offline values.
     */
    private void setClxxData(MapBean.DataBean bean) {
        if (SpUtil.getInstance().getStringValue("status").equals("1")) {
            tvWd.setText(String.valueOf(bean.getTemperature()));

        } else if (SpUtil.getInstance().getStringValue("status").equals("0")) {
            tvWd.setText("--");
        }
        lastTimeUpdate = bean.getLastupdatetime();
        rl_mycircle_fresh.setPageTotal(1);
        rl_mycircle_fresh.reset();
        if (bean.getStatus() != null) {
            if (bean.getStatus().equals("0")) {
                title.setText("设防");
            }
            if (bean.getStatus().equals("1")) {
                title.setText("可骑行");
            }
            if (bean.getStatus().equals("2")) {
                title.setText("可骑行");
            }
            if (bean.getStatus().equals("3")) {
                title.setText("可骑行");
            }
            if (bean.getStatus().equals("4")) {
                title.setText("熄火");
            }
        }

        tvDl.setText("" + bean.getElectricQuantity());
        if (!TextUtils.isEmpty(lastTimeUpdate)) {
            if ((TimeUtil.getNowTime() - (TimeUtil.getTime(lastTimeUpdate))) > 180000) {
                updataUI();
            }

        }
    }

    /**
     * Result of a poll after a network command. eng selects the expected status: 1 expects "4", 2
     * expects "0", 3 expects "2". Command 4 reports success without checking. A null bean leaves
     * the loading dialog to the watchdog.
     */
    @Override
    public void setappYckzGetData(String code, String msg, MapBean.DataBean bean) {
        if (code.equals("401")) {
            Toast.makeText(MyApplication.sInstance, msg, Toast.LENGTH_SHORT).show();
            logInP.loginOut(SpUtil.getInstance().getStringValue("phone"), AppConfig.getInstance().getmToken());
        } else {
            if (bean != null) {
                setClxxData(bean);
                if (eng == 1) {
                    setDataBeanStatus(bean, 1, "4");
                } else if (eng == 2) {
                    setDataBeanStatus(bean, 2, "0");
                } else if (eng == 3) {
                    setDataBeanStatus(bean, 3, "2");
                } else if (eng == 4) {
                    dissDiolog();
                    makeText("寻找车辆成功");
                } else {
                    dissDiolog();
                }
            }

        }
    }

    /**
     * Retries once. count arrives as 1 from sendInstructions. The first mismatch sets it to 2 and
     * polls again 5 s later through message 2. A second mismatch gives up with a failure toast and
     * resets count to 0. A match also resets count and stores the expected status in mStatus.
     */
    private void setDataBeanStatus(MapBean.DataBean bean, int action, String expectedStatus) {
        if (bean.getStatus().equals(expectedStatus)) {
            mStatus = expectedStatus;
            count = 0;
            dissDiolog();
            setData(bean.getStatus());
            if (action == 1) {
                makeText("车辆解锁成功");
            } else if (action == 2) {
                makeText("车辆关锁成功");
            } else if (action == 3) {
                makeText("一键启动成功");
            }

        } else {
            if (count == 1) {
                count = 2;
                mHandler.sendEmptyMessageDelayed(2, 5000);
            } else {
                count = 0;
                dissDiolog();
                if (action == 1) {
                    makeText("车辆解锁失败");
                } else if (action == 2) {
                    makeText("车辆关锁失败");
                } else if (action == 3) {
                    makeText("一键启动失败");
                }
            }
        }
    }

    /**
     * Highlights exactly one of the three action buttons: "0" selects LOCK, "4" selects FIREOFF,
     * and "1" to "3" select UNLOCK. Nothing changes unless the stored "status" is "1", or for any
     * other status value.
     */
    private void setData(String status) {
        if (SpUtil.getInstance().getStringValue("status").equals("1")) {
            if (!TextUtils.isEmpty(status)) {
                if (status.equals("0")) {
                    ivClgs.setSelected(true);
                    ivCljs.setSelected(false);
                    ivYjqd.setSelected(false);
                } else if (status.equals("4")) {
                    ivClgs.setSelected(false);
                    ivCljs.setSelected(true);
                    ivYjqd.setSelected(false);
                } else if (status.equals("1") || status.equals("2") || status.equals("3")) {
                    ivClgs.setSelected(false);
                    ivCljs.setSelected(false);
                    ivYjqd.setSelected(true);
                }

            }
        }

    }

    /**
     * Offline display, used when the last update is too old.
     */
    private void updataUI() {
        title.setText("离线");
        tvWd.setText("--");
        tvDl.setText("--");
    }

    @Override
    public void logIn(LoginBean bean) {

    }

    @Override
    public void logOut() {
        settingLoginOut();
    }

    @Override
    public void onLoadOver() {

    }

    /**
     * Ends a refresh cycle by stopping the spinner and closing the loading dialog.
     */
    @Override
    public void getData() {
        rl_mycircle_fresh.reset();
        dissDiolog();
    }

    @Override
    public void onLoad(int page) {
        // Loading more does not page. It only fetches the current status again.
        stateMonitorP.getAppGetDataNext();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onfresh() {
        // Pull-to-refresh. Without a binding it just stops the spinner. When offline it tries
        // Bluetooth like sendInstructions does. When online it fetches status and arms the
        // watchdog with a 2 s first tick.
        if (MyApplication.isWifiProxy()) {//代理状态下不走蓝牙和不走网络
            return;
        }
        if (!SpUtil.getInstance().getBooleanValue("hasBindDevice")) {
            rl_mycircle_fresh.setRefreshing(false);
        } else {
            if (!getNetState()) {
                if (!bluetoothAdapter.isEnabled()) {
                    BleManager.getInstance().enableBluetooth();
                    Toast.makeText(this, "开启蓝牙中...", Toast.LENGTH_SHORT).show();
                    mHandler.sendEmptyMessageDelayed(7, 2000);
                } else {
                    if (!TextUtils.isEmpty(mBleMac) && ConnectState == 0) {
                        rl_mycircle_fresh.reset();
                        showBleDiolog();
                        checkPermissions();
                    } else {
                        rl_mycircle_fresh.reset();
                    }
                }
            } else {
                showDiolog();
                stateMonitorP.getAppGetDataNext();
                jyNub=1;
                mHandler.sendEmptyMessageDelayed( 4, 2000);
            }
        }
    }


    /**
     * Uses the same status-to-title mapping as setClxxData, but with the pushed message fields. It
     * leaves the buttons and charge unchanged.
     */
    private void setMessageUI() {
        tvWd.setText(String.valueOf(msgTp));
        if (msgStatus != null) {
            if (msgStatus.equals("0")) {
                title.setText("设防");
            }
            if (msgStatus.equals("1")) {
                title.setText("可骑行");
            }
            if (msgStatus.equals("2")) {
                title.setText("可骑行");
            }
            if (msgStatus.equals("3")) {
                title.setText("可骑行");
            }
            if (msgStatus.equals("4")) {
                title.setText("熄火");
            }
        }
    }

    /**
     * The hex string from ByteToString.SendBle is turned into bytes and written to
     * UUID_CHAR_WRITE. A failure shows a toast and closes the loading dialog on the UI thread.
     */
    private void write(final String str) {
        Log.i("zxdble", "要发送数据为=" + Arrays.toString(HexUtil.hexStringToBytes(str)));
        BleManager.getInstance().write(
                mBleDevice,
                "" + UUID_SERVICE,
                "" + UUID_CHAR_WRITE,
                HexUtil.hexStringToBytes(str),
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(final int current, final int total, final byte[] justWrite) {
                        // The 1 s pause gives the device time to place its answer before it is
                        // read. It is a delayed post, so the UI thread does not wait.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                read();
                            }
                        }, 1000);
                    }

                    @Override
                    public void onWriteFailure(final BleException exception) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                makeText("指令发送异常");
                                dissDiolog();
                            }
                        });
                    }
                });
    }

    /**
     * Reads the reply and maps the confirmed byte to a state. "a5", "0f" and "f0" match the bytes
     * sent for FIREOFF, LOCK and UNLOCK and set statuses "4", "0" and "2", while "53" confirms
     * LOCATION. The loading dialog is closed on every outcome, including read failure.
     */
    private void read() {
        BleManager.getInstance().read(
                mBleDevice,
                "" + UUID_SERVICE,
                "" + UUID_CHAR_WRITE,
                new BleReadCallback() {

                    @Override
                    public void onReadSuccess(final byte[] data) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String check = setCheckInfo(ByteToString.byteArrToHex(data));
                                if (!TextUtils.isEmpty(check)) {
                                    if (check.equals("a5")) {
                                        mStatus = "4";
                                        setData("4");
                                        title.setText("熄火");
                                        Toast.makeText(Main2Activity2.this, "车辆撤防成功", Toast.LENGTH_SHORT).show();
                                    } else if (check.equals("0f")) {
                                        mStatus = "0";
                                        setData("0");
                                        title.setText("设防");
                                        Toast.makeText(Main2Activity2.this, "车辆设防成功", Toast.LENGTH_SHORT).show();
                                    } else if (check.equals("f0")) {
                                        mStatus = "2";
                                        setData("2");
                                        title.setText("可骑行");
                                        Toast.makeText(Main2Activity2.this, "一键启动成功", Toast.LENGTH_SHORT).show();
                                    } else if (check.equals("53")) {
                                        makeText("寻找车辆成功");
                                    } else {
                                        Toast.makeText(Main2Activity2.this, "未知指令", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(Main2Activity2.this, "下发指令失败", Toast.LENGTH_SHORT).show();
                                }

                                dissDiolog();
                            }
                        });
                    }

                    @Override
                    public void onReadFailure(final BleException exception) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dissDiolog();
                            }
                        });
                    }
                });
    }

    /**
     * Accepts only a reply whose hex text has exactly 16 characters and whose last two bytes are
     * equal. For example, "0102030405060f0f" becomes "0f0f" after dropping 12 characters, and "0f"
     * equals "0f", so "0f" is returned. With 18 characters the remainder is 6, the 4-character
     * tail never equals 2 characters, and "" is returned. The comparisons in read() use lower-case
     * hex.
     */
    public static String setCheckInfo(String str) {
        if (str.length() > 15) {
            String substring = str.substring(12);
            if (substring.length() > 3) {
                String substring1 = substring.substring(0, 2);
                String substring2 = substring.substring(2);
                if (substring1.equals(substring2)) {
                    return substring1;
                }
            }
        }
        return "";
    }

    private void setMtu(BleDevice bleDevice, int mtu) {
        BleManager.getInstance().setMtu(bleDevice, mtu, new BleMtuChangedCallback() {
            @Override
            public void onSetMTUFailure(BleException exception) {
            }

            @Override
            public void onMtuChanged(int mtu) {
            }
        });
    }

    /**
     * progressDialog is created in setControlBasis. The activity is used as the context when
     * available, and the application context otherwise.
     */
    private void showDiolog() {
        if (getActivity() != null || getApplicationContext() != null) {
            progressDialog.show(getActivity() != null ? getActivity() : getApplicationContext());
        }
    }

    private void dissDiolog() {
        if (getActivity() != null || getApplicationContext() != null) {
            if (progressDialog != null && progressDialog.isShowing()) {
                Log.i("zxdble", "关闭loading");
                progressDialog.dismissDialog();
            }
        }

    }

    /**
     * The same context rule applies to the Bluetooth connect dialog. openBleDialog is recreated on
     * every setControlBasis.
     */
    private void showBleDiolog() {
        if (getActivity() != null || getApplicationContext() != null) {
            openBleDialog.show(getActivity() != null ? getActivity() : getApplicationContext());
        }
    }

    private void dissBleDiolog() {
        if (getActivity() != null || getApplicationContext() != null) {
            if (openBleDialog != null && openBleDialog.isShowing()) {
                openBleDialog.dismissDialog();
            }
        }

    }

    /**
     * The watchdog in checkRssi uses this as its sign that a request is still waiting.
     */
    private boolean isDlgShow() {
        if (progressDialog != null && progressDialog.isShowing())
            return true;
        else return false;
    }

    /**
     * Decides between the network and Bluetooth paths in sendInstructions, onfresh and the
     * scan-finished toast.
     */
    public static boolean getNetState() {// 获取网络是否连接
        return Utils.getUtils().isNetworkConnected();
    }
}
