package com.io.sylincom.bgsp.app.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.io.sylincom.bgsp.app.AppTestBase;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

/** The multi-value rules the login and register screens store the session with. */
public class SpUtilTest extends AppTestBase {

    @Test
    public void multiStringSkipsEmptyKeysAndValues() {
        SpUtil sp = SpUtil.getInstance();
        sp.setStringValue("phone", "13900000000");
        Map<String, String> map = new HashMap<>();
        map.put("phone", "");
        map.put("status", null);
        map.put("", "x");
        map.put("userID", "7");
        sp.setMultiStringValue(map);
        assertArrayEquals(new String[]{"13900000000", "", "7", ""},
                sp.getMultiStringValue("phone", "status", "userID", ""));
        assertEquals("", sp.getStringValue(""));
        assertNull(sp.getMultiStringValue());
    }

    @Test
    public void multiBooleanSkipsEmptyKeys() {
        SpUtil sp = SpUtil.getInstance();
        sp.setBooleanValue("b", true);
        Map<String, Boolean> map = new HashMap<>();
        map.put("a", true);
        map.put("b", false);
        map.put("", true);
        sp.setMultiBooleanValue(map);
        assertTrue(sp.getBooleanValue("a"));
        assertFalse(sp.getBooleanValue(""));
        assertArrayEquals(new boolean[]{true, false, false, false},
                sp.getMultiBooleanValue(new String[]{"a", "b", "", "missing"}));
        assertNull(sp.getMultiBooleanValue(new String[0]));
    }
}
