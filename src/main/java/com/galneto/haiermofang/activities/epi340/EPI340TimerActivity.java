/*
 * Lets the user set a shutdown timer of 0, 1, 2, 4 or 8 hours on the device given in the "machine"
 * extra and shows the value as HH:MM. A tap goes through timerListener to sendTimer. sendTimer
 * formats the hours and minutes as an HHMM string, wraps it with SocketMessageBuilder and sends it
 * through SocketManager. The time is then displayed. onActionResult reads the device's reported
 * timer from 'A'/"101" messages for the same machine and redraws, while 'S' status records go to
 * notifyDisconnected. The machine extra must be present, since both sending and matching replies
 * use it.
 */
package com.galneto.haiermofang.activities.epi340;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galneto.haiermofang.BaseActivity;
import com.galneto.haiermofang.MainApplication;
import com.galneto.haiermofang.R;
import com.galneto.haiermofang.activities.machine.NewMachineListActivity;
import com.galneto.haiermofang.entities.Machine;
import com.galneto.haiermofang.manager.SocketManager;
import com.galneto.haiermofang.socket.message.SocketMessageBuilder;
import com.galneto.haiermofang.su.BaseSocketData;
import com.galneto.haiermofang.su.CommandData;
import com.galneto.haiermofang.util.DigitImageUtils;
import com.galneto.haiermofang.util.ProtocolFieldMap;
import com.pelmelio.tools.ViewUtil;

import java.util.Map;

public class EPI340TimerActivity extends BaseActivity {

	private static final String TAG = EPI340TimerActivity.class.getSimpleName();

	private MainApplication app;
	private Machine machine;

	private ImageButton switchButton;
	private Button leftButton;
	private TextView timerText;
	private ImageView oneHourView;
	private ImageView twoHourView;
	private ImageView fourHourView;
	private ImageView eightHourView;

	private Map<Object, Object> socketParams = ProtocolFieldMap
			.getFieldLayout();

	private View.OnClickListener finishListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			EPI340TimerActivity.this.finish();
		}
	};

	private View.OnClickListener timerListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Stays 0 for an id not listed; the switch button also sends 0 hours.
			int hour = 0;
			switch (v.getId()) {
			case R.id.epi340_timer_1h:
				hour = 1;
				break;
			case R.id.epi340_timer_2h:
				hour = 2;
				break;
			case R.id.epi340_timer_swith_btn:
				hour = 0;
				break;
			case R.id.epi340_timer_4h:
				hour = 4;
				break;
			case R.id.epi340_timer_8h:
				hour = 8;
				break;
			}
			// sendTimer already calls updateTimer, so showTime runs twice with the same values.
			sendTimer(hour, 0);
			showTime(hour, 0);
		}

	};

	/**
	 * Only delegates to showTime; received and sent values both reach the display through here.
	 */
	private void updateTimer(int temphour, int tempminute) {
		showTime(temphour, tempminute);
	}

	/**
	 * 通知当前设备已离线
	 */
	private void notifyDisconnected(String dataId) {
		Machine machine = MainApplication.getInstance().getMachine();
		if (machine != null) {
			String id = machine.getMachineID16();
			if (id != null && id.equals(dataId.toUpperCase())) {
				ViewUtil.toast(
						EPI340TimerActivity.this,
						getResources().getString(
								R.string.current_device_is_disconnected));
				Intent intent = new Intent(EPI340TimerActivity.this,
						NewMachineListActivity.class);
				intent.putExtra("MACHINE_ID_16",
						machine.getMachineID16());
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}
	}

	/**
	 * 显示
	 * 
	 * @param hour
	 * @param minute
	 */
	private void showTime(int hour, int minute) {
		StringBuilder sb = new StringBuilder();
		// Pads single digits only: hour 8 and minute 5 give "08:05", while hour 12 gives "12".
		if (hour < 10) {
			sb.append("0" + hour);
		} else {
			sb.append("" + hour);
		}
		sb.append(":");
		if (minute < 10) {
			sb.append("0" + minute);
		} else {
			sb.append("" + minute);
		}
		timerText.setText(sb.toString());
	}

	private void bindListeners() {
		leftButton.setOnClickListener(finishListener);
		switchButton.setOnClickListener(timerListener);
		oneHourView.setOnClickListener(timerListener);
		twoHourView.setOnClickListener(timerListener);
		fourHourView.setOnClickListener(timerListener);
		eightHourView.setOnClickListener(timerListener);
	}

	/**
	 * 发送定时关机，小时和分钟
	 * 
	 * @param hour
	 * @param minute
	 */
	private void sendTimer(int hour, int minute) {
		updateTimer(hour, minute);
		StringBuilder sb = new StringBuilder();
		// For values 0..99 this gives a four-character HHMM string, for example hour 4 and minute
		// 0 give "0400"; a negative value is appended without padding.
		if (hour >= 0 && hour < 10) {
			sb.append("0").append(hour);
		} else {
			sb.append(hour);
		}
		if (minute >= 0 && minute < 10) {
			sb.append("0").append(minute);
		} else {
			sb.append(minute);
		}
		// The app id, the target machine and the HHMM text are combined into one outgoing byte
		// message.
		byte[] message = SocketMessageBuilder.getInstance()
				.buildQueryMessage(app.getAppId(), machine, sb.toString());
		SocketManager.getDefault().sendBytes(message);
	}

	private void bindViews() {
		switchButton = (ImageButton) findViewById(R.id.epi340_timer_swith_btn);
		leftButton = (Button) findViewById(R.id.left_btn);
		timerText = (TextView) findViewById(R.id.epi340_timer_text);
		oneHourView = (ImageView) findViewById(R.id.epi340_timer_1h);
		twoHourView = (ImageView) findViewById(R.id.epi340_timer_2h);
		fourHourView = (ImageView) findViewById(R.id.epi340_timer_4h);
		eightHourView = (ImageView) findViewById(R.id.epi340_timer_8h);
		((TextView) findViewById(R.id.title_text)).setText("定时关机");
	}

	@Override
	public void onActionResult(byte socketID, String data) {
		try {
			if (socketID == 0) {
				BaseSocketData sd = new BaseSocketData(data, socketParams);

				// 自己的功能命令类型的处理
				if (sd.getControlCMDType() == 'A'
						&& "101".equals(sd.getControlCMD())) {

					// Matches against the machine from the intent, so replies from other devices
					// are ignored.
					if (sd.getApparatusSerial().equals(
							machine.getMachineID16())) {
						CommandData cData = new CommandData();
						cData.parase(data);
						String timeStr = cData.getTimerClose();
						// The timer field must have at least four characters, hours first and then
						// minutes; for example "0130" gives 1 and 30, shown as "01:30". A shorter
						// string throws StringIndexOutOfBoundsException, which the catch-all below
						// discards.
						String hour = timeStr.substring(0, 2);
						String minute = timeStr.substring(2, 4);
						int tempHour = Integer.parseInt(hour);
						int tempMinute = Integer.parseInt(minute);
						updateTimer(tempHour, tempMinute);
					}
				}

				String[] records = DigitImageUtils.splitRecords(data);
				if (records != null) {
					for (int i = 0; i < records.length; i++) {
						sd = new BaseSocketData(records[i], socketParams); // each record's own header

						// 公共协议类型的处理
						if (sd.getControlCMDType() == 'S') {
							if ("111"
									.equals(sd.getControlCMD())) {

							} else if ("000".equals(sd
									.getControlCMD())) {
								/*
								 * 设备离线
								 */
								notifyDisconnected(sd.getApparatusSerial());
							} else if ("222".equals(sd
									.getControlCMD())) {
								/*
								 * 设备离线
								 */
								notifyDisconnected(sd.getApparatusSerial());
							} else if ("333".equals(sd
									.getControlCMD())) {
								/*
								 * 设备离线
								 */
								notifyDisconnected(sd.getApparatusSerial());
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timer_epi340);

		app = (MainApplication) this.getApplication();

		// Used by sendTimer and by the serial check in onActionResult; it is not checked for null.
		machine = (Machine) getIntent().getSerializableExtra("machine");

		// The timer text keeps its layout value until a button is tapped or a status message
		// arrives, since nothing here asks the device for the timer.
		bindViews();
		bindListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
