package arn.skin.config;

import android.content.Context;

/**
 * Where the chosen theme colour is kept (shared preferences).
 */
public class SkinConfig {
    private static final String PREF_NAME = "arn_skin";
    private static final String KEY_THEME_COLOR = "theme_color";

    /** The saved theme colour, 0 when none is set. */
    public static int getThemeColor(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getInt(KEY_THEME_COLOR, 0);
    }

    public static void saveThemeColor(Context context, int color) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putInt(KEY_THEME_COLOR, color).apply();
    }
}
