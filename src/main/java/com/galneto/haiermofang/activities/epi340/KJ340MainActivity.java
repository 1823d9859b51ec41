/*
 * Drives the main control screen for one networked air purifier, whose Machine arrives in the
 * launching intent. Three seconds after creation a status request goes out through the shared
 * SocketManager, and matching 'A'/'101' replies in onActionResult are parsed into a CommandData
 * and spread by applyCommandData over the power, wind, mode, ion, lock, timer, air-quality,
 * humidity, temperature and alert views. Touch listeners dim a control while it is pressed and
 * send one control code on release, or schedule a reconnect through messageHandler when the socket
 * is down. A separate chain loads daily weather for the app's city on a worker thread and then
 * polls real-time weather once a minute through refreshHandler.
 */
package com.galneto.haiermofang.activities.epi340;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.pelmelio.webInterface.InterfaceBase.OnServiceListener;

import java.text.ParseException;
import java.util.Map;

/**
 * State is split three ways: view references filled by bindViews, local flags (powerOn, ionOn,
 * muteOn, timerOpen, windLevel) written both by touches and by status replies, and the last parsed
 * CommandData.
 */
public class KJ340MainActivity extends BaseActivity {

	private RelativeLayout weatherLayout;
	private TextView temperatureTextView,humidityTextView;
	/**
	 * Stays null until the first status reply for this machine is parsed; the sleep touch and both
	 * detail buttons check for that before reading it.
	 */
	private CommandData commandData;
	private TextView noxiousGasLabel,particleLabel,activatedCarbonLabel,heapStrainerLabel;
	private ImageView lightLoopImageView;
	private ImageView logoImageView;
	private RelativeLayout temperatureLayout,humidityLayout;
	private WeatherRealTime realTimeWeather; 
	private int resultCode;
	private ImageView shutdownLayer, shutdownLayerSecond;
	private RelativeLayout topLayout;
	/**
	 * powerOn and ionOn are rewritten by each status reply, but muteOn is only flipped by the mute
	 * button, so it tracks local presses rather than the device.
	 */
	private boolean powerOn,ionOn,muteOn;
	private Button airQualityDetailButton, filterDetailButton;
	private MainApplication app;
	
	private View muteView,autoView,sleepView,ionView,winView,winBoostView;
	private Button powerButton;
	private Machine machine;
	private Context context;
	private LayoutInflater layoutInflater;
	private boolean weatherLoaded = false;
	private ImageView windSpeedImageView;
	private ImageView windmillImageView;
	private TextView qualityTextView;
	
	/**
	 * 更新自动模拟按键背景样式
	 * @param model
	 */
	private void updateAutoBackground(int model){
		// Does nothing while disconnected. Mode 6 leaves the auto button's background alone; every
		// other mode resets it to normal, so the sleep touch (which passes 4) clears an auto
		// highlight.
		if(SocketManager.getDefault().isConnected()){
			RelativeLayout parent = (RelativeLayout)autoView.getParent();
			switch(model){
			case 6: // 自动
				break;
			default:
				parent.setBackgroundResource(R.drawable.bg_zd_normal);
				break;
			}
		}
	}
	
	private void applyCommandData(CommandData commandData){
		// Any exception in here, such as a non-numeric model, propagates to the try in
		// onActionResult, which logs it and skips the rest of the update.
		LKLog.i("setViewContent ==> " + commandData.toString());
		powerButton.setEnabled(true);
		windLevel = Integer.parseInt(commandData.getModel().trim());
		
		// A timer-close value of "0000" means no timer is set; any other value, including null,
		// marks the timer as on.
		if("0000".equals(commandData.getTimerClose())){
			timerOpen = false;
		}else{
			timerOpen = true;
		}
		updateTimerBackground(timerOpen);
		
		// setWindLevel must run before setPowerStatus: when the device is off, setPowerStatus
		// calls setWindSpeedView(0), which overrides the wind image just set, so the off state
		// wins.
		setWindLevel(commandData.getModel());
		// 是否开机
		setPowerStatus(commandData.getPowerStatus());
		// 模式
		applyModeStatus(commandData.getModel());
		// 负离子状态
		setIonStatus(commandData.getIon());
		//更新童锁状态
		updateSleepBackground(commandData.getBabyLock());
		// 更新空气质量
		updateAirQuality(commandData.getAirQuality());
		// 湿度
		setHumidity(commandData.getShidu());
		// 温度
		setTemperature(commandData.getT());
		
		setTovcAlert(commandData.getTOVCAlert());
		setKlAlert(commandData.getKLAlert());
	}
	
	private void updateSleepBackground(String lockCode){
		RelativeLayout parent = (RelativeLayout)sleepView.getParent();
		// "q" marks the lock as on and shows the pressed background; any other value shows normal.
		// A null code throws, which onActionResult catches.
		if(lockCode.equals("q")){
			parent.setBackgroundResource(R.drawable.bg_sm_press);
		}else{
			parent.setBackgroundResource(R.drawable.bg_sm_normal);
		}
	}
	
	private void updateTimerBackground(boolean isTimerOpen){
		// The timer state is shown on the parent of winBoostView, the same view whose touch opens
		// the timer screen.
		RelativeLayout parent = (RelativeLayout)winBoostView.getParent();
		if(isTimerOpen){
			parent.setBackgroundResource(R.drawable.bg_fs_press);
		}else{
			parent.setBackgroundResource(R.drawable.bg_fs_normal);
		}
	}
	
	
	/**
	 * 根据不同的风速设置不同的视图
	 * @param windLevel
	 */
	private void setWindSpeedView(int windLevel){
		System.out.println(" 风速 ==> " + windLevel);
		// Levels 0 to 6 each pick a speed label and a fan animation; for example level 2 shows the
		// medium label with animation 3, and level 6 shows the auto label with animation 3. Other
		// values keep the previous images.
		switch (windLevel) {
		case 0:
			windSpeedImageView.setBackgroundResource(R.drawable.shuzi_0);
			windmillImageView.setBackgroundResource(R.drawable.feng_shan_animation_0);
			break;
		case 1:
			windSpeedImageView.setBackgroundResource(R.drawable.wind_speed_ds_wz);
			windmillImageView.setBackgroundResource(R.drawable.feng_shan_animation_1);
			break;
		case 2:
			windSpeedImageView.setBackgroundResource(R.drawable.wind_speed_epi_zs_wz);
			windmillImageView.setBackgroundResource(R.drawable.feng_shan_animation_3);
			break;
		case 3:
			windSpeedImageView.setBackgroundResource(R.drawable.wind_speed_epi_gs_wz);
			windmillImageView.setBackgroundResource(R.drawable.feng_shan_animation_5);
			break;
		case 4:
			windSpeedImageView.setBackgroundResource(R.drawable.wind_speed_sm);
			windmillImageView.setBackgroundResource(R.drawable.feng_shan_animation_4);
			break;
		case 5:
			windSpeedImageView.setBackgroundResource(R.drawable.wind_speed_ql);
			windmillImageView.setBackgroundResource(R.drawable.feng_shan_animation_5);
			break;
		case 6:
			windSpeedImageView.setBackgroundResource(R.drawable.wind_speed_zd);
			windmillImageView.setBackgroundResource(R.drawable.feng_shan_animation_3);
			break;
		default:
			break;
		}
		Drawable drawable = windmillImageView.getBackground();
		if(drawable != null){
			// The exact class check means only a plain AnimationDrawable is restarted; stopping
			// first makes start() replay the animation from its first frame even if it was already
			// running.
			if(drawable.getClass().equals(AnimationDrawable.class)){
				AnimationDrawable animation = (AnimationDrawable)drawable;
				if(animation.isRunning()){
					animation.stop();
				}
				animation.start();
			}
		}
	}
	
	private int defaultLevel = 1;
	private boolean timerOpen = false;
	/**
	 * Starts at 5 but is overwritten by each status reply and advanced by the wind button.
	 */
	private int windLevel = 5;
	
	@Override
	public void onActionResult(byte action, String msg) {
		
		// Action 0 carries data; other actions are only printed, but every message still goes
		// through the offline check and the connection-message checks below.
		if(action == 0){
			try{
				BaseSocketData commandData = new BaseSocketData(msg, keyMap);
					// 检查数据是tiku状态数据
					if(commandData.getControlCMDType() == 'A'){
						// 101为单台控制的确认码
						if("101".equals(commandData.getControlCMD())){
							// 确认是当前机器返回的数据
							String machineSerial = commandData.getApparatusSerial();
							// Replies for other machines sharing the socket are ignored by
							// comparing the serial with this machine's 16-character ID; this
							// comparison is case-sensitive, unlike the one in onMachineOffline.
							if(machineSerial.equals(machine.getMachineID16())){
								this.commandData = new CommandData();
								this.commandData.parase(msg);
								applyCommandData(this.commandData);
							}
						}
					}
			}catch(Exception e){
				Log.e("KJ340MainActivity", "数据更新异常！！！  msg:  " + msg);
			}
		}else{
			System.out.println(msg);
		}
		
		// 检查机器是否上线
		try {
			// One message can hold several records. An 'S' record with command "000" reports a
			// machine going offline, and "111" reports one coming online, which is only logged.
			String[] record = DigitImageUtils.splitRecords(msg);
			if(record != null){
				for(int i=0;i<record.length;i++){
					BaseSocketData data = new BaseSocketData(record[i], ProtocolFieldMap.getFieldLayout());
					if(data.getControlCMDType() == 'S'){
						if("000".equals(data.getControlCMD())){ // 下线
							LKLog.e("main 仪器下线 ####> " + data.getApparatusSerial());
							onMachineOffline(data.getApparatusSerial());
						}else if("111".equals(data.getControlCMD())){ // 上线
							LKLog.e("main 仪器上线 ===> " + data.getApparatusSerial());
						}
					}
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		
		
		
		if("CONNECT_ACTION".equals(msg)){
			LKLog.e("main 接收数据 ==> " + "CONNECT_ACTION");
		}else if("CLOSE_ACTION".equals(msg)){
			// A closed connection is retried only while the screen is on; with the screen off the
			// attempt is only logged and no retry is queued.
			if(!app.isScreenOff()){
				scheduleReconnect();
			}else{
				LKLog.e("屏幕已锁 无法连接server socket..");
			}
			
		}else if("ERROR_ACTION".equals(msg)){ // 未连接合法服务器
			// Unlike CLOSE_ACTION, an error reschedules a connect only if the socket is not
			// already connected again.
			if(!SocketManager.getDefault().isConnected()){
				if(!app.isScreenOff()){
					scheduleReconnect();
				}else{
					LKLog.e("屏幕已锁 无法连接server socket..");
				}
			}
		}
	}

	/**
	 * 某台机器下线
	 * @param serial
	 */
	private void onMachineOffline(String serial){
		// Both serials are upper-cased, so "0a1b" and "0A1B" match. On a match the 12-character ID
		// is returned to the caller with result code 0 before the screen closes.
		if(machine.getMachineID16().toUpperCase().equals(serial.toUpperCase())){
			ViewUtil.toast(this, getResources().getString(R.string.Current_device_is_disconnected));
			Intent intent = new Intent(KJ340MainActivity.this, NewMachineListActivity.class);
			intent.putExtra("machine_id", machine.getMachineID12());
			KJ340MainActivity.this.setResult(0, intent);
			finish();
		}
	}
	
	@Override
	public void onSocketResult(byte action, String msg) {
		// Only logs; all device handling happens in onActionResult.
		Log.i("KJ340MainActivity", "OnMachineResult"+msg);
	}
	
	/**
	 * 绑定视图事件
	 */
	private void bindViews(){
		temperatureTextView = (TextView)findViewById(R.id.wendu_textView);
		humidityTextView = (TextView)findViewById(R.id.shidu_textView);
		weatherLayout = (RelativeLayout)findViewById(R.id.weather_layout);
		
		powerButton = (Button)findViewById(R.id.power_supply_button);
		windmillImageView = (ImageView)findViewById(R.id.windmill_image_view);
		windSpeedImageView = (ImageView)findViewById(R.id.wind_speed_image_view);
		muteView = findViewById(R.id.mute_view);
		autoView = findViewById(R.id.auto_view);
		sleepView = findViewById(R.id.sleep_view);
		winView = findViewById(R.id.win_view);
		ionView = findViewById(R.id.ion_view);
		noxiousGasLabel = (TextView)findViewById(R.id.noxious_gas_label);
		particleLabel = (TextView)findViewById(R.id.particle_label);
		activatedCarbonLabel = (TextView)findViewById(R.id.activated_carbon_strainer_label);
		heapStrainerLabel = (TextView)findViewById(R.id.heap_strainer_label);
		
		lightLoopImageView = (ImageView)findViewById(R.id.light_loop_image_view);
		winBoostView = findViewById(R.id.win_jiaqiang_view);
		airQualityDetailButton = (Button)findViewById(R.id.detail_air_quality);
		filterDetailButton = (Button)findViewById(R.id.detail_filter_info);
		shutdownLayer = (ImageView)findViewById(R.id.shutdown_layer);
		shutdownLayerSecond = (ImageView)findViewById(R.id.shutdown_layer_1);
		// Making the shutdown layers clickable lets them absorb touches meant for the controls
		// under them while they are visible, which setPowerStatus arranges when the device is off.
		shutdownLayer.setClickable(true);
		shutdownLayerSecond.setClickable(true);
		qualityTextView = (TextView)findViewById(R.id.quality_text_view);
		String airQuality = getResources().getString(R.string.air_quality);
		// The quality label is shown only when the localized air_quality string is exactly "AIR",
		// so its visibility follows the active language resources.
		if(airQuality.equals("AIR")){
			qualityTextView.setVisibility(View.VISIBLE);
		}else{
			qualityTextView.setVisibility(View.GONE);
		}
		
		temperatureLayout = (RelativeLayout)findViewById(R.id.wendu_layout);
		humidityLayout = (RelativeLayout)findViewById(R.id.shidu_layout);
		topLayout = (RelativeLayout)findViewById(R.id.top_layout);
		logoImageView = (ImageView)findViewById(R.id.logo_imageview);
		
	}
	
	/**
	 * 状态
	 * @param status
	 */
	private void setKlAlert(String status){
		ImageView yhfc_tishi = (ImageView) findViewById(R.id.yhfc_tishi);
		// "0" hides the icon, "1" shows the healthy icon and "2" the warning icon; null and any
		// other value leave the icon as it was.
		if(status!=null){
			if("0".equals(status)){
				yhfc_tishi.setVisibility(View.GONE);
			}else if("1".equals(status)){
				yhfc_tishi.setVisibility(View.VISIBLE);
				yhfc_tishi.setBackgroundResource(R.drawable.icon_jiankang);
			}else if("2".equals(status)){
				yhfc_tishi.setVisibility(View.VISIBLE);
				yhfc_tishi.setBackgroundResource(R.drawable.icon_jinggao);
			}
		}
	}
	private void setTovcAlert(String status){
		ImageView yhqt_tishi = (ImageView) findViewById(R.id.yhqt_tishi);
		// Same value rules as setKlAlert, applied to the second alert icon.
		if(status!=null){
			if("0".equals(status)){
				yhqt_tishi.setVisibility(View.GONE);
			}else if("1".equals(status)){
				yhqt_tishi.setVisibility(View.VISIBLE);
				yhqt_tishi.setBackgroundResource(R.drawable.icon_jiankang);
			}else if("2".equals(status)){
				yhqt_tishi.setVisibility(View.VISIBLE);
				yhqt_tishi.setBackgroundResource(R.drawable.icon_jinggao);
			}
		}
	}
	
	
	
	/**
	 * 绑定点击事件
	 */
	private void bindListeners(){
		// bindViews must already have run, since every listener is attached to a view it looked
		// up.
		powerButton.setOnTouchListener(powerTouchListener);
		autoView.setOnTouchListener(autoTouchListener);
		winView.setOnTouchListener(windTouchListener);
		sleepView.setOnTouchListener(sleepTouchListener);
		muteView.setOnTouchListener(muteTouchListener);
		ionView.setOnTouchListener(ionTouchListener);
		winBoostView.setOnTouchListener(timerTouchListener);
		airQualityDetailButton.setOnClickListener(airQualityClickListener);
		filterDetailButton.setOnClickListener(filterClickListener);
	}
	
	private void updateAirQuality(String airQuality){
		// Empty input returns at once. Unparsable input leaves level at 0, which, like any value
		// outside 1 to 3, changes nothing; for example "2" turns the ring yellow and shows the
		// medium label.
		if(airQuality==null||"".equals(airQuality))
			return;
		int level = 0;
		try{
			level = Integer.parseInt(airQuality.trim());    	
		}catch(Exception e){}
		TextView useDayTxt = (TextView)findViewById(R.id.air_quality_text_view);
		switch(level){
		case 1: 
			lightLoopImageView.setBackgroundResource(R.drawable.bg_loop_blue);
			useDayTxt.setText("优");
			break;
		case 2:
			lightLoopImageView.setBackgroundResource(R.drawable.bg_loop_yellow);
			useDayTxt.setText("中等");
			break;
		case 3:
			lightLoopImageView.setBackgroundResource(R.drawable.bg_loop_red);
			useDayTxt.setText("差");
			break;
		}
	}
	
	OnTouchListener powerTouchListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Button button = (Button)v;
			Drawable drawable = button.getBackground();
			// Returning true for every event keeps the whole gesture on this button, so the
			// ACTION_UP that sends the command is delivered. Alpha 100 dims the background while
			// pressed, and 255 restores it on release or cancel.
			int action = event.getAction();
			switch(action){
			case MotionEvent.ACTION_DOWN:
				drawable.setAlpha(100);
				button.setBackgroundDrawable(drawable);
				break;
			case MotionEvent.ACTION_CANCEL:
				drawable.setAlpha(255);
				button.setBackgroundDrawable(drawable);
				break;
			case MotionEvent.ACTION_UP:
				drawable.setAlpha(255);
				button.setBackgroundDrawable(drawable);
				performPowerToggle();
				break;
			}
			return true;
		}
		
		protected void performPowerToggle() {
			if(!SocketManager.getDefault().isConnected()){
				scheduleReconnect();
				return;
			}
			// 开机or关机
			powerOn = !powerOn;
			byte[] bytes = SocketMessageBuilder
					.getInstance()
					.buildControlMessage(
							app.getAppId(),
							machine,
							"011");
			SocketManager.getDefault().sendBytes(bytes);
		}
	};

	
	OnTouchListener autoTouchListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Called on every touch event, but for mode 6 updateAutoBackground changes nothing.
			updateAutoBackground(6);
			
			RelativeLayout parent = (RelativeLayout)v.getParent();
			Drawable drawable = parent.getBackground();
			int action = event.getAction();
			switch(action){
			case MotionEvent.ACTION_DOWN:
				drawable.setAlpha(100);
				parent.setBackgroundDrawable(drawable);
				break;
			case MotionEvent.ACTION_CANCEL:
				drawable.setAlpha(255);
				parent.setBackgroundDrawable(drawable);
				break;
			case MotionEvent.ACTION_UP:
				drawable.setAlpha(255);
				parent.setBackgroundDrawable(drawable);
				// The pressed background is set optimistically; the next status reply resets it
				// through applyModeStatus unless the device reports mode 6.
				if(SocketManager.getDefault().isConnected())
					parent.setBackgroundResource(R.drawable.bg_zd_press);
				performAutoToggle();
				break;
			}
			return true;
		}
		
		protected void performAutoToggle() {
			if(!SocketManager.getDefault().isConnected()){
				scheduleReconnect();
				return;
			}
			byte[] bytes = SocketMessageBuilder
					.getInstance()
					.buildControlMessage(
							app.getAppId(),
							machine,
							"017");
			SocketManager.getDefault().sendBytes(bytes);
		}
	};
	
	/**
	 * 风速切换按键事件监听器
	 */
	OnTouchListener windTouchListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			RelativeLayout parent = (RelativeLayout)v.getParent();
			Drawable drawable = parent.getBackground();
			int action = event.getAction();
			switch(action){
			case MotionEvent.ACTION_DOWN:
				drawable.setAlpha(100);
				parent.setBackgroundDrawable(drawable);
				break;
			case MotionEvent.ACTION_CANCEL:
				drawable.setAlpha(255);
				parent.setBackgroundDrawable(drawable);
				break;
			case MotionEvent.ACTION_UP:
				drawable.setAlpha(255);
				parent.setBackgroundDrawable(drawable);
				cycleWindSpeed();
				break;
			}
			return true;
		}
		
		/**
		 * 风速切换 点击时 取消自动 强劲 值
		 */
		protected void cycleWindSpeed() {
			// Cycles 1 to 6 and wraps, so 3 becomes 4 and 6 becomes 1. The view is updated before
			// the connection check, so the shown level changes even when no command can be sent,
			// until the next status reply resets windLevel.
			if(windLevel==6)
				windLevel=1;
			else
				windLevel++;
			setWindSpeedView(windLevel);
			if(!SocketManager.getDefault().isConnected()){
				scheduleReconnect();
				return;
			}
			byte[] bytes = SocketMessageBuilder
					.getInstance()
					.buildControlMessage(
							app.getAppId(),
							machine,
							"012");
			SocketManager.getDefault().sendBytes(bytes);
		}
	};
	
	/**
	 * 增强点击事件监听器
	 */
	OnTouchListener timerTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			RelativeLayout parent = (RelativeLayout)v.getParent();
			Drawable drawable = parent.getBackground();
			int action = event.getAction();
			switch(action){
			case MotionEvent.ACTION_DOWN:
				drawable.setAlpha(100);
				parent.setBackgroundDrawable(drawable);
				break;
			case MotionEvent.ACTION_CANCEL:
				drawable.setAlpha(255);
				parent.setBackgroundDrawable(drawable);
				break;
			case MotionEvent.ACTION_UP:
				drawable.setAlpha(255);
				parent.setBackgroundDrawable(drawable);
				// The background is switched to the opposite of timerOpen before the timer screen
				// opens; timerOpen itself changes only when a status reply arrives.
				if(SocketManager.getDefault().isConnected()){
					if(timerOpen)
						parent.setBackgroundResource(R.drawable.bg_fs_normal);
					else
						parent.setBackgroundResource(R.drawable.bg_fs_press);
					}
				openTimerSettings();
				break;
			}
			return true;
		}
		
		protected void openTimerSettings() {
			if(!SocketManager.getDefault().isConnected()){
				scheduleReconnect();
				return;
			}
			// Request code 654321 is shared with the air-quality and filter screens, so
			// onActivityResult cannot tell which of them returned.
			Intent intent = new Intent(KJ340MainActivity.this, EPI340TimerActivity.class);
			
			intent.putExtra("IS_OPEN_TIMER", timerOpen);
			intent.putExtra("machine", machine);
			startActivityForResult(intent, 654321);
		}
	};
	
	/**
	 * 童锁事件绑定
	 */
	OnTouchListener sleepTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Passing 4 resets the auto button's highlight whenever the socket is connected.
			updateAutoBackground(4);
			RelativeLayout parent = (RelativeLayout)v.getParent();
			Drawable drawable = parent.getBackground();
			int action = event.getAction();
			switch(action){
			case MotionEvent.ACTION_DOWN:
				drawable.setAlpha(100);
				parent.setBackgroundDrawable(drawable);
				break;
			case MotionEvent.ACTION_CANCEL:
				drawable.setAlpha(255);
				parent.setBackgroundDrawable(drawable);
				break;
			case MotionEvent.ACTION_UP:
				drawable.setAlpha(255);
				parent.setBackgroundDrawable(drawable);
				// The pressed state is the inverse of the last reported lock flag; before any
				// reply nothing is redrawn, but the command is still sent.
				if(SocketManager.getDefault().isConnected() && commandData != null){
					// Reads the lock flag from the last status reply, once one has been
					// received.
					if(commandData.getBabyLock().equals("q"))
						parent.setBackgroundResource(R.drawable.bg_sm_normal);
					else
						parent.setBackgroundResource(R.drawable.bg_sm_press);
				}
				performSleepToggle();
				break;
			}
			return true;
		}
		
		protected void performSleepToggle() {
			if(!SocketManager.getDefault().isConnected()){
				scheduleReconnect();
				return;
			}
			byte[] bytes = SocketMessageBuilder
					.getInstance()
					.buildControlMessage(
							app.getAppId(),
							machine,
							"020");
			SocketManager.getDefault().sendBytes(bytes);
		}
	};
	
	/**
	 * 静音点击事件监听器
	 */
	
	OnTouchListener muteTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			RelativeLayout parent = (RelativeLayout)v.getParent();
			Drawable drawable = parent.getBackground();
			int action = event.getAction();
			switch(action){
			case MotionEvent.ACTION_DOWN:
				drawable.setAlpha(100);
				parent.setBackgroundDrawable(drawable);
				break;
			case MotionEvent.ACTION_CANCEL:
				drawable.setAlpha(255);
				parent.setBackgroundDrawable(drawable);
				break;
			case MotionEvent.ACTION_UP:
				drawable.setAlpha(255);
				parent.setBackgroundDrawable(drawable);
				if(SocketManager.getDefault().isConnected()){
					// The background reflects muteOn before performMuteToggle flips it, so the two
					// agree after the press.
					if(muteOn)
						parent.setBackgroundResource(R.drawable.bg_jy_normal);
					else
						parent.setBackgroundResource(R.drawable.bg_jy_press);
				}
				performMuteToggle();
				break;
			}
			return true;
		}
		
		protected void performMuteToggle() {
			if(!SocketManager.getDefault().isConnected()){
				scheduleReconnect();
				return;
			}
			muteOn = !muteOn;
			byte[] bytes = SocketMessageBuilder
					.getInstance()
					.buildControlMessage(
							app.getAppId(),
							machine,
							"016");
			SocketManager.getDefault().sendBytes(bytes);
		}
	};
	
	/**
	 * 离子事件绑定
	 */
	OnTouchListener ionTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			RelativeLayout parent = (RelativeLayout)v.getParent();
			Drawable drawable = parent.getBackground();
			int action = event.getAction();
			switch(action){
			case MotionEvent.ACTION_DOWN:
				drawable.setAlpha(100);
				parent.setBackgroundDrawable(drawable);
				break;
			case MotionEvent.ACTION_CANCEL:
				drawable.setAlpha(255);
				parent.setBackgroundDrawable(drawable);
				break;
			case MotionEvent.ACTION_UP:
				drawable.setAlpha(255);
				parent.setBackgroundDrawable(drawable);
				// The ion background is not changed here; it waits for setIonStatus on the next
				// status reply.
				if(SocketManager.getDefault().isConnected()){
				}
				performIonToggle();
				break;
			}
			return true;
		}
		
		protected void performIonToggle() {
			if(!SocketManager.getDefault().isConnected()){
				scheduleReconnect();
				return;
			}
			byte[] bytes = SocketMessageBuilder
					.getInstance()
					.buildControlMessage(
							app.getAppId(),
							machine,
							"018");
			SocketManager.getDefault().sendBytes(bytes);
		}
	};
	
	
	
	
	private void setTemperature(String  temperatureCode){
		if(temperatureCode!=null&&!"".equals(temperatureCode)){
			// Expects a sign character followed by three digits: "-005" shows "-5°C", and "0023"
			// shows "23°C" because any first character other than "-" is dropped. A shorter code
			// throws, which onActionResult catches.
			String temp = temperatureCode.substring(0,1);
			String tempVal = temperatureCode.substring(1,4);
			if("-".equals(temp))
				temperatureTextView.setText(temp+Integer.parseInt(tempVal)+"°C");
			else
				temperatureTextView.setText(Integer.parseInt(tempVal)+"°C");
		}
	}
	
	
	private void setHumidity(String  humidityCode){
		LinearLayout layout = (LinearLayout)findViewById(R.id.shuzi_layout_shidu);
		// The digit row is cleared on every call, so repeated replies don't stack images, and
		// empty input leaves it blank.
		layout.removeAllViews();
		if(humidityCode!=null&&!"".equals(humidityCode)){
			// The value is parsed to drop leading zeros, so "045" becomes "45%", which then gives
			// three character images: '4', '5' and '%'.
			String str = String.valueOf(Integer.parseInt(humidityCode))+"%";
			humidityTextView.setText(str);
			char[] chars = str.toCharArray();
			for(int i=0;i<chars.length;i++){
				ImageView imageView = DigitImageUtils.createCharImage(
						context, chars[i], 12, 20);
				layout.addView(imageView);
			}
		
		}
	}
	
	private void setWindLevel(String windLevelCode){
		if(windLevelCode!=null&&!"".equals(windLevelCode)){
			// The code is trimmed before parsing, so " 3" sets level 3; empty or null input keeps
			// the current windLevel and images.
			windLevel = Integer.parseInt(windLevelCode.trim());
			setWindSpeedView(windLevel);
		}
	}
	
	private void setIonStatus(String ionStatus){
		RelativeLayout parent = (RelativeLayout)ionView.getParent();
		// Null or blank counts as off; "1" is on, "0" is off, and any other number leaves both
		// ionOn and the background unchanged.
		if(ionStatus==null||"".equals(ionStatus.trim())){
			ionOn = false;
			parent.setBackgroundResource(R.drawable.bg_uv_normal);
			return;
		}
		int status = Integer.parseInt(ionStatus.trim());
		switch(status){
		case 0:
			ionOn = false;
			parent.setBackgroundResource(R.drawable.bg_uv_normal);
			break;
		case 1:
			ionOn = true;
			parent.setBackgroundResource(R.drawable.bg_uv_press);
			break;
		}
	}
	
	
	
	/**
	 * 应用工作模式信息
	 * @param modeStatus
	 */
	private void applyModeStatus(String modeStatus){
		if(modeStatus == null || "".equals(modeStatus))
			return;
		
		// windLevel is set again from the same model string already used by setWindLevel.
		// updateAutoBackground resets the auto button for any mode other than 6, and the switch
		// then highlights it for mode 6.
		windLevel = Integer.parseInt(modeStatus.trim());
		
		updateAutoBackground(windLevel);
		RelativeLayout parent = (RelativeLayout)autoView.getParent();
		RelativeLayout parentSleep = (RelativeLayout)sleepView.getParent();
		switch(windLevel){
		case 6: // 自动
			parent.setBackgroundResource(R.drawable.bg_zd_press);
			break;
		}
	}
	
	/**
	 * 开关机状态
	 * @param modeStatus
	 */
	private void setPowerStatus(String modeStatus){
		// Only "1" after trimming means on. Null and every other value take the off branch, which
		// zeroes the wind display, disables the mode controls and shows the shutdown layers;
		// powerButton stays enabled so the device can be turned back on.
		if(modeStatus!=null&&"1".equals(modeStatus.trim())){
			powerOn = true;
			powerButton.setBackgroundResource(R.drawable.ic_dy_open);
			muteView.setEnabled(true);
			sleepView.setEnabled(true);
			ionView.setEnabled(true);
			winView.setEnabled(true);
			autoView.setEnabled(true);
			winBoostView.setEnabled(true);
			shutdownLayer.setVisibility(View.GONE);
			shutdownLayerSecond.setVisibility(View.GONE);
		}else{
			setWindSpeedView(0);
			powerOn = false;
			powerButton.setBackgroundResource(R.drawable.ic_dy_normal);
			muteView.setEnabled(false);
			sleepView.setEnabled(false);
			ionView.setEnabled(false);
			winView.setEnabled(false);
			autoView.setEnabled(false);
			winBoostView.setEnabled(false);
			shutdownLayer.setVisibility(View.VISIBLE);
			shutdownLayerSecond.setVisibility(View.VISIBLE);
		}
	}
	
	private City city;
	InterfaceBase.OnServiceListener weatherServiceListener = new InterfaceBase.OnServiceListener() {
		// city is non-null here, because requestWeather starts the service only when a city is
		// present.
		private void updateWeatherViews(BaiDuWeather weather){
			LinearLayout w_hint_1 =(LinearLayout)findViewById(R.id.w_hint_1);
			 LinearLayout w_hint_2 =(LinearLayout)findViewById(R.id.w_hint_2);
			 LinearLayout w_hint_3 =(LinearLayout)findViewById(R.id.w_hint_3);
			 w_hint_1.setVisibility(View.VISIBLE);
	         w_hint_2.setVisibility(View.VISIBLE);
	         w_hint_3.setVisibility(View.VISIBLE);
			weather.getDate();
			String weatherStr = weather.getWeather();
			String temperature = weather.getTemperature();
			weather.getWind();
			TextView city_text_view = (TextView)findViewById(R.id.city_text_view);
			TextView temperatureTextView = (TextView)findViewById(R.id.temperature_text_view);
			TextView temperature2TextView = (TextView)findViewById(R.id.temperature2_text_view);
			ImageView weatherImageView = (ImageView)findViewById(R.id.weather_image_view);
			TextView describeTextView = (TextView)findViewById(R.id.describe_text_view);
			TextView humidityTextView = (TextView)findViewById(R.id.humidity_text_view);
			TextView createView = (TextView)findViewById(R.id.air_quality_text_view);
			city_text_view.setText(city.getName());
			temperature2TextView.setText(temperature);
			// Without real-time data the second part of the "~"-split range is shown, so "10~18"
			// shows "18"; a range with no "~" throws inside the try and leaves the field
			// unchanged.
			String[] tem = temperature.split("~");
			if(realTimeWeather!=null)
				 temperatureTextView.setText(realTimeWeather.getTemp()+"℃");
			 else
				 try{
					 temperatureTextView.setText(tem[1]);
				 }catch(Exception e){
					 
				 }
			describeTextView.setText(weatherStr);
			if(realTimeWeather!=null)
				humidityTextView.setText(realTimeWeather.getSD());
			
		}
		
		@Override
		public void onError(int code, String msg) {
			LKLog.d("KJ340MainActivity ==>weatherServiceOnServiceListener ==> onError");
			
		}
		
		@Override
		public void onSuccess(InterfaceBase base, String action) {
			LKLog.d("KJ340MainActivity ==>weatherServiceOnServiceListener ==> onSuccess");
			BaiduWeatherService service = (BaiduWeatherService) base;
			weather = service.getWeather();
			if(weather!=null){
				LKLog.d("KJ340MainActivity ==>weather==>"+weather.toString());
				// Each successful daily load sends message 1001, which starts the once-a-minute
				// real-time polling in refreshHandler.
				weatherLoaded = true;
				updateWeatherViews(weather);
				refreshHandler.sendEmptyMessage(1001); // starts the real-time refresh
			}
		}
	};
	
	private BaiDuWeather weather;
	
	private void requestWeather(){
		// With no located city nothing is requested, so neither the weather views nor the
		// real-time polling ever start.
		if(city!=null){
			BaiduWeatherService weatherService = new BaiduWeatherService(context,city.getName(),weatherServiceListener);
			new Thread(weatherService).start();
		}
	}
	
	Handler refreshHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Each message starts one real-time fetch on a new thread and queues the next one
			// 60000 ms later; removing pending 1001 messages first keeps only one timer alive even
			// if the daily load succeeds more than once.
			WeatherRealTimeService service = new WeatherRealTimeService(context,city.getId(),realTimeServiceListener);
			new Thread(service).start();
			refreshHandler.removeMessages(1001);
			refreshHandler.sendEmptyMessageDelayed(1001, 60000);
		}
	};
	
	OnServiceListener realTimeServiceListener = new OnServiceListener() {
		
		@Override
		public void onSuccess(InterfaceBase service, String msg) {
			LKLog.d("KJ340MainActivity ==>weatherServiceOnServiceListener ==> onSuccess");
			WeatherRealTimeService realTimeService = (WeatherRealTimeService) service;
			realTimeWeather = realTimeService.getWeather();
			// The real-time result is stored in any case, but the views are updated only once
			// daily weather exists; otherwise updateWeatherViews uses the stored value when daily
			// weather arrives.
			if(realTimeWeather!=null&&weather!=null){
				LKLog.d("KJ340MainActivity ==>weatherRealTime==>"+realTimeWeather.toString());
				TextView temperatureTextView = (TextView)findViewById(R.id.temperature_text_view);
				temperatureTextView.setText(realTimeWeather.getTemp()+"℃");    
				
				TextView humidityTextView = (TextView)findViewById(R.id.humidity_text_view);
				humidityTextView.setText(realTimeWeather.getSD());
			}
		}
		
		@Override
		public void onError(int code, String msg) {
			LKLog.d("KJ340MainActivity ==>weatherServiceOnServiceListener ==> onError");
			
		}
	};
	
	OnClickListener weatherClickListener = new OnClickListener() {  // 天气点击事件
		
		@Override
		public void onClick(View v) {
			if(weather==null){
			}
		}
	};
	
	/**
	 * Field layout used by onActionResult to split incoming status messages into fields.
	 */
	Map<Object,Object> keyMap = ProtocolFieldMap.getFieldLayout();
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return with request code 654321 sends command "023", whatever its result code and
		// whichever screen returned.
		this.resultCode = resultCode;
		LKLog.d("KJ340MainActivity ==>onActivityResult || requestCode ==> "+requestCode+" || resultCode ==>"+resultCode);
		if(654321==requestCode){
			
			byte[] bytes = SocketMessageBuilder
					.getInstance()
					.buildControlMessage(
							app.getAppId(),
							machine,
							"023");
			SocketManager.getDefault().sendBytes(bytes);
		}
		
	}
	
	
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			// Sends the status request; its answer comes back through onActionResult and drives
			// applyCommandData.
			case 345: // 获取状态
				byte[] bytes = SocketMessageBuilder
				.getInstance()
				.buildControlMessage(
						app.getAppId(),
						machine,
						"001");
				SocketManager.getDefault().sendBytes(bytes);
				break;
				case 123: // 重连
					LKLog.e("main ERROR_ACTION 重新连接server socket..");
					SocketManager.getDefault().connectToServer();
				break;
				
			}
		};
	};
	
	OnClickListener airQualityClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Opens only while the device is on and a status reply has been received. Command
			// "021" is sent before the detail screen is opened with the air-quality and particle
			// values from that reply.
			if(!powerOn){
				return;
			}
			
			if(commandData==null){
				return;
			}
			byte[] bytes = SocketMessageBuilder
					.getInstance()
					.buildControlMessage(
							app.getAppId(),
							machine,
							"021");
			SocketManager.getDefault().sendBytes(bytes);
			Intent intent = new Intent(context,EPI340AirQualityActivity.class);
			intent.putExtra("AIR_QUALITY_KEY", commandData.getAirQualityValue());
			intent.putExtra("PM25_KEY", commandData.getParticle());
			intent.putExtra("MACHINE_ID", machine.getMachineID16());
			intent.putExtra("MACHINE_ID_12", machine.getMachineID12());
			intent.putExtra("machine", machine);
			startActivityForResult(intent, 654321);
		}
	};
	
	OnClickListener filterClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Same guards as the air-quality button, but no command is sent; the screen gets the
			// liveness and heap values from the last reply.
			if(!powerOn){
				return;
			}
			if(commandData==null){
				return;
			}
			
			Intent intent = new Intent(context,EPI340FilterActivity.class);
			
			intent.putExtra("CTO_KEY", commandData.getLiveness());
			intent.putExtra("HEPA_KEY", commandData.getHeap());
			intent.putExtra("MACHINE_ID_16", machine.getMachineID16());
			intent.putExtra("machine", machine);
			startActivityForResult(intent, 654321);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kj340_main);
		context = this;
		layoutInflater = LayoutInflater.from(context);
		app = (MainApplication) getApplication();
		machine = (Machine) getIntent().getSerializableExtra("machine");
		city = app.locationInfo.city;
		// bindViews must run before bindListeners and requestWeather, since both use the views it
		// looks up.
		bindViews();
		bindListeners();
		requestWeather();
		// The power button stays disabled until the first status reply reaches applyCommandData,
		// which enables it.
		powerButton.setEnabled(false);
		// 3秒后发送获取状态命令
		messageHandler.sendEmptyMessageDelayed(345, 3000);
	}
	
	@Override
	protected void onDestroy() {
		// Clearing both handlers stops queued status requests, reconnects and weather polls from
		// running after the activity is gone.
		refreshHandler.removeCallbacksAndMessages(null);
		messageHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes without setting a result, and false is returned for every key, so no key
		// is reported as handled.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}
		return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void scheduleReconnect(){
		// Removing the pending message first means several failures within one second lead to one
		// connect attempt, made 1000 ms after the last request.
		messageHandler.removeMessages(123);
		messageHandler.sendEmptyMessageDelayed(123, 1000);
	}
	
}
