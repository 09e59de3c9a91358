package com.io.sylincom.bgsp.app.utils;

/**
 * Hex helpers for the bike's BLE frames.
 */
public class ByteToString {

    /** Lower-case hex, two digits per byte ("" for null). */
    public static String byteArrToHex(byte[] bytes) {
        if (bytes == null) return "";
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    /**
     * The hex frame written to the bike for one command byte: AA cmd 55. The bike answers with
     * 6 bytes followed by the command byte twice.
     */
    public static String SendBle(byte cmd) {
        return byteArrToHex(new byte[]{(byte) 0xAA, cmd, (byte) 0x55});
    }
}
