/*
 * Keeps the auth values as strings in one private SharedPreferences file, one key per value,
 * behind a single shared instance. Each getter and setter pair reads and writes its own key
 * through get and set.
 */
package com.samsung.android.scloud.auth.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored values, in the app's SharedPreferences. A field that was never set reads as "".
 */
public class SharedInformation {
    private static final String PREFERENCES = "SharedInformation";

    private static SharedInformation INSTANCE;

    /**
     * The context argument is not used here; every call returns the same instance.
     */
    public static synchronized SharedInformation getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new SharedInformation();
        }
        return INSTANCE;
    }

    private String get(Context c, String key) {
        // Example: getRegId before any setRegId returns "", not null.
        return c.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, "");
    }

    private void set(Context c, String key, String value) {
        SharedPreferences.Editor editor = c.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
        // commit writes synchronously, so a get on any thread sees the value once set has
        // returned.
        editor.putString(key, value).commit();
    }

    /**
     * Each accessor maps to a fixed key, such as AccessToken. These names are the stored keys, so
     * renaming one loses the values already saved.
     */
    public String getAccessToken(Context c) {
        return get(c, "AccessToken");
    }

    public void setAccessToken(Context c, String value) {
        set(c, "AccessToken", value);
    }

    public String getRegId(Context c) {
        return get(c, "RegId");
    }

    public void setRegId(Context c, String value) {
        set(c, "RegId", value);
    }

    public String getUserId(Context c) {
        return get(c, "UserId");
    }

    public void setUserId(Context c, String value) {
        set(c, "UserId", value);
    }

    public String getBaseUrl(Context c) {
        return get(c, "BaseUrl");
    }

    public void setBaseUrl(Context c, String value) {
        set(c, "BaseUrl", value);
    }

    public String getDid(Context c) {
        return get(c, "Did");
    }

    public void setDid(Context c, String value) {
        set(c, "Did", value);
    }

    public String getAuthKey(Context c) {
        return get(c, "AuthKey");
    }

    public void setAuthKey(Context c, String value) {
        set(c, "AuthKey", value);
    }

    public String getCountryCode(Context c) {
        return get(c, "CountryCode");
    }

    public void setCountryCode(Context c, String value) {
        set(c, "CountryCode", value);
    }
}
