// Stand-in for the Tencent Weibo SDK's Util: its settings and what it keeps of a sign-in.
package com.tencent.weibo.sdk.android.api.util;

import android.content.Context;

import java.util.Properties;

public class Util {
    private static final String PREFERENCES = "tencent_weibo";

    /**
     * The SDK's settings. No app is registered with Tencent Weibo here: its APP_KEY is 0 and its
     * APP_KEY_SEC empty.
     */
    public static Properties getConfig() {
        Properties config = new Properties();
        config.setProperty("APP_KEY", "0");
        config.setProperty("APP_KEY_SEC", "");
        return config;
    }

    public static void saveSharePersistent(Context context, String key, String value) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /** "" when nothing was kept under the key. */
    public static String getSharePersistent(Context context, String key) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, "");
    }
}
