/*
 * Tests moving the bike to a new device. The screen shows the current IMEI, refuses an empty IMEI
 * or one of the wrong length, and takes a scanned IMEI from the capture result. On success the
 * bike moves to the new IMEI on the server and in AppConfig. A server refusal leaves the screen
 * open and AppConfig unchanged.
 */
package com.io.sylincom.bgsp.app.ui;

import static com.io.sylincom.bgsp.app.ui.VehicleBindUITest.refused;
import static com.io.sylincom.bgsp.app.ui.VehicleBindUITest.text;
import static com.io.sylincom.bgsp.app.ui.VehicleBindUITest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.io.sylincom.bgsp.app.AppConfig;
import com.io.sylincom.bgsp.app.AppTestBase;
import com.io.sylincom.bgsp.app.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 19: moving the bike to a new device. */
public class ReplacementOfEquipmentUITest extends AppTestBase {

    @Test
    public void newImeiMovesTheBikeOnTheServer() throws Exception {
        Session s = loggedInWithBike();
        ReplacementOfEquipmentUI ui = start(ReplacementOfEquipmentUI.class);
        assertEquals("原IMEI：" + s.imei, text(ui, R.id.tvOldImei));
        type(ui, R.id.etNewImei, "861234500000099");
        click(ui.findViewById(R.id.btn_register));
        waitFor(ui::isFinishing);
        assertEquals("更换成功", toast());
        // The bike now sits under the new IMEI with a different Bluetooth address, and nothing is
        // left under the old IMEI.
        assertNotEquals(s.bluetooth, server.bikeOf("861234500000099").get("bluetooth"));
        assertNull(server.bikeOf(s.imei));
        assertEquals("861234500000099", AppConfig.getInstance().getmImei());
    }

    @Test
    public void imeiLengthIsCheckedAndAScanFillsIt() throws Exception {
        String phone = registeredPhone(); // another user's bike has the scanned IMEI
        JSONObject login = call("tologin", "phone=" + phone + "&password=" + PASSWORD);
        // Binding this IMEI to the other user first is what makes the later save meet the server's
        // refusal.
        postJson("saveUserBike?token=" + login.getString("token"), new JSONObject().put("imei", "861234500000111"));
        Session s = loggedInWithBike();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ReplacementOfEquipmentUI ui = start(ReplacementOfEquipmentUI.class);
        refused(ui, R.id.btn_register, "请输入新的IMEI号");
        type(ui, R.id.etNewImei, "86123450000009"); // 14 characters
        // A 14-character IMEI is refused; the scanned one has 15 characters.
        refused(ui, R.id.btn_register, "请输入正确的IMEI号");
        click(ui.findViewById(R.id.scan_imei));
        Intent scan = shadowOf(ui).getNextStartedActivityForResult().intent;
        // A cancelled scan leaves the typed IMEI as it was.
        shadowOf(ui).receiveResult(scan, Activity.RESULT_CANCELED, null);
        assertEquals("86123450000009", text(ui, R.id.etNewImei));
        shadowOf(ui).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("codedContent", "861234500000111"));
        assertEquals("861234500000111", text(ui, R.id.etNewImei));
        click(ui.findViewById(R.id.btn_register));
        waitForToast("该设备已被其他用户绑定");
        assertFalse(ui.isFinishing());
        assertEquals(s.imei, AppConfig.getInstance().getmImei());
    }
}
