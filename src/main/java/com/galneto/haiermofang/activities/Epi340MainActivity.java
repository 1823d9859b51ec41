/*
 * Shows and controls one air purifier: a status frame string is parsed into a CommandData, and
 * updateUi pushes its fields into text views, toggle images, two CustomSeekbar sliders and a
 * four-cell mode grid. Tapping a toggle flips the matching field of the shared commandData,
 * redraws, and sends a message through the SocketManager singleton, or, when the socket is down,
 * asks the Handler to reconnect one second later. onActionResult receives socket results: matching
 * status frames replace commandData and redraw the screen, offline notices for this machine raise
 * a toast, and close or error markers schedule a reconnect. onCreate must bind views and build the
 * grid adapter before loadDefaultData, because updateUi calls into both.
 */
package com.galneto.haiermofang.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galneto.haiermofang.BaseActivity;
import com.galneto.haiermofang.MainApplication;
import com.galneto.haiermofang.R;
import com.galneto.haiermofang.entities.Machine;
import com.galneto.haiermofang.manager.SocketManager;
import com.galneto.haiermofang.socket.message.SocketMessageBuilder;
import com.galneto.haiermofang.su.BaseSocketData;
import com.galneto.haiermofang.su.CommandData;
import com.galneto.haiermofang.util.DigitImageUtils;
import com.galneto.haiermofang.util.ProtocolFieldMap;
import com.galneto.haiermofang.view.CustomSeekbar;
import com.galneto.haiermofang.view.IndexListener;
import com.pelmelio.tools.ViewUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Map;

/**
 * onActionResult overrides a BaseActivity method, which is the route socket results take into this
 * screen.
 */
public class Epi340MainActivity extends BaseActivity{

	private Context context;
	private ImageView powerButton, lockButton, ionButton, timerButton,
			filterButton;
	private TextView airQualityText, pm25Text, modelText, timerText,
			filterText;
	private CustomSeekbar windSeekBar,timerSeekBar;
	private GridView modelGrid;
	/**
	 * Current device state that every toggle reads and edits and updateUi draws; loadDefaultData
	 * fills it in onCreate, and onActionResult swaps in a fresh object instead of editing it,
	 * while volatile makes each replacement visible to any thread that reads the field afterwards.
	 */
	private volatile CommandData commandData;
	private MainApplication app;
	private ModelAdapter modelAdapter;
	private Machine machine;
	/**
	 * Field layout handed to BaseSocketData when the whole result is parsed; the per-record loop
	 * fetches the layout again instead of reusing this one.
	 */
	private Map<Object, Object> params = ProtocolFieldMap.getFieldLayout();
	
	/**
	 * Message 123 reconnects the socket and 345 sends a control message with code "001" for this
	 * machine; both are posted only as delayed messages by this class.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 123:
				// 退出或者出错时 重新连接server socket
				Log.e("Epi340MainActivity",
						"main ERROR_ACTION 重新连接server socket..");
				SocketManager.getDefault().connectToServer();
				break;
			case 345:
				byte[] aa = SocketMessageBuilder.getInstance().buildControlMessage(app.getAppId(), machine, "001");
				SocketManager.getDefault().sendBytes(aa);
				break;
			}
		};
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.epi340);
		context = this;
		app = (MainApplication) getApplication();

		machine = (Machine) getIntent().getSerializableExtra("machine");
		// Views are bound before setupViews attaches listeners to them, and setupViews runs before
		// loadDefaultData because updateUi moves the sliders and calls modelAdapter.setSelected.
		bindViews();
		setupViews();
		loadDefaultData();

		// The start-up control message goes out three seconds after creation; onDestroy drops it
		// if the activity closes first.
		handler.sendEmptyMessageDelayed(345, 3000);// 延迟发送
	}

	@Override
	protected void onDestroy() {
		// Dropping every pending message keeps a delayed reconnect or the start-up control message
		// from running after the activity is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void bindViews() {
		// value
		airQualityText = (TextView) findViewById(R.id.epi340_kqzl);
		pm25Text = (TextView) findViewById(R.id.epi340_pm25);
		modelText = (TextView) findViewById(R.id.epi340_model);
		timerText = (TextView) findViewById(R.id.epi340_timer_text_view);
		filterText = (TextView) findViewById(R.id.epi340_filter_text_view);

		// power state view
		powerButton = (ImageView) findViewById(R.id.epi340_power_view_on_off);
		lockButton = (ImageView) findViewById(R.id.epi340_lock_view_on_off);
		ionButton = (ImageView) findViewById(R.id.epi340_ion_view_on_off);
		timerButton = (ImageView) findViewById(R.id.epi340_timer_view_on_off);
		filterButton = (ImageView) findViewById(R.id.epi340_filte_view_on_off);
		windSeekBar = (CustomSeekbar) findViewById(R.id.myWindCustomSeekBar);
		timerSeekBar = (CustomSeekbar) findViewById(R.id.myTimerCustomSeekBar);
		modelGrid = (GridView) findViewById(R.id.epi340_gridview);
	}
	
	
	
	/**
	 * One listener serves all five toggle images and dispatches on view id; ids not listed fall
	 * through and do nothing.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.epi340_power_view_on_off:
				onPowerClick(v);
				break;
			case R.id.epi340_lock_view_on_off:
				onLockClick(v);
				break;
			case R.id.epi340_ion_view_on_off:
				onIonClick(v);
				break;
			case R.id.epi340_timer_view_on_off:
				onTimerClick(v);
				break;
			case R.id.epi340_filte_view_on_off:
				onFilterClick(v);
				break;
			}
		}
	};
	
	protected void onFilterClick(View v) {
	}

	/**
	 * Switches the shutdown timer between off ("0000") and one hour ("0100"), updates the timer
	 * image and slider, then sends a query message carrying the new value; when disconnected it
	 * only schedules a reconnect, so the change stays local.
	 */
	protected void onTimerClick(View v) {
		final String newValue;
		String timerClose = commandData.getTimerClose();
		if(timerClose.equals("0000")){//如果是关
			newValue = "0100";//定时1小时
			commandData.setTimerClose(newValue);
			setTimerStatus(newValue);	
		}else{
			newValue = "0000";//定时关
			commandData.setTimerClose(newValue);
			setTimerStatus(newValue);
			timerSeekBar.setProgress(1);
		}
		
		//构建数据
		if (!SocketManager.getDefault().isConnected()) {
			scheduleReconnect();
		} else {
			byte[] msg = SocketMessageBuilder.getInstance()
					.buildQueryMessage(app.getAppId(), machine, newValue);
			SocketManager.getDefault().sendBytes(msg);
		}
		
	}
	
	/**
	 * Any ion value other than "0" becomes "0"; only the ion image is redrawn, then control code
	 * "015" is sent or a reconnect is scheduled.
	 */
	protected void onIonClick(View v) {
		String ion = commandData.getIon();
		String value;
		if(ion.equals("0")){
			value="1";
			commandData.setIon(value);
			//view显示
			setIon(value);
		}else{
			value="0";
			commandData.setIon(value);
			//view显示
			setIon(value);
		}
		
		//构建数据
		if (!SocketManager.getDefault().isConnected()) {
			scheduleReconnect();
		} else {
			byte[] msg = SocketMessageBuilder.getInstance()
					.buildControlMessage(app.getAppId(), machine, "015");
			SocketManager.getDefault().sendBytes(msg);
		}
	}

	protected void onLockClick(View v) {

		// Any lock value other than "p" becomes "p"; only the lock image is redrawn before control
		// code "018" is sent or a reconnect is scheduled.
		String babyLock = commandData.getBabyLock();
		String value;
		if(babyLock.equals("p")){//如果是锁
			value="q";
			commandData.setBabyLock(value);
			//view显示
			setLock(value);
		}else{
			value="p";
			commandData.setBabyLock(value);
			//view显示
			setLock(value);
		}
		
		//构建数据
		if (!SocketManager.getDefault().isConnected()) {
			scheduleReconnect();
		} else {
			byte[] msg = SocketMessageBuilder.getInstance()
					.buildControlMessage(app.getAppId(), machine, "018");
			SocketManager.getDefault().sendBytes(msg);
		}
		
	}

	protected void onPowerClick(View v) {

		// Powering on also resets timer, lock and ion to their off values, so updateUi redraws
		// every toggle from one consistent state before control code "011" is sent.
		String powerStatus = commandData.getPowerStatus();
		if (powerStatus.equals("0")) {// 关机状态，就设置为开启，并且设置锁为关闭状态
			commandData.setPowerStatus("1");
			commandData.setTimerClose("0000");
			commandData.setBabyLock("p");
			commandData.setIon("0");
		} else {
			// Powering off changes only the power field; timer, lock and ion keep their values.
			commandData.setPowerStatus("0");
		}

		// 更新UI
		updateUi(commandData);

		if (!SocketManager.getDefault().isConnected()) {
			scheduleReconnect();
		} else {
			byte[] msg = SocketMessageBuilder.getInstance()
					.buildControlMessage(app.getAppId(), machine, "011");
			SocketManager.getDefault().sendBytes(msg);
		}
	}

	private void setupViews() {
		setupWindSeekBar();
		setupTimerSeekBar();
		setupGrid();
		// 加载点击事件
		powerButton.setOnClickListener(clickListener);
		lockButton.setOnClickListener(clickListener);
		ionButton.setOnClickListener(clickListener);
		timerButton.setOnClickListener(clickListener);
		filterButton.setOnClickListener(clickListener);
	}

	/**
	 * Item taps are only printed; the highlighted mode comes from device state through
	 * setModelImage.
	 */
	private void setupGrid() {
		modelAdapter = new ModelAdapter(this);
		modelGrid.setAdapter(modelAdapter);
		modelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				System.out.println("OnItemListener  : " + position+"-----------------------");
			}
		});
	}
	
	/**
	 * Three labels give indices 0 to 2; touch changes are only printed and send nothing to the
	 * device.
	 */
	private void setupWindSeekBar() {
			ArrayList<String> strList = new ArrayList<String>();
			strList.add("低速");
			strList.add("中速");
			strList.add("高速");
			windSeekBar.initLabels(strList);
			windSeekBar.setProgress(0);
			windSeekBar.setResponseOnTouch(new IndexListener() {
				@Override
				public void onIndexChanged(int i) {
					System.out.println("---------------------  " + i +"    -----------------");
				}
			});
	}
	
	/**
	 * Five labels give indices 0 to 4, the range setTimerLevel and setTimerStatus move the slider
	 * within; touch changes are only printed.
	 */
	private void setupTimerSeekBar() {
		ArrayList<String> strList = new ArrayList<String>();
		strList.add("关");
		strList.add("1小时");
		strList.add("2小时");
		strList.add("4小时");
		strList.add("8小时");
		timerSeekBar.initLabels(strList);
		timerSeekBar.setProgress(0);
		timerSeekBar.setResponseOnTouch(new IndexListener() {
			@Override
			public void onIndexChanged(int progress) {
				System.out.println("---------------------  " + progress +"    -----------------");
			}
		});
}

	/**
	 * 重新连接socket 延迟1秒
	 */
	private void scheduleReconnect() {
		// Removing a pending 123 first collapses repeated calls into one reconnect, one second
		// after the latest call.
		handler.removeMessages(123);
		handler.sendEmptyMessageDelayed(123, 1000);
	}

	/**
	 * Runs three independent passes over each result: a status-frame check when action is 0, a
	 * per-record scan for online and offline notices, and a comparison against the CONNECT_ACTION,
	 * CLOSE_ACTION and ERROR_ACTION markers. A ParseException in one pass is logged and the later
	 * passes still run.
	 */
	@Override
	public void onActionResult(byte action, final String result) {
		Log.e("Epi340MainActivity", "onResult = " + result + "length : " + result.length());
		if (action == 0) {
			try {
				BaseSocketData data = new BaseSocketData(result, params);
				if (data.getDataType() != 'H') {
					Log.i("Epi340MainActivity", "onDataArrived = " + result
							+ ",socket = " + data.getDataType());
				}
				
				// Only a frame with command type 'A', command "101" and a serial equal to
				// machine.getMachineID16() replaces commandData; frames for other devices or
				// commands leave the screen as it is.
				if(data.getControlCMDType() == 'A' && "101".equals(data.getControlCMD()) 
						&& data.getApparatusSerial().equals(machine.getMachineID16())){
					commandData = new CommandData();
					commandData.parase(result);
					
					updateUi(commandData);
				}
				
			} catch (ParseException e) {
				Log.e("Epi340MainActivity", "status frame parse failed", e);
			}
		}

		// 处理rcv
		try {
			// A null result from splitRecords skips the scan, and a ParseException on one record
			// ends the loop for the records after it.
			final String rcvs[] = DigitImageUtils.splitRecords(result);
			if (rcvs != null) {
				for (int i = 0; i < rcvs.length; i++) {
					BaseSocketData data = new BaseSocketData(rcvs[i],
							ProtocolFieldMap.getFieldLayout());
					
					if (data.getControlCMDType()=='S') {
						if ("000".equals(data.getControlCMD())) {// 设备下线
							Log.e("Epi340MainActivity",
									"main 仪器下线 ####> " 
											+ data.getApparatusSerial());
								
							// Offline notices are matched against getMachineID12, not the id used
							// for status frames; only a match raises the toast.
							if(this.machine.getMachineID12().equals(data.getApparatusSerial())){
								ViewUtil.toast(context, getResources().getString(R.string.Current_device_is_disconnected));
							}
								
						} else if ("111".equals(data.getControlCMD())) {// 设备上线
							Log.e("Epi340MainActivity",
									"main 仪器上线 ===> "
											+ data.getApparatusSerial());
								
						}
					}
				}
			}
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		if ("CONNECT_ACTION".equals(result)) {
			Log.e("Epi340MainActivity", "main 接收数据 ==> CONNECT_ACTION");
		} else if ("CLOSE_ACTION".equals(result)) {

			// While the app reports the screen is off, no reconnect is scheduled and the close is
			// only logged.
			if (!app.isScreenOff()) {
				scheduleReconnect();
			} else {
				Log.e("Epi340MainActivity", "屏幕已锁 无法连接server socket..");
			}

		} else if ("ERROR_ACTION".equals(result)) {
			// An error schedules a reconnect only if the socket also reports it is not connected.
			if (!SocketManager.getDefault().isConnected()) {
				if (!app.isScreenOff()) {
					scheduleReconnect();
				} else {
					Log.e("Epi340MainActivity", "屏幕已锁 无法连接server socket..");
				}
			}
		}
	}

	/**
	 * Parses a fixed built-in frame so commandData and every view hold a value before the first
	 * real status frame arrives; the toggle handlers read commandData without a null check.
	 */
	private void loadDefaultData() {
		// 加载默认数据
		commandData = new CommandData();
		commandData
				.parase("$0MA0240T000A101W5233X16O:517250XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX1230211q099999.9C-339.99200.A06099.90100990901000100010001000100");

		updateUi(commandData);
	}

	/**
	 * Several setters parse the string fields with Integer.valueOf, so a non-numeric field throws
	 * NumberFormatException here. setTimerStatus and setTimerLevel both move the timer slider, and
	 * setTimerLevel runs last, so its position is the one shown.
	 */
	private void updateUi(CommandData data) {
		setAirQuality(data.getAirQuality());

		setPm25(data.getParticle());

		setModel(data.getModel());

		setTimer(data.getTimerClose());

		setFilter(data.getHeap());

		setPower(data.getPowerStatus());

		setLock(data.getBabyLock());

		setIon(data.getIon());

		setTimerStatus(data.getTimerClose());

		setModelImage(data.getModel());
		
		setWindLevel(data.getWinLevel());
		
		setTimerLevel(data.getTimerClose());
	}

	/**
	 * Strips leading zeros by taking the substring from the first non-'0' character: "0035" gives
	 * "35", and an all-zero or empty string gives "0".
	 */
	private void setPm25(String particle) {
		String tmp = "";
		
		for(int i = 0 ; i < particle.length(); i++) {
			if('0' != particle.charAt(i)) {
				tmp = particle.substring(i);
				break;
			}
		}
		if("".equals(tmp)) {
			tmp = "0";
		}
		pm25Text.setText(tmp);
	}

	/**
	 * Same leading-zero strip as setPm25: "0120" shows 滤网剩余120小时, while all zeros or an empty
	 * string shows 未知.
	 */
	private void setFilter(String heap) {
		String tmp = "";
		for(int i = 0 ; i < heap.length(); i ++){
			if('0' != heap.charAt(i)) {
				tmp = heap.substring(i);
				break;
			}
		}
		if ("".equals(tmp)) {
			filterText.setText("未知");
		}else{
			filterText.setText("滤网剩余" + tmp +"小时");
		}
	}

	/**
	 * Integer.valueOf accepts leading zeros, so "03" maps to air_rank_3; values outside 1 to 6
	 * leave rankValue at 0 and clear the text.
	 */
	private void setAirQuality(String fineQuality) {
		int quality = Integer.valueOf(fineQuality);
		int rankValue = 0;
		switch(quality){
		case 1:rankValue=R.string.air_rank_1;
			break;
		case 2:rankValue=R.string.air_rank_2;
			break;
		case 3:rankValue=R.string.air_rank_3;break;
		case 4:rankValue=R.string.air_rank_4;break;
		case 5:rankValue=R.string.air_rank_5;break;
		case 6:rankValue=R.string.air_rank_6;break;
		}
		airQualityText.setText(rankValue != 0 ? getString(rankValue) : "");
	}

	/**
	 * Codes 1 to 4 pick the mode label; any other number clears the text.
	 */
	private void setModel(String mode) {
		int mm = Integer.valueOf(mode);
		int modelValue = 0;
		switch(mm){
		case 1: modelValue = R.string.epi340_model_sd;break;//杀菌
		case 2: modelValue = R.string.epi340_model_zd;break;
		case 3: modelValue = R.string.epi340_model_sm;break;
		case 4: modelValue = R.string.epi340_model_qx;break;
		}
		modelText.setText(modelValue != 0 ? getString(modelValue) : "");
	}

	/**
	 * The first two characters are hours and the rest minutes: "0130" shows 1小时 30分钟, "0045" shows
	 * 45分钟, "0200" shows 2小时, "0000" shows 未设置.
	 */
	private void setTimer(String closeTime) {
		int hour = Integer.valueOf(closeTime.substring(0, 2));
		int min = Integer.valueOf(closeTime.substring(2));
		String tmp;
		if(hour==0 && min == 0){
			tmp = "未设置";
		}else if(hour==0){
			tmp = min + "分钟";
		}else if(min==0){
			tmp = hour + "小时";
		}else{
			tmp= hour + "小时 " + min + "分钟";
		}
		
		timerText.setText(tmp);
	}

	/**
	 * Power 0 shows every toggle with the off image and disables all but the power button, which
	 * stays usable to switch back on. Power 1 re-enables them and sets only the power and filter
	 * images, leaving lock, ion and timer images to the setters updateUi calls next. Other values
	 * change nothing.
	 */
	private void setPower(String power) {
		int poweState = Integer.valueOf(power);
		if (poweState == 0) {// 关机
			powerButton
					.setImageResource(R.drawable.epi340_power_off);
			lockButton
					.setImageResource(R.drawable.epi340_power_off);
			lockButton.setEnabled(false);// 不可控
			ionButton
					.setImageResource(R.drawable.epi340_power_off);
			ionButton.setEnabled(false);
			timerButton
					.setImageResource(R.drawable.epi340_power_off);
			timerButton.setEnabled(false);
			filterButton
					.setImageResource(R.drawable.epi340_power_off);
			filterButton.setEnabled(false);
		} else if (poweState == 1) {// 开机
			powerButton.setImageResource(R.drawable.epi340_power_no);
			lockButton.setEnabled(true);
			ionButton.setEnabled(true);
			timerButton.setEnabled(true);
			filterButton.setEnabled(true);
			filterButton
					.setImageResource(R.drawable.epi340_power_no);
		}
	}

	/**
	 * "p" shows the off image and "q" the on image; other values leave the image unchanged.
	 */
	private void setLock(String loctState) {
		if("p".equals(loctState)){
			lockButton.setImageResource(R.drawable.epi340_power_off);
		}else if("q".equals(loctState)){
			lockButton.setImageResource(R.drawable.epi340_power_no);
		}
	}

	/**
	 * "0" shows the off image and "1" the on image; other values leave the image unchanged.
	 */
	private void setIon(String ionState) {
		if("0".equals(ionState)){
			ionButton.setImageResource(R.drawable.epi340_power_off);
		}else if("1".equals(ionState)){
			ionButton.setImageResource(R.drawable.epi340_power_no);
		}
	}

	/**
	 * "0000" hides the timer slider at position 0; any other value shows it at position 1, which
	 * setTimerLevel may move afterwards.
	 */
	private void setTimerStatus(String timerState) {
		if("0000".equals(timerState)){
			timerButton.setImageResource(R.drawable.epi340_power_off);
			timerSeekBar.setProgress(0);
			timerSeekBar.setVisibility(View.GONE);
		}else{
			timerButton.setImageResource(R.drawable.epi340_power_no);
			timerSeekBar.setVisibility(View.VISIBLE);
			timerSeekBar.setProgress(1);
		}
	}
	
	/**
	 * Passes the numeric mode straight to the adapter, whose cases 1 to 4 highlight cells 0 to 3
	 * and whose case 0 highlights none.
	 */
	private void setModelImage(String model) {
		int value = Integer.valueOf(model);
		modelAdapter.setSelected(value);
	}
	
	/**
	 * Level 0 hides the slider, and 1 to 4 show it at index level - 1, so "3" gives index 2;
	 * levels above 4 leave the slider as it was.
	 */
	private void setWindLevel(String value) {
		int level = Integer.valueOf(value);
		if(level == 0) {
			windSeekBar.setVisibility(View.GONE);
		} else if (level <= 4) {
			windSeekBar.setVisibility(View.VISIBLE);
			windSeekBar.setProgress(level - 1);
		}
	}
	
	private void setTimerLevel(String value) {
		int progress = 0;
		int hour = Integer.valueOf(value.substring(0, 2));
		int min = Integer.valueOf(value.substring(2));
		// Hours 1, 2, 4 and 8 map to progress 1 to 4; hours 3 and 5 to 7 map to the enclosing
		// step; any other hour gives 0.
		switch (hour) {
		case 1:
			progress = 1;
			break;
		case 2:
			progress = 2;
			break;
		case 3:
			progress = min == 0 ? 3 : 2;
			break;
		case 5:
		case 6:
		case 7:
			progress = 4;
			break;
		case 4:
			progress = 3;
			break;
		case 8:
			progress = 4;
			break;
		}
		
		// A non-zero minute part moves one step up, capped at 4: "0130" goes from 1 to 2, "0330"
		// from 2 to 3, "0830" stays at 4, and "0030" goes from 0 to 1.
		if(min == 0) {
			timerSeekBar.setProgress(progress);
		} else {
			// 有分钟时进到下一档，最多4档
			if(progress < 4) {
				progress = progress + 1;
			}
			timerSeekBar.setProgress(progress);
		}
		
	}
	
	/**
	 * Feeds the four-cell mode grid from modelImages, one drawable id per cell, which setSelected
	 * rewrites; getItem returns null because cells are drawn straight from the array by position.
	 */
	private class ModelAdapter extends BaseAdapter {
	    private int[] modelImages =
	            {R.drawable.epi340_model_sd, R.drawable.epi340_model_zd, R.drawable.epi340_model_sm,R.drawable.epi340_model_qx};
	    private LayoutInflater inflater;

	    public ModelAdapter(Context context) {
	        inflater = LayoutInflater.from(context);
	    }
	    
	    /**
	     * Index 0 shows all four plain images, 1 to 4 swap in the _p drawable for cell index - 1,
	     * and any other index leaves the array untouched; notifyDataSetChanged then redraws the
	     * grid either way.
	     */
	    public void setSelected(int index) {
	    	switch (index) {
			case 0:
				modelImages[0] = R.drawable.epi340_model_sd;
				modelImages[1] = R.drawable.epi340_model_zd;
				modelImages[2] = R.drawable.epi340_model_sm;
				modelImages[3] = R.drawable.epi340_model_qx;
				break;
			case 1:
				modelImages[0] = R.drawable.epi340_model_sd_p;
				modelImages[1] = R.drawable.epi340_model_zd;
				modelImages[2] = R.drawable.epi340_model_sm;
				modelImages[3] = R.drawable.epi340_model_qx;
				break;
			case 2:
				modelImages[0] = R.drawable.epi340_model_sd;
				modelImages[1] = R.drawable.epi340_model_zd_p;
				modelImages[2] = R.drawable.epi340_model_sm;
				modelImages[3] = R.drawable.epi340_model_qx;
				break;
			case 3:
				modelImages[0] = R.drawable.epi340_model_sd;
				modelImages[1] = R.drawable.epi340_model_zd;
				modelImages[2] = R.drawable.epi340_model_sm_p;
				modelImages[3] = R.drawable.epi340_model_qx;
				break;
			case 4:
				modelImages[0] = R.drawable.epi340_model_sd;
				modelImages[1] = R.drawable.epi340_model_zd;
				modelImages[2] = R.drawable.epi340_model_sm;
				modelImages[3] = R.drawable.epi340_model_qx_p;
				break;
			}
	    	notifyDataSetChanged();
	    }
	    @Override
	    public int getCount() {
	        return modelImages.length;
	    }
	
	    @Override
	    public Object getItem(int position) {
	        return null;
	    }
	
	    @Override
	    public long getItemId(int position) {
	        return position;
	    }
	
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        // Sizing happens only for a newly inflated cell: its width is the display width
	        // divided by the cell count, so a 1080-pixel display gives 270, and its height equals
	        // the width, making cells square. Recycled views keep that size and only get a new
	        // image.
	        if (convertView == null) {
	            final int WIDTH = getWindowManager().getDefaultDisplay().getWidth() / modelImages.length;
	            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.grid_item, parent, false);
	            ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
	            layoutParams.width = WIDTH;
	            layoutParams.height = WIDTH;
	            layout.setLayoutParams(layoutParams);
	            convertView = layout;
	        }
	        ImageView itemImage = (ImageView) convertView
	                .findViewById(R.id.itemImage);
	        itemImage.setImageResource(modelImages[position]);
	
	        return convertView;
	    }
	}
}
