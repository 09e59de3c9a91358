/*
 * Tests the charging controls on tab 2 (ControlUI). tab2 waits for tab 1 to show the bike's state,
 * taps the second tab and returns the activity it shows. Success is checked through the server's
 * chargeallow for the bike. The three cases are charging over the server, an offline bike or
 * unsupported device, and Bluetooth when there is no network.
 */
package com.io.sylincom.bgsp.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.clj.fastble.BleManager;
import com.io.sylincom.bgsp.app.AppTestBase;
import com.io.sylincom.bgsp.app.R;
import com.io.sylincom.bgsp.app.utils.SpUtil;

import org.junit.Test;

/** Job 10: charging on and off from tab 2, over the server or, without network, over Bluetooth. */
public class ControlUITest extends AppTestBase {

    /** Tab 1 has shown the bike's state; the user then taps the second tab. */
    private static ControlUI tab2() throws Exception {
        Main2Activity2Test.tab1("设防");
        TabUI tabs = TabUI.getTabUI();
        click(tabs.findViewById(R.id.rb_tab_2));
        return (ControlUI) tabs.getLocalActivityManager().getCurrentActivity();
    }

    private static String chargeallow(Session s) {
        // String.valueOf turns a missing value into "null", which matches neither "1" nor "0".
        return String.valueOf(server.bikeOf(s.imei).get("chargeallow"));
    }

    @Test
    public void chargingOnAndOffOverServer() throws Exception {
        Session s = loggedInWithBike();
        ControlUI control = tab2();
        click(control.findViewById(R.id.ivClcd));
        waitFor(() -> "1".equals(chargeallow(s)));
        // Advances 2 s of looper time before the toast is expected.
        idleFor(2000);
        waitForToast("开启充电成功");
        assertTrue(control.findViewById(R.id.ivClcd).isSelected());
        click(control.findViewById(R.id.ivJzcd));
        waitFor(() -> "0".equals(chargeallow(s)));
        idleFor(2000);
        waitForToast("关闭充电成功");
        assertTrue(control.findViewById(R.id.ivJzcd).isSelected());
    }

    @Test
    public void unansweredChargingFailsAfterOneRepollAndUnsupportedDeviceSendsNothing() throws Exception {
        Session s = loggedInWithBike();
        ControlUI control = tab2();
        // With the bike offline, the command gets no matching answer.
        server.setBikeOnline(s.imei, false);
        click(control.findViewById(R.id.ivClcd));
        idleFor(2000);
        // A queued message 0 on ControlUI's handler is the second poll.
        waitFor(() -> ControlUI.mHandler.hasMessages(0)); // mismatch: asked once more in 5 s
        assertNotEquals("开启充电失败", toast());
        // Five seconds later the second poll runs, still finds a mismatch, and reports failure.
        idleFor(5000);
        waitForToast("开启充电失败");

        // Status "0" makes the app refuse at once, without sending or queuing anything.
        SpUtil.getInstance().setStringValue("status", "0");
        click(control.findViewById(R.id.ivJzcd));
        waitForToast("设备不支持此功能");
        assertFalse(ControlUI.mHandler.hasMessages(0));
    }

    @Test
    public void withoutNetworkChargingSwitchesRadioOnAndGoesOverBluetooth() throws Exception {
        Session s = loggedInWithBike();
        Main2Activity2Test.noNetwork(s, false);
        ControlUI control = tab2();
        BleManager.placeBikeInRange(s.bluetooth);
        // The radio starts off, so the tap must first switch it on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        click(control.findViewById(R.id.ivClcd));
        waitForToast("开启蓝牙中...");
        idleFor(1500);
        // Waits on Main2Activity2Test's helper until the app has linked to the bike.
        Main2Activity2Test.waitForBluetoothLink();
        click(control.findViewById(R.id.ivClcd));
        idleFor(1000); // the bike's answer is read 1 s after the write
        waitForToast("开启充电成功");
        assertTrue(control.findViewById(R.id.ivClcd).isSelected());
        assertEquals("1", SpUtil.getInstance().getStringValue("chargeallow"));
        // Over Bluetooth only SpUtil records the change; the server's chargeallow stays "0".
        assertEquals("0", chargeallow(s));
    }
}
