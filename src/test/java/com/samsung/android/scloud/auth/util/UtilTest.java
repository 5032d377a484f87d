/*
 * Checks the URL and string helpers against inputs with fixed expected outputs.
 */
package com.samsung.android.scloud.auth.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void addUrlParametersEncodesTheMap() {
        // LinkedHashMap keeps insertion order, so the expected query has a fixed order.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("user id", "a&b=c");
        params.put("n", "1 2");

        assertEquals("http://h/p?user+id=a%26b%3Dc&n=1+2", UriTool.addUrlParameters("http://h/p", params));
        // A URL that already has a query gets the new pairs after an &.
        assertEquals("http://h/p?x=1&user+id=a%26b%3Dc&n=1+2", UriTool.addUrlParameters("http://h/p?x=1", params));
    }

    @Test
    public void relayUtilStringsHaveTheirLength() {
        // Short input is padded on the right with 0s, and long input is cut to the length.
        assertEquals("abc00", RelayUtil.getStringWithLength("abc", 5));
        assertEquals("abcd", RelayUtil.getStringWithLength("abcdef", 4));
        assertTrue(RelayUtil.generateCTID(10).matches("[0-9]{10}"));
        assertEquals("", RelayUtil.generateCTID(0));
    }
}
