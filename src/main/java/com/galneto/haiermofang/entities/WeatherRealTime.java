/*
 * Holds a current-weather reading (city, city id, temperature and relative humidity) built by
 * objectWithJson from a JSON object, or null when that object is null.
 */
package com.galneto.haiermofang.entities;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherRealTime {
	
	private String SD; //相对湿度百分比
	private String city;
	/**
	 * Filled from the lowercase key "cityid", so a payload using "cityId" leaves it as an empty
	 * string.
	 */
	private String cityId;
	private String temp; //气温
	
	public String getSD() {
		return SD;
	}
	public String getCity() {
		return city;
	}
	public String getCityId() {
		return cityId;
	}
	public String getTemp() {
		return temp;
	}
	public void setSD(String sD) {
		SD = sD;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public void setCityId(String cityId) {
		this.cityId = cityId;
	}
	public void setTemp(String temp) {
		this.temp = temp;
	}
	
	
	@Override
	public String toString() {
		return "WeatherRealTime [city=" + city + ", cityId=" + cityId
				+ ", temp=" + temp + ", SD=" + SD + "]";
	}
	
    /**
     * <pre>
     * {
     *   "city": "string",
     *   "cityid": "string",
     *   "temp": "string",
     *   "SD": "string"
     * }
     * </pre>
     * @param jsonObject
     * @return
     * @throws JSONException 
     */
	public static WeatherRealTime objectWithJson(JSONObject jsonObject) throws JSONException{
		WeatherRealTime weatherRealTime = null;
    	if(jsonObject != null){
    		String city = "";
    		String cityId = "";
    		String temp = "";
    		// All four values default to "", so {"city":"X"} yields city "X" with empty cityId,
    		// temp and SD.
    		String SD = "";
    		
    		if(!jsonObject.isNull("city")){
    			city = jsonObject.getString("city");
    		}
    		if(!jsonObject.isNull("cityid")) {
    			cityId = jsonObject.getString("cityid");
    		}
    		if(!jsonObject.isNull("temp")) {
    			temp = jsonObject.getString("temp");
    		}
    		if(!jsonObject.isNull("SD")) {
    			SD = jsonObject.getString("SD");
    		}
    		
    		// Built only after all reads, so a JSONException from getString returns nothing
    		// partial.
    		weatherRealTime = new WeatherRealTime();
    		weatherRealTime.setCity(city);
    		weatherRealTime.setCityId(cityId);
    		weatherRealTime.setTemp(temp);
    		weatherRealTime.setSD(SD);
    	}
		return weatherRealTime;
	}
	
}
