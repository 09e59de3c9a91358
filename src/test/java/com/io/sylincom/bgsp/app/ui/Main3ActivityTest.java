/*
 * Tests registration with an IMEI on Main3Activity. The first test grants the camera and taps
 * scan, then answers the capture screen with an IMEI in the codedContent extra. It fills the
 * fields, reads the SMS code back from the server and registers. It then checks that the tabs
 * start and that the bike is bound in preferences. The second test checks the order in which the
 * two buttons validate fields, then a wrong code. It also checks that a failure of register_a, or
 * of the tologin call after it, keeps the screen open.
 */
package com.io.sylincom.bgsp.app.ui;

import static com.io.sylincom.bgsp.app.ui.RegisterUITest.assertCountdown;
import static com.io.sylincom.bgsp.app.ui.RegisterUITest.tap;
import static com.io.sylincom.bgsp.app.ui.RegisterUITest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.io.sylincom.bgsp.app.AppTestBase;
import com.io.sylincom.bgsp.app.R;
import com.io.sylincom.bgsp.app.scanning.CaptureActivity;
import com.io.sylincom.bgsp.app.utils.SpUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 5: register with an IMEI (Main3Activity), the IMEI scanned through CaptureActivity. */
public class Main3ActivityTest extends AppTestBase {

    @Test
    public void scannedImeiRegistersWithBikeAndOpensTabs() throws Exception {
        // Scanning needs the camera permission, so it is granted before the tap.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Main3Activity reg = start(Main3Activity.class);
        click(reg.findViewById(R.id.scan_imei));
        Intent scan = shadowOf(reg).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        String phone = newPhone();
        // Built from the fresh phone, for example 13912345678 gives 8691234567855.
        String imei = "86" + phone.substring(2) + "55";
        shadowOf(reg).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("codedContent", imei));
        // The scanned value lands in the IMEI field.
        assertEquals(imei, ((EditText) reg.findViewById(R.id.editText11)).getText().toString());
        type(reg, R.id.editText14, phone);
        type(reg, R.id.editText12, PASSWORD);
        type(reg, R.id.editText13, PASSWORD);
        click(reg.findViewById(R.id.btn_register_sms));
        // The SMS button's label must turn into a countdown at once.
        assertCountdown(((TextView) reg.findViewById(R.id.textView9)).getText().toString());
        waitForToast("发送成功");
        type(reg, R.id.editText15, server.lastSmsCode(phone));
        click(reg.findViewById(R.id.btn_register));
        waitFor(reg::isFinishing);
        assertEquals(TabUI.class.getName(), nextStarted(reg).getComponent().getClassName());
        assertEquals(imei, server.userByPhone(phone).get("imei"));
        // Registering with an IMEI marks the device as bound in preferences.
        assertTrue(SpUtil.getInstance().getBooleanValue("hasBindDevice"));
        // The Bluetooth address the server keeps for this IMEI is stored on the phone.
        assertEquals(server.bluetoothOf(imei), SpUtil.getInstance().getStringValue("bluetooth"));
    }

    @Test
    public void fieldChecksInOrderThenWrongCodeRefused() throws Exception {
        Main3Activity reg = start(Main3Activity.class);
        String phone = newPhone();
        String imei = "86" + phone.substring(2) + "66";
        // field typed before the taps (0: none), then the toast of register and of the SMS button
        Object[][] steps = {{0, "", "请输入IMEI号", "请输入IMEI号"},
                {R.id.editText11, imei, "请输入新密码", "请输入密码"},
                {R.id.editText12, "pw1", "请确认密码", "请确认密码"},
                {R.id.editText13, "pw2", "请输入手机号", "请输入手机号"},
                {R.id.editText14, phone, "请输入验证码", "密码不一致，请从新输入"},
                {R.id.editText15, "000000", "密码不一致，请从新输入", "密码不一致，请从新输入"}};
        // Each row types one field, then taps register and the SMS button, which check fields in
        // different orders. For example, with the phone filled in, register asks for the code
        // while the SMS button already reports the password mismatch.
        for (Object[] step : steps) {
            // The first row types nothing, so both buttons stop at the empty IMEI.
            if ((Integer) step[0] != 0) type(reg, (Integer) step[0], (String) step[1]);
            assertEquals(step[2], tap(reg, R.id.btn_register));
            assertEquals(step[3], tap(reg, R.id.btn_register_sms));
        }
        // None of the refused taps reached the server's SMS sending.
        assertNull(server.lastSmsCode(phone));
        // Matching passwords let register reach the server, which rejects the made-up code 000000.
        type(reg, R.id.editText13, "pw1");
        click(reg.findViewById(R.id.btn_register));
        waitForToast("验证码错误");
        assertFalse(reg.isFinishing());
        // A wrong code stores no user.
        assertNull(server.userByPhone(phone));
        click(reg.findViewById(R.id.btn_register_sms));
        waitForToast("发送成功");
        type(reg, R.id.editText15, server.lastSmsCode(phone));
        // Each path fails once in turn: first the registration call, then the login call that
        // follows it.
        for (String path : new String[]{"register_a", "tologin"}) {
            // Toasts are reset so that the wait below sees this attempt's toast and not the one
            // before.
            ShadowToast.reset();
            server.answerPortalOnce(path);
            click(reg.findViewById(R.id.btn_register));
            waitForToast("网络连接失败，请检查网络");
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertFalse(reg.isFinishing());
        }
        // The second attempt's registration succeeded before its login failed, so the user is
        // stored with the IMEI even though the screen stayed open.
        assertEquals(imei, server.userByPhone(phone).get("imei"));
    }
}
