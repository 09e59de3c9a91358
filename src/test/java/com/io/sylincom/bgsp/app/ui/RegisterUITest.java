/*
 * Tests registration against the test server. It checks that the SMS button counts down and locks,
 * that fields are checked in screen order, and that the server's refusals are shown. It also
 * checks that a successful registration stores the password, saves the phone and logs in with a
 * token the server knows. The type, assertCountdown and tap helpers are static so other tests in
 * the package can use them.
 */
package com.io.sylincom.bgsp.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.io.sylincom.bgsp.app.AppConfig;
import com.io.sylincom.bgsp.app.AppTestBase;
import com.io.sylincom.bgsp.app.R;
import com.io.sylincom.bgsp.app.utils.SpUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Job 4: register (RegisterUI) with the SMS countdown, then the automatic login. */
public class RegisterUITest extends AppTestBase {

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The code button counts down from 60 s (the first tick may already show 59). */
    static void assertCountdown(String text) {
        assertTrue(text, text.matches("(60|59)秒后重发"));
    }

    /** Taps the view and returns the toast that tap showed (null if none). */
    static String tap(Activity a, int id) throws Exception {
        // Toasts are reset first, so toast returns only a toast shown by this tap, or null.
        ShadowToast.reset();
        click(a.findViewById(id));
        return toast();
    }

    @Test
    public void registerLogsInAndOpensTabs() throws Exception {
        LoginUI2 login = start(LoginUI2.class);
        click(login.findViewById(R.id.iv_license));
        click(login.findViewById(R.id.tv_register));
        RegisterUI reg = start(RegisterUI.class, nextStarted(login));
        String phone = newPhone();
        type(reg, R.id.editText14, phone);
        TextView sms = reg.findViewById(R.id.textView9);
        click(sms);
        assertCountdown(sms.getText().toString());
        // The button cannot be clicked while the countdown runs.
        assertFalse(sms.isClickable());
        waitForToast("发送成功");
        // Advancing the clock by 60 seconds ends the countdown and makes the button clickable
        // again.
        idleFor(60000);
        assertEquals("重新发送", sms.getText().toString());
        assertTrue(sms.isClickable());
        // The test types back the code the server recorded as sent to this phone.
        type(reg, R.id.editText15, server.lastSmsCode(phone));
        type(reg, R.id.editText12, "new456");
        type(reg, R.id.editText13, "new456");
        click(reg.findViewById(R.id.btn_register));
        // The screen finishes and starts the tabs, which shows that the automatic login happened.
        waitFor(reg::isFinishing);
        assertEquals(TabUI.class.getName(), nextStarted(reg).getComponent().getClassName());
        assertEquals("new456", server.userByPhone(phone).get("password"));
        assertEquals(phone, SpUtil.getInstance().getStringValue("phone"));
        assertTrue(((List<?>) server.userByPhone(phone).get("tokens")).contains(AppConfig.getInstance().getmToken()));
    }

    @Test
    public void fieldChecksInOrderThenServerRefusals() throws Exception {
        RegisterUI reg = start(RegisterUI.class);
        TextView sms = reg.findViewById(R.id.textView9);
        String before = sms.getText().toString();
        // With no phone the SMS button only shows a toast and keeps its text, so no countdown has
        // started.
        assertEquals("请输入手机号", tap(reg, R.id.textView9));
        assertEquals(before, sms.getText().toString());
        String phone = newPhone();
        // Each step is a view id and a text to type, then the toast the register button should
        // show; the first step types nothing. The toasts prove the order of checks: phone, code,
        // new password, confirmation, then whether the two passwords match.
        Object[][] steps = {{0, "请输入手机号"}, {R.id.editText14, phone, "请输入验证码"},
                {R.id.editText15, "000000", "请输入新密码"}, {R.id.editText12, "pw1", "请确认密码"},
                {R.id.editText13, "pw2", "密码不一致，请从新输入"}};
        for (Object[] step : steps) {
            if (step.length == 3) type(reg, (Integer) step[0], (String) step[1]);
            assertEquals(step[step.length - 1], tap(reg, R.id.btn_register));
        }
        // With matching passwords every local check passes and the server refuses the code 000000,
        // so no user is created.
        type(reg, R.id.editText13, "pw1");
        click(reg.findViewById(R.id.btn_register));
        waitForToast("验证码错误");
        assertFalse(reg.isFinishing());
        assertNull(server.userByPhone(phone));
        // The server refuses to send a code to a phone that is already registered.
        type(reg, R.id.editText14, registeredPhone());
        click(sms);
        waitForToast("发送失败");
    }
}
