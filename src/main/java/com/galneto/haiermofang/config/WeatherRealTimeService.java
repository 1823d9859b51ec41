/*
 * Fetches real-time weather for a numeric city code and wraps it in a WeatherRealTime object. The
 * city code becomes part of the URL path, and the request body is empty. ParseResult parses the
 * raw response text itself and reads the weatherinfo object. getWeather returns null until that
 * succeeds.
 */
package com.galneto.haiermofang.config;

import android.content.Context;

import com.galneto.haiermofang.entities.WeatherRealTime;
import com.pelmelio.webInterface.InterfaceBase;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherRealTimeService extends InterfaceBase {
	private WeatherRealTime weather;

	/**
	 * 获取天气信息
	 * @param context
	 * @param cityCode 城市代码
	 * @param onServiceListener 
	 */
	public WeatherRealTimeService(Context context, int cityCode,
			OnServiceListener onServiceListener) {
		super(context);
		this.serviceTag = "WeatherRealTimeService";
		this.onServiceListener = onServiceListener;
		isExternalInterface=true;
		// The base comes from the "weather.realtime.url" system property when it is set. For
		// example, city code 123 gives the path "/data/sk/123.html".
		this.hostUrl_ = System.getProperty("weather.realtime.url", "http://www.weather.com.cn") + "/data/sk/" + cityCode
				+ ".html";
	}

	@Override
	protected void BuildParams() {
		this.rawReq_ = "";
	}

	@Override
	protected void ParseResult(String data, JSONObject jobj) {
		try {
			// The object is parsed from rawRsp_, not from jobj. A non-JSON body throws here and is
			// only printed.
			JSONObject obj = new JSONObject(rawRsp_);
			if (obj != null && !obj.isNull("weatherinfo")) {
				JSONObject data_obj = obj.getJSONObject("weatherinfo");
				weather = WeatherRealTime.objectWithJson(data_obj);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public WeatherRealTime getWeather() {
		return weather;
	}

	@Override
	public void run() {
		Perform();
	}
}
