/*
 * Base class for the app's Robolectric tests. Before each test it starts the StubServer on port
 * 8808 if no earlier test has. It then uses reflection to clear the static singletons and fields
 * of SpUtil, AppConfig, MatidalUIManager and Main2Activity2, and resets BleManager, so one test's
 * state does not reach the next. After each test it waits until HttpUtil's OkHttp dispatcher has
 * no running calls and the main looper is idle. Subclasses drive screens with start, click, idle
 * and waitFor. They prepare users on the server with call and postJson, and loggedInWithBike then
 * writes the login into SpUtil and AppConfig.
 */
package com.io.sylincom.bgsp.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.clj.fastble.BleManager;
import com.io.sylincom.bgsp.app.ui.BaseUI;
import com.io.sylincom.bgsp.app.utils.HttpUtil;
import com.io.sylincom.bgsp.app.utils.MatidalUIManager;
import com.io.sylincom.bgsp.app.utils.SpUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import stubserver.StubServer;

/**
 * Runs each test on Robolectric against the stand-in server (started once, on the port that
 * service_host_address names), with the app's own singletons emptied as a fresh process has them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Held across test classes in one JVM. It is created on the first freshProcess and not stopped
     * here, so later tests reuse the same server and the users it already holds.
     */
    protected static StubServer server;
    /**
     * Counter behind newPhone; each call takes the next value, so phones differ within a run.
     */
    private static final AtomicInteger USERS = new AtomicInteger();
    /**
     * Used only by call and postJson, which run synchronously to set up server state. It is
     * separate from the app's HttpUtil client, so settle never waits on it.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();
    protected static final String PASSWORD = "abc123";

    /** A user of the stand-in server, logged in the way LoginUI2 leaves the app. */
    protected static class Session {
        /**
         * Filled by loggedInWithBike from the second login answer, which already names the bound
         * bike.
         */
        public String phone, imei, token, userId, bluetooth;
    }

    @Before
    public void freshProcess() throws Exception {
        // Started lazily, once. Port 8808 must match the host that call and postJson hardcode.
        if (server == null) {
            server = StubServer.start(8808);
        }
        // Sets each cached instance field to null, so the next test does not reuse objects that a
        // previous test's screens configured.
        setStatic(SpUtil.class, "sInstance", null);
        setStatic(AppConfig.class, "sInstance", null);
        setStatic(MatidalUIManager.class, "instance", null);
        // Main2Activity2 keeps its Bluetooth link in statics: no connection (0), empty MAC, no
        // device and no handler.
        setStatic(com.io.sylincom.bgsp.app.ui.Main2Activity2.class, "ConnectState", 0);
        setStatic(com.io.sylincom.bgsp.app.ui.Main2Activity2.class, "mBleMac", "");
        setStatic(com.io.sylincom.bgsp.app.ui.Main2Activity2.class, "mBleDevice", null);
        setStatic(com.io.sylincom.bgsp.app.ui.Main2Activity2.class, "mHandler", null);
        // Also removes bikes that an earlier test put in range with placeBikeInRange.
        BleManager.getInstance().destroy();
        BleManager.removeBikesInRange();
    }

    /**
     * Lets the answers still on their way arrive in this test. A late 401 would otherwise log out
     * whichever session the next test has stored.
     */
    @After
    public void settle() throws Exception {
        // getClient is not public, so it is reached by reflection; invoke(null) works because it
        // is static.
        Method client = HttpUtil.class.getDeclaredMethod("getClient");
        client.setAccessible(true);
        Dispatcher dispatcher = ((OkHttpClient) client.invoke(null)).dispatcher();
        // Fails with waitFor's AssertionError if calls are still running after 10 s.
        waitFor(() -> dispatcher.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /**
     * Passing null as the receiver means only static fields can be set. A boxed value is unboxed
     * to the field type, so 0 fills an int field and 0L fills a long one.
     */
    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Taps a view as a user would, past BaseUI's shared two-second click window. */
    protected static void click(View view) throws Exception {
        // Without this reset, a second click in the same test would fall inside the window that
        // the first click opened and be ignored.
        setStatic(BaseUI.class, "lastClickTime", 0L);
        view.performClick();
        // Runs the tasks the click posted, so its effects are visible when click returns.
        idle();
    }

    protected static void idle() {
        // Runs only tasks that are already due; delayed ones need idleFor, which advances the
        // looper clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (server answers arrive on OkHttp's threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Deadline of 10000 ms. A condition that is already true returns at once, without running
        // the looper.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            idle();
            // Real sleep, so OkHttp threads can deliver answers that the next idle then processes.
            Thread.sleep(10);
        }
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void waitForToast(String text) throws Exception {
        // Before any toast, toast() returns null and equals is false, so the wait keeps going.
        waitFor(() -> text.equals(toast()));
    }

    protected static <A extends Activity> A start(Class<A> type, Intent intent) {
        // setup() drives the activity through create, start and resume, so its views exist on
        // return.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <A extends Activity> A start(Class<A> type) {
        // Default launch intent with an empty NOTICE extra; the notification path uses "1" and the
        // 401 path "0".
        return start(type, new Intent().putExtra("NOTICE", ""));
    }

    /** The class of the next activity the given one started, skipping system intents. */
    protected static Intent nextStarted(Activity activity) {
        Intent next;
        // Each call consumes queued intents. Implicit ones without a component, such as system
        // requests, are dropped; null means the queue is empty.
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    protected static String newPhone() {
        // Gives 139 plus eight digits: call 1 gives 7919, so "13900007919"; call 2 gives 15838, so
        // "13900015838". 7919 shares no factor with 10^8, so numbers repeat only after 10^8 calls.
        return String.format("139%08d", USERS.incrementAndGet() * 7919 % 100000000);
    }

    protected static JSONObject call(String path, String query) throws Exception {
        // The query is appended unencoded, so values must already be URL-safe, like the digits and
        // PASSWORD used here.
        Request request = new Request.Builder().url("http://localhost:8808/" + path + "?" + query).build();
        try (okhttp3.Response response = HTTP.newCall(request).execute()) {
            // The answer must be a JSON object, or JSONException is thrown; try-with-resources
            // closes the response.
            return new JSONObject(response.body().string());
        }
    }

    protected static JSONObject postJson(String path, JSONObject body) throws Exception {
        Request request = new Request.Builder().url("http://localhost:8808/" + path)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString())).build();
        try (okhttp3.Response response = HTTP.newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    /** Registers a user on the stand-in server, without a bike. */
    protected static String registeredPhone() throws Exception {
        String phone = newPhone();
        // The SMS request comes first so that server.lastSmsCode has a code for this phone.
        call("register_getsms", "phone=" + phone);
        call("register_a", "phone=" + phone + "&password=" + PASSWORD + "&code=" + server.lastSmsCode(phone));
        return phone;
    }

    /** A registered user with a bound bike, logged in and stored as LoginUI2.settingLogin stores it. */
    protected static Session loggedInWithBike() throws Exception {
        String phone = registeredPhone();
        JSONObject login = call("tologin", "phone=" + phone + "&password=" + PASSWORD);
        // The IMEI is built from the phone, so it is unique per user: "13900007919" gives "86" +
        // "900007919" + "01" = "8690000791901".
        String imei = "86" + phone.substring(2) + "01";
        // Binds the bike with the first login's token and userId.
        postJson("saveUserBike?token=" + login.getString("token"),
                new JSONObject().put("imei", imei).put("userId", login.getString("userId")));
        // A second login, so the answer includes the imei, bluetooth and hasBindDevice of the bike
        // just bound.
        login = call("tologin", "phone=" + phone + "&password=" + PASSWORD);
        Session s = new Session();
        s.phone = phone;
        s.imei = login.getString("imei");
        s.token = login.getString("token");
        s.userId = login.getString("userId");
        s.bluetooth = login.getString("bluetooth");
        // Writes the SpUtil keys and the AppConfig token that the screens read at start.
        SpUtil sp = SpUtil.getInstance();
        sp.setBooleanValue("hasBindDevice", login.getBoolean("hasBindDevice"));
        sp.setStringValue("phone", phone);
        sp.setStringValue("userID", s.userId);
        sp.setStringValue("bluetooth", s.bluetooth);
        sp.setStringValue("status", login.getString("status"));
        AppConfig.getInstance().setImeiAndTokenInfo(s.imei, s.token, true);
        return s;
    }
}
