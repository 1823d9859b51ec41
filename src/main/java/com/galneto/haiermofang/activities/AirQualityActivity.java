/*
 * Shows one device's air-quality readings: an AQI number with a banded icon, PM2.5, TVOC,
 * temperature and humidity. Starting values come from intent extras in onCreate. Later values come
 * from socket text passed to onActionResult, which parses it with BaseSocketData against the field
 * layout in dataMap. When an 'A'/"101" record names this screen's machineId, the readings are
 * re-read through CommandData and redrawn by showSensorValues. The same payload is also split into
 * records, and 'S' records with command 000, 222 or 333 for the application's current machine send
 * the user back to the machine list. bindViews must run before showSensorValues, which writes into
 * the bound views.
 */
package com.galneto.haiermofang.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galneto.haiermofang.BaseActivity;
import com.galneto.haiermofang.MainApplication;
import com.galneto.haiermofang.R;
import com.galneto.haiermofang.activities.machine.NewMachineListActivity;
import com.galneto.haiermofang.entities.Machine;
import com.galneto.haiermofang.su.BaseSocketData;
import com.galneto.haiermofang.su.CommandData;
import com.galneto.haiermofang.util.DigitImageUtils;
import com.galneto.haiermofang.util.ProtocolFieldMap;
import com.pelmelio.tools.LKLog;
import com.pelmelio.tools.ViewUtil;

import java.text.ParseException;
import java.util.Map;

public class AirQualityActivity extends BaseActivity {
	/**
	 * 设备信息
	 */
	private Machine machine;
	/**
	 * 返回按钮
	 */
	private Button backButton;
	private int resultCode;
	private Context context;
	private MainApplication app;
	private String airQualityValue;
	private TextView aqValue;
	private ImageView aqImage;
	private String machineId;
	private String pm25Value;
	private TextView pmText;
	private TextView tvocText;
	private String tvocValue;
	private TextView tempText;
	private String tempValue;
	private TextView humText;
	private String humidityValue;
	private LayoutInflater inflater;

	/***
	 * 更新空气质量图标
	 */
	private void updateAqiIcon(int number) {
		// Default icon; a negative number matches no band below and keeps aq_0.
		int iconSrc=R.drawable.aq_0;
		
		// Bands are half-open and contiguous: e.g. 100 falls in [85,105) and shows aq_100, 304
		// falls in [285,305) and shows aq_300, and anything from 485 up, including over 500, shows
		// aq_500.
		if(0<=number&&number<15)
			iconSrc = R.drawable.aq_0;
		else if(15<=number&&number<35)
			iconSrc = R.drawable.aq_25;
		else if(35<=number&&number<65)
			iconSrc = R.drawable.aq_50;
		else if(65<=number&&number<85)
			iconSrc = R.drawable.aq_75;
		else if(85<=number&&number<105)
			iconSrc = R.drawable.aq_100;
		else if(105<=number&&number<135)
			iconSrc = R.drawable.aq_125;
		else if(135<=number&&number<165)
			iconSrc = R.drawable.aq_150;
		else if(165<=number&&number<185)
			iconSrc = R.drawable.aq_175;
		else if(185<=number&&number<205)
			iconSrc = R.drawable.aq_200;
		else if(205<=number&&number<235)
			iconSrc = R.drawable.aq_225;
		else if(235<=number&&number<265)
			iconSrc = R.drawable.aq_250;
		else if(265<=number&&number<285)
			iconSrc = R.drawable.aq_275;
		else if(285<=number&&number<305)
			iconSrc = R.drawable.aq_300;
		else if(305<=number&&number<365)
			iconSrc = R.drawable.aq_350;
		else if(365<=number&&number<435)
			iconSrc = R.drawable.aq_400;
		else if(435<=number&&number<485)
			iconSrc = R.drawable.aq_450;
		else if(485<=number&&number<=500||number>500)
			iconSrc = R.drawable.aq_500;
		// The icon is applied as the view background, not as its image source.
		aqImage.setBackgroundResource(iconSrc );
	}

	/**
	 * The serial is compared, uppercased, with the application-wide current machine's ID16, not
	 * with this screen's machineId, so it must be non-null. CLEAR_TOP with SINGLE_TOP returns to
	 * an existing list instance and finishes the activities above it, this screen included.
	 */
	private void handleMachineRemoved(String serialString) {
		Machine mCurrentMachine = MainApplication.getInstance().getMachine();
		if (mCurrentMachine != null) {
			String machineID16 = mCurrentMachine.getMachineID16();
			if (machineID16 != null&&machineID16.equals(serialString.toUpperCase())) {
				ViewUtil.toast(AirQualityActivity.this, getResources().getString(R.string.current_device_is_disconnected));
				Intent intent = new Intent(AirQualityActivity.this, NewMachineListActivity.class);
				intent.putExtra("MACHINE_ID_16", mCurrentMachine.getMachineID16());
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onActionResult(byte whatNetWork, String jsonString) {
		// Only network code 0 is handled; any other value is ignored.
		if (whatNetWork == 0) {
			try {
				BaseSocketData baseSocketData = new BaseSocketData(jsonString,
						dataMap);
				// 'H' records are skipped in the log; all other types are logged.
				if (baseSocketData.getDataType() != 'H') {
					LKLog.i("WeatherDetailActivity", "onDataArrived = "
							+ jsonString + ",socket = "
							+ baseSocketData.getDataType());
				}
				// Readings are refreshed only for type 'A' with command "101" whose serial equals
				// the machineId extra.
				if (baseSocketData.getControlCMDType() == 'A'&&"101".equals(baseSocketData.getControlCMD())) {
					if (baseSocketData.getApparatusSerial().equals(machineId)) {
						System.out.println("更新空气质量信息 ===>"+ baseSocketData.getApparatusSerial());
						CommandData commandData = new CommandData();
						// CommandData re-parses the whole payload; a field it returns null or
						// empty is skipped by showSensorValues, so that view keeps its previous
						// text.
						commandData.parase(jsonString);
						airQualityValue = commandData.getAirQualityValue();
						pm25Value=commandData.getParticle();
						tvocValue=commandData.getPpm();
						tempValue=commandData.getT();
						humidityValue=commandData.getShidu();
						showSensorValues();
					}
				}
				// A null split ends handling here, after any air-quality refresh above has already
				// been drawn.
				String[] splitRes = DigitImageUtils.splitRecords(jsonString);
				if (splitRes == null) {
					return;
				}
				for (int i = 0; i < splitRes.length; i++) {
					baseSocketData = new BaseSocketData(splitRes[i], dataMap); // each record's own header
					// 'S' 类指令中 000、222、333 都按当前设备断开处理
					if ((baseSocketData.getControlCMDType() == 'S')&&!"111".equals(baseSocketData.getControlCMD())) {
						if ("000".equals(baseSocketData.getControlCMD())) {
							handleMachineRemoved(baseSocketData.getApparatusSerial());
						} else if ("222".equals(baseSocketData.getControlCMD())) {
							handleMachineRemoved(baseSocketData.getApparatusSerial());
						} else if ("333".equals(baseSocketData.getControlCMD())) {
							handleMachineRemoved(baseSocketData.getApparatusSerial());
						}

					}
				}
			} catch (ParseException e) {
				// A parse failure on any record aborts the remaining records of this payload.
				LKLog.e("WeatherDetailActivity", "onActionResult parse failed: " + jsonString, e);
			}
		}
	}

	@Override
	public void onSocketResult(byte whatNetWork, String jsonString) {

	}

	/**
	 * Each reading is shown only when non-null and non-empty. Numeric fields are parsed as decimal
	 * integers, so leading zeros drop: "035" shows as 35.
	 */
	private void showSensorValues() {
		if(airQualityValue!=null&&!"".equals(airQualityValue)){
			System.out.println("airQualityString = "+airQualityValue);
			int aqi=Integer.parseInt(airQualityValue);
			aqValue.setText(aqi+"");
			updateAqiIcon(aqi);
		}
		if(pm25Value!=null&&!"".equals(pm25Value)){
			int pm25=Integer.parseInt(pm25Value);
			pmText.setText(pm25+" ");	
		}
		if(tvocValue!=null&&!"".equals(tvocValue)){
			// TVOC is shown as received, without parsing.
			tvocText.setText(tvocValue);
		}
		if(tempValue!=null&&!"".equals(tempValue)){
			// Temperature is read as a sign character followed by three digits: "-025" shows "-25
			// " and "+031" shows "31 ". Any first character other than '-' is dropped, and the
			// value needs at least four characters.
			String z_f=tempValue.substring(0,1);
			String temp=tempValue.substring(1,4);
			if("-".equals(z_f)){
				tempText.setText(z_f+Integer.parseInt(temp)+" ");  
			}else{
				tempText.setText(Integer.parseInt(temp)+" ");  
			}
		}
		if(humidityValue!=null&&!"".equals(humidityValue)){
			int hum=Integer.parseInt(humidityValue);
			humText.setText(hum+" ");
		}	
	}

	private void bindViews() {
		backButton = (Button) this.findViewById(R.id.back);
		pmText = (TextView) this.findViewById(R.id.pm_text);
		tvocText = (TextView) this.findViewById(R.id.tvoc_text);
		aqImage = (ImageView) this.findViewById(R.id.aq_image);
		aqValue = (TextView) findViewById(R.id.aq_value);
		tempText = (TextView) findViewById(R.id.temp_text);
		humText = (TextView) findViewById(R.id.hum_text);
	}

	private void bindListeners() {
		backButton.setOnClickListener(backListener);
	}

	View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		this.resultCode = resultCode;
		LKLog.d("WeatherDetailActivity ==>onActivityResult || requestCode ==> "
				+ requestCode + " || resultCode ==>" + resultCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.air_quality_layout);
		LKLog.d("WeatherDetailActivity ==>onCreate");
		context = this;
		app = (MainApplication) getApplication();
		inflater = LayoutInflater.from(context);
		// Temperature and humidity have no extras, so those fields start null and their views keep
		// the layout text until the first refresh.
		airQualityValue = getIntent().getStringExtra("AIR_QUALITY_KEY");
		pm25Value = getIntent().getStringExtra("PM25_KEY");
		tvocValue = getIntent().getStringExtra("TVOC_KEY");
		machineId = getIntent().getStringExtra("MACHINE_ID");
		machine = (Machine) getIntent().getSerializableExtra("machine");

		bindViews();
		bindListeners();
		showSensorValues();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen; false is returned for every key, so no key is reported as
		// consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Initialised during construction, before onCreate, so the layout is ready for the first
	 * onActionResult.
	 */
	Map<Object, Object> dataMap = ProtocolFieldMap.getFieldLayout();

}
