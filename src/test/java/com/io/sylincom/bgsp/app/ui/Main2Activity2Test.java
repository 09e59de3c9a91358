/*
 * Tests the first tab's vehicle page, Main2Activity2, as hosted inside TabUI. Static helpers,
 * public to other tests, open the tabs and wait for a title, fake a pull-to-refresh drag, cut the
 * network while granting location, and wait for the Bluetooth link. Command tests tap a button,
 * wait until the server's bike status changes, then advance the clock past the page's 2 s poll so
 * it reports the outcome. The mismatch tests rely on message 2 of the page's static mHandler being
 * the one delayed repeat poll. The Bluetooth tests drive BleManager and the Bluetooth adapter
 * shadow instead of the server.
 */
package com.io.sylincom.bgsp.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.io.sylincom.bgsp.app.AppConfig;
import com.io.sylincom.bgsp.app.AppTestBase;
import com.io.sylincom.bgsp.app.R;
import com.io.sylincom.bgsp.app.utils.SpUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import stubserver.StubServer;

/** Jobs 7-9: vehicle state on tab 1, remote commands over the server, and over Bluetooth without network. */
public class Main2Activity2Test extends AppTestBase {

    /**
     * Reads a TextView's current text as a plain string.
     */
    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the app's tabs as SplashUI does and waits until tab 1 shows the given title. */
    public static Main2Activity2 tab1(String title) throws Exception {
        // TabUI hosts each tab as a local activity, so the page is taken from its activity
        // manager, not started on its own.
        TabUI tabs = start(TabUI.class);
        Main2Activity2 main = (Main2Activity2) tabs.getLocalActivityManager().getCurrentActivity();
        // The title is set once the bike state has loaded, so waiting for it waits for the first
        // load.
        waitFor(() -> title.equals(text(main, R.id.title_one)));
        return main;
    }

    /** The user drags the page down and lets go. */
    static void pullDown(View view) throws Exception {
        // All events share this down time, and each move's event time grows with its y, so the
        // drag runs from 80 to 1200 pixels in 40-pixel steps over about 1.2 s.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 80; y <= 1200; y += 40) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, 100, 1200, 0));
        // Lets the spinner animation run before its end is delivered by hand below.
        idleFor(1000);
        // Robolectric never delivers the spinner's end of animation (CircleImageView.onAnimationEnd,
        // public in the support library), where SwipeRefreshLayout calls its refresh listener.
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            // The child is matched by simple name and called through reflection, so only the
            // spinner gets onAnimationEnd.
            if (child.getClass().getSimpleName().equals("CircleImageView")) {
                child.getClass().getMethod("onAnimationEnd").invoke(child);
            }
        }
        idle();
    }

    /** The phone has no network but may see Bluetooth devices; scanning is allowed. */
    static void noNetwork(Session s, boolean bikeInRange) {
        Application app = RuntimeEnvironment.getApplication();
        // A null active network makes the app see no connection.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        if (bikeInRange) {
            // The bike is advertised under the Bluetooth address stored for this session.
            BleManager.placeBikeInRange(s.bluetooth);
        }
    }

    static void waitForBluetoothLink() throws Exception {
        waitFor(() -> {
            // Each check advances the looper 100 ms, so scan and connect delays can pass while
            // waiting.
            idleFor(100);
            // The page's static isHaveService flag marks the link as ready.
            return Main2Activity2.isHaveService();
        });
    }

    /** The server's bike last reported the given time ago and is silent since. */
    private static void lastReportAgo(String imei, long millis) throws Exception {
        server.setBikeOnline(imei, false);
        // The report time is reached by reflection: the server's private bikes map, keyed by IMEI,
        // holds an object whose long updated field is set to now minus millis.
        java.lang.reflect.Field bikes = StubServer.class.getDeclaredField("bikes");
        bikes.setAccessible(true);
        Object bike = ((Map<?, ?>) bikes.get(server)).get(imei);
        java.lang.reflect.Field updated = bike.getClass().getDeclaredField("updated");
        updated.setAccessible(true);
        updated.setLong(bike, System.currentTimeMillis() - millis);
    }

    private static String bikeStatus(Session s) {
        // String.valueOf turns a missing status into the text "null" instead of throwing.
        return String.valueOf(server.bikeOf(s.imei).get("status"));
    }

    /** Taps a command, lets the server take it, then runs the 2 s poll until the given toast shows. */
    private static void command(Main2Activity2 main, int button, Session s, String status, String toast) throws Exception {
        click(main.findViewById(button));
        // Waits until the server has applied the command, for example status 4 after unlock.
        waitFor(() -> status.equals(bikeStatus(s)));
        // Advances past the page's 2 s poll delay so the poll reads the new status.
        idleFor(2000);
        waitForToast(toast);
    }

    @Test
    public void showsStateAndRefreshesOnPull() throws Exception {
        Session s = loggedInWithBike();
        Main2Activity2 main = tab1("设防");
        // Temperature and charge are shown exactly as the server's values.
        assertEquals(server.bikeOf(s.imei).get("temperature"), text(main, R.id.tvWd));
        assertEquals(server.bikeOf(s.imei).get("electricQuantity"), text(main, R.id.tvDl));
        // Unlocks directly at the server, so only the pull-down refresh can bring the new title.
        call("cmdDown", "cmd=UNLOCK&token=" + s.token);
        pullDown(main.findViewById(R.id.rl_mycircle_fresh));
        waitFor(() -> "可骑行".equals(text(main, R.id.title_one)));
    }

    @Test
    public void lastReportOverThreeMinutesOldShowsOffline() throws Exception {
        Session s = loggedInWithBike();
        // 170 s is under three minutes, so the page first opens in its normal state.
        lastReportAgo(s.imei, 170_000);
        Main2Activity2 main = tab1("设防");
        // 190 s is past 180 s, so the refresh must show the offline title and blank both readings.
        lastReportAgo(s.imei, 190_000);
        pullDown(main.findViewById(R.id.rl_mycircle_fresh));
        waitFor(() -> "离线".equals(text(main, R.id.title_one)));
        assertEquals("--", text(main, R.id.tvWd));
        assertEquals("--", text(main, R.id.tvDl));
    }

    @Test
    public void unboundUserIsSentToBinding() throws Exception {
        String phone = registeredPhone();
        JSONObject login = call("tologin", "phone=" + phone + "&password=" + PASSWORD);
        // Clearing the bound flag and the IMEI makes the session look unbound while its token
        // stays valid.
        SpUtil.getInstance().setBooleanValue("hasBindDevice", false);
        AppConfig.getInstance().setImeiAndTokenInfo("", login.getString("token"), true);
        TabUI tabs = start(TabUI.class);
        // The first tab itself starts the binding screen.
        Intent next = nextStarted(tabs.getLocalActivityManager().getCurrentActivity());
        assertEquals(VehicleBindUI.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void commandsOverServerArePolledAndReported() throws Exception {
        Session s = loggedInWithBike();
        Main2Activity2 main = tab1("设防");
        // Unlock from the armed state moves the server to status 4 and changes the title.
        command(main, R.id.ivCljs, s, "4", "车辆解锁成功");
        assertEquals("熄火", text(main, R.id.title_one));
        command(main, R.id.ivYjqd, s, "2", "一键启动成功");
        // Locking while started (status 2) is refused on the phone with a toast, so no poll is
        // scheduled and the server stays at 2.
        click(main.findViewById(R.id.ivClgs));
        waitForToast("请先进行车辆撤防！");
        assertFalse(Main2Activity2.mHandler.hasMessages(2));
        assertEquals("2", bikeStatus(s));
        command(main, R.id.ivCljs, s, "4", "车辆解锁成功");
        // After unlocking again, the lock goes through to status 0 and the armed title returns.
        command(main, R.id.ivClgs, s, "0", "车辆关锁成功");
        assertEquals("设防", text(main, R.id.title_one));
        command(main, R.id.ivXzcl, s, "0", "寻找车辆成功");
    }

    @Test
    public void mismatchIsPolledOnceMoreThenFailsOrSucceeds() throws Exception {
        Session s = loggedInWithBike();
        Main2Activity2 main = tab1("设防");
        // An offline bike leaves the server status unchanged, so the first poll sees a mismatch.
        server.setBikeOnline(s.imei, false); // the bike refuses the command
        click(main.findViewById(R.id.ivCljs));
        idleFor(2000);
        waitFor(() -> Main2Activity2.mHandler.hasMessages(2)); // first poll mismatched: one more in 5 s
        // No failure yet: a mismatch schedules one more poll instead of failing at once.
        assertNotEquals("车辆解锁失败", toast());
        // The 5 s repeat poll still mismatches, so the failure toast follows.
        idleFor(5000);
        waitForToast("车辆解锁失败");

        click(main.findViewById(R.id.ivCljs));
        idleFor(2000);
        waitFor(() -> Main2Activity2.mHandler.hasMessages(2));
        // The bike comes back and another command moves the status before the repeat poll, which
        // then sees a match.
        server.setBikeOnline(s.imei, true);
        call("cmdDown", "cmd=FIREOFF&token=" + s.token); // the bike gets there late
        idleFor(5000);
        waitForToast("车辆解锁成功");
    }

    @Test
    public void unsupportedDeviceSendsNoCommand() throws Exception {
        Session s = loggedInWithBike();
        // A stored status of 0 makes the page show dashes and stop commands on the phone.
        SpUtil.getInstance().setStringValue("status", "0");
        Main2Activity2 main = tab1("设防");
        assertEquals("--", text(main, R.id.tvWd));
        click(main.findViewById(R.id.ivCljs));
        assertEquals("设备不支持此功能", toast());
        assertFalse(Main2Activity2.mHandler.hasMessages(2));
        assertEquals("0", bikeStatus(s));
    }

    @Test
    public void checkInfoTakesOnlyOneRepeatedByteAfterTheStatus() {
        // After aa and five zero bytes, a5 repeated exactly twice gives a5, while two different
        // bytes or three copies give an empty string.
        assertEquals("a5", Main2Activity2.setCheckInfo("aa0000000000a5a5"));
        assertEquals("", Main2Activity2.setCheckInfo("aa0000000000a5a4"));
        assertEquals("", Main2Activity2.setCheckInfo("aa0000000000a5a5a5"));
    }

    @Test
    public void withoutNetworkCommandsGoOverBluetooth() throws Exception {
        Session s = loggedInWithBike();
        noNetwork(s, true);
        Main2Activity2 main = tab1("设防"); // the radio is switched on and the bound bike found
        waitForBluetoothLink();
        long t = System.currentTimeMillis();
        click(main.findViewById(R.id.ivCljs));
        // The tap must return within 1 s, so the Bluetooth write must not block the main thread
        // while waiting for a reply.
        assertTrue("the screen waited for the answer", System.currentTimeMillis() - t < 1000);
        idleFor(1000); // the bike's answer is read 1 s after the write
        waitForToast("车辆撤防成功");
        assertEquals("熄火", text(main, R.id.title_one));
        // The Bluetooth command still leaves the server's bike at status 0.
        assertEquals("0", bikeStatus(s));
    }

    @Test
    public void droppedBluetoothLinkIsRetriedTwoSecondsLaterWithoutHoldingTheScreen() throws Exception {
        Session s = loggedInWithBike();
        noNetwork(s, true);
        tab1("设防");
        waitForBluetoothLink();
        // Removing and re-adding the bike drops the link, which the page must build again.
        BleManager.removeBikesInRange(); // the bike goes out of range and comes back
        BleManager.placeBikeInRange(s.bluetooth);
        long t = System.currentTimeMillis();
        idle();
        // idle() must return quickly, because the reconnect is scheduled rather than waited for.
        assertTrue(System.currentTimeMillis() - t < 2000);
        // After 2 s the scheduled retry runs and the link comes back.
        idleFor(2000);
        waitForBluetoothLink();
    }

    @Test
    public void bluetoothFallbackSwitchesRadioOnAndScansForTheBoundBike() throws Exception {
        Session s = loggedInWithBike();
        noNetwork(s, false);
        Main2Activity2 main = tab1("设防");
        idleFor(2000); // the radio is checked 1 s after it was asked on, then the scan takes 1 s
        // With no bike in range, the first scan finds nothing.
        assertEquals("未扫描到蓝牙设备", toast());
        BleManager.placeBikeInRange(s.bluetooth);
        // With the radio off, a command first switches it on instead of sending anything.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        click(main.findViewById(R.id.ivCljs));
        assertEquals("开启蓝牙中...", toast());
        idleFor(2000);
        waitForBluetoothLink();
        // Once linked, the command goes out and the server's status ends at 0.
        assertEquals("蓝牙已连接", toast());
        assertEquals("0", bikeStatus(s));
    }
}
