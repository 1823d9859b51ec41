/*
 * Wraps the map SDK. createMapManager builds and initializes a BMapManager, the getters read the
 * city and coordinates from a reverse-geocode result, and startMyLocation takes one location fix,
 * reverse-geocodes it and reports through OnMyLocationListener. startMyLocation stops the manager,
 * registers a search listener and a location listener, then starts the manager. The manager is
 * stopped again when the address arrives or the fix fails.
 */
package com.pelmelio.tools;

import android.content.Context;
import android.location.Location;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;

public class MapUtil {

	public static interface OnMyLocationListener{
		/**
		 * statusCode is passed through unchanged from the address search.
		 */
		public void onResult(MKAddrInfo addrInfo,int statusCode);
		public void onFail();
	}
	
	/**
	 * 创建BMapManager
	 * @param context
	 * @param app_id 申请得到的id
	 */
	public static BMapManager createMapManager(Context context,String app_id,MKGeneralListener mkGeneralListener){
		BMapManager bMapManager = new BMapManager(context);
		bMapManager.init(app_id,mkGeneralListener);
		return bMapManager;
	}
	
	public static String getGpsCity(MKAddrInfo addrInfo){
		String cityName = null;
		// Returns null unless the result, its point and its address components are all present.
		if(addrInfo != null && addrInfo.geoPt != null && addrInfo.addressComponents != null){
			cityName = addrInfo.addressComponents.city;
		}
		return cityName;
	}
	
	public static double getLatitude(MKAddrInfo addrInfo){
		double latitude = 0;
		if(addrInfo != null && addrInfo.geoPt != null && addrInfo.geoPt.getLatitudeE6() != 0){
			// E6 values are degrees times a million; for example, 39915000 becomes 39.915. A
			// missing point or a zero value yields 0.
			latitude =  addrInfo.geoPt.getLatitudeE6()/1e6;
		}
		return latitude;
	}
	
	public static double getLongitude(MKAddrInfo addrInfo){
		double longitude = 0;
		if(addrInfo != null && addrInfo.geoPt != null && addrInfo.geoPt.getLongitudeE6() != 0){
			longitude =  addrInfo.geoPt.getLongitudeE6()/1e6;
		}
		return longitude;
	}
	
	public static void startMyLocation(final BMapManager bMapManager,final OnMyLocationListener onMyLocationListener){
		System.out.println("start 开始定位");
		// Stops any earlier run before the listeners are set up; the start call at the end begins
		// delivering fixes.
		bMapManager.stop();
		final MKSearch mkSearch = new MKSearch();
		mkSearch.init(bMapManager, new MKSearchListener() {
			
			public void onGetWalkingRouteResult(MKWalkingRouteResult arg0,
					int arg1) {
			}
			
			public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {
			}
			
			public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
			}
			
			public void onGetRGCShareUrlResult(String arg0, int arg1) {
			}
			
			public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
			}
			
			public void onGetPoiDetailSearchResult(int arg0, int arg1) {
			}
			
			public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {
			}
			
			public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
			}
			
			public void onGetAddrResult(MKAddrInfo addrInfo, int statusCode) {
				// The manager is stopped on every address result, successful or not; a null
				// address becomes onFail.
				bMapManager.stop();
				if(onMyLocationListener != null){
					if(addrInfo != null){
						System.out.println("get 获取地址 => "+addrInfo.strAddr);
						onMyLocationListener.onResult(addrInfo, statusCode);
					}else{
						onMyLocationListener.onFail();
					}
				}
			}
		});
		bMapManager.getLocationManager().requestLocationUpdates(new LocationListener() {
			
			public void onLocationChanged(Location location) {
				if(location != null){
					System.out.println("success 定位成功");
					// Degrees are scaled to E6 integers with truncation before reverse geocoding;
					// for example, 39.9150007 becomes 39915000.
					GeoPoint point = new GeoPoint((int)(location.getLatitude()*1e6),(int)(location.getLongitude()*1e6));
					mkSearch.reverseGeocode(point);
					// Removing the listener after the first fix makes this a one-shot lookup.
					bMapManager.getLocationManager().removeUpdates(this);
				}else{
					System.out.println("fail 定位失败");
					bMapManager.getLocationManager().removeUpdates(this);
					bMapManager.stop();
					if(onMyLocationListener != null){
						onMyLocationListener.onFail();
					}
				}
			}
		});
		bMapManager.start();
	}
	
}
