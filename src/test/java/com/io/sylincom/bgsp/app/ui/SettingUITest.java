/*
 * Tests the personal settings screen, started with a PersonalSettingsBean fetched from the server
 * as its dataBean extra. The rename and gender screens really run inside answer, which builds the
 * screen SettingUI requested, taps it and hands the result back. SettingUI therefore sees the same
 * result a user would bring back. Portrait, cache, push switch and the account and privacy rows
 * are checked against the server, the cache directory, JPush and the intents started.
 */
package com.io.sylincom.bgsp.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.io.sylincom.bgsp.app.AppTestBase;
import com.io.sylincom.bgsp.app.R;
import com.io.sylincom.bgsp.app.bean.PersonalSettingsBean;
import com.io.sylincom.bgsp.app.utils.SpUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import javax.imageio.ImageIO;

import cn.jpush.android.api.JPushInterface;

/** Job 16: personal settings, opened with the profile the side menu fetched. */
public class SettingUITest extends AppTestBase {

    private static SettingUI open(Session s) throws Exception {
        // The camera, location and storage permissions are granted before starting, so no
        // permission request comes between the taps.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The profile JSON is parsed with Gson into the bean that the screen reads from its
        // dataBean extra.
        PersonalSettingsBean bean = new Gson().fromJson(
                call("getPersonalSettings", "userId=" + s.userId + "&token=" + s.token).toString(), PersonalSettingsBean.class);
        return start(SettingUI.class, new Intent().putExtra("dataBean", bean));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Runs the screen the settings started for a result and hands its answer back. */
    private static <A extends Activity> A answer(SettingUI ui, Class<A> type, int tap, String typed) throws Exception {
        // Takes the intent SettingUI just started for a result, so the caller must click the row
        // first.
        Intent request = shadowOf(ui).getNextStartedActivityForResult().intent;
        A screen = Robolectric.buildActivity(type, request).setup().get();
        if (typed != null) {
            ((EditText) screen.findViewById(R.id.rename)).setText(typed);
        }
        click(screen.findViewById(tap));
        // A screen that refused its input stays open, so no result is handed back and the settings
        // keep their old value.
        if (screen.isFinishing()) {
            // The result code and data the screen set are delivered to SettingUI as the system
            // would deliver them.
            shadowOf(ui).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        }
        return screen;
    }

    @Test
    public void nicknameGenderAndPortraitAreSavedOnTheServer() throws Exception {
        Session s = loggedInWithBike();
        SettingUI ui = open(s);
        assertEquals(s.phone, text(ui, R.id.presonal_name_text));
        click(ui.findViewById(R.id.presonal_name));
        answer(ui, RenameUI.class, R.id.title_btn_rl_btn, "阿骑");
        click(ui.findViewById(R.id.presonal_gender));
        answer(ui, GenderUI.class, R.id.rb_gender_woman, null);
        assertEquals("阿骑", text(ui, R.id.presonal_name_text));
        assertEquals("女", text(ui, R.id.presonal_gender_text));

        click(ui.findViewById(R.id.presonal_img));
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_album));
        Intent pick = shadowOf(ui).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File png = new File(ui.getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 40 by 40 PNG written to the cache directory serves as the chosen picture.
            ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", out);
        }
        // The file URI comes back as the data of the ACTION_GET_CONTENT result.
        shadowOf(ui).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

        // The first save after this shows the failure toast and leaves the screen open; the second
        // save goes through.
        server.answerPortalOnce("setSavePersonalSettings");
        click(ui.findViewById(R.id.title_btn_rl_btn));
        waitForToast("保存失败,请稍后重试");
        assertFalse(ui.isFinishing());
        click(ui.findViewById(R.id.title_btn_rl_btn));
        waitFor(ui::isFinishing);
        assertEquals("保存成功", toast());
        Map<String, Object> user = server.userByPhone(s.phone);
        assertEquals("阿骑", user.get("nickname"));
        assertEquals("女", user.get("gender"));
        // The uploaded portrait leaves headPortrait non-empty on the server.
        assertNotEquals("", user.get("headPortrait"));
        assertEquals("阿骑", SpUtil.getInstance().getStringValue("nickName"));
    }

    @Test
    public void cacheSwitchAndOtherRowsWork() throws Exception {
        Session s = loggedInWithBike();
        File junk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "junk.bin");
        // 4096 bytes in the cache directory give the clear-cache action something to delete.
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write(new byte[4096]);
        }
        SettingUI ui = open(s);
        // no portrait yet: saving is refused
        click(ui.findViewById(R.id.title_btn_rl_btn));
        assertEquals("请选择图像", toast());
        assertFalse(ui.isFinishing());
        // an empty nickname is refused by the rename screen
        click(ui.findViewById(R.id.presonal_name));
        assertFalse(answer(ui, RenameUI.class, R.id.title_btn_rl_btn, "").isFinishing());
        assertEquals("请输入昵称", toast());

        click(ui.findViewById(R.id.presonal_clear_cache));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("确定清除本地缓存"));
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(junk.exists());
        // After clearing, the size reads 0K, and a second tap only says there is no cache.
        assertEquals("0K", text(ui, R.id.presonal_clear_cache_text));
        click(ui.findViewById(R.id.presonal_clear_cache));
        assertEquals("本地暂无缓存", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());

        click(ui.findViewById(R.id.message_switch_settings));
        // The switch stops JPush; a second settings screen's switch then turns push back on.
        assertTrue(JPushInterface.isPushStopped(ui));
        SettingUI again = open(s);
        click(again.findViewById(R.id.message_switch_settings));
        assertFalse(JPushInterface.isPushStopped(ui));

        click(ui.findViewById(R.id.personal_settings_account));
        Intent next = nextStarted(ui);
        assertEquals(FindPasswordUI.class.getName(), next.getComponent().getClassName());
        // The account row opens the password screen with type 0.
        assertEquals("0", next.getStringExtra("type"));
        click(ui.findViewById(R.id.tv_yinsi));
        assertEquals(WebLicenseActivity.class.getName(), nextStarted(ui).getComponent().getClassName());
    }
}
