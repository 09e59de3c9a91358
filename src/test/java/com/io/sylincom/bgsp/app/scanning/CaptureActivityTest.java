/*
 * Tests the QR scanner end to end. It grants the camera permission, registers a back camera with
 * ShadowCamera, opens VehicleBindUI and taps its scan button, then builds CaptureActivity from the
 * intent the screen started for a result. A synthetic NV21 frame holding a QR code goes to
 * onPreviewFrame. Once the scanner finishes, its result intent is handed back to VehicleBindUI.
 */
package com.io.sylincom.bgsp.app.scanning;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.io.sylincom.bgsp.app.AppTestBase;
import com.io.sylincom.bgsp.app.R;
import com.io.sylincom.bgsp.app.ui.VehicleBindUI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;

/** Job 23: the scanner reads a code from a camera frame and hands its text to the screen that asked. */
public class CaptureActivityTest extends AppTestBase {
    private static final int W = 640, H = 480; // the camera's preview size

    /** An NV21 preview frame, white but for the code in its middle (turned a quarter if sideways). */
    private static byte[] frame(BitMatrix code, boolean sideways) {
        // NV21 is a W×H luma plane followed by interleaved chroma at a quarter resolution:
        // 640×480×3/2 = 460800 bytes, of which the first 307200 are luma.
        byte[] nv21 = new byte[W * H * 3 / 2];
        // Every byte is set to 255, which makes the luma plane white.
        Arrays.fill(nv21, (byte) 255);
        int cw = sideways ? code.getHeight() : code.getWidth();
        int ch = sideways ? code.getWidth() : code.getHeight();
        for (int y = 0; y < ch; y++) {
            for (int x = 0; x < cw; x++) {
                // With sideways set, x and y are swapped when reading the matrix, so a W×H code is
                // drawn H×W.
                if (sideways ? code.get(y, x) : code.get(x, y)) {
                    // Writes into the luma plane only, centred. For a 300×300 code, rows start at
                    // (480−300)/2 = 90 and columns at (640−300)/2 = 170.
                    nv21[((H - ch) / 2 + y) * W + (W - cw) / 2 + x] = 0;
                }
            }
        }
        return nv21;
    }

    @Test
    public void scannedQrCodeFillsTheImeiOfTheAskingScreen() throws Exception {
        loggedInWithBike();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera 0 faces back, giving the scanner a camera to open.
        ShadowCamera.addCameraInfo(0, back);
        VehicleBindUI bind = start(VehicleBindUI.class);
        click(bind.findViewById(R.id.scan_imei));
        Intent request = shadowOf(bind).getNextStartedActivityForResult().intent;
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, request).setup().get();
        // A 300×300 module matrix fits inside the 640×480 frame. The camera argument is not
        // needed, so null is passed.
        scanner.onPreviewFrame(frame(new QRCodeWriter().encode("861234500000077", BarcodeFormat.QR_CODE, 300, 300), false), null);
        // Waited for, because decoding and finishing happen after onPreviewFrame returns.
        waitFor(scanner::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // The result is handed back by hand, since the two activities were built separately.
        shadowOf(bind).receiveResult(request, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        assertEquals("861234500000077", ((TextView) bind.findViewById(R.id.et_imei)).getText().toString());
    }
}
