/*
 * Tests that the launcher starts the login screen when no session is stored and the tabs when one
 * is, passing the NOTICE extra on either way.
 */
package com.io.sylincom.bgsp.app.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.io.sylincom.bgsp.app.AppConfig;
import com.io.sylincom.bgsp.app.AppTestBase;

import org.junit.Test;

/** Job 1: the launcher routes by the stored session and passes NOTICE on. */
public class SplashUITest extends AppTestBase {

    @Test
    public void withoutSessionOpensLogin() {
        SplashUI splash = start(SplashUI.class, new Intent().putExtra("NOTICE", "1"));
        // One second of clock lets the splash delay pass before the next started intent is read.
        idleFor(1000);
        Intent next = nextStarted(splash);
        assertEquals(LoginUI2.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("NOTICE"));
    }

    @Test
    public void withStoredSessionOpensTabsAndRestoresIt() throws Exception {
        Session session = loggedInWithBike();
        // Clearing the AppConfig singleton makes the splash rebuild the session from storage,
        // which the token check at the end confirms.
        setStatic(AppConfig.class, "sInstance", null);
        SplashUI splash = start(SplashUI.class, new Intent().putExtra("NOTICE", "1"));
        idleFor(1000);
        Intent next = nextStarted(splash);
        assertEquals(TabUI.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("NOTICE"));
        assertEquals(session.token, AppConfig.getInstance().getmToken());
    }
}
