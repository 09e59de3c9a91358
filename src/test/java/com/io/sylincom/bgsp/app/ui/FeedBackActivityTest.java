/*
 * Drives the feedback screen through the helpers inherited from AppTestBase. One test picks a
 * problem type, types a description, answers the image picker with a freshly written PNG and
 * submits. It then reads the newest feedback the test server recorded. The other test submits a
 * description of spaces only and checks that nothing is recorded and the screen stays open.
 */
package com.io.sylincom.bgsp.app.ui;

import static com.io.sylincom.bgsp.app.ui.VehicleBindUITest.refused;
import static com.io.sylincom.bgsp.app.ui.VehicleBindUITest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.io.sylincom.bgsp.app.AppTestBase;
import com.io.sylincom.bgsp.app.R;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** Job 20: feedback with a picture reaches the server; a description is required. */
public class FeedBackActivityTest extends AppTestBase {

    @Test
    public void feedbackWithAPictureReachesTheServer() throws Exception {
        // The session is kept for its phone, which the recorded feedback must carry.
        Session s = loggedInWithBike();
        FeedBackActivity ui = start(FeedBackActivity.class);
        click(ui.findViewById(R.id.rb_feed_type1));
        type(ui, R.id.et_feed_content, "刹车异响");
        click(ui.findViewById(R.id.tv_feed_add));
        // Tapping the add button must have started an activity for result, and its intent is
        // reused so the answer below goes back to that same request.
        Intent pick = shadowOf(ui).getNextStartedActivityForResult().intent;
        File png = new File(ui.getCacheDir(), "brake.png");
        // A real 30×20 image file is written so the screen has something to read from the returned
        // file URI and upload.
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(ui).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        click(ui.findViewById(R.id.btn_feed_submit));
        // Submission is asynchronous, and the screen finishing marks that the server has answered.
        waitFor(ui::isFinishing);
        assertEquals("感谢您的反馈", toast());
        List<Map<String, Object>> all = server.feedbacks();
        // Takes the newest entry, so feedback recorded before this test does not matter.
        Map<String, Object> sent = all.get(all.size() - 1);
        assertEquals(s.phone, sent.get("phone"));
        // The first type button reaches the server as this problem type text.
        assertEquals("车辆故障", sent.get("problemType"));
        assertEquals("刹车异响", sent.get("problemDescription"));
        // Exactly one attached file reaches the server.
        assertEquals(1, ((List<?>) sent.get("files")).size());
    }

    @Test
    public void blankDescriptionIsRefused() throws Exception {
        loggedInWithBike();
        FeedBackActivity ui = start(FeedBackActivity.class);
        // Counted before the tap so the check below proves that the refused submit added nothing.
        int before = server.feedbacks().size();
        // Three spaces, so the description check must treat blank text as empty, not only a
        // zero-length string.
        type(ui, R.id.et_feed_content, "   ");
        refused(ui, R.id.btn_feed_submit, "请输入问题描述");
        assertEquals(before, server.feedbacks().size());
        assertFalse(ui.isFinishing());
    }
}
