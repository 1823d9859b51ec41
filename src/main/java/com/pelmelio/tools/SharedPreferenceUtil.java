/*
 * Keeps the app's string settings in one private preferences file through a lazily made singleton,
 * so every caller reads and writes the same SharedPreferences.
 */
package com.pelmelio.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String settings of the app in one preferences file.
 */
public class SharedPreferenceUtil {
    private static final String PREF_NAME = "pelmelio_config";
    private static SharedPreferenceUtil instance;
    private final SharedPreferences preferences;

    private SharedPreferenceUtil(Context context) {
        // The application context is kept, so the singleton does not hold the activity that first
        // asked for it.
        preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SharedPreferenceUtil getInstance(Context context) {
        // Only the first caller's context is used; any later context is ignored.
        if (instance == null) {
            instance = new SharedPreferenceUtil(context);
        }
        return instance;
    }

    public void save(String key, String value) {
        // commit writes to disk before returning, which blocks the calling thread; its success
        // flag is dropped.
        preferences.edit().putString(key, value).commit();
    }

    /** The saved value, or null when none was saved. */
    public String getString(String key) {
        return preferences.getString(key, null);
    }
}
