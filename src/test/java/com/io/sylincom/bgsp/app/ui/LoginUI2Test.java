/*
 * Tests the login screen. The open helper fills both fields and may tick the licence box before
 * any tap. A good login must finish the screen, start TabUI and store the phone and token both in
 * preferences and in AppConfig. The field checks must fire licence first, then phone format, then
 * password. A wrong password or a failed server reply must leave no token and start nothing.
 */
package com.io.sylincom.bgsp.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.io.sylincom.bgsp.app.AppConfig;
import com.io.sylincom.bgsp.app.AppTestBase;
import com.io.sylincom.bgsp.app.R;
import com.io.sylincom.bgsp.app.utils.SpUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 2: log in, with the licence box and field checks in their order. */
public class LoginUI2Test extends AppTestBase {

    /**
     * Sets the fields directly rather than through typing helpers, and ticks the licence only when
     * asked.
     */
    private LoginUI2 open(String phone, String password, boolean licence) throws Exception {
        LoginUI2 login = start(LoginUI2.class);
        ((EditText) login.findViewById(R.id.et_userName)).setText(phone);
        ((EditText) login.findViewById(R.id.et_passWord)).setText(password);
        if (licence) {
            click(login.findViewById(R.id.iv_license));
        }
        return login;
    }

    @Test
    public void loginStoresSessionAndOpensTabs() throws Exception {
        String phone = registeredPhone();
        LoginUI2 login = open(phone, PASSWORD, true);
        click(login.findViewById(R.id.login));
        // Login is asynchronous; the screen finishes only after the server answers.
        waitFor(login::isFinishing);
        Intent next = nextStarted(login);
        assertEquals(TabUI.class.getName(), next.getComponent().getClassName());
        assertEquals(phone, SpUtil.getInstance().getStringValue("phone"));
        // The in-memory token must be non-empty and equal to the one saved in preferences.
        assertTrue(AppConfig.getInstance().getmToken().length() > 0);
        assertEquals(AppConfig.getInstance().getmToken(), SpUtil.getInstance().getStringValue("token"));
    }

    @Test
    public void fieldChecksComeInOrder() throws Exception {
        // A seven-digit phone and an empty password with the licence unticked, so each tap below
        // fails at exactly one check.
        LoginUI2 login = open("1390000", "", false);
        click(login.findViewById(R.id.login));
        assertEquals("请勾选阅读用户使用协议和隐私政策", toast());
        click(login.findViewById(R.id.iv_license));
        click(login.findViewById(R.id.login));
        // With the licence ticked, the short phone is the next thing rejected.
        assertEquals("请填写正确的手机号", toast());
        ((EditText) login.findViewById(R.id.et_userName)).setText("13900000000");
        // The eleven-digit number passes the phone check, which leaves the empty password.
        click(login.findViewById(R.id.login));
        assertEquals("请输入密码", toast());
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        String phone = registeredPhone();
        LoginUI2 login = open(phone, "wrong", true);
        click(login.findViewById(R.id.login));
        waitForToast("密码错误");
        assertNull(nextStarted(login));
        // A refused login leaves the in-memory token empty.
        assertEquals("", AppConfig.getInstance().getmToken());
        ((EditText) login.findViewById(R.id.et_passWord)).setText(PASSWORD);
        // Makes the next tologin call fail at the server, so even the right password ends in the
        // connection-failure toast.
        server.answerPortalOnce("tologin");
        click(login.findViewById(R.id.login));
        waitForToast("网络连接失败，请检查网络");
        // The latest dialog shown during the attempt must be closed again after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(nextStarted(login));
    }
}
