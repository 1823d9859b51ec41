package arn.utils;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import arn.lib.R;

public class UIHelper {

    /** Which way the next screen slides: RightIn brings the one below back in, e.g. on back. */
    public enum ShowType {
        RightIn
    }

    private static long lastClickTime = -1000;

    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Null text shows "". */
    public static void setText(TextView view, String text) {
        setText(view, text, "");
    }

    /** Null text shows def. A null view is skipped. */
    public static void setText(TextView view, String text, String def) {
        if (view != null) {
            view.setText(text == null ? def : text);
        }
    }

    public static void toast(Context context, String msg) {
        if (context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /** The transition after startActivity: the new screen comes in from the right. */
    public static void transShow(Activity activity) {
        activity.overridePendingTransition(R.anim.arn_slide_in_right, R.anim.arn_slide_out_left);
    }

    public static void transShow(Activity activity, ShowType type) {
        if (type == ShowType.RightIn) {
            activity.overridePendingTransition(R.anim.arn_slide_in_left, R.anim.arn_slide_out_right);
        } else {
            transShow(activity);
        }
    }

    /** Seconds as "m:ss", or "h:mm:ss" from one hour. */
    public static String getFriendlyDuring(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /** Milliseconds since 1970 as "yyyy-MM-dd". */
    public static String getStandardDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
    }

    /** A count in few digits: 12345 is "1.2万" (Chinese) or "12.3K"; text that is no number is returned as it is. */
    public static String getFriendlyNumStr(Context context, String num) {
        try {
            return getFriendlyNumStr(context, Long.parseLong(num.trim()));
        } catch (RuntimeException e) {
            return num;
        }
    }

    public static String getFriendlyNumStr(Context context, long num) {
        if (context == null || Utils.isZh(context)) {
            if (num >= 100000000L) {
                return oneDecimal(num / 1e8) + "亿";
            }
            if (num >= 10000L) {
                return oneDecimal(num / 1e4) + "万";
            }
            return String.valueOf(num);
        }
        if (num >= 1000000L) {
            return oneDecimal(num / 1e6) + "M";
        }
        if (num >= 1000L) {
            return oneDecimal(num / 1e3) + "K";
        }
        return String.valueOf(num);
    }

    private static String oneDecimal(double value) {
        String s = String.format(Locale.US, "%.1f", Math.floor(value * 10) / 10);
        return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
    }

    /** True when the previous call was less than half a second ago. */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.uptimeMillis();
        boolean fast = now - lastClickTime < 500;
        lastClickTime = now;
        return fast;
    }
}
