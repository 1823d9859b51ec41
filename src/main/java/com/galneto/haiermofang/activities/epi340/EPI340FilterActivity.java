/*
 * Shows two filter values for a device, labelled cto and hepa, first from intent extras and then
 * from socket updates. onCreate reads the extras, binds the views and the two buttons, and then
 * calls refreshValues, which parses both strings and writes them into their text views.
 * onActionResult handles 'A'/"101" messages for machineId16 by reading the liveness, heap and pre
 * fields from CommandData. It copies those three fields into the application object, then redraws.
 * Status records with codes "000", "222" or "333" go to notifyDisconnected. The right button opens
 * MenuActivity and passes along the timer flag received in the intent.
 */
package com.galneto.haiermofang.activities.epi340;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galneto.haiermofang.BaseActivity;
import com.galneto.haiermofang.MainApplication;
import com.galneto.haiermofang.R;
import com.galneto.haiermofang.activities.MenuActivity;
import com.galneto.haiermofang.activities.machine.NewMachineListActivity;
import com.galneto.haiermofang.entities.Machine;
import com.galneto.haiermofang.entities.MachineVersionBean;
import com.galneto.haiermofang.su.BaseSocketData;
import com.galneto.haiermofang.su.CommandData;
import com.galneto.haiermofang.util.DigitImageUtils;
import com.galneto.haiermofang.util.ProtocolFieldMap;
import com.pelmelio.tools.LKLog;
import com.pelmelio.tools.ViewUtil;

import java.text.ParseException;
import java.util.Map;

public class EPI340FilterActivity extends BaseActivity {
	
	private MainApplication app;
	/**
	 * Starts from the CTO_KEY extra and is later replaced by CommandData.getLiveness().
	 */
	private String ctoValue;	

	private String hepaValue;
	/**
	 * Filled only from socket messages and never displayed; it is passed on to the application
	 * object.
	 */
	private String preValue;
	private String machineId16;
	
	private Button leftButton;
	private Button rightButton;
	/**
	 * Read once from the intent and forwarded unchanged to MenuActivity; nothing here updates it.
	 */
	private boolean timerOpen;
	private TextView ctoText;
	private TextView hepaText;
	
	View.OnClickListener finishListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			EPI340FilterActivity.this.finish();
		}
	};
	
	View.OnClickListener menuListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			openMenu();
		}
	};
	
	Map<Object, Object> socketParams = ProtocolFieldMap.getFieldLayout();
	
	private void setHepaValue(int tempVal) {
		hepaText.setText(String.valueOf(tempVal));
	}
	
	/**
	 * 通知当前设备已离线
	 */
	private void notifyDisconnected(String dataId) {
		Machine machine = MainApplication.getInstance().getMachine();
		if (machine != null) {
			String id = machine.getMachineID16();
			if (id != null && id.equals(dataId.toUpperCase())) {
				ViewUtil.toast(EPI340FilterActivity.this,
						getResources().getString(R.string.current_device_is_disconnected));
				Intent intent = new Intent(
						EPI340FilterActivity.this,
						NewMachineListActivity.class);
				intent.putExtra("MACHINE_ID_16", machine.getMachineID16());
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}
	}

	private void setCtoValue(int tempVal) {
		ctoText.setText(String.valueOf(tempVal));
	}
	
	private void refreshValues() {
		// There is no null or empty check here, so Integer.parseInt throws NumberFormatException
		// unless both CTO_KEY and HEPA_KEY hold integer text when onCreate runs.
		int toc = Integer.parseInt(this.ctoValue);
		int hepa = Integer.parseInt(this.hepaValue);
		setCtoValue(toc);
		setHepaValue(hepa);
	}

	private void bindViews() {
		((TextView)findViewById(R.id.title_text)).setText(R.string.title_filter_info);
		leftButton = (Button)findViewById(R.id.left_btn);
		rightButton = (Button)findViewById(R.id.right_btn);
		boolean hasUpgrade = app.checkForUpdate();
		MachineVersionBean version = app.getMachineVersion();
		// version_up_view is hidden when checkForUpdate returns false and the stored version
		// has no non-zero upType.
		if (!hasUpgrade && (version == null || version.getUpType() == 0)) {
			findViewById(R.id.version_up_view).setVisibility(View.GONE);
		}
		ctoText = (TextView)findViewById(R.id.filter_epi340_cto_text);
		hepaText = (TextView)findViewById(R.id.filter_epi340_hepa_text);
	}
	
	private void bindListeners() {
		leftButton.setOnClickListener(finishListener);
		rightButton.setOnClickListener(menuListener);
	}
	
	@Override
	public void onActionResult(byte socketID, String data) {
		try {
			if (socketID == 0) {
				BaseSocketData sd = new BaseSocketData(data, socketParams);
				
				if (sd.getDataType() != 'H') {
					LKLog.i("EPI340FilterActivity", "onDataArrived = " + data 
							+ ",socket = " + sd.getDataType());
				}
				
				// 自己的功能命令类型的处理
				if (sd.getControlCMDType() == 'A'
						&& "101".equals(sd.getControlCMD())) {
					
					// Exact, case-sensitive comparison with the MACHINE_ID_16 extra.
					if (sd.getApparatusSerial().equals(machineId16)) {

						CommandData cd = new CommandData();
						cd.parase(data);
						
						ctoValue = cd.getLiveness();
						hepaValue = cd.getHeap();
						preValue = cd.getPre();
						
						// The three filter strings are stored on the application singleton through
						// these setters before the views are refreshed.
						MainApplication.getInstance().setUserName(ctoValue);
						MainApplication.getInstance().setUserToken(hepaValue);
						MainApplication.getInstance().setUserId(preValue);
						refreshValues();
					}
				}
				
				String[] records = DigitImageUtils.splitRecords(data);
				if (records != null) {
					for (int i = 0; i < records.length; i++) {
						sd = new BaseSocketData(records[i], socketParams); // each record's own header
						
						// 公共协议类型的处理
						if (sd.getControlCMDType() == 'S') {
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
			// A malformed message is only printed; the displayed values stay as they were.
			e.printStackTrace();
		}
	}

	@Override
	public void onSocketResult(byte socketID, String data) {}
	
	protected void openMenu() {
		Intent i = new Intent(this, MenuActivity.class);
		// Request code 1 leads only to a log line in onActivityResult.
		i.putExtra("MENU_STATUS", 3);
		i.putExtra("IS_OPEN_TIMER", timerOpen);
		startActivityForResult(i, 1);		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LKLog.d("EPI340FilterActivity ==>onActivityResult || requestCode ==> " + requestCode + " || resultCode ==>" + resultCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.epi340_filter_info_layout);
		
		app = (MainApplication)this.getApplication();
		
		ctoValue = getIntent().getStringExtra("CTO_KEY");
		hepaValue = getIntent().getStringExtra("HEPA_KEY");
		machineId16 = getIntent().getStringExtra("MACHINE_ID_16");
		timerOpen = getIntent().getBooleanExtra("IS_OPEN_TIMER", false);
		
		bindViews();
		bindListeners();
		// Must follow bindViews, because refreshValues writes into ctoText and hepaText.
		refreshValues();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}
