/*
 * Single test that walks the app from its launcher activity. It resolves the launcher activity
 * through the package manager and builds it with Robolectric. Then, for up to five screens, it
 * advances two seconds of looper time, prints the screen's texts, saves it as a PNG, and builds
 * whichever activity that screen started next. Native graphics mode makes draw produce real
 * pixels. The server is started and stopped here, apart from AppTestBase.
 */
package com.io.sylincom.bgsp.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import stubserver.StubServer;

/**
 * The start command (README): launches the app as Android does, through the manifest's launcher
 * intent, on Robolectric with the stand-in server on this machine; prints every screen it reaches
 * with its visible texts and writes a PNG of it under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Stopped in finally, so the port is released even when a screen throws.
        StubServer server = StubServer.start(8808);
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // setPackage limits the query to this app's own activities; the first match is used.
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(launch, 0);
            // Names the component explicitly, so the activity receives a launch intent with both
            // the launcher action and its class.
            launch.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
            Activity activity = Robolectric.buildActivity(
                    Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class), launch).setup().get();
            // Stops when a screen starts nothing, or after five screens, so screens that start
            // each other in a cycle cannot loop forever.
            for (int screen = 0; activity != null && screen < 5; screen++) {
                // Two seconds of virtual time let messages posted with delays of up to 2 s run
                // before capture.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                show(activity);
                Intent next = shadowOf(activity).getNextStartedActivity();
                // Intents with no component are skipped; only an explicit activity can be built
                // next.
                while (next != null && next.getComponent() == null) {
                    next = shadowOf(activity).getNextStartedActivity(); // e.g. a permission request
                }
                // Built from the started intent itself, so its extras reach the next screen.
                activity = next == null ? null : Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
            }
        } finally {
            server.stop();
        }
    }

    private static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName());
        printTexts(root);
        // The tree is measured and laid out at 1080×1920 before drawing, the bitmap's size, so
        // every picture covers the whole screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Named by class, so a screen reached twice overwrites its first picture.
        File png = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless; the quality argument of 100 has no effect for it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // Invisible and gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty EditText prints its hint instead, so input fields still show what they ask
            // for.
            CharSequence shown = text.getText().length() == 0 && text instanceof EditText ? text.getHint() : text.getText();
            if (shown != null && shown.length() > 0) {
                System.out.println("   " + view.getClass().getSimpleName() + ": " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            // Depth-first in child order, which is roughly top-to-bottom for simple layouts.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
