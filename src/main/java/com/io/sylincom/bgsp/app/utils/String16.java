package com.io.sylincom.bgsp.app.utils;

import java.util.Locale;

public class String16 {

    /**
     * The stored Bluetooth address ("c8:1a:...") in the upper-case form scanners report.
     */
    public static String toBigABC(String address) {
        return address.toUpperCase(Locale.US);
    }
}
