package com.galneto.haiermofang.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用会话: the open activities, so the app can close them all on exit.
 */
public class AppSession {
	private static AppSession instance;
	private final List<Activity> activities = new ArrayList<Activity>();

	public static synchronized AppSession getInstance() {
		if (instance == null) {
			instance = new AppSession();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * 退出: finishes every open activity.
	 */
	public void exit() {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
