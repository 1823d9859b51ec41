/*
 * Shows the live state of one machine received over a shared socket connection, sends control
 * messages when its buttons are touched, and shows the city's weather. onCreate reads the Machine
 * from the intent and the city from the application, binds views and listeners, starts a forecast
 * fetch on a background thread, keeps the power button disabled, and schedules a status query
 * three seconds later. Socket results reach onActionResult: status frames for this machine are
 * parsed into commandData and drawn by setViewContent, offline notices close the screen, and close
 * or error signals trigger a one-second debounced reconnect through messageHandler. A successful
 * forecast starts weatherHandler, which fetches real-time weather once a minute until onDestroy.
 * The fields windLevel, timerOpen, powerOn, muteOn and commandData are shared between incoming
 * reports and the touch handlers, so later reports overwrite any local guesses.
 */
package com.galneto.haiermofang.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galneto.haiermofang.BaseActivity;
import com.galneto.haiermofang.MainApplication;
import com.galneto.haiermofang.R;
import com.galneto.haiermofang.activities.machine.NewMachineListActivity;
import com.galneto.haiermofang.config.BaiduWeatherService;
import com.galneto.haiermofang.config.WeatherRealTimeService;
import com.galneto.haiermofang.entities.BaiDuWeather;
import com.galneto.haiermofang.entities.City;
import com.galneto.haiermofang.entities.Machine;
import com.galneto.haiermofang.entities.WeatherRealTime;
import com.galneto.haiermofang.manager.SocketManager;
import com.galneto.haiermofang.socket.message.SocketMessageBuilder;
import com.galneto.haiermofang.su.BaseSocketData;
import com.galneto.haiermofang.su.CommandData;
import com.galneto.haiermofang.util.DigitImageUtils;
import com.galneto.haiermofang.util.ProtocolFieldMap;
import com.pelmelio.tools.LKLog;
import com.pelmelio.tools.ViewUtil;
import com.pelmelio.webInterface.InterfaceBase;
import com.quavitia.sound.ui.SonaMainActivity;

import java.text.ParseException;
import java.util.Map;

public class MainActivity extends BaseActivity{
	/**
	 * Layout handed to BaseSocketData when the first pass of onActionResult parses each incoming
	 * result.
	 */
	private Map<Object, Object> settingsMap = ProtocolFieldMap.getFieldLayout();
	// 封装了控制指令的数据
	private CommandData commandData;

	private RelativeLayout weatherLayout;
	// 获取控件
	private TextView tempText;
	private ImageView windmillImageView;
	private ImageView windSpeedImageView;
	private TextView humidityText;
	/**
	 * Set to this activity in onCreate; used to start services and activities and to build the
	 * digit images.
	 */
	private Context context;

	// 各种模式 false 关闭状态 true 开启状态
	private boolean muteOn = false;
	/**
	 * Written only by setIonState from device reports.
	 */
	private boolean ionOn = false;
	/**
	 * Flipped locally by the power button and overwritten by every status report in setPowerState;
	 * while false, airQualityClickListener ignores clicks.
	 */
	private boolean powerOn = false;

	private View sleepView;
	private TextView noxiousGasLabel;
	private TextView particleLabel;
	private TextView activatedCarbonLabel;
	private TextView heapStrainerLabel;
	private View muteView;
	private ImageView lightLoopImageView;
	private View winBoostView;
	private View ionView;
	private Button powerSupplyButton;

	private MainApplication app;
	private Machine machine;
	private Button detailAirQualityButton;
	private Button detailFilterButton;

	private ImageView shutdownLayer;
	/**
	 * Both overlays are made clickable in bindViews and are visible only while the last report
	 * says the power is off.
	 */
	private ImageView shutdownLayer1;

	private LayoutInflater inflater;
	private RelativeLayout wenduLayout;
	private RelativeLayout shiduLayout;
	private RelativeLayout topLayout;
	private ImageView logoImageView;

	private TextView qualityTextView;

	private boolean weatherLoaded = false;
	/**
	 * 百度天气API接口返回 天气实体
	 * 
	 * **/
	private BaiDuWeather weather;
	/**
	 * 实时天气信息
	 * **/
	private WeatherRealTime realTimeWeather;
	// 封装城市信息
	private City city;

	private int lastMode = 1;
	// 定时功能是否打开
	private boolean timerOpen = false;
	/**
	 * Current fan level, written by status reports (setWindLevelFromString, setModeFromString) and
	 * by the wind knob. It starts at 5, so the first knob press before any report wraps it to 1.
	 */
	private int windLevel = 5;
	private View autoView;
	private View winView;
	// 当前activity的结果代码
	private int resultCode;


	/**
	 * 恢复另一个模式按钮的正常背景
	 */
	private void updateModeBackground(int windLevel) {
		// Returns without touching any background while the socket is down. Otherwise it clears
		// the mode that was not chosen: 1 resets the auto button, 5 resets the sleep button, and
		// any other value resets both. setModeFromString then highlights the chosen one.
		if(!SocketManager.getDefault().isConnected()){
			return;
		}
		RelativeLayout autoParent = (RelativeLayout) autoView.getParent();
		RelativeLayout sleepParent = (RelativeLayout) sleepView.getParent();
		switch (windLevel) {
		case 1:
			// 柔风 ==> 自动恢复正常
			autoParent.setBackgroundResource(R.drawable.bg_zd_normal);
			break;
		case 5:
			// 自动 ==> 柔风恢复正常
			sleepParent.setBackgroundResource(R.drawable.bg_sm_mofan_normal);
			break;
		default:
			// 一律恢复 正常状态
			sleepParent.setBackgroundResource(R.drawable.bg_sm_mofan_normal);
			autoParent.setBackgroundResource(R.drawable.bg_zd_normal);
			break;
		}
	}

	/**
	 * Draws one parsed status report. Enabling the power button here means power can be toggled
	 * only after the first report arrives. setWindLevelFromString runs before setPowerState, so a
	 * report whose power field is off still ends with the fan shown at level 0.
	 */
	private void setViewContent(CommandData cd) {
		LKLog.i("setViewContent ==> " +cd.toString());
		powerSupplyButton.setEnabled(true);
		// The model field must be numeric at this point, because parseInt runs before the null and
		// empty checks in the helpers below.
		windLevel = Integer.parseInt(cd.getModel().trim());
		// Only the exact value "0000" means no timer. Any other value, including null, marks the
		// timer as open, and updateWinBoostBackground shows it pressed.
		if ("0000".equals(cd.getTimerClose())) {
			timerOpen = false;

		} else {
			timerOpen = true;
		}
		updateWinBoostBackground(timerOpen);
		setWindLevelFromString(cd.getModel());
		setPowerState(cd.getPowerStatus());
		setModeFromString(cd.getModel());
		setIonState(cd.getIon());
		setAirQuality(cd.getAirQuality());
		// updateSensors redraws only the temperature and humidity digit rows from these values.
		updateSensors(cd.getT(), cd.getShidu(), cd.getPpm(), cd.getHeap(), cd.getParticle(), cd.getLiveness());

		// 在消息栏 显示健康提示消息 或者 滤网更新消息
		updateHealthIcon(cd.getTOVCAlert());
		updateFilterIcon(cd.getKLAlert());

	}
	
	

	/**
	 * Alert "0" hides the icon, "1" shows the health icon and "2" shows the warning icon. Null or
	 * any other value leaves the icon as it was.
	 */
	private void updateHealthIcon(String healthAlert) {
		ImageView yhqt_tishi = (ImageView) findViewById(R.id.yhqt_tishi);
		if (healthAlert == null ){
			return;
		}
		if ("0".equals(healthAlert)) {
			yhqt_tishi.setVisibility(View.GONE);

		} else if ("1".equals(healthAlert)) {
			yhqt_tishi.setVisibility(View.VISIBLE);
			yhqt_tishi.setBackgroundResource(R.drawable.icon_jiankang);

		} else if ("2".equals(healthAlert)) {
			yhqt_tishi.setVisibility(View.VISIBLE);
			yhqt_tishi.setBackgroundResource(R.drawable.icon_jinggao);

		}

	}

	private void updateSensors(String t, String h2o, String ppm, String heap, String particle, String liveness) {
		// 设置传感器指示灯
		setTemperature(t);
		setHumidity(h2o);
	}

	/**
	 * Keeps the timer button's parent background in step with timerOpen: pressed while a timer is
	 * set, normal otherwise.
	 */
	private void updateWinBoostBackground(boolean timerOpen) {
		RelativeLayout parent = (RelativeLayout) winBoostView.getParent();
		if (timerOpen)
			parent.setBackgroundResource(R.drawable.bg_fs_press);
		else
			parent.setBackgroundResource(R.drawable.bg_fs_normal);

	}

	/**
	 * Levels 0 to 5 each pick a label image and a fan animation. Any other level keeps the
	 * previous images, but the animation is still restarted below.
	 */
	private void setWindSpeed(int level) {
		System.out.println(" 风速 ==> " + level);
		switch (level) {
		case 0:
			windSpeedImageView.setBackgroundResource(R.drawable.shuzi_0);
			windmillImageView.setBackgroundResource(R.drawable.feng_shan_animation_0);
			break;
		case 1:
			windSpeedImageView.setBackgroundResource(R.drawable.wind_speed_sm_wz);
			windmillImageView.setBackgroundResource(R.drawable.feng_shan_animation_1);
			break;
		case 2:
			windSpeedImageView.setBackgroundResource(R.drawable.wind_speed_ds_wz);
			windmillImageView.setBackgroundResource(R.drawable.feng_shan_animation_2);
			break;
		case 3:
			windSpeedImageView.setBackgroundResource(R.drawable.wind_speed_zs_wz);
			windmillImageView.setBackgroundResource(R.drawable.feng_shan_animation_3);
			break;
		case 4:
			windSpeedImageView.setBackgroundResource(R.drawable.wind_speed_js_wz);
			windmillImageView.setBackgroundResource(R.drawable.feng_shan_animation_4);
			break;
		case 5:
			windSpeedImageView.setBackgroundResource(R.drawable.wind_speed_zd_wz);
			windmillImageView.setBackgroundResource(R.drawable.feng_shan_animation_5);
			break;
		default:
			break;
		}

		// 重新启动风车动画
		Drawable dr = windmillImageView.getBackground();
		// Only a drawable whose class is exactly AnimationDrawable is restarted. start() has no
		// effect on an animation that is already running, so it is stopped first to make the new
		// frames play.
		if (dr != null && dr.getClass().equals(AnimationDrawable.class)) {
			AnimationDrawable ad = (AnimationDrawable) dr;
			if (ad.isRunning()) {
				ad.stop();
			}
			ad.start();
		}
	}

	/**
	 * Uses the same "0"/"1"/"2" mapping as updateHealthIcon, here for the filter icon. Null or
	 * unknown values leave the icon unchanged.
	 */
	private void updateFilterIcon(String klAlert) {
		ImageView yhfc_tishi = (ImageView) findViewById(R.id.yhfc_tishi);
		if(klAlert==null){
			return;
		}
		if ("0".equals(klAlert)) {
			yhfc_tishi.setVisibility(View.GONE);

		} else if ("1".equals(klAlert)) {
			yhfc_tishi.setVisibility(View.VISIBLE);
			yhfc_tishi.setBackgroundResource(R.drawable.icon_jiankang);

		} else if ("2".equals(klAlert)) {
			yhfc_tishi.setVisibility(View.VISIBLE);
			yhfc_tishi.setBackgroundResource(R.drawable.icon_jinggao);

		}

	}

	/**
	 * 获得控件实例
	 */

	private void bindViews() {
		// 温度 湿度 读数
		tempText = (TextView) findViewById(R.id.wendu_textView);
		humidityText = (TextView) findViewById(R.id.shidu_textView);
		weatherLayout = (RelativeLayout) findViewById(R.id.weather_layout);
		// 电源开关
		powerSupplyButton = (Button) findViewById(R.id.power_supply_button);
		// 风车区域
		windmillImageView = (ImageView) findViewById(R.id.windmill_image_view);
		windSpeedImageView = (ImageView) findViewById(R.id.wind_speed_image_view);
		// 静音按钮
		muteView = findViewById(R.id.mute_view);
		// 自动按钮
		autoView = findViewById(R.id.auto_view);
		// 柔风
		sleepView = findViewById(R.id.sleep_view);
		// 风量旋钮
		winView = findViewById(R.id.win_view);
		// 负离子
		ionView = findViewById(R.id.ion_view);
		// 空气质量传感器
		noxiousGasLabel = (TextView) findViewById(R.id.noxious_gas_label);
		particleLabel = (TextView) findViewById(R.id.particle_label);
		activatedCarbonLabel = (TextView) findViewById(R.id.activated_carbon_strainer_label);
		heapStrainerLabel = (TextView) findViewById(R.id.heap_strainer_label);
		lightLoopImageView = (ImageView) findViewById(R.id.light_loop_image_view);

		winBoostView = findViewById(R.id.win_jiaqiang_view);

		// 查看空气质量 详情按钮
		detailAirQualityButton = (Button) findViewById(R.id.detail_air_quality);
		// 查看滤网详情
		detailFilterButton = (Button) findViewById(R.id.detail_filter_info);

		shutdownLayer = (ImageView) findViewById(R.id.shutdown_layer);
		shutdownLayer1 = (ImageView) findViewById(R.id.shutdown_layer_1);

		// Lets the overlays take clicks while they are shown during power-off.
		shutdownLayer.setClickable(true);
		shutdownLayer1.setClickable(true);

		qualityTextView = (TextView) findViewById(R.id.quality_text_view);

		// The quality label is visible only when the air_quality string resource reads exactly
		// "AIR".
		if (getResources().getString(R.string.air_quality).equals("AIR"))
			qualityTextView.setVisibility(View.VISIBLE);
		else
			qualityTextView.setVisibility(View.GONE);

		wenduLayout = (RelativeLayout) findViewById(R.id.wendu_layout);
		shiduLayout = (RelativeLayout) findViewById(R.id.shidu_layout);
		topLayout = (RelativeLayout) findViewById(R.id.top_layout);
		logoImageView = (ImageView) findViewById(R.id.logo_imageview);

	}

	/*
	 * 空气质量等级: 1 优 (蓝灯), 2 中等 (黄灯), 3 差 (红灯)
	 */
	private void setAirQuality(String airQuality) {
		// Returns silently on null, empty or non-numeric input. Levels 1, 2 and 3 set the ring
		// colour and the label text; other numbers leave the previous display.
		if (airQuality == null || "".equals(airQuality))
			return;
		int aq;
		try {
			aq = Integer.parseInt(airQuality.trim());
		} catch (Exception e) {
			return;
		}
		TextView airQualityTextView = (TextView) findViewById(R.id.air_quality_text_view);
		switch (aq) {
		case 1:
			lightLoopImageView.setBackgroundResource(R.drawable.bg_loop_blue);
			airQualityTextView.setText("优");
			break;
		case 2:
			lightLoopImageView.setBackgroundResource(R.drawable.bg_loop_yellow);
			airQualityTextView.setText("中等");
			break;
		case 3:
			lightLoopImageView.setBackgroundResource(R.drawable.bg_loop_red);
			airQualityTextView.setText("差");
			break;
		default:
			break;
		}

	}

	/**
	 * 为控件添加监听器
	 */
	private void bindListeners() {
		// 开关机监听
		powerSupplyButton.setOnTouchListener(powerButtonListener);
		// 自动按钮监听器
		autoView.setOnTouchListener(autoListener);
		// 风量旋钮监听器
		winView.setOnTouchListener(windSpeedListener);
		// 柔风按钮监听器
		sleepView.setOnTouchListener(sleepListener);
		// 静音 按钮监听器
		muteView.setOnTouchListener(muteListener);
		// 功能清洗
		ionView.setOnTouchListener(ionListener);
		// 定时 监听器
		winBoostView.setOnTouchListener(timerListener);

		// 查看 空气质量详情 图标按钮
		detailAirQualityButton.setOnClickListener(airQualityClickListener);
		// 查看滤网信息 按钮
		detailFilterButton.setOnClickListener(sonaClickListener);
	}

	/**
	 * 根据字符串设置风速等级
	 */
	private void setWindLevelFromString(String windLevelString) {
		if (windLevelString == null || "".equals(windLevelString))
			return;
		// Trims before parsing, so " 3" becomes 3 and setWindSpeed(3) shows that level.
		windLevel = Integer.parseInt(windLevelString.trim());
		setWindSpeed(windLevel);
	}
	
	
	private void setTemperature(String temperature) {
		// Clearing the old digits happens before the empty check, so a missing temperature leaves
		// the digit row blank.
		LinearLayout shuzi_layout_wendu = (LinearLayout) findViewById(R.id.shuzi_layout_wendu);
		// 清空之前的数字
		shuzi_layout_wendu.removeAllViews();
		if (temperature == null || "".equals(temperature))
			return;
		// Expects at least four characters: a sign or leading character, then a three-digit
		// magnitude. For "-005", fuhao is "-" and columnFlag is "005", giving the text "-5°C" and
		// the digit images '-' and '5'. The first character is always passed to the digit row, so
		// "+023" draws '+', '2', '3', while the text shows only "23°C".
		String fuhao = temperature.substring(0, 1);
		String columnFlag = temperature.substring(1, 4);
		// 如果是负数 ，显示负号
		if ("-".equals(fuhao)) {
			tempText.setText(fuhao + Integer.parseInt(columnFlag) + "°C");
		} else {
			tempText.setText(Integer.parseInt(columnFlag) + "°C");
		}
		String tempValue = fuhao + Integer.parseInt(columnFlag);
		// 刷新 数字
		char[] tempValues = tempValue.toCharArray();
		for (int i = 0; i < tempValues.length; i++) {
			shuzi_layout_wendu.addView(DigitImageUtils.createCharImage(context, tempValues[i], 12, 20));
		}
	}

	/**
	 * 获取天气信息
	 */
	private void fetchWeather() {
		// Without a city no forecast is fetched, and the minute-by-minute real-time loop never
		// starts, because only a forecast success starts it.
		if(city != null){
			BaiduWeatherService service = new BaiduWeatherService(context,city.getName(), weatherServiceListener);
			new Thread(service).start();
		}
	}

	/**
	 * 显示湿度
	 * 
	 * @param h2o
	 */
	private void setHumidity(String h2o) {
		LinearLayout shuziLayoutShidu = (LinearLayout) findViewById(R.id.shuzi_layout_shidu);
		// 清空之前的数字
		shuziLayoutShidu.removeAllViews();

		if (h2o == null || "".equals(h2o))
			return;
		// Parsing and re-stringing drops leading zeros: "045" becomes "45" for both the text and
		// the digit images.
		h2o = "" + Integer.parseInt(h2o);
		humidityText.setText(h2o);
		// 刷新 数字
		char[] h2oValues = h2o.toCharArray();
		for (int i = 0; i < h2oValues.length; i++) {
			shuziLayoutShidu.addView(DigitImageUtils.createCharImage(context, h2oValues[i], 12, 20));
		}
	}

	View.OnClickListener weatherClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (weather == null) {
			}
		}
	};

	/**
	 * 实时天气信息刷新机制 . 1min
	 * **/
	Handler weatherHandler = new Handler(){
		// Each message starts a real-time fetch for the city on a new thread and then schedules
		// the next one. removeMessages keeps at most one pending 1001, so repeated triggers never
		// stack into parallel loops.
		public void handleMessage(Message msg) {
			new Thread(new WeatherRealTimeService(context, city.getId(), realTimeServiceListener)).start();
			
			weatherHandler.removeMessages(1001);
			// The delay is 1 × 60 × 1000 = 60,000 ms, one minute.
			weatherHandler.sendEmptyMessageDelayed(1001, 1 * 60 * 1000);
		};
	};
	
	
	
	/**
	 *  实时天气
	 */
	InterfaceBase.OnServiceListener realTimeServiceListener = new InterfaceBase.OnServiceListener() {

		@Override
		public void onSuccess(InterfaceBase paramInterfaceBase, String paramString) {
			LKLog.d("MainActivity ==>weatherServiceOnServiceListener ==> onSuccess");
			WeatherRealTimeService weatherService = (WeatherRealTimeService) paramInterfaceBase;
			realTimeWeather = weatherService.getWeather();
			// Real-time values are written to the screen only once a forecast exists. Otherwise
			// they are only stored in realTimeWeather, and setWeatherInfo uses them later.
			if (realTimeWeather != null && weather != null) {
				LKLog.d("MainActivity ==>weatherRealTime==>" + realTimeWeather.toString());
				// 获取 湿度 和 温度 信息
				TextView tempTV = (TextView) findViewById(R.id.temperature_text_view); // 实时温度
				tempTV.setText(realTimeWeather.getTemp()+"℃");
				TextView humidityTV = (TextView) findViewById(R.id.humidity_text_view);
				humidityTV.setText(realTimeWeather.getSD());
			}
			

		}

		@Override
		public void onError(int i, String paramString) {
			LKLog.d("MainActivity ==>weatherServiceOnServiceListener ==> onError");

		}

	};
	
	
	/**
	 * 天气信息 刷新
	 * **/
	InterfaceBase.OnServiceListener weatherServiceListener = new InterfaceBase.OnServiceListener() {

		@Override
		public void onSuccess(InterfaceBase paramInterfaceBase, String paramString) {
			LKLog.d("MainActivity ==>weatherServiceOnServiceListener ==> onSuccess");
			BaiduWeatherService weatherService = (BaiduWeatherService) paramInterfaceBase;
			// On success the forecast is stored, drawn, and message 1001 is sent at once, which
			// starts or restarts the one-minute real-time loop.
			weather = weatherService.getWeather();
			if (weather != null) {
				LKLog.d("MainActivity ==>weather==>" + weather.toString());
				weatherLoaded = true;
				setWeatherInfo(weather);
				weatherHandler.sendEmptyMessage(1001); // starts the real-time refresh

			}

		}

		@Override
		public void onError(int i, String paramString) {
			LKLog.d("MainActivity ==>weatherServiceOnServiceListener ==> onError");

		}
	};

	private void setWeatherInfo(BaiDuWeather weather) {
		LinearLayout w_hint_1= (LinearLayout)findViewById(R.id.w_hint_1);
		LinearLayout w_hint_2= (LinearLayout)findViewById(R.id.w_hint_2);
		LinearLayout w_hint_3= (LinearLayout)findViewById(R.id.w_hint_3);
		w_hint_1.setVisibility(View.VISIBLE);
		w_hint_2.setVisibility(View.VISIBLE);
		w_hint_3.setVisibility(View.VISIBLE);
		weather.getDate();
		String weatherInfo = weather.getWeather();
		String temperature = weather.getTemperature();
		weather.getWind();

		TextView city_text_view = (TextView) findViewById(R.id.city_text_view); // 城市:
		TextView temperature_text_view = (TextView) findViewById(R.id.temperature_text_view); // 实时温度
		TextView temperature2_text_view = (TextView) findViewById(R.id.temperature2_text_view); // 温度
		ImageView weatherIconImageView = (ImageView) findViewById(R.id.weather_image_view);
		TextView describeText = (TextView) findViewById(R.id.describe_text_view);
		TextView humidity_text_view = (TextView) findViewById(R.id.humidity_text_view);
		TextView air_quality_text_view = (TextView) findViewById(R.id.air_quality_text_view);

		city_text_view.setText(city.getName());
		temperature2_text_view.setText(temperature);
		
		// A range such as "20~28" splits into ["20", "28"], and the second value, "28", is shown
		// when no real-time reading exists. If the text has no "~", the index access throws, the
		// exception is caught, and the field keeps its old text.
		String[] temps = temperature.split("~");
		if (realTimeWeather != null) {
			temperature_text_view.setText(realTimeWeather.getTemp()+"℃");
		} else {
			try {
				temperature_text_view.setText(temps[1]);// 默认显示第2个值
			} catch (Exception e) {
			}
		}
		
		// 天气描述
		describeText.setText(weatherInfo);
		// 湿度
		if(realTimeWeather!=null){
			humidity_text_view.setText(realTimeWeather.getSD());
		}

	}

	private void scheduleReconnect() {
		// Drops any reconnect still pending and posts a new one for 1000 ms later. A burst of
		// close, error or touch events within a second therefore produces a single connectToServer
		// call.
		messageHandler.removeMessages(123);
		messageHandler.sendEmptyMessageDelayed(123, 1000);
	}

	Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// socket server 重新连接
			case 123: {
				LKLog.e("main ERROR_ACTION 重新连接server socket..");
				SocketManager.getDefault().connectToServer();
				break;
			}
			// Sent once, three seconds after onCreate: a control message with code "001" for this
			// machine. The screen itself is driven by the 'A'/"101" reports handled in
			// onActionResult.
			case 345: {
				// 发送请求 ==> 查询机器状态
				byte[] controlData = SocketMessageBuilder.getInstance().buildControlMessage(app.getAppId(), machine,
						"001");
				SocketManager.getDefault().sendBytes(controlData);
				break;
			}
			default:
				break;
			}
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		this.resultCode = resultCode;
		LKLog.d("MainActivity ==>onActivityResult || requestCode ==> " + requestCode + " || resultCode ==>" + resultCode);
		// Request 654321 is used by the timer, air-quality and sona screens. Whatever resultCode
		// or data they return, a "023" message is sent for this machine.
		if (654321 == requestCode) {
			byte[] bytes = SocketMessageBuilder.getInstance().buildControlMessage(app.getAppId(), machine, "023");
			SocketManager.getDefault().sendBytes(bytes);
		}

	}

	/**
	 * 电源开关按钮
	 * 按下时降低透明度
	 * 1. 开机
	 * 2. 关机
	 * */
	View.OnTouchListener powerButtonListener = new View.OnTouchListener() {
		
		// On press the background drops to alpha 100, and on cancel or release it returns to 255.
		// action runs only on ACTION_UP, so a cancelled gesture sends nothing. Returning true
		// consumes every event of the gesture.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Button tempView = (Button)v;
			Drawable background = tempView.getBackground();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				background.setAlpha(100);
				tempView.setBackgroundDrawable(background);
				break;
			case MotionEvent.ACTION_CANCEL:
				background.setAlpha(255);
				tempView.setBackgroundDrawable(background);
				break;
			case MotionEvent.ACTION_UP:
				background.setAlpha(255);
				tempView.setBackgroundDrawable(background);
				action();
				break;
			}
			
			return true;
		}
		
		protected void action() {
			// When disconnected, it only schedules a reconnect. When connected, it flips powerOn
			// locally and sends "011"; the next status report sets powerOn again through
			// setPowerState.
			if(!SocketManager.getDefault().isConnected()){
				scheduleReconnect();
			}else{
				//反转状态
				powerOn = !powerOn;
				byte[] controlData = SocketMessageBuilder.getInstance().buildControlMessage(app.getAppId(), machine,
						"011");
				SocketManager.getDefault().sendBytes(controlData);
			}
			
		}
	};
	/**
	 * 智能(自动)模式按钮
	 */
	View.OnTouchListener autoListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Runs on every touch event, including down and move, and resets the sleep button's
			// background while connected.
			updateModeBackground(5);
			RelativeLayout tempView = (RelativeLayout)v.getParent();
			Drawable background = tempView.getBackground();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				background.setAlpha(100);
				tempView.setBackgroundDrawable(background);
				break;
			case MotionEvent.ACTION_CANCEL:
				background.setAlpha(255);
				tempView.setBackgroundDrawable(background);
				break;
			case MotionEvent.ACTION_UP:
				background.setAlpha(255);
				tempView.setBackgroundDrawable(background);
				
				// Highlights auto at once on release while connected, before any report confirms
				// the mode.
				if(SocketManager.getDefault().isConnected()){
					tempView.setBackgroundResource(R.drawable.bg_zd_press);
				}
				action();
				break;
			}
			
			return true;
		}
		
		protected void action() {
			if (!SocketManager.getDefault().isConnected()) {
				scheduleReconnect();
			} else {
				byte[] controlData = SocketMessageBuilder.getInstance().buildControlMessage(app.getAppId(), machine, "013");
				SocketManager.getDefault().sendBytes(controlData);
			}
			
		}
	};
	/**
	 * 风量旋钮 操作 风速由等级1 逐级到 5 再从 1 开始
	 */
	View.OnTouchListener windSpeedListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Press feedback is applied to the touched view's parent layout, which must be a
			// RelativeLayout.
			RelativeLayout tempView = (RelativeLayout)v.getParent();
			Drawable background = tempView.getBackground();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				background.setAlpha(100);
				tempView.setBackgroundDrawable(background);
				break;
			case MotionEvent.ACTION_CANCEL:
				background.setAlpha(255);
				tempView.setBackgroundDrawable(background);
				break;
			case MotionEvent.ACTION_UP:
				background.setAlpha(255);
				tempView.setBackgroundDrawable(background);
				action();
				break;
			}
			
			return true;
		}
		
		protected void action() {
			// Cycles 1→2→3→4→5→1. For example, 5 becomes 1 and 3 becomes 4. The fan display
			// changes locally even when disconnected. Only the code "012" is passed to
			// buildControlMessage, not the new level.
			if(windLevel==5){
				windLevel = 1;
			}else{
				windLevel++;
			}
			
			setWindSpeed(windLevel);
			if(!SocketManager.getDefault().isConnected()){
				scheduleReconnect();
			}else{
				// 发送控制命令 ,控制风速。
				byte[] controlData = SocketMessageBuilder.getInstance().buildControlMessage(app.getAppId(), machine,"012");
				SocketManager.getDefault().sendBytes(controlData);
			}

			
		}
	};
	/**
	 * 定时按钮, 打开定时设置界面
	 */
	View.OnTouchListener timerListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			RelativeLayout tempView = (RelativeLayout)v.getParent();
			Drawable background = tempView.getBackground();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				background.setAlpha(100);
				tempView.setBackgroundDrawable(background);
				break;
			case MotionEvent.ACTION_CANCEL:
				background.setAlpha(255);
				tempView.setBackgroundDrawable(background);
				break;
			case MotionEvent.ACTION_UP:
				background.setAlpha(255);
				tempView.setBackgroundDrawable(background);
				
				// The background shows the opposite of timerOpen as a preview. timerOpen itself
				// changes only when a status report arrives.
				if(SocketManager.getDefault().isConnected()){
					if (timerOpen) {
						tempView.setBackgroundResource(R.drawable.bg_fs_normal);
					} else {
						tempView.setBackgroundResource(R.drawable.bg_fs_press);
					}
				}
				action();
				break;
			}
			
			return true;
		}
		
		protected void action() {
			if (!SocketManager.getDefault().isConnected()) {
				scheduleReconnect();
			} else {
				// 跳转到 设置界面进行 定时设置
				Intent intent = new Intent(MainActivity.this.context, TimerActivity.class);
				intent.putExtra("IS_OPEN_TIMER", timerOpen);
				// 传递机器对象
				intent.putExtra("machine", MainActivity.this.machine);
				startActivityForResult(intent, 654321);
			}
		}
	};
	/**
	 * 睡眠按钮 , 柔风功能
	 * */
	View.OnTouchListener sleepListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Like the auto button, it clears the other mode (auto) on every touch event while
			// connected.
			updateModeBackground(1);
			RelativeLayout tempView = (RelativeLayout) v.getParent();
			Drawable background = tempView.getBackground();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				background.setAlpha(100);
				tempView.setBackgroundDrawable(background);
				break;
			case MotionEvent.ACTION_CANCEL:
				background.setAlpha(255);
				tempView.setBackgroundDrawable(background);
				break;
			case MotionEvent.ACTION_UP:
				background.setAlpha(255);
				tempView.setBackgroundDrawable(background);
				
				if (SocketManager.getDefault().isConnected()) {
					tempView.setBackgroundResource(R.drawable.bg_sm_mofan_press);
				}
				action();
				break;
			}

			return true;
		}

		protected void action() {
			// 柔风 模式
			if (!SocketManager.getDefault().isConnected()) {
				scheduleReconnect();
			} else {
				// Sends "014". The sleep highlight set on release stays until a report's model
				// value replaces it.
				byte[] controlData = SocketMessageBuilder.getInstance().buildControlMessage(app.getAppId(), machine, "014");
				SocketManager.getDefault().sendBytes(controlData);
			}
		}
	};
	/**
	 * 静音按钮
	 * */
	View.OnTouchListener muteListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			RelativeLayout tempView = (RelativeLayout)v.getParent();
			Drawable background = tempView.getBackground();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				background.setAlpha(100);
				tempView.setBackgroundDrawable(background);
				break;
			case MotionEvent.ACTION_CANCEL:
				background.setAlpha(255);
				tempView.setBackgroundDrawable(background);
				break;
			case MotionEvent.ACTION_UP:
				background.setAlpha(255);
				tempView.setBackgroundDrawable(background);
				
				if(SocketManager.getDefault().isConnected()){
					// The background is chosen from muteOn before action flips it: off shows
					// pressed, on shows normal. muteOn changes only here and is never set from
					// status reports.
					if(!muteOn){
						tempView.setBackgroundResource(R.drawable.bg_jy_press);
					}else{
						tempView.setBackgroundResource(R.drawable.bg_jy_normal);
					}
				}
				action();
				break;
			}
			
			return true;
		}
		
		protected void action() {
			if (!SocketManager.getDefault().isConnected()) {
				scheduleReconnect();
			} else {
				//反转状态
				muteOn = !muteOn;
				byte[] controlData = SocketMessageBuilder.getInstance().buildControlMessage(app.getAppId(), machine, "016");
				SocketManager.getDefault().sendBytes(controlData);
			}
		}
	};
	
	
	/**
	 * 功能清洗按钮操作
	 */
	View.OnTouchListener ionListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			RelativeLayout tempView = (RelativeLayout)v.getParent();
			Drawable background = tempView.getBackground();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				background.setAlpha(100);
				tempView.setBackgroundDrawable(background);
				break;
			case MotionEvent.ACTION_CANCEL:
				background.setAlpha(255);
				tempView.setBackgroundDrawable(background);
				break;
			case MotionEvent.ACTION_UP:
				background.setAlpha(255);
				tempView.setBackgroundDrawable(background);
				
				if(SocketManager.getDefault().isConnected()){
					
				}
				action();
				break;
			}
			
			return true;
		}
		
		protected void action() {
			if (!SocketManager.getDefault().isConnected()) {
				scheduleReconnect();
			} else {
				// Sends "015". The ion button's background is set only by setIonState from status
				// reports, not here.
				byte[] controlData = SocketMessageBuilder.getInstance().buildControlMessage(app.getAppId(), machine, "015");
				SocketManager.getDefault().sendBytes(controlData);
			}
			
		}
	};
	/**
	 * 点击查看空气质量详情
	 */
	View.OnClickListener airQualityClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Ignored while the machine is reported off, and also before the first report, when
			// commandData is still null.
			if(!powerOn){
				// 机器关机 界面 
				return;
			}
			if(commandData!=null){
				// Sends "021" and then opens the detail screen, passing the air quality, particle
				// and ppm values from the last report plus both machine IDs.
				byte[] detailAirQualityByteData = SocketMessageBuilder.getInstance().buildControlMessage(app.getAppId(), machine,"021");
				SocketManager.getDefault().sendBytes(detailAirQualityByteData);
				Intent intent = new Intent(context,AirQualityActivity.class);
				intent.putExtra("AIR_QUALITY_KEY", commandData.getAirQualityValue());
				intent.putExtra("PM25_KEY", commandData.getParticle());
				intent.putExtra("TVOC_KEY", commandData.getPpm());
				intent.putExtra("MACHINE_ID", machine.getMachineID16());
				intent.putExtra("MACHINE_ID_12", machine.getMachineID12());
				intent.putExtra("machine", MainActivity.this.machine);
				startActivityForResult(intent, 654321);
			}
		}
	};
	
	/**
	 * 查看滤网信息按钮, 打开 Sona 界面
	 */
	View.OnClickListener sonaClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Shows a short toast and still opens SonaMainActivity. Its request code also makes
			// the return send "023".
			Toast.makeText(MainActivity.this, "功能暂时关闭!!!", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(context,SonaMainActivity.class);
			intent.putExtra("MACHINE_ID_16", machine.getMachineID16());
			startActivityForResult(intent, 654321);
		}
	};
	
	
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The views must be bound before the listeners and the weather fetch, which use them. The
		// machine extra is dereferenced by many handlers, so the intent has to carry it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		context = MainActivity.this;
		inflater = LayoutInflater.from(context);
		// 获取全局应用实例
		app = ((MainApplication) this.getApplication());
		// 读取机器
		Intent intent = getIntent();
		this.machine = (Machine) intent.getSerializableExtra("machine");
		System.out.println(" machine ==> " +machine);
		// 读取城市 信息
		city = app.locationInfo.city;
		// 页面初始化view
		bindViews();
		// 绑定事件
		bindListeners();
		// 获取天气信息
		fetchWeather();

		// Stays disabled until setViewContent handles the first status report.
		powerSupplyButton.setEnabled(false);

		// Message 345 sends the initial status query after 3 × 1000 = 3,000 ms.
		messageHandler.sendEmptyMessageDelayed(345, 3 * 1000);
		

	}

	@Override
	protected void onDestroy() {
		// Stops the one-minute weather loop and every pending reconnect or query, so none runs
		// after the activity is gone.
		weatherHandler.removeMessages(1001);
		messageHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity. The method returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	@Override
	public void onActionResult(byte type, String result) {
		// Type 0 results are parsed for this machine's status. The record split and the
		// connection-signal checks below run for every type.
		if (type == 0) {
			try {
				BaseSocketData bsd = new BaseSocketData(result, settingsMap);
				// Heartbeat-like 'H' frames are not logged. All other data types are.
				if('H'!=bsd.getDataType()){
					LKLog.i("MainActivity", "onDataArrived = " + result +",socket = " + bsd.getDataType());
				}
				// A report is accepted only with control type 'A', command "101" and a serial
				// exactly equal to this machine's 16-character ID. This match is case-sensitive,
				// unlike the offline check. Each accepted report replaces commandData.
				if(bsd.getControlCMDType()=='A' && "101".equals(bsd.getControlCMD())
						&& bsd.getApparatusSerial().equals(machine.getMachineID16())){//筛选机器
					LKLog.v("MainActivity","收到机器的状态===>"+bsd.getApparatusSerial());
					commandData = new CommandData();
					commandData.parase(result);
					//设置画面显示
					setViewContent(commandData);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		// 机器上线 / 下线 通知
		try {
			// One result may hold several records. Each is parsed separately, and a null split
			// skips this pass.
			String[] messages = DigitImageUtils.splitRecords(result);
			if(messages!= null){
				for (int i = 0; i < messages.length; i++) {
					String msg = messages[i];
					BaseSocketData bsd = new BaseSocketData(msg, ProtocolFieldMap.getFieldLayout());
					// In 'S' records, "000" closes this screen if the serial is this machine.
					// "111" is only logged.
					if (bsd.getControlCMDType() == 'S') {
						// ## 机器下线
						if ("000".equals(bsd.getControlCMD())) {
							LKLog.i("main 仪器下线 ####> " + bsd.getApparatusSerial());
							onMachineOffline(bsd.getApparatusSerial());
						} else if ("111".equals(bsd.getControlCMD())) {
							// ## 机器上线
							LKLog.i("main 仪器上线 ===> " + bsd.getApparatusSerial());
						}
					}
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// These strings are connection signals rather than data. CLOSE_ACTION reconnects unless
		// the screen is off. ERROR_ACTION also reconnects, but only when the socket really is
		// down.
		if ("CONNECT_ACTION".equals(result)) {
			LKLog.e("main 接收数据 ==> CONNECT_ACTION");
		} else if ("CLOSE_ACTION".equals(result)) {
			
			
			if(!app.isScreenOff()){
				scheduleReconnect();
			}else{
				LKLog.e("屏幕已锁 无法连接server socket..");
			}
		} else if ("ERROR_ACTION".equals(result)) {
			if(!SocketManager.getDefault().isConnected()){
				// 重连
			    if(!app.isScreenOff()){
				    scheduleReconnect();
			    }else{
		    	    LKLog.e("屏幕已锁 无法连接server socket..");
			    }
			}
		}
	}
	/**
	 * 机器下线处理: 当前机器下线时提示并返回机器列表
	 * */
	private void onMachineOffline(String machId) {
		// IDs are compared case-insensitively, so "ab12" matches "AB12". On a match it shows a
		// toast, returns result 0 with the 12-character ID as machine_id, and finishes.
		if (machine.getMachineID16().toUpperCase().equals(machId.toUpperCase())) {
			// 当前机器下线 , 友善提示
			ViewUtil.toast(context, getResources().getString(R.string.Current_device_is_disconnected));
			Intent intent = new Intent(this, NewMachineListActivity.class);
			intent.putExtra("machine_id", machine.getMachineID12());
			setResult(0, intent);
			finish();
		}
	}

	
	

	/**
	 * 设置 模式
	 * 
	 * @param mode
	 */
	private void setModeFromString(String mode) {
		if (mode == null || "".equals(mode))
			return;
		// Also overwrites windLevel with the model value. Model 1 highlights the sleep button, 5
		// highlights auto, and any other value, such as "3", leaves both reset by
		// updateModeBackground. The highlights are applied here even when the socket is down,
		// although updateModeBackground skips its reset then.
		windLevel = Integer.parseInt(mode.trim());
		updateModeBackground(windLevel);
		RelativeLayout parent = (RelativeLayout) autoView.getParent();
		RelativeLayout sleepParent = (RelativeLayout) sleepView.getParent();
		switch (windLevel) {
		case 1:
			//柔风背景
			sleepParent.setBackgroundResource(R.drawable.bg_sm_mofan_press);
			break;
		case 5:
			//智能背景
			parent.setBackgroundResource(R.drawable.bg_zd_press);
			break;
		default:
			break;
		}
	}

	/**
	 * 设置负离子 状态 0 1 2
	 * 
	 * @param ionState
	 */
	private void setIonState(String ionState) {
		RelativeLayout ion_layout = (RelativeLayout) ionView.getParent();
		// A blank state counts as off. 0 shows normal; 1 and 2 both set ionOn, with the pressed
		// and the third background. Other numbers leave both ionOn and the background unchanged.
		if (ionState == null || "".equals(ionState.trim())) {
			ionOn = false;
			ion_layout.setBackgroundResource(R.drawable.bg_qlzq_normal);
			return;
		}
		int ionSystem = Integer.parseInt(ionState.trim());
		switch (ionSystem) {
		case 0:
			ionOn = false;
			ion_layout.setBackgroundResource(R.drawable.bg_qlzq_normal);
			break;
		case 1:
			ionOn = true;
			ion_layout.setBackgroundResource(R.drawable.bg_qlzq_press);
			break;
		case 2:
			ionOn = true;
			ion_layout.setBackgroundResource(R.drawable.bg_qlzq_cy);
			break;
		}
	}

	/**
	 * 设置 总开关 0: off 1: on
	 * 
	 * @param switchStatus
	 */
	private void setPowerState(String switchStatus) {
		// Anything other than "1" after trimming counts as off, including null and "0", while " 1
		// " counts as on. Off sets the fan to level 0, disables every control except the power
		// button, and shows the overlays; on reverses all of this.
		if (switchStatus == null || !"1".equals(switchStatus.trim())) {
			{// 电源关闭
				setWindSpeed(0);
				powerOn = false;
				powerSupplyButton.setBackgroundResource(R.drawable.ic_dy_normal);
				muteView.setEnabled(false);
				//柔风
				sleepView.setEnabled(false);
				ionView.setEnabled(false);
				winView.setEnabled(false);
				autoView.setEnabled(false);
				winBoostView.setEnabled(false);

				shutdownLayer.setVisibility(View.VISIBLE);
				shutdownLayer1.setVisibility(View.VISIBLE);
			}
		} else {
			powerOn = true;
			powerSupplyButton.setBackgroundResource(R.drawable.ic_dy_open);
			muteView.setEnabled(true);
			sleepView.setEnabled(true);
			ionView.setEnabled(true);
			winView.setEnabled(true);
			autoView.setEnabled(true);
			winBoostView.setEnabled(true);

			shutdownLayer.setVisibility(View.GONE);
			shutdownLayer1.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onSocketResult(byte resultAction, String result) {
		
	}

	
}
