/*
 * Stores device-type strings in a private SharedPreferences file named "DeviceType", through a
 * single process-wide instance. getInstance creates that instance on first use, and putValue
 * writes one key and commits it straight away.
 */
package com.galneto.haiermofang.location;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 设备信息存储
 */
public class DeviceTypeStore {
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private static DeviceTypeStore instance;
	
	private DeviceTypeStore(){
	}
	
	private DeviceTypeStore(Context ctx){
		preferences = ctx.getSharedPreferences("DeviceType", Context.MODE_PRIVATE);
		editor = preferences.edit();
	}
	
	/**
	 * The first caller's context creates the preferences, and later contexts are ignored. The
	 * check is not synchronized.
	 */
	public static DeviceTypeStore getInstance(Context ctx){
		if(instance == null){
			instance = new DeviceTypeStore(ctx);
		}
		
		return instance;
	}
	
	/**
	 * 保存设备类型
	 * @param key
	 * @param value
	 */
	public void putValue(String key, String value){
		editor.putString(key, value);
		// commit writes to disk synchronously before returning, so the value is saved even if the
		// process ends soon after.
		editor.commit();
	}
}
