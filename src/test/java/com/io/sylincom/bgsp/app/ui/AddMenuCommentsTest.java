/*
 * Tests the side menu that tab 1's ivXx button opens as a popup window. The first test stores a
 * nickname and a 7×5 PNG portrait on the server and checks that the menu shows both. It then
 * checks that a failed first logout leaves the session, and a second logout ends it. The second
 * test uses a user without a bike: garage and feedback are refused until hasBindDevice is set.
 */
package com.io.sylincom.bgsp.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;
import android.view.View;

import com.io.sylincom.bgsp.app.AppConfig;
import com.io.sylincom.bgsp.app.AppTestBase;
import com.io.sylincom.bgsp.app.R;
import com.io.sylincom.bgsp.app.bean.PersonalSettingsBean;
import com.io.sylincom.bgsp.app.utils.SpUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.awt.image.BufferedImage;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import cn.jpush.android.api.JPushInterface;

/** Job 15: the side menu opened from tab 1's menu button. */
public class AddMenuCommentsTest extends AppTestBase {

    private static View openMenu(Activity screen) throws Exception {
        click(screen.findViewById(R.id.ivXx));
        // The menu is the content view of the latest popup window, so each call returns the newly
        // opened menu.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void menuShowsProfileAndLogOutEndsTheSession() throws Exception {
        Session s = loggedInWithBike();
        // An odd size of 7×5, so a width of 7 proves the shown bitmap is this decoded picture.
        BufferedImage image = new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        postJson("setSavePersonalSettings?token=" + s.token, new JSONObject().put("nickname", "阿骑")
                .put("headPortrait", Base64.getEncoder().encodeToString(png.toByteArray())));
        TabUI tabs = start(TabUI.class);
        Activity main = tabs.getLocalActivityManager().getCurrentActivity();
        View menu = openMenu(main);
        // Polled because the profile arrives from the server after the menu opens.
        waitFor(() -> "阿骑".equals(text(menu, R.id.name)));
        ImageView portrait = menu.findViewById(R.id.drawee_img);
        assertEquals(7, ((BitmapDrawable) portrait.getDrawable()).getBitmap().getWidth());

        // The first logout tap is expected to fail: a network toast, a closed dialog and an
        // unchanged token.
        server.answerPortalOnce("loginOut");
        click(menu.findViewById(R.id.tvLogout));
        waitForToast("网络连接失败，请检查网络");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(s.token, AppConfig.getInstance().getmToken());
        click(menu.findViewById(R.id.tvLogout));
        waitFor(main::isFinishing);
        // The token is gone from the server's user as well as from the app.
        assertFalse(((List<?>) server.userByPhone(s.phone).get("tokens")).contains(s.token));
        Intent next = nextStarted(main);
        assertEquals(LoginUI2.class.getName(), next.getComponent().getClassName());
        assertEquals("", AppConfig.getInstance().getmToken());
        assertEquals("", SpUtil.getInstance().getStringValue("token"));
        assertTrue(JPushInterface.isPushStopped(main));
    }

    @Test
    public void garageAndFeedbackNeedABoundBike() throws Exception {
        Session s = VehicleBindUITest.loggedInWithoutBike();
        TabUI tabs = start(TabUI.class);
        Activity main = tabs.getLocalActivityManager().getCurrentActivity();
        // Drains the queue of started intents, so later nextStarted calls see only what the menu
        // starts.
        while (nextStarted(main) != null) {
            // tab 1 already sent the unbound user to binding
        }
        View menu = openMenu(main);
        // With no nickname stored, the menu name shows the phone.
        waitFor(() -> s.phone.equals(text(menu, R.id.name)));
        click(menu.findViewById(R.id.about_settings));
        assertEquals("更多精彩，敬请期待", toast());
        for (int item : new int[]{R.id.garage, R.id.feedback}) {
            // Reset so the assertion checks this click's toast and not the previous item's.
            ShadowToast.reset();
            click(menu.findViewById(item));
            assertEquals("请先绑定车辆信息！", toast());
            assertNull(nextStarted(main));
        }
        click(menu.findViewById(R.id.user_settings));
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SettingUI.class.getName(), settings.getComponent().getClassName());
        // SettingUI receives the same fallback: the nickname in dataBean is the phone.
        assertEquals(s.phone, ((PersonalSettingsBean) settings.getSerializableExtra("dataBean")).getNickname());

        // Only the flag changes here; no bike is bound on the server.
        SpUtil.getInstance().setBooleanValue("hasBindDevice", true); // as binding stores it
        click(openMenu(main).findViewById(R.id.garage));
        assertEquals(MygarageUI.class.getName(), nextStarted(main).getComponent().getClassName());
        click(openMenu(main).findViewById(R.id.feedback));
        assertEquals(FeedBackActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }
}
