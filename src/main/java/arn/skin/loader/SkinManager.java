package arn.skin.loader;

import android.content.Context;
import android.graphics.Color;

import arn.skin.config.SkinConfig;
import arn.skin.listener.ILoaderListener;

/**
 * Applies a theme colour ("#RRGGBB" or "#AARRGGBB") by saving it in SkinConfig, where the
 * screens read it; restoreDefaultTheme clears it. The application context comes from the first
 * BaseAppCompatActivity.
 */
public class SkinManager {
    private static SkinManager instance;
    private Context context;

    private SkinManager() {
    }

    public static synchronized SkinManager getInstance() {
        if (instance == null) {
            instance = new SkinManager();
        }
        return instance;
    }

    public void init(Context context) {
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
    }

    /** Fails (onFailed) for text that is no colour, or before any activity gave the context. */
    public void load(String themeColor, ILoaderListener listener) {
        if (listener != null) {
            listener.onStart();
        }
        int color;
        try {
            color = Color.parseColor(themeColor);
        } catch (RuntimeException e) {
            if (listener != null) {
                listener.onFailed();
            }
            return;
        }
        if (context == null) {
            if (listener != null) {
                listener.onFailed();
            }
            return;
        }
        SkinConfig.saveThemeColor(context, color);
        if (listener != null) {
            listener.onSuccess();
        }
    }

    public void restoreDefaultTheme() {
        if (context != null) {
            SkinConfig.saveThemeColor(context, 0);
        }
    }
}
