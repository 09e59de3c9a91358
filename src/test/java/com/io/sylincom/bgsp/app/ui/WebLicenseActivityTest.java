/*
 * Robolectric tests of the licence tick box on LoginUI2 and the pages it guards. The tick is
 * checked by starting a second LoginUI2 and reading its box, so the choice must outlive the
 * activity. The privacy link's started intent is fed to WebLicenseActivity to check its title and
 * loaded URL. With the box unticked, register and find-password each show a toast and start
 * nothing, while the agreement link still opens the page.
 */
package com.io.sylincom.bgsp.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.io.sylincom.bgsp.app.AppTestBase;
import com.io.sylincom.bgsp.app.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 3: the licence box on LoginUI2 is remembered; the privacy page opens. */
public class WebLicenseActivityTest extends AppTestBase {

    @Test
    public void tickIsRememberedAndPrivacyPageOpens() throws Exception {
        LoginUI2 login = start(LoginUI2.class);
        click(login.findViewById(R.id.iv_license));
        assertTrue(start(LoginUI2.class).findViewById(R.id.iv_license).isSelected());
        click(login.findViewById(R.id.tv_yinsi));
        WebLicenseActivity page = start(WebLicenseActivity.class, nextStarted(login));
        assertEquals("隐私政策", ((TextView) page.findViewById(R.id.title_one)).getText().toString());
        assertEquals("https://app.example:38081/license.html",
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void untickIsRememberedAndBlocksRegisterAndFindPassword() throws Exception {
        LoginUI2 first = start(LoginUI2.class);
        click(first.findViewById(R.id.iv_license));
        // Two clicks tick and then untick, so the fresh screen below must read the stored choice
        // as unticked.
        click(first.findViewById(R.id.iv_license));
        LoginUI2 login = start(LoginUI2.class);
        assertFalse(login.findViewById(R.id.iv_license).isSelected());
        for (int id : new int[]{R.id.tv_register, R.id.tv_findpassword}) {
            // Toasts are reset on each round, so the second id cannot pass on the first round's
            // toast.
            ShadowToast.reset();
            click(login.findViewById(id));
            assertEquals("请勾选已阅读用户使用协议和隐私政策", toast());
            assertNull(nextStarted(login));
        }
        click(login.findViewById(R.id.tv_xieyi));
        assertEquals(WebLicenseActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }
}
