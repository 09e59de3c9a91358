package com.io.sylincom.bgsp.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Portrait images travel as Base64 JPEG text.
 */
public class BitmapmUtil {

    /** JPEG, Base64 without line breaks; null for a null bitmap. */
    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** Decodes Base64 image text; null on bad input. */
    public static Bitmap stringtoBitmap(String string) {
        if (string == null || string.trim().isEmpty()) return null;
        try {
            byte[] bytes = Base64.decode(string.trim(), Base64.DEFAULT);
            return bytes.length == 0 ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
