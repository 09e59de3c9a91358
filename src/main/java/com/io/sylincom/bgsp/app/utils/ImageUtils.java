package com.io.sylincom.bgsp.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtils {

    /**
     * Decodes the image at path scaled down (power of two) to about reqWidth x reqHeight; a size
     * of 0 (view not laid out yet) counts as 480. Null when the file cannot be decoded.
     */
    public static Bitmap getSmallBitmap(String path, int reqWidth, int reqHeight) {
        if (path == null) return null;
        int w = reqWidth > 0 ? reqWidth : 480;
        int h = reqHeight > 0 ? reqHeight : 480;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= w && options.outHeight / (sample * 2) >= h) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
