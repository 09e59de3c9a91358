/*
 * Tests the app's JPush receiver by broadcasting the SDK's actions through the application
 * context. push builds and sends the intent. state builds a message with a status, a tp value and
 * a time set some milliseconds in the past. The first two tests read tab 1 through
 * Main2Activity2Test's helpers. The third follows an opened notification through SplashUI and
 * TabUI to MessageUI2.
 */
package com.io.sylincom.bgsp.app.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.io.sylincom.bgsp.app.ui.Main2Activity2Test.tab1;
import static com.io.sylincom.bgsp.app.ui.Main2Activity2Test.text;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.io.sylincom.bgsp.app.AppTestBase;
import com.io.sylincom.bgsp.app.R;
import com.io.sylincom.bgsp.app.ui.Main2Activity2;
import com.io.sylincom.bgsp.app.ui.MessageUI2;
import com.io.sylincom.bgsp.app.ui.SplashUI;
import com.io.sylincom.bgsp.app.ui.TabUI;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import cn.jpush.android.api.JPushInterface;

/** Job 14: a pushed state updates tab 1; an opened notification starts the app on the message centre. */
public class MyJPushMessageReceiverTest extends AppTestBase {

    /** JPush delivers a broadcast to the app. */
    private static void push(String action, JSONObject message) {
        // The intent carries the app's package name as its category. With a null message,
        // EXTRA_MESSAGE is left out, as for an opened notification.
        Intent intent = new Intent(action).addCategory("com.io.sylincom.bgsp.app");
        if (message != null) {
            intent.putExtra(JPushInterface.EXTRA_MESSAGE, message.toString());
        }
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Runs the receiver and the UI updates it posts before the caller asserts.
        idle();
    }

    private static JSONObject state(String status, String tp, long agoMillis) throws Exception {
        // Formatted in the default time zone; Locale.US keeps the digits ASCII. An agoMillis of 0
        // stamps the current second.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date(System.currentTimeMillis() - agoMillis));
        return new JSONObject().put("status", status).put("tp", tp).put("time", time);
    }

    @Test
    public void pushedStateUpdatesTab1() throws Exception {
        loggedInWithBike();
        Main2Activity2 main = tab1("设防");
        // the app joined the push service when it started
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("jpush_client", 0).getBoolean("started", false));
        // A fresh state message: status "4" with tp "31".
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, state("4", "31", 0));
        assertEquals("熄火", text(main, R.id.title_one));
        assertEquals("31", text(main, R.id.tvWd));
    }

    @Test
    public void pushOlderThanThreeMinutesIsIgnored() throws Exception {
        Session s = loggedInWithBike();
        Main2Activity2 main = tab1("设防");
        // 181_000 ms is 3 min 1 s, one second past three minutes. The title and tvWd must keep
        // what the server gave.
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, state("4", "31", 181_000));
        assertEquals("设防", text(main, R.id.title_one));
        assertEquals(server.bikeOf(s.imei).get("temperature"), text(main, R.id.tvWd));
    }

    @Test
    public void openedNotificationStartsAppOnMessageCentre() throws Exception {
        loggedInWithBike();
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, null);
        // The receiver starts SplashUI from the application, so the intent is queued on the
        // application's shadow.
        Intent splashIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashUI.class.getName(), splashIntent.getComponent().getClassName());
        assertEquals("1", splashIntent.getStringExtra("NOTICE"));
        SplashUI splash = start(SplashUI.class, splashIntent);
        // One second of looper time lets the splash screen start its next activity.
        idleFor(1000);
        TabUI tabs = start(TabUI.class, nextStarted(splash));
        Main2Activity2 main = (Main2Activity2) tabs.getLocalActivityManager().getCurrentActivity();
        // A one-element array, so the lambda can store the intent it found.
        Intent[] next = new Intent[1];
        // Polled because Main2Activity2 opens MessageUI2 only after its server answers arrive.
        waitFor(() -> (next[0] = nextStarted(main)) != null);
        assertEquals(MessageUI2.class.getName(), next[0].getComponent().getClassName());
    }
}
