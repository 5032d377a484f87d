/*
 * Builds a URL with a query string from a map of parameters.
 */
package com.samsung.android.scloud.auth.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class UriTool {

    /** Appends the map to the url as a query, each name and value encoded as UTF-8. */
    public static String addUrlParameters(String url, Map<String, String> paramMap) {
        if (paramMap == null || paramMap.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        char separator = (url.indexOf('?') < 0) ? '?' : '&';
        try {
            for (Map.Entry<String, String> entry : paramMap.entrySet()) {
                sb.append(separator);
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                sb.append('=');
                // String.valueOf turns a null value into the text "null".
                sb.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                separator = '&';
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this line is not expected to be reached.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
