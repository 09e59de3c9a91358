/*
 * Robolectric test of the update offer: TabUI, for a logged-in user with a bike, learns the newest
 * version from the test server and shows a dialog titled with that version and holding its notes.
 * Pressing the positive button must lead to an ACTION_VIEW intent for an APK through the app's
 * file provider. The file named by that intent is then read back from the external files folder.
 * The finally block sets the server's newest version to 1 whether or not the test fails.
 */
package com.io.sylincom.bgsp.app.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.io.sylincom.bgsp.app.AppTestBase;
import com.io.sylincom.bgsp.app.ui.TabUI;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Job 21: TabUI offers a newer version from the server; yes downloads it and opens the installer. */
public class UpdateManagerTest extends AppTestBase {

    @Test
    public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        loggedInWithBike();
        server.setNewestVersion(2, "2.0", "notes");
        try {
            TabUI tabs = start(TabUI.class);
            // The version check answers asynchronously; matching the title keeps some other alert
            // dialog from satisfying the wait.
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && "发现新版本 2.0".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("notes", shadowOf(offer).getMessage().toString());
            offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Intent[] install = new Intent[1];
            // Started activities are polled until an ACTION_VIEW one appears, and other intents
            // taken along the way are dropped; the one-slot array holds the match because a lambda
            // cannot assign a local variable.
            waitFor(() -> {
                Intent next = shadowOf((Activity) tabs).getNextStartedActivity();
                if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                    install[0] = next;
                }
                return install[0] != null;
            });
            assertEquals("application/vnd.android.package-archive", install[0].getType());
            assertEquals("com.io.sylincom.bgsp.app.fileprovider", install[0].getData().getAuthority());
            // The downloaded file's name is the URI's last path segment, resolved inside the app's
            // external files folder.
            File apk = new File(tabs.getExternalFilesDir(null), install[0].getData().getLastPathSegment());
            assertEquals("stand-in app package", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
        } finally {
            server.setNewestVersion(1, "1.0", "");
        }
    }
}
