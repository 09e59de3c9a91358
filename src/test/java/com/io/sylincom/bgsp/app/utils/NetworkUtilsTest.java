package com.io.sylincom.bgsp.app.utils;

import static org.junit.Assert.assertEquals;

import com.io.sylincom.bgsp.app.AppTestBase;

import org.junit.Test;

/** NetworkUtils.toUtf8String: chars 0-255 stay, others become %XX of their UTF-8 bytes. */
public class NetworkUtilsTest extends AppTestBase {

    @Test
    public void toUtf8StringEscapesOnlyCharsAbove255() {
        assertEquals("a 1/\u00e9\u00ff%C4%80%E4%B8%AD%E2%82%AC",
                NetworkUtils.getNetworkUtils().toUtf8String("a 1/\u00e9\u00ff\u0100中€"));
    }
}
