/*
 * Tests the password screen reached two ways, told apart by the "type" extra. The first test opens
 * it from the login screen, requests an SMS code and reads that code back from the test server. It
 * then sets a new password and proves through direct tologin calls that only the new password logs
 * in. The second opens it from settings, where the phone is prefilled, and empties and refills
 * fields one at a time to check the order of the validation toasts. It ends with the server's
 * refusals of a wrong code and of an unregistered phone.
 */
package com.io.sylincom.bgsp.app.ui;

import static com.io.sylincom.bgsp.app.ui.RegisterUITest.assertCountdown;
import static com.io.sylincom.bgsp.app.ui.RegisterUITest.tap;
import static com.io.sylincom.bgsp.app.ui.RegisterUITest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.io.sylincom.bgsp.app.AppTestBase;
import com.io.sylincom.bgsp.app.R;

import org.junit.Test;

/** Job 6: forgotten password (type "1", from login) and change password (type "0", from settings). */
public class FindPasswordUITest extends AppTestBase {

    /**
     * Reads a TextView's current text as a plain string.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void forgottenPasswordIsReplacedOnServer() throws Exception {
        String phone = registeredPhone();
        LoginUI2 login = start(LoginUI2.class);
        click(login.findViewById(R.id.iv_license));
        click(login.findViewById(R.id.tv_findpassword));
        // The login screen only starts the intent; the test launches the target itself with that
        // same intent so its extras reach the screen.
        Intent intent = nextStarted(login);
        assertEquals("1", intent.getStringExtra("type"));
        FindPasswordUI find = start(FindPasswordUI.class, intent);
        assertEquals("忘记密码", text(find, R.id.title_one));
        type(find, R.id.et_find_phone, phone);
        click(find.findViewById(R.id.tv_find_code));
        // The code button must switch to a countdown at once, before the server answers.
        assertCountdown(text(find, R.id.tv_find_code));
        waitForToast("发送成功");
        // The code sent by SMS is read back from the server, not guessed.
        type(find, R.id.et_find_code, server.lastSmsCode(phone));
        type(find, R.id.et_find_password, "new789");
        type(find, R.id.et_find_password2, "new789");
        click(find.findViewById(R.id.btn_find_submit));
        waitForToast("密码修改成功");
        assertTrue(find.isFinishing());
        // Code 0 for the new password and 1 for the old one shows that the password was replaced,
        // not just added.
        assertEquals("0", call("tologin", "phone=" + phone + "&password=new789").getString("code"));
        assertEquals("1", call("tologin", "phone=" + phone + "&password=" + PASSWORD).getString("code"));
    }

    @Test
    public void changeFromSettingsFillsPhoneAndChecksFieldsAndCode() throws Exception {
        Session session = loggedInWithBike();
        SettingUI settings = start(SettingUI.class);
        click(settings.findViewById(R.id.personal_settings_account));
        FindPasswordUI find = start(FindPasswordUI.class, nextStarted(settings));
        assertEquals("修改密码", text(find, R.id.title_one));
        assertEquals(session.phone, text(find, R.id.et_find_phone));
        // Clearing the prefilled phone makes both buttons stop at the phone check.
        type(find, R.id.et_find_phone, "");
        assertEquals("请输入手机号", tap(find, R.id.tv_find_code));
        assertEquals("请输入手机号", tap(find, R.id.btn_find_submit));
        // Each row types one field, and the submit tap then fails at the next check. For example,
        // once the phone is restored the complaint is the missing code, and once the passwords are
        // pw1 and pw2 it is the mismatch.
        Object[][] steps = {{R.id.et_find_phone, session.phone, "请输入验证码"},
                {R.id.et_find_code, "000000", "请输入新密码"}, {R.id.et_find_password, "pw1", "请确认密码"},
                {R.id.et_find_password2, "pw2", "密码不一致，请从新输入"}};
        for (Object[] step : steps) {
            type(find, (Integer) step[0], (String) step[1]);
            assertEquals(step[2], tap(find, R.id.btn_find_submit));
        }
        // With matching passwords every local check passes, so the submit reaches the server,
        // which rejects the made-up code 000000.
        type(find, R.id.et_find_password2, "pw1");
        click(find.findViewById(R.id.btn_find_submit));
        waitForToast("验证码错误");
        // A server refusal keeps the screen open for another try.
        assertFalse(find.isFinishing());
        // A fresh phone was never registered, so the server refuses to send it a code.
        type(find, R.id.et_find_phone, newPhone());
        click(find.findViewById(R.id.tv_find_code));
        waitForToast("该手机号未注册");
    }
}
