package com.io.sylincom.bgsp.app.utils;

import java.util.Locale;

public class String16 {

    /**
     * The Bluetooth address in the form scanners report: upper case, colon between each two hex
     * digits ("a1b2c3d4e5f6" or "a1-b2-..." becomes "A1:B2:C3:D4:E5:F6"). Other text is only
     * upper-cased.
     */
    public static String toBigABC(String address) {
        if (address == null) return "";
        String upper = address.trim().toUpperCase(Locale.US);
        String hex = upper.replaceAll("[^0-9A-F]", "");
        if (hex.length() != 12 || !upper.matches("[0-9A-F:\\-\\s]+")) return upper;
        StringBuilder sb = new StringBuilder(17);
        for (int i = 0; i < 12; i += 2) {
            if (i > 0) sb.append(':');
            sb.append(hex, i, i + 2);
        }
        return sb.toString();
    }
}
