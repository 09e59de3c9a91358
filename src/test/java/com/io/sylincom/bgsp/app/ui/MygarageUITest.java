/*
 * Checks that the garage screen shows the bound bike and saves edits to the test server. open
 * grants the camera permission and waits until the bike's IMEI is shown. Each test then edits
 * fields through pickers, typing and a faked scan result, and reads back what the server and
 * SpUtil hold. Fields can only be changed after the edit button is pressed, and a save is refused
 * with a toast naming the first field that is missing or wrong. The pick, type, text and refused
 * helpers come from VehicleBindUITest.
 */
package com.io.sylincom.bgsp.app.ui;

import static com.io.sylincom.bgsp.app.ui.VehicleBindUITest.pick;
import static com.io.sylincom.bgsp.app.ui.VehicleBindUITest.refused;
import static com.io.sylincom.bgsp.app.ui.VehicleBindUITest.text;
import static com.io.sylincom.bgsp.app.ui.VehicleBindUITest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.io.sylincom.bgsp.app.AppTestBase;
import com.io.sylincom.bgsp.app.R;
import com.io.sylincom.bgsp.app.scanning.CaptureActivity;
import com.io.sylincom.bgsp.app.utils.SpUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** Job 17: the garage shows the bound bike and saves edits. */
public class MygarageUITest extends AppTestBase {

    private static MygarageUI open(Session s) throws Exception {
        // The camera permission is granted before the screen starts, so the scan button can go
        // straight to the capture screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MygarageUI ui = start(MygarageUI.class);
        // The bike loads asynchronously; the IMEI field filling in shows that it has arrived.
        waitFor(() -> s.imei.equals(text(ui, R.id.et_imei)));
        return ui;
    }

    @Test
    public void showsTheBikeAndSavesPickedAndScannedChanges() throws Exception {
        Session s = loggedInWithBike();
        Main2Activity2Test.tab1("设防");
        // Plate, make and colour are set on the server before opening so that the summary line can
        // be checked.
        postJson("updateBikeById?token=" + s.token, new JSONObject().put("imei", s.imei)
                .put("no", "苏A12345").put("manufacturer", "骏风").put("color", "黑色"));
        MygarageUI ui = open(s);
        // The summary joins plate, make and colour with two spaces.
        assertEquals("苏A12345  骏风  黑色", text(ui, R.id.tv_carxx));
        click(ui.findViewById(R.id.tv_bj));
        pick(ui, R.id.et_dy, "72V");
        pick(ui, R.id.et_dc, "锂电池");
        click(ui.findViewById(R.id.scan_imei));
        Intent scan = shadowOf(ui).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The scanned code arrives as the codedContent extra and replaces the IMEI.
        shadowOf(ui).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("codedContent", "861234500000088"));
        click(ui.findViewById(R.id.tv_bc));
        waitForToast("车辆信息保存成功");
        // Saving with a new IMEI moves the bike: the record is now found under the scanned IMEI,
        // still has the plate, and none is left under the old IMEI.
        Map<String, Object> bike = server.bikeOf("861234500000088");
        assertEquals("72V", bike.get("voltage"));
        assertEquals("锂电池", bike.get("batterType"));
        assertEquals("苏A12345", bike.get("no"));
        assertNull(server.bikeOf(s.imei));
        assertEquals("861234500000088", SpUtil.getInstance().getStringValue("imei"));
        // After a save the screen leaves edit mode, so the IMEI field is disabled again.
        assertFalse(ui.findViewById(R.id.et_imei).isEnabled());
        click(ui.findViewById(R.id.back)); // the new device's Bluetooth address is stored for tab 1
        assertEquals(bike.get("bluetooth"), SpUtil.getInstance().getStringValue("bluetooth"));
        assertNotEquals(s.bluetooth, bike.get("bluetooth"));
    }

    @Test
    public void editingIsNeededAndFieldsAreCheckedInOrder() throws Exception {
        Session s = loggedInWithBike();
        MygarageUI ui = open(s);
        assertFalse(ui.findViewById(R.id.et_imei).isEnabled());
        // Earlier dialogs are cleared so that getLatestDialog can only return one opened by the
        // clicks below.
        ShadowDialog.reset();
        // Before editing, the voltage picker and the scan button do nothing: no dialog appears and
        // no activity is started for a result.
        click(ui.findViewById(R.id.et_dy));
        click(ui.findViewById(R.id.scan_imei));
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(ui).getNextStartedActivityForResult());

        click(ui.findViewById(R.id.tv_bj));
        assertTrue(ui.findViewById(R.id.et_imei).isEnabled());
        // A blank IMEI is refused just like an empty one.
        type(ui, R.id.et_imei, " ");
        type(ui, R.id.et_sfzh, "320102800101123"); // 15 characters
        refused(ui, R.id.tv_bc, "请输入IMEI");
        type(ui, R.id.et_imei, s.imei);
        refused(ui, R.id.tv_bc, "请输入车牌号");
        type(ui, R.id.et_cph, "苏A54321");
        refused(ui, R.id.tv_bc, "请选择车辆电压");
        pick(ui, R.id.et_dy, "48V");
        refused(ui, R.id.tv_bc, "请选择电池类型");
        pick(ui, R.id.et_dc, "铅酸电池");
        // The 15-character ID number is refused only after every other field passes.
        refused(ui, R.id.tv_bc, "请输入正确的身份证号");
        // No refused save reached the server, so the plate stored there is still empty.
        assertEquals("", server.bikeOf(s.imei).getOrDefault("no", ""));
        // An 18-character ID number is accepted and saved as emCardno.
        type(ui, R.id.et_sfzh, "320102198001011234");
        click(ui.findViewById(R.id.tv_bc));
        waitForToast("车辆信息保存成功");
        assertEquals("320102198001011234", server.bikeOf(s.imei).get("emCardno"));
    }
}
