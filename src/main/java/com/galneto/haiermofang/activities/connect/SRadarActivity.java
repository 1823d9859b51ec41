/*
 * Finds devices on the local network and binds the one the user taps. While the activity is
 * resumed, scanHandler broadcasts a fixed discovery command every second through UdpBroadcaster.
 * espListener adds each P101 reply with an unseen 12-character id to foundDevices, updates the
 * count text and refreshes the list. Tapping a row sends that device's id to BindMachineService
 * behind a loading dialog. A confirmed bind is stored, and the activity finishes with result 1000.
 * The add button opens OnekeyActivity when a network is connected and passes its result 1000 on.
 */
package com.galneto.haiermofang.activities.connect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galneto.haiermofang.BaseActivity;
import com.galneto.haiermofang.MainApplication;
import com.galneto.haiermofang.R;
import com.galneto.haiermofang.activities.MenuActivity;
import com.galneto.haiermofang.activities.machine.NewMachineListActivity;
import com.galneto.haiermofang.config.BindMachineService;
import com.galneto.haiermofang.dialog.LoadingDialog2;
import com.galneto.haiermofang.entities.City;
import com.galneto.haiermofang.entities.Machine;
import com.galneto.haiermofang.manager.UdpBroadcaster;
import com.galneto.haiermofang.util.CommonUtils;
import com.galneto.haiermofang.util.MachineUtils;
import com.galneto.haiermofang.util.NetworkUtil;
import com.pelmelio.tools.LKLog;
import com.pelmelio.tools.ViewUtil;
import com.pelmelio.webInterface.InterfaceBase;

import java.util.ArrayList;

public class SRadarActivity extends BaseActivity {
	
	private Context context;
	private MainApplication app;
	private LayoutInflater inflater;
	
	/**
	 * Used as the message code of the scan loop.
	 */
	private final int requestCodeRadar = 1001;
	private Button backButton;
	private Button addButton;
	private ListView listView;
	private UdpBroadcaster espClient;
	private TextView radarText;
	private String radarTextTemplate;
	/**
	 * Payloads of P101 replies, at most one per 12-character id, in arrival order; this list backs
	 * the adapter.
	 */
	private ArrayList<String> foundDevices = new ArrayList<String>();
	private LoadingDialog2 loadingDialog;
	/**
	 * fillItem overwrites this with the id of the last row drawn. It is only used while filling
	 * that row.
	 */
	private String selectedId = "";
	
	// Re-broadcasts the discovery command every second while scanning
	Handler scanHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case requestCodeRadar:
				// Each message broadcasts and then schedules the next one, so the loop runs until
				// stopScan removes it.
				espClient.broadcast("$0AM0000T000P001W7001XXHDI0CYYYY9b285879407e49ae991ea09984c862a0\n");
				scanHandler.sendEmptyMessageDelayed(requestCodeRadar, 1000);
				break;
			}
		} 
	};
	
	UdpBroadcaster.MessageListener espListener = new UdpBroadcaster.MessageListener() {
		@Override
		public void onMessage(String data) {
			if (CommonUtils.getInstance().matchesSegment(data, "P101")) {
				String payload = CommonUtils.getInstance().extractPayload(data);
				String id12 = CommonUtils.getInstance().toMachineId12(payload);
				boolean isNewDevice = true;
				// Duplicates are found by comparing 12-character ids, not whole payloads, so two
				// payloads with the same id show as one row.
				for (String found : foundDevices) {
					String foundId12 = CommonUtils.getInstance().toMachineId12(found);
					if (id12.equals(foundId12)) {
						isNewDevice = false;
						break;
					}
				}
				if (isNewDevice == true) {
					foundDevices.add(payload);
					// Each # in the template becomes the count; with three devices, # becomes 3.
					radarText.setText(radarTextTemplate.replaceAll("#", "" + foundDevices.size()));
					listAdapter.notifyDataSetChanged();
				}
			}
		}
	};
	
	private void onBindSuccess(Machine machine) {
		MachineUtils.bindMachine(this, machine.getMachineID16());
		Intent intent = new Intent(this, NewMachineListActivity.class);
		intent.putExtra("NETWORK_FLAG", false);
		// Result code 1000 is what this activity's own onActivityResult checks for when it
		// forwards a result.
		setResult(1000, intent);
		finish();
	}
	
	private void bindMachine(String deviceId) {
		String userId = app.getAppId();
		// Without an app id it shows a toast and returns before any dialog or request.
		if (MachineUtils.isEmpty(userId)) {
			Toast.makeText(app, app.getResources().getString(R.string.no_get_appId), 1000).show();
			return;
		}
		
		Machine machine = new Machine();
		machine.setMachineID16(deviceId);
		
		String machineId = machine.getMachineID16();
		
		String cityName = "";
		
		MainApplication.LocationInfo locationInfo = MainApplication.getInstance().locationInfo;
		City city = null;
		
		if(locationInfo!=null) {
			city = locationInfo.city;
		}
		
		if(city!=null) {
			cityName = city.getName();
		}
		
		// A new dialog is made on each call, including each code-12 retry, after the callback has
		// dismissed the previous one.
		loadingDialog = new LoadingDialog2(this);
		loadingDialog.showLoading("正在绑定...");
		
		BindMachineService service = new BindMachineService(context, userId, machineId, cityName, new RadarBindListener(machine));
		new Thread(service).start();
	}
	
	class RadarBindListener implements InterfaceBase.OnServiceListener {
		
		private Machine machine;

		public RadarBindListener(Machine machine) {
			this.machine = machine;
		}

		@Override
		public void onError(int where, String error) {

			// Code 12 retries with the same device up to ten failures. Other errors only show a toast.
			// The dialog is dismissed after every callback.
			loadingDialog.dismissDialog();
			if(where == 12) {
				
				bindFailCount ++;
				
				if(bindFailCount >= 10) {
					ViewUtil.toast(getApplicationContext(), "绑定失败，请重试!");
				}
				else {
					bindMachine(machine.getMachineID16());
				}
			}
			else {
				ViewUtil.toast(getApplicationContext(), "绑定失败，请重试!");
			}
		}

		@Override
		public void onSuccess(InterfaceBase base, String result) {
			
			BindMachineService service = (BindMachineService) base;
			Machine reveivedMachine = service.getMachine();
			
			// With no machine or a different id, only the dialog is dismissed and the list stays
			// open.
			if(reveivedMachine != null && reveivedMachine.getMachineID12().equals(machine.getMachineID12())) {
				reveivedMachine.setBind(true);
				onBindSuccess(reveivedMachine);
			}
			
			loadingDialog.dismissDialog();
		}
		
	}
	
	/**
	 * Reset to 0 on each row tap, so each tapped device gets its own ten tries.
	 */
	private int bindFailCount = 0;
	
	private void initViews() {
		((TextView)findViewById(R.id.title_text)).setText(R.string.title_add_machine);
		backButton = (Button) findViewById(R.id.left_btn);
		listView = (ListView) findViewById(R.id.list_view);
		radarText = (TextView) findViewById(R.id.radar_textview3);
		addButton = (Button) findViewById(R.id.radar_add_btn);
	}
	
	private void bindListeners() {
		backButton.setOnClickListener(backListener);
		addButton.setOnClickListener(addListener);
	}
	
	private void setupRadarText() {
		// The layout's text is read as the template before it is overwritten. onCreate runs this
		// before onResume starts the scan that uses the template.
		radarTextTemplate = radarText.getText().toString();
		radarText.setText(radarTextTemplate.replaceAll("#", "0"));
		listView.setAdapter(listAdapter);
		listAdapter.notifyDataSetChanged();
	}
	
	private void startScan() {

		espClient = UdpBroadcaster.getInstance();
		espClient.startListening(espListener);
		espClient.resumeDispatch();
		
		// Removing queued messages first keeps repeated onResume calls from running two loops. The
		// first broadcast comes after 1 s.
		scanHandler.removeMessages(requestCodeRadar);
		scanHandler.sendEmptyMessageDelayed(requestCodeRadar, 1000);
	}
	
	private void stopScan() {
		// espClient is set by startScan in onResume, which runs before this is called from onStop.
		espClient.pauseDispatch();
		scanHandler.removeMessages(requestCodeRadar);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_radar);
		app = (MainApplication) getApplication();
		context = this;
		inflater = LayoutInflater.from(context);
		initViews();
		bindListeners();
		setupRadarText();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity. Every key returns false, so the event is reported as not
		// handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		startScan();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		stopScan();
	}
	
	View.OnClickListener wifiSettingsListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
			startActivityForResult(intent, 100);
		}
	};

	View.OnClickListener emptyListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			return;
		}
	};
	
	View.OnClickListener addListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Offline, it shows NoNetworkActivity instead, with a slide transition.
			if (NetworkUtil.isNetworkConnected(getApplicationContext())) {
				Intent intent = new Intent();
				intent.setClass(context, OnekeyActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 2000);
			} else {
				Intent intent = new Intent();
				intent.setClass(context, NoNetworkActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	};
	
	View.OnClickListener backListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			finish();
		}

	};
	
	View.OnClickListener menuListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			openMenu();
		}
	};
	
	BaseAdapter listAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return foundDevices.size();
		}

		@Override
		public Object getItem(int arg0) {
			return foundDevices.get(arg0);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			
			// A recycled view is reused only if its tag equals this position; any other position
			// gets a fresh view with its position as the tag.
			if (convertView != null && Integer.parseInt(convertView.getTag().toString()) == position) {
				view = convertView;
				updateView(convertView, position);
			}
			else {
				view = createView(position);
				view.setTag(position);
			}
			
			return view;
		}
		
		private View createView(int position) {
			View view = inflater.inflate(R.layout.list_view_radar_item, null);
			fillItem(view, position);
			return view;
		}

		private void updateView(View view, int position) {
			fillItem(view, position);
		}
		
		private void fillItem(View view, final int position) {
			RelativeLayout itemLayout = (RelativeLayout) view.findViewById(R.id.item_layout);
			TextView nameText = (TextView) view.findViewById(R.id.name_text_view);
			TextView delName = (TextView) view.findViewById(R.id.name_name_id);
			
			// Overwritten with the id of each row as it is drawn.
			selectedId = foundDevices.get(position);
			
			// Only a 16-character id is shown, as its first 12 characters in upper case; any other
			// length shows blank.
			if(selectedId!=null && selectedId.length()==16) {
				nameText.setText(selectedId.substring(0, 12).toUpperCase());
			} else {
				nameText.setText("");
			}
			if(app.stringMap!=null) {
				String device = foundDevices.get(position);
				// The label is looked up by the first four characters. If stringMap is null, the
				// label keeps its text from the layout.
				String key = (device != null && device.length() >= 4) ? device.substring(0, 4) : null;
				if(key != null && app.stringMap.containsKey(key)) {
					delName.setText(app.stringMap.get(key));
				}else {
					delName.setText("空气净化器ID");
				}
				
			}
			
			// The position is captured here, so a tap binds the full payload of this row.
			itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					bindFailCount = 0;
					bindMachine(foundDevices.get(position));
				}
			});
		}
	};
	
	/**
	 * Opens MenuActivity with MENU_STATUS 1 under request code 1.
	 */
	protected void openMenu() {
		Intent intent = new Intent(SRadarActivity.this, MenuActivity.class);
		intent.putExtra("MENU_STATUS", 1);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LKLog.d("SearchMachineActivity ==>onActivityResult || requestCode ==> "+ requestCode+" || resultCode ==>"+resultCode);
		

		// When OnekeyActivity answers request 2000 with 1000, this activity returns 1000 too and
		// closes.
		if (requestCode == 2000 && resultCode == 1000) {
			setResult(1000);
			finish();
		}
	}
}
