/*
 * Shows an air-quality number with a matching icon and a PM2.5 number for one device, taking the
 * first values from the intent and later values from socket messages. onCreate reads the extras,
 * binds the views and then calls refreshAirQuality, which parses each non-empty string as an int
 * and, for air quality, picks an icon band in setAirQualityIcon. onActionResult accepts only
 * socket 0. An 'A'/"101" message whose serial equals machineSerial replaces both values and
 * redraws. Each split record with type 'S' and code "000", "222" or "333" is passed to
 * notifyDisconnected, which returns to the machine list when the serial matches the application's
 * current machine.
 */
package com.galneto.haiermofang.activities.epi340;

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

public class EPI340AirQualityActivity extends BaseActivity {

	private Context context;

	private MainApplication app;
	private LayoutInflater inflater;

	/**
	 * Raw decimal text of the air-quality number; null or empty leaves the current display
	 * untouched.
	 */
	private String airQualityValue;
	// PM2.5
	private String particleValue;
	/**
	 * Compared case-sensitively with the serial of incoming 'A' messages, unlike
	 * notifyDisconnected, which upper-cases the record serial.
	 */
	private String machineSerial;

	private Button backButton;
	private TextView pmText;
	private ImageView airQualityImage;
	private TextView airQualityText;
	private int resultCode;
	private Machine machine;

	View.OnClickListener finishListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			EPI340AirQualityActivity.this.finish();
		}

	};

	/**
	 * 根据空气质量数值区间选择图标
	 */
	private void setAirQualityIcon(int quality) {
		// The starting value also covers negative input, because no branch matches below 0.
		int iconId = R.drawable.aq_0;
		// The bands are half-open and uneven in width: for example 100 falls in 85..104 and gets
		// aq_100, 300 gets aq_300, 340 falls in 305..364 and gets aq_350, and any value from 485
		// upward, including values above 500, gets aq_500.
		if (quality >= 0 && quality < 15) {
			iconId = R.drawable.aq_0;
		} else if (quality >= 15 && quality < 35) {
			iconId = R.drawable.aq_25;
		} else if (quality >= 35 && quality < 65) {
			iconId = R.drawable.aq_50;
		} else if (quality >= 65 && quality < 85) {
			iconId = R.drawable.aq_75;
		} else if (quality >= 85 && quality < 105) {
			iconId = R.drawable.aq_100;
		} else if (quality >= 105 && quality < 135) {
			iconId = R.drawable.aq_125;
		} else if (quality >= 135 && quality < 165) {
			iconId = R.drawable.aq_150;
		} else if (quality >= 165 && quality < 185) {
			iconId = R.drawable.aq_175;
		} else if (quality >= 185 && quality < 205) {
			iconId = R.drawable.aq_200;
		} else if (quality >= 205 && quality < 235) {
			iconId = R.drawable.aq_225;
		} else if (quality >= 235 && quality < 265) {
			iconId = R.drawable.aq_250;
		} else if (quality >= 265 && quality < 285) {
			iconId = R.drawable.aq_275;
		} else if (quality >= 285 && quality < 305) {
			iconId = R.drawable.aq_300;
		} else if (quality >= 305 && quality < 365) {
			iconId = R.drawable.aq_350;
		} else if (quality >= 365 && quality < 435) {
			iconId = R.drawable.aq_400;
		} else if (quality >= 435 && quality < 485) {
			iconId = R.drawable.aq_450;
		} else if (quality >= 485 && quality <= 500) {
			iconId = R.drawable.aq_500;
		} else if (quality > 500) {
			iconId = R.drawable.aq_500;
		}
		airQualityImage.setBackgroundResource(iconId);
	}

	/**
	 * Field layout handed to every BaseSocketData parse, both for the whole message and for each
	 * split record.
	 */
	Map<Object, Object> socketParams = ProtocolFieldMap.getFieldLayout();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.epi340_air_quality_layout);
		LKLog.d("WeatherDetailActivity ==>onCreate");
		context = this;

		app = (MainApplication) this.getApplication();

		inflater = LayoutInflater.from(context);

		// Any of these extras may be absent; refreshAirQuality skips a null string instead of
		// parsing it.
		airQualityValue = getIntent().getStringExtra("AIR_QUALITY_KEY");
		particleValue = getIntent().getStringExtra("PM25_KEY");
		machineSerial = getIntent().getStringExtra("MACHINE_ID");
		machine = (Machine) getIntent().getSerializableExtra("machine");

		bindViews();
		bindListeners();
		refreshAirQuality();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		// Returns false for every key, so the event is reported as unhandled even after finish().
		return false;
	}

	@Override
	public void onActionResult(byte socketID, String data) {

		try {
			if (socketID == 0) {
				BaseSocketData sd = new BaseSocketData(data, socketParams);
				
				// Heartbeat-type 'H' messages are parsed but not logged.
				if (sd.getDataType() != 'H') {
					LKLog.i("WeatherDetailActivity", "onDataArrived = " + data 
							+ ",socket = " + sd.getDataType());
				}
				
				// 自己的功能命令类型的处理
				if (sd.getControlCMDType() == 'A'
						&& "101".equals(sd.getControlCMD())) {
					
					if (sd.getApparatusSerial().equals(machineSerial)) {
						System.out.println("更新空气质量信息 ===>"+sd.getApparatusSerial());

						CommandData cd = new CommandData();
						// The full message is parsed a second time by CommandData to read the
						// payload fields, because BaseSocketData only exposes the header.
						cd.parase(data);
						airQualityValue = cd.getAirQualityValue();
						particleValue = cd.getParticle();
						refreshAirQuality();
					}
				}
				
				// The message is also split into records, and each record's header is parsed on
				// its own, so a status record anywhere in a batched message is seen, not only one
				// at the start.
				String[] records = DigitImageUtils.splitRecords(data);
				if (records != null) {
					for (int i = 0; i < records.length; i++) {
						sd = new BaseSocketData(records[i], socketParams); // each record's own header
						
						// 公共协议类型的处理
						if (sd.getControlCMDType() == 'S') {
							// "111" is matched so that it takes no action; the other three codes
							// are all handled as an offline notice.
							if ("111".equals(sd.getControlCMD())) {

							} else if ("000".equals(sd.getControlCMD())) {
								/*
								 * 设备离线
								 */
								notifyDisconnected(sd.getApparatusSerial());
							} else if ("222".equals(sd.getControlCMD())) {
								/*
								 * 设备离线
								 */
								notifyDisconnected(sd.getApparatusSerial());
							}else if ("333".equals(sd.getControlCMD())) {
								/*
								 * 设备离线
								 */
								notifyDisconnected(sd.getApparatusSerial());
							}
						}
					}
				}
			}
		} catch (ParseException e) {
			LKLog.i("WeatherDetailActivity", "onActionResult parse error: " + e.getMessage() + ", data = " + data);
		}
	}

	/**
	 * 刷新空气质量
	 */
	private void refreshAirQuality() {
		if (airQualityValue != null && !"".equals(airQualityValue)) {
			System.out.println("airQualityString = " + airQualityValue);
			// Integer.parseInt throws NumberFormatException for text such as "12.5", and the catch
			// below only handles ParseException.
			int quality = Integer.parseInt(airQualityValue);
			// The parsed int is shown rather than the raw text, so "045" displays as 45.
			airQualityText.setText("" + quality);
			setAirQualityIcon(quality);
		}
		if (particleValue != null && !"".equals(particleValue)) {
			int pmValue = Integer.parseInt(particleValue);
			pmText.setText(pmValue + " ");
		}
	}

	private void bindViews() {
		backButton = (Button) findViewById(R.id.back);
		pmText = (TextView) findViewById(R.id.pm_text);
		airQualityImage = (ImageView) findViewById(R.id.aq_image);
		airQualityText = (TextView) findViewById(R.id.aq_value);
	}

	private void bindListeners() {
		backButton.setOnClickListener(finishListener);
	}

	@Override
	public void onSocketResult(byte result, String data) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		this.resultCode = resultCode;
		LKLog.d("WeatherDetailActivity ==>onActivityResult || requestCode ==> " + requestCode + " || resultCode ==>" + resultCode);
	}
	
	/**
	 * 通知当前设备已离线
	 */
	private void notifyDisconnected(String dataId) {
		// Checks against the application-wide current machine, not against machineSerial from the
		// intent.
		Machine machine = MainApplication.getInstance().getMachine();
		if (machine != null) {
			String id = machine.getMachineID16();
			// Only dataId is upper-cased, so a lowercase record serial still matches an upper-case
			// stored id.
			if (id != null && id.equals(dataId.toUpperCase())) {
				ViewUtil.toast(EPI340AirQualityActivity.this,
						getResources().getString(R.string.current_device_is_disconnected));
				Intent intent = new Intent(
						EPI340AirQualityActivity.this,
						NewMachineListActivity.class);
				intent.putExtra("MACHINE_ID_16", machine.getMachineID16());
				// Together with CLEAR_TOP, if the list activity is already in the task, the
				// activities above it are finished and the existing instance receives the intent
				// through onNewIntent.
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}
	}
}
