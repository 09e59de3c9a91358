package com.io.sylincom.bgsp.app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeUtil {

    public static long getNowTime() {
        return System.currentTimeMillis();
    }

    /** Milliseconds of a "yyyy-MM-dd HH:mm:ss" local time; 0 when it cannot be read. */
    public static long getTime(String time) {
        if (time == null) return 0;
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time.trim()).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
