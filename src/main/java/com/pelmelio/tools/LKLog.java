package com.pelmelio.tools;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * All output goes under the single tag "Pelmelio". A caller's tag becomes a prefix, so d("Net",
 * "ok") logs "Net->ok".
 */
public class LKLog {
	private static final String FILE_NAME = "Pelmelio.log";
	private static final String TAG = "Pelmelio";
	/**
	 * Static, so ShowLog(false) silences every call in the process. Logging is on until that is
	 * called.
	 */
	private static boolean showLog = true;

	/**
	 * Dumps the current logcat buffer into Pelmelio.log on external storage. exec does not wait for
	 * the process, so the file may still be written after this returns.
	 */
	public static void Save() {
		try {
			File file = new File(Environment.getExternalStorageDirectory(),
					FILE_NAME);
			file.createNewFile();
			String cmd = "logcat -d -f " + file.getAbsolutePath();
			Runtime.getRuntime().exec(cmd);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void ShowLog(boolean show) {
		showLog = show;
	}

	// 输出调试信息
	public static void d(String tag, String msg) {
		if (showLog) {
			Log.d(TAG, tag + "->" + msg);
		}
	}

	// 输出调试信息
	public static void d(String msg) {
		if (showLog) {
			Log.d(TAG, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (showLog) {
			Log.e(TAG, tag + "->" + msg);
		}
	}

	public static void e(String msg) {
		if (showLog) {
			Log.e(TAG, msg);
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (showLog) {
			Log.e(TAG, tag + "->" + msg, tr);
		}
	}

	public static void e(String msg, Throwable tr) {
		if (showLog) {
			Log.e(TAG, msg, tr);
		}
	}

	public static void i(String tag, String msg) {
		if (showLog) {
			Log.i(TAG, tag + "->" + msg);
		}
	}

	public static void i(String msg) {
		if (showLog) {
			Log.i(TAG, msg);
		}
	}

	// 输出详细信息
	public static void v(String tag, String msg) {
		if (showLog) {
			Log.v(TAG, tag + "->" + msg);
		}
	}

	// 输出详细信息
	public static void v(String msg) {
		if (showLog) {
			Log.v(TAG, msg);
		}
	}

	// 输出警告信息
	public static void w(String tag, String msg) {
		if (showLog) {
			Log.w(TAG, tag + "->" + msg);
		}
	}

	// 输出警告信息
	public static void w(String msg) {
		if (showLog) {
			Log.w(TAG, msg);
		}
	}

	public static void w(String tag, String msg, Throwable tr) {
		if (showLog) {
			Log.w(TAG, tag + "->" + msg, tr);
		}
	}

	public static void w(String msg, Throwable tr) {
		if (showLog) {
			Log.w(TAG, msg, tr);
		}
	}
}
