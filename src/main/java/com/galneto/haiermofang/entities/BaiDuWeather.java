/*
 * Builds a weather record from a JSON object with date, weather, temperature, wind and day/night
 * picture URL keys, and holds those strings plus a pm25 value behind getters and setters.
 * objectWithJson returns null for a null input; otherwise each absent or JSON-null key becomes an
 * empty string. The pm25 field is never read by objectWithJson and isn't part of toString, so it
 * only holds what a caller passes to setPm25.
 */
package com.galneto.haiermofang.entities;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiDuWeather {

    private String date;
    private String weather;
    private String temperature; // 温度
    private String wind; // 风向
    private String dayPictureUrl;
    private String nightPictureUrl;
    
    public String getPm25() {
		return pm25;
	}

	public void setPm25(String pm25) {
		this.pm25 = pm25;
	}

	/**
	 * Declared after its accessors; stays null for instances made by objectWithJson until setPm25
	 * is called.
	 */
	private String pm25;

    /**
     * <pre>
     * {
     *   "date": "string",
     *   "dayPictureUrl": "string",
     *   "nightPictureUrl": "string",
     *   "temperature": "string",
     *   "weather": "string",
     *   "wind": "string"
     * }</pre>
     * @param jsonObject
     * @return
     * @throws JSONException 
     */
    public static BaiDuWeather objectWithJson(JSONObject jsonObject) throws JSONException{
    	BaiDuWeather baiDuWeather = null;
        
    	if(jsonObject != null){
    		// Empty-string defaults mean every parsed instance has non-null text fields;
    		// {"date":"d"} gives date "d" and "" for the other five.
    		String date = "";
    		String dayPictureUrl = "";
    		String nightPictureUrl = "";
    		String temperature = "";
    		String weather = "";
    		String wind = "";
    		
    		if(!jsonObject.isNull("date")) {
    			date = jsonObject.getString("date");
    		}
    		if(!jsonObject.isNull("dayPictureUrl")) {
    			dayPictureUrl = jsonObject.getString("dayPictureUrl");
    		}
    		if(!jsonObject.isNull("nightPictureUrl")) {
    			nightPictureUrl = jsonObject.getString("nightPictureUrl");
    		}
    		if(!jsonObject.isNull("temperature")) {
    			temperature = jsonObject.getString("temperature");
    		}
    		if(!jsonObject.isNull("weather")) {
    			weather = jsonObject.getString("weather");
    		}
    		if(!jsonObject.isNull("wind")) {
    			wind = jsonObject.getString("wind");
    		}
    		
    		// Created only once every read has succeeded, so a JSONException from getString leaves
    		// no partly built object.
    		baiDuWeather = new BaiDuWeather();
    		baiDuWeather.setDate(date);
    		baiDuWeather.setDayPictureUrl(dayPictureUrl);
    		baiDuWeather.setNightPictureUrl(nightPictureUrl);
    		baiDuWeather.setTemperature(temperature);
    		baiDuWeather.setWeather(weather);
    		baiDuWeather.setWind(wind);
    	}
    	
    	return baiDuWeather;
    }
    
    
    
	public String getDate() {
		return date;
	}



	public String getDayPictureUrl() {
		return dayPictureUrl;
	}



	public String getNightPictureUrl() {
		return nightPictureUrl;
	}



	public String getTemperature() {
		return temperature;
	}



	public String getWeather() {
		return weather;
	}



	public String getWind() {
		return wind;
	}



	public void setDate(String date) {
		this.date = date;
	}



	public void setDayPictureUrl(String dayPictureUrl) {
		this.dayPictureUrl = dayPictureUrl;
	}



	public void setNightPictureUrl(String nightPictureUrl) {
		this.nightPictureUrl = nightPictureUrl;
	}



	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}



	public void setWeather(String weather) {
		this.weather = weather;
	}



	public void setWind(String wind) {
		this.wind = wind;
	}



	/**
	 * Omits pm25, so two objects differing only in that value print the same text.
	 */
	@Override
	public String toString() {
		return "BaiDuWeather [date=" + date + ", weather=" + weather
				+ ", temperature=" + temperature + ", wind=" + wind
				+ ", dayPictureUrl=" + dayPictureUrl + ", nightPictureUrl="
				+ nightPictureUrl + "]";
	}

}
