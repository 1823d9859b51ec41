/*
 * Wraps a Baidu LocationClient with a fixed option set so that callers can register listeners and
 * start or stop locating. The constructor creates the client and applies getDefaultOption.
 * Listeners must be registered before start to receive results. start and stop check the client's
 * state first, so repeated calls are harmless. Each helper owns its own client.
 */
package com.galneto.haiermofang.location;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationHelper {
	private LocationClient locationClient = null; 
	private LocationClientOption locationOption;
	/**
	 * The lock belongs to this instance, so it only orders start, stop and construction on the
	 * same helper.
	 */
	private Object lock = new Object(); 
	
	public LocationHelper(Context context){ 
		synchronized (lock) { 
			// In a newly created helper the field is still null, so a client is always created
			// here and given the default options.
			if(locationClient == null){
				locationClient = new LocationClient(context);
				//初始化client设置
				locationClient.setLocOption(getDefaultOption());
			}
		}
	}
	
	/**
	 * 初始化option
	 */
	public LocationClientOption getDefaultOption(){ 
		// The option object is built on the first call and cached, so later calls return the same
		// instance. Changing it afterwards does not affect the client unless setLocOption is
		// called again.
		if(locationOption == null){
				locationOption = new LocationClientOption();
				locationOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
				// "bd09ll" asks for coordinates in Baidu's own latitude/longitude system, not
				// plain WGS84.
				locationOption.setCoorType("bd09ll");//返回的定位结果是百度经纬度
				locationOption.setScanSpan(0);//设置发起定位请求的间隔时间
				locationOption.setIsNeedAddress(true);//返回的定位结果包含地址信息
				locationOption.setIsNeedLocationDescribe(true);//返回位置语义化信息
				locationOption.setNeedDeviceDirect(false);//不需要手机机头的方向
				locationOption.setLocationNotify(false);//不开启定位通知
				locationOption.setIgnoreKillProcess(true);//忽略杀死定位SDK进程
				locationOption.setIsNeedLocationDescribe(true);//返回位置语义化信息
				locationOption.setIsNeedLocationPoiList(false);//不需要定位位置附近的POI
				locationOption.SetIgnoreCacheException(false);//不忽略缓存异常
				locationOption.setIsNeedAltitude(false);//不需要高程数据
			}
		return locationOption; 
	}
	
	/**
	 * 注册位置监听器
	 * @param listener
	 * @return 是否注册成功
	 */
	public boolean registerListener(BDLocationListener listener){ 
		boolean isSuccess = false;
		// A null listener is skipped and reported as false. Any non-null listener is passed to the
		// client and reported as true.
		if(listener != null){
			locationClient.registerLocationListener(listener); 
			isSuccess = true;
		}
		return isSuccess;
	}
	
	/**
	 * 开启定位
	 */
	public void start(){
		synchronized (lock) {
			// Starting is skipped when the client already runs.
			if(locationClient != null && !locationClient.isStarted()){
				locationClient.start();
			}
		}
	}
	
	/**
	 * 注销位置监听器
	 * @param listener
	 */
	public void unregisterListener(BDLocationListener listener){
		if(listener != null){
			locationClient.unRegisterLocationListener(listener);
		}
	}
	
	/**
	 * 定位SDK停止
	 */
	public void stop(){
		synchronized (lock) {
			// Stopping is skipped when the client is not running. Listeners stay registered until
			// unregisterListener removes them.
			if(locationClient != null && locationClient.isStarted()){
				locationClient.stop();
			}
		}
	}
}
