/*
 * Keeps one device IP shared across the whole program in a static field.
 */
package com.quavitia.sound.utils;

/**
 * 全局变量
 */
public class Global {

	/**本地 127.0.0.1*/
	public final static String LOCAL_HOST = "127.0.0.1";
	
	/**设备IP*/
	private static String mDeviceIp;
	
	
	/**
	 * 	获取设备IP
	 */
	public static String getmDeviceIp() {
		// An unset value, or one set to null, reads back as the loopback address.
		if(mDeviceIp == null) {
			mDeviceIp = LOCAL_HOST;
		}
		return mDeviceIp;
	}


	
	/**
	 *  设置设备IP
	 */
	public static void setmDeviceIp(String mDeviceIp) {
		Global.mDeviceIp = mDeviceIp;
	}
	
	
}
