/*
 * Runs a scan session. The camera opens in onResume once permission is granted and is released in
 * onPause, while the surface callbacks say when the preview may start; openCamera starts the
 * preview only when it has both an open camera and a live surface. Each preview frame goes to a
 * background thread unless one is already decoding. decoding and done are volatile because both
 * the camera callback and that thread read them. The first successful decode sets done, builds the
 * thumbnail and returns to the UI thread to deliver the result and finish.
 */
package com.io.sylincom.bgsp.app.scanning;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.io.sylincom.bgsp.app.R;
import com.io.sylincom.bgsp.app.ui.BaseUI;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 扫一扫: shows the back camera and decodes its preview frames with zxing on a background thread.
 * A hit returns RESULT_OK with "codedContent" (the text) and "codedBitmap" (a small grey picture
 * of the frame); back returns RESULT_CANCELED.
 */
@ContentView(R.layout.activity_capture)
public class CaptureActivity extends BaseUI implements SurfaceHolder.Callback, Camera.PreviewCallback {
    public static final String DECODED_CONTENT_KEY = "codedContent";
    public static final String DECODED_BITMAP_KEY = "codedBitmap";
    private static final int REQUEST_CAMERA = 1;
    /**
     * Upper bound, in pixels, on the width of the thumbnail returned with a hit.
     */
    private static final int BITMAP_WIDTH = 240;

    @ViewInject(R.id.sv_capture)
    private SurfaceView sv_capture;

    private Camera camera;
    private int previewWidth, previewHeight;
    private boolean hasSurface, previewing;
    private volatile boolean decoding;
    private volatile boolean done;

    @Override
    protected void setControlBasis() {
        setTitleleft("扫一扫");
        leftsetImageback();
        // Registered before the surface is created, so surfaceCreated can set hasSurface.
        sv_capture.getHolder().addCallback(this);
    }

    @Override
    protected void prepareData() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Only asks for permission here; the camera then opens from onRequestPermissionsResult
            // when granted, or from onResume on later visits.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA) {
            // An empty result array counts as denied, so the screen closes.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                makeText("你拒绝了权限申请，无法打开相机扫码");
                back();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        // Released before the activity pauses so the camera is free while the screen is hidden;
        // onResume opens it again.
        closeCamera();
        super.onPause();
    }

    /** Opens the back camera once, and starts its preview as soon as the surface exists. */
    private void openCamera() {
        if (isFinishing()) {
            return;
        }
        try {
            if (camera == null) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                // Searches from the highest camera id down, so with several back cameras the one
                // with the highest id is used. With no match the loop ends at -1.
                int id = Camera.getNumberOfCameras() - 1;
                for (; id >= 0; id--) {
                    Camera.getCameraInfo(id, info);
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        break;
                    }
                }
                if (id < 0) {
                    throw new RuntimeException("no back camera");
                }
                camera = Camera.open(id);
                // getRotation gives 0 to 3 quarter turns; multiplying by 90 converts it to
                // degrees.
                int degrees = getWindowManager().getDefaultDisplay().getRotation() * 90;
                // For example, a back camera mounted at 90 gives (90 - 0 + 360) % 360 = 90 on a
                // display at rotation 0, and 0 at rotation 1. The +360 keeps the value
                // non-negative before the modulo.
                camera.setDisplayOrientation((info.orientation - degrees + 360) % 360);
                Camera.Parameters parameters = camera.getParameters();
                List<String> focusModes = parameters.getSupportedFocusModes();
                // Continuous focus is set only where supported; otherwise the camera keeps its
                // default focus mode.
                if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    camera.setParameters(parameters);
                }
                // Read after setParameters and stored for the decode thread, because the frame
                // byte arrays carry no size.
                Camera.Size size = camera.getParameters().getPreviewSize();
                previewWidth = size.width;
                previewHeight = size.height;
            }
            // Starts the preview once per opened camera, and only with a surface; if the surface
            // is not ready yet, surfaceCreated calls back here.
            if (hasSurface && !previewing) {
                camera.setPreviewDisplay(sv_capture.getHolder());
                camera.setPreviewCallback(this);
                camera.startPreview();
                previewing = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            closeCamera();
            makeText("无法打开相机");
            back();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is cleared before stop and release, so onPreviewFrame is no longer
            // called for this camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
            // Reset so the next openCamera starts a new preview.
            previewing = false;
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        // Frames that arrive while a decode runs, or after a hit, are dropped; there is no queue.
        if (decoding || done || data == null) {
            return;
        }
        decoding = true;
        // The size is copied now so the thread keeps the values that match this frame.
        final int width = previewWidth, height = previewHeight;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Result result = decode(data, width, height);
                if (result == null) {
                    // A miss clears decoding so the next frame is taken. After a hit, decoding
                    // stays true and done blocks every later frame.
                    decoding = false;
                    return;
                }
                done = true;
                final String text = result.getText();
                final Bitmap bitmap = toBitmap(data, width, height);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onDecoded(text, bitmap);
                    }
                });
            }
        }).start();
    }

    private void onDecoded(String text, Bitmap bitmap) {
        // A result that arrives after the screen started finishing is thrown away.
        if (isFinishing()) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra(DECODED_CONTENT_KEY, text);
        intent.putExtra(DECODED_BITMAP_KEY, bitmap);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Shared by every decode and only written in the static block below; TRY_HARDER trades speed
     * for accuracy on each frame.
     */
    private static final Map<DecodeHintType, Object> HINTS = new EnumMap<>(DecodeHintType.class);

    static {
        HINTS.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }

    /**
     * Decodes one NV21 frame (only its Y plane is read): first as it is, then turned a quarter,
     * since a bar code held level in a portrait preview stands upright in the landscape frame.
     *
     * @return the zxing result, or null when the frame holds no readable code
     */
    private static Result decode(byte[] data, int width, int height) {
        // NV21 stores width*height luma bytes first, so a shorter buffer cannot hold a full Y
        // plane and is refused. For example, 640x480 needs at least 307200 bytes.
        if (data == null || width <= 0 || height <= 0 || data.length < width * height) {
            return null;
        }
        Result result = decode(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false));
        if (result == null) {
            byte[] rotated = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Clockwise quarter turn: source (x, y) goes to row x, column height-1-y of an
                    // image height pixels wide. For width 4 and height 3, pixel (0, 0) lands at
                    // 0*3 + 3 - 1 - 0 = 2, the top right.
                    rotated[x * height + height - 1 - y] = data[y * width + x];
                }
            }
            // Width and height are swapped for the rotated buffer.
            result = decode(new PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height, width, false));
        }
        return result;
    }

    private static Result decode(PlanarYUVLuminanceSource source) {
        try {
            // A new reader is made per call; any ReaderException, such as no code found, becomes
            // null.
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), HINTS);
        } catch (ReaderException e) {
            return null;
        }
    }

    /** A grey picture of the frame, at most BITMAP_WIDTH pixels wide. */
    static Bitmap toBitmap(byte[] data, int width, int height) {
        // Ceiling division picks the sampling step; widths up to 240 use step 1. For example,
        // width 640 gives (640 + 239) / 240 = 3, so a 640x480 frame becomes a 213x160 picture.
        int step = Math.max(1, (width + BITMAP_WIDTH - 1) / BITMAP_WIDTH);
        int w = width / step, h = height / step;
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Takes every step-th Y byte in both directions; masking with 0xff turns the
                // signed byte into 0 to 255.
                int grey = data[y * step * width + x * step] & 0xff;
                // Multiplying by 0x010101 copies the value into red, green and blue, and the high
                // byte makes it opaque; for example, 128 gives 0xff808080.
                pixels[y * w + x] = 0xff000000 | grey * 0x010101;
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        // Only needed when the camera is already open; otherwise onResume or the permission result
        // opens it later and sees hasSurface set.
        if (camera != null) {
            openCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so a camera opened later waits for a new surface before starting its preview.
        hasSurface = false;
    }

    @Override
    protected void back() {
        // Also reached from the denied-permission and camera-failure paths, so each of them ends
        // with RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void menu() {
    }

    @Override
    protected void PersonalInformation() {
    }

    @Override
    public void onLoadOver() {
    }
}
