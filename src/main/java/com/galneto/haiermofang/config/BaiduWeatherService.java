/*
 * Fetches the current weather for one city from Baidu's weather API and turns it into a
 * BaiDuWeather object. The constructor builds the full request URL, and BuildParams leaves the
 * request body empty. run hands control to the inherited Perform. ParseResult reads the raw
 * response text in rawRsp_ rather than its own arguments, then stores the result for getWeather.
 * Until a response parses, getWeather returns null.
 */
package com.galneto.haiermofang.config;

import android.content.Context;
import android.net.Uri;

import com.galneto.haiermofang.entities.BaiDuWeather;
import com.pelmelio.webInterface.InterfaceBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaiduWeatherService extends InterfaceBase {
	private BaiDuWeather weather;

	@Override
	public void run() {
		Perform();
	}

	/**
	 * 获取百度天气接口信息
	 * @param context
	 * @param cityName 城市名称
	 * @param onServiceListener 
	 */
	public BaiduWeatherService(Context context, String cityName,
			OnServiceListener onServiceListener) {
		super(context);
		this.serviceTag = "WeatherService";
		this.onServiceListener = onServiceListener;
		isExternalInterface=true;
		// The base host comes from the "weather.baidu.url" system property when it is set. The
		// city name goes through Uri.encode, so a name with spaces or non-ASCII characters stays a
		// single query value.
		this.hostUrl_ = System.getProperty("weather.baidu.url", "http://api.map.baidu.com") + "/telematics/v3/weather?location="
				+ Uri.encode(cityName) + "&output=json&ak=YOUR_BAIDU_AK";
	}

	@Override
	protected void BuildParams() {
		this.rawReq_ = "";
	}

	@Override
	protected void ParseResult(String data, JSONObject jobj) {
		try {
			// The JSON is built from rawRsp_ and not from the jobj argument. getJSONArray throws
			// when "results" is missing, and the catch below then leaves weather unchanged.
			JSONObject obj = new JSONObject(rawRsp_);
			JSONArray weatherInfoArray = obj.getJSONArray("results");
			if (weatherInfoArray != null && weatherInfoArray.length() != 0) {
				JSONObject jb = weatherInfoArray.getJSONObject(0);
				JSONArray data_array = jb.getJSONArray("weather_data");
				JSONObject data_obj = data_array.getJSONObject(0);

				weather = BaiDuWeather.objectWithJson(data_obj);
				//百度天气，缺省pm25为50
				String pm25="50";
				// pm25 is read from the top-level object, not from the first result. When the key
				// is absent or JSON null, the fixed "50" is stored.
				if(!obj.isNull("pm25")){
					pm25=obj.getString("pm25");
				}
				weather.setPm25(pm25);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public BaiDuWeather getWeather() {
		return weather;
	}
}
