/*
 * Robolectric tests of binding a bike. A logged-in user with no bike is sent from the tab screen
 * to the binding form and fills it in; the test then checks that the bound IMEI reaches the test
 * server, SharedPreferences and AppConfig. A second test walks the form's checks in order and then
 * the server's refusals. The helpers log a user in against the test server and seed the stored
 * flags, type into fields, pick from dialogs filled by the server, and press a button expecting a
 * toast. Each test calls them in that order: session, screen, fields, submit.
 */
package com.io.sylincom.bgsp.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.io.sylincom.bgsp.app.AppConfig;
import com.io.sylincom.bgsp.app.AppTestBase;
import com.io.sylincom.bgsp.app.R;
import com.io.sylincom.bgsp.app.utils.SpUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Job 18: binding a bike, reached from a tab that needs one. */
public class VehicleBindUITest extends AppTestBase {

    /** A registered user without a bike, logged in as LoginUI2 leaves the app. */
    static Session loggedInWithoutBike() throws Exception {
        Session s = new Session() { };
        s.phone = registeredPhone();
        JSONObject login = call("tologin", "phone=" + s.phone + "&password=" + PASSWORD);
        s.token = login.getString("token");
        s.userId = login.getString("userId");
        // The hasBindDevice flag set to false, together with the stored phone, user ID and token,
        // is what the screens read to treat this user as logged in without a bike.
        SpUtil.getInstance().setBooleanValue("hasBindDevice", false);
        SpUtil.getInstance().setStringValue("phone", s.phone);
        SpUtil.getInstance().setStringValue("userID", s.userId);
        AppConfig.getInstance().setImeiAndTokenInfo("", s.token, true);
        return s;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Taps a picker field and chooses an option once the lists have come from the server. */
    static void pick(Activity a, int field, String choice) throws Exception {
        // Retried until it returns true: before the picker lists arrive from the server, the
        // dialog has no matching entry, so it is closed and the field is tapped again on the next
        // round.
        waitFor(() -> {
            click(a.findViewById(field));
            Dialog d = ShadowDialog.getLatestDialog();
            // The list is taken as the second child of the dialog's first content child, so this
            // line depends on the picker dialog's layout.
            ListView list = (ListView) ((ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (choice.equals(list.getAdapter().getItem(i))) {
                    // Clicking the item is what writes the choice into the field; idle() lets the
                    // posted work run before the assertion below reads the text.
                    list.performItemClick(null, i, i);
                    idle();
                    return true;
                }
            }
            d.dismiss();
            return false;
        });
        assertEquals(choice, text(a, field));
    }

    /**
     * Presses a button and expects exactly this toast, which is how the form rejects a missing or
     * bad field.
     */
    static void refused(Activity a, int button, String message) throws Exception {
        click(a.findViewById(button));
        assertEquals(message, toast());
    }

    @Test
    public void tabWithoutBikeOpensBindingWhichBindsOnTheServer() throws Exception {
        Session s = loggedInWithoutBike();
        TabUI tabs = start(TabUI.class);
        // Drains every start that TabUI has queued, so the nextStarted below sees only the start
        // caused by tapping tab 2.
        while (nextStarted(tabs) != null) {
            // tab 1 already sent the unbound user to binding
        }
        click(tabs.findViewById(R.id.rb_tab_2));
        Intent next = nextStarted(tabs);
        assertEquals(VehicleBindUI.class.getName(), next.getComponent().getClassName());
        // The tab must not switch: the host stays on tab1 and its radio button stays checked while
        // binding opens.
        assertEquals("tab1", tabs.getTabHost().getCurrentTabTag());
        assertTrue(((RadioButton) tabs.findViewById(R.id.rb_tab_1)).isChecked());

        VehicleBindUI bind = Robolectric.buildActivity(VehicleBindUI.class, next).setup().get();
        type(bind, R.id.et_imei, "861234500000077");
        type(bind, R.id.et_cph, "苏A12345");
        pick(bind, R.id.et_dy, "48V");
        pick(bind, R.id.et_dc, "锂电池");
        pick(bind, R.id.et_pp, "青禾");
        click(bind.findViewById(R.id.btn_register));
        // The screen finishing is the sign that the server accepted the binding; after that, the
        // server, the preferences and AppConfig must all hold the new IMEI.
        waitFor(bind::isFinishing);
        assertEquals("861234500000077", server.userByPhone(s.phone).get("imei"));
        assertEquals("青禾", server.bikeOf("861234500000077").get("manufacturer"));
        assertTrue(SpUtil.getInstance().getBooleanValue("hasBindDevice"));
        assertEquals("861234500000077", AppConfig.getInstance().getmImei());
    }

    @Test
    public void fieldChecksComeInOrderAndTheServerCanRefuse() throws Exception {
        // A user with a bike logs in first only to supply an IMEI that is already bound; the
        // second login overwrites the stored session, so the bikeless user is current.
        Session other = loggedInWithBike();
        loggedInWithoutBike();
        VehicleBindUI bind = start(VehicleBindUI.class);
        // The short ID is entered first so that, once every other field passes, the ID check is
        // the one left to fail.
        type(bind, R.id.et_sfzh, "320102800101123"); // 15 characters
        refused(bind, R.id.btn_register, "请输入IMEI号");
        type(bind, R.id.et_imei, other.imei);
        refused(bind, R.id.btn_register, "请输入车牌号");
        type(bind, R.id.et_cph, "苏A12345");
        refused(bind, R.id.btn_register, "请输入车辆电压");
        pick(bind, R.id.et_dy, "60V");
        refused(bind, R.id.btn_register, "请输入电池类型");
        pick(bind, R.id.et_dc, "铅酸电池");
        refused(bind, R.id.btn_register, "请输入正确的身份证号");
        type(bind, R.id.et_sfzh, "320102198001011234");
        click(bind.findViewById(R.id.btn_register));
        // The server refuses an IMEI that another user owns, so the screen stays open and the
        // stored flag stays false.
        waitForToast("该设备已被其他用户绑定");
        assertFalse(bind.isFinishing());
        assertFalse(SpUtil.getInstance().getBooleanValue("hasBindDevice"));
        // After this, the next saveUserBike attempt must end in the network-failure toast, and the
        // progress dialog must no longer be showing.
        server.answerPortalOnce("saveUserBike");
        click(bind.findViewById(R.id.btn_register));
        waitForToast("网络连接失败，请检查网络");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
