package arn.utils;

import android.util.Log;

/**
 * Log lines tagged with the calling class and method.
 */
public class Logger {
    private static final Logger sLogger = new Logger();

    public static Logger getLogger() {
        return sLogger;
    }

    private String tag() {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        // [0] tag(), [1] the Logger method, [2] the caller
        if (trace.length > 2) {
            String cls = trace[2].getClassName();
            return cls.substring(cls.lastIndexOf('.') + 1) + "." + trace[2].getMethodName();
        }
        return "arn";
    }

    public void v(String msg) {
        Log.v(tag(), String.valueOf(msg));
    }

    public void d(String msg) {
        Log.d(tag(), String.valueOf(msg));
    }

    public void i(String msg) {
        Log.i(tag(), String.valueOf(msg));
    }

    public void w(String msg) {
        Log.w(tag(), String.valueOf(msg));
    }

    public void e(String msg) {
        Log.e(tag(), String.valueOf(msg));
    }

    /** Logs that the calling method was entered. */
    public void method() {
        Log.d(tag(), "called");
    }
}
