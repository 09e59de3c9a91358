/*
 * Measures and empties the internal and the external cache directory together. Sizes are summed
 * recursively as raw bytes and then formatted to one decimal place in binary units.
 */
package com.io.sylincom.bgsp.app.utils;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Size and clearing of the app's cache dirs (internal and external).
 */
public class DataCleanManager {

    /** e.g. "0K" (under 1 KB), "12.5KB", "1.2MB", "3GB". */
    public static String getTotalCacheSize(Context context) {
        // getExternalCacheDir can return null; size() counts a null or missing directory as 0.
        return getFormatSize(size(context.getCacheDir()) + size(context.getExternalCacheDir()));
    }

    public static void clearAllCache(Context context) {
        clear(context.getCacheDir());
        clear(context.getExternalCacheDir());
    }

    static String getFormatSize(double bytes) {
        String[] units = {"KB", "MB", "GB", "TB"};
        // Example: 1310720 bytes is 1280 KB, which is at least 1024, so it becomes 1.25 MB, rounds
        // HALF_UP to 1.3 and is returned as "1.3MB".
        double size = bytes / 1024;
        // Anything under 1024 bytes, including 0, returns "0K".
        if (size < 1) return "0K";
        int u = 0;
        // Division stops at TB, so very large sizes stay in TB rather than running past the units
        // array.
        while (size >= 1024 && u < units.length - 1) {
            size /= 1024;
            u++;
        }
        // stripTrailingZeros turns 3.0 into "3", so whole values show no decimal.
        return new BigDecimal(size).setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString() + units[u];
    }

    private static long size(File file) {
        if (file == null || !file.exists()) return 0;
        // A plain file counts by its length; directories are summed over their children.
        if (!file.isDirectory()) return file.length();
        long total = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File f : children) total += size(f);
        }
        return total;
    }

    /** Deletes what is inside dir; dir itself stays. */
    private static void clear(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) return;
        for (File f : children) {
            clear(f);
            // Each child is emptied before it is deleted, because File.delete fails on a directory
            // that is not empty.
            f.delete();
        }
    }
}
