/*
 * Tests the two ways a session ends in BaseUI: the exit after two Back presses, and the move to
 * LoginUI2 when the server answers 401. pressBack clears toasts, sends Back to onKeyDown and runs
 * the looper.
 */
package com.io.sylincom.bgsp.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import com.io.sylincom.bgsp.app.AppConfig;
import com.io.sylincom.bgsp.app.AppTestBase;
import com.io.sylincom.bgsp.app.utils.SpUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Job 24: the session ends by a double Back (BaseUI.exit) or by a 401 answer on a screen. */
public class BaseUITest extends AppTestBase {

    private static void pressBack(BaseUI screen) {
        ShadowToast.reset();
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void doubleBackWithinTwoSecondsExits() throws Exception {
        // Started first, so the test can also check that exit finishes other open screens.
        WebLicenseActivity page = start(WebLicenseActivity.class);
        LoginUI2 login = start(LoginUI2.class);
        pressBack(login);
        assertEquals("再按一次退出程序", toast());
        Field exitTime = BaseUI.class.getDeclaredField("exitTime");
        exitTime.setAccessible(true);
        // Moves the first press back 2100 ms. The next press falls outside the two-second window
        // and counts as a new first press.
        exitTime.setLong(login, exitTime.getLong(login) - 2100); // the first press, 2.1 s ago
        pressBack(login);
        assertEquals("再按一次退出程序", toast());
        assertFalse(login.isFinishing());
        // Within two seconds of the previous press, so this one exits.
        pressBack(login);
        assertTrue(login.isFinishing());
        assertTrue(page.isFinishing());
    }

    @Test
    public void expiredTokenOnAScreenLogsOutToLogin() throws Exception {
        Session s = loggedInWithBike();
        // Logging out on the server invalidates the token, so the garage's first request is
        // answered 401.
        call("loginOut", "phone=" + s.phone + "&token=" + s.token);
        MygarageUI garage = start(MygarageUI.class);
        waitFor(garage::isFinishing);
        Intent next = nextStarted(garage);
        assertEquals(LoginUI2.class.getName(), next.getComponent().getClassName());
        assertEquals("0", next.getStringExtra("NOTICE"));
        assertEquals("登录已失效，请重新登录", toast());
        assertEquals("", AppConfig.getInstance().getmToken());
        assertEquals("", SpUtil.getInstance().getStringValue("token"));
    }
}
