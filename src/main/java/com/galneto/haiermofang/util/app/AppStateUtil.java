/*
 * Looks up running activities and services by fully qualified class name through ActivityManager;
 * each check scans the whole list and gives false when the list is null or nothing matches.
 */
package com.galneto.haiermofang.util.app;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 应用运行状态工具: 某个Activity或Service是否在运行
 */
public class AppStateUtil {

	/**
	 * 该Activity是否在本应用的任务栈中
	 */
	public static boolean isActivityRunning(Context context, String className) {
		// Integer.MAX_VALUE asks for every task; a class matches if it is the top or the base
		// activity of any task, so activities in the middle of a stack are not found.
		List<ActivityManager.RunningTaskInfo> tasks = manager(context).getRunningTasks(Integer.MAX_VALUE);
		if (tasks != null) {
			for (ActivityManager.RunningTaskInfo task : tasks) {
				if ((task.topActivity != null && className.equals(task.topActivity.getClassName()))
						|| (task.baseActivity != null && className.equals(task.baseActivity.getClassName()))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 该Service是否在运行
	 */
	public static boolean isServiceRunning(Context context, String className) {
		List<ActivityManager.RunningServiceInfo> services = manager(context).getRunningServices(Integer.MAX_VALUE);
		if (services != null) {
			for (ActivityManager.RunningServiceInfo service : services) {
				// Compares the full class name of each running service component.
				if (service.service != null && className.equals(service.service.getClassName())) {
					return true;
				}
			}
		}
		return false;
	}

	private static ActivityManager manager(Context context) {
		return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	}
}
