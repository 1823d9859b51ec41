/*
 * Runs one-key Wi-Fi provisioning and then binds the device that answers. onCreate reads the
 * CONNECT, SSID and PASS extras. startEsptouch registers a UDP listener, arms a 60 s timeout and
 * runs an EsptouchTask on a background thread. A P106 reply is answered with repeated P002
 * broadcasts, and it is bound at once: resultHandler takes the 16-character machine id from the
 * reply and bindDevice sends it to BindMachineService. A P107 reply is only stored and is bound
 * when the timeout fires. With no reply, the timeout counts a retry, and the count is kept in the
 * app's mode value so it carries across relaunched instances. onStop pauses everything and onStart
 * restarts it while no P106 has come.
 */
package com.galneto.haiermofang.activities.connect;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galneto.haiermofang.BaseActivity;
import com.galneto.haiermofang.MainApplication;
import com.galneto.haiermofang.R;
import com.galneto.haiermofang.activities.machine.NewMachineListActivity;
import com.galneto.haiermofang.config.BindMachineService;
import com.galneto.haiermofang.entities.City;
import com.galneto.haiermofang.entities.Machine;
import com.galneto.haiermofang.manager.UdpBroadcaster;
import com.galneto.haiermofang.util.CommonUtils;
import com.galneto.haiermofang.util.MachineUtils;
import com.espressif.iot.esptouch.EspWifiAdminSimple;
import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.pelmelio.tools.ViewUtil;
import com.pelmelio.webInterface.InterfaceBase;

public class SConnectingActivity extends BaseActivity {
	
	private ImageView connectingImage;
	private AnimationDrawable connectingAnim;
	private Context context;
	private Button leftButton;
	private UdpBroadcaster espClient;
	private MainApplication app;
	/**
	 * Stays true until the first P106 reply. While it is true, every incoming message overwrites
	 * pendingCommand, except that other messages leave a stored P107 pending.
	 */
	private boolean firstResult = true;
	/**
	 * Holds 106, 107 or 0 and is sent as the message code of the timeout. The timeout acts only
	 * when this is 107 and a P107 reply is stored.
	 */
	private int pendingCommand = 0;
	/**
	 * Counts P107 replies. Only the first one re-arms the timeout; later ones just replace
	 * lastResult.
	 */
	private int resultCount;
	ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {

		@Override
		public boolean onPreDraw() {
			connectingAnim.start();
			return true;
		}

	};
	EsptouchTask esptouchTask;
	private String ssid;
	private String pass;
	/**
	 * Comes from the CONNECT extra. When it is false, startEsptouch starts no listener, no timeout
	 * and no task.
	 */
	private boolean connectFlag;
	private String machineId16;
	/**
	 * Counts timeouts with no reply. onResume reloads it from the app's mode value, so the count
	 * spans instances that gotoRetry finishes and relaunches.
	 */
	private int retryCount;
	private EspWifiAdminSimple wifiAdmin;	
	/**
	 * The most recent P107 reply of at least 32 characters, or null if none has come.
	 */
	private String lastResult;
	/**
	 * Set by onStop so that onStart knows the provisioning run was interrupted and may need
	 * restarting.
	 */
	private boolean setupStopped;
	
	/**
	 * A field, so every pending send loop shares this one counter.
	 */
	int sendCount = 0;
	
	private void bindMachine(Machine machine) {
		MachineUtils.bindMachine(this, machine.getMachineID16());
		gotoMachineList();
	}
	
	// Sends the P002 command up to five times, one second apart
	private void sendCommandRepeatedly(final String appId) {
		// Made of a fixed header, the payload taken from the P106 reply, 32 zeros and a newline.
		final String command = "$0AM0000T000P002" + appId + "00000000000000000000000000000000\n";
		final Handler handler = new Handler();
		
		final Handler startHandler = new Handler();
		
		// Trace: the runs with sendCount 1 to 5 each broadcast and repost after 1 s; run 6 resets
		// the counter and stops. That gives five broadcasts at about 1, 2, 3, 4 and 5 s.
		startHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				sendCount++;
				if (sendCount > 5) {
					sendCount = 0;
					handler.removeCallbacks(this);
				}
				else {
					espClient.broadcast(command);
					handler.postDelayed(this, 1000);
				}
			}
		}, 1000);
	}	

	/**
	 * The message code is pendingCommand. A stored reply with code 107 goes to resultHandler for
	 * binding. A stored reply with any other code does nothing. No stored reply counts a failed
	 * attempt.
	 */
	private Handler timeoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (lastResult != null) {
				if (pendingCommand == 107) {
					resultHandler.obtainMessage(107, lastResult).sendToTarget();
				}
			}
			else {
				timeoutHandler.removeCallbacks(timeoutRunnable);
				retryCount++;
				// Trace from 0: the first timeout gives 1 and the second gives 2, each opening the
				// retry screen. The third gives 3, resets the count to 0 and opens the fail
				// screen.
				if (retryCount < 3) {
					gotoRetry();
				}
				else {
					retryCount = 0;
					startActivity(new Intent(context, SConnectFailActivity.class));
					finish();
				}
				// Saves the count, which is 0 after a failure, for the next instance's onResume.
				app.setMode(retryCount);
			}
		}
	};
	
	private Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			timeoutHandler.sendEmptyMessage(pendingCommand);
		}
	};
	
	/**
	 * Replies shorter than 32 characters are dropped because resultHandler reads characters 16 to
	 * 31.
	 */
	UdpBroadcaster.MessageListener espListener = new UdpBroadcaster.MessageListener() {
		@Override
		public void onMessage(String data) {
			Log.i("SConnectingActivity", "收到xxx信息 ＝>" + data);
			if (CommonUtils.getInstance().matchesSegment(data, "P106")) {
				if (data.length() < 32) {
					return;
				}
				String payload = CommonUtils.getInstance().extractPayload(data);
				sendCommandRepeatedly(payload);
				// The device has answered, so the pending timeout is cancelled before binding
				// starts.
				timeoutHandler.removeCallbacks(timeoutRunnable);
				if (firstResult == true) {
					pendingCommand = 106;
				}
				firstResult = false;
				// Resets the stored retry count, since a device has replied.
				app.setMode(0);
				resultHandler.obtainMessage(106, data).sendToTarget();
			}
			else if (CommonUtils.getInstance().matchesSegment(data, "P107")) {
				if (data.length() < 32) {
					return;
				}
				lastResult = data;
				if (firstResult == true) {
					pendingCommand = 107;
				}
				resultCount++;
				if (resultCount == 1) {
					timeoutHandler.removeCallbacks(timeoutRunnable);
					// Replaces the start-up timeout with a fresh 60 s one, so a stored P107 waits
					// a full minute for a P106.
					timeoutHandler.postDelayed(timeoutRunnable, 60000);
				}
			}
			else {
				// Before the first P106 and any P107, any other message sets pendingCommand to 0. A
				// stored P107 stays pending and is bound at timeout.
				if (firstResult == true && lastResult == null) {
					pendingCommand = 0;
				}
			}
		}
	};
	
	/**
	 * Stops the animation and pauses dispatch so later replies are not handled here. It then keeps
	 * characters 16 to 31 of the reply; for a 40-character reply that is 16 characters.
	 */
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			stopAnimation();
			espClient.pauseDispatch();
			
			machineId16 = result.substring(16, 32);
			bindDevice();
		}
	};

	@Override
	public void onActionResult(byte action, String result) {
		
	}

	@Override
	public void onSocketResult(byte socket, String result) {
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For request 100 this re-reads the extras from this activity's own launching intent, not
		// from data.
		if (requestCode == 100) {
			connectFlag = getIntent().getBooleanExtra("CONNECT", false);
			ssid = getIntent().getStringExtra("SSID");
			pass = getIntent().getStringExtra("PASS");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this;
		connectFlag =  getIntent().getBooleanExtra("CONNECT", false);
		ssid = getIntent().getStringExtra("SSID");
		pass = getIntent().getStringExtra("PASS");
		
		setContentView(R.layout.activity_connecting);
		initViews();
		startEsptouch();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopAnimation();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Restores the retry count carried by the app across instances.
		retryCount = app.getMode();
		
		startAnimation();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Restarts only after an onStop, only if provisioning had started (espClient is set), and
		// only while no P106 has come.
		if (setupStopped && espClient != null && firstResult) {
			setupStopped = false;
			restartEsptouch();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancels the timeout, pauses dispatch and interrupts the task, so no retry or bind starts
		// while stopped.
		stopEsptouch();
		setupStopped = true;
	}

	private void initViews() {
		app = MainApplication.getInstance();
		((TextView)findViewById(R.id.title_text)).setText(R.string.title_wifi_setting);
		
		leftButton = (Button) findViewById(R.id.left_btn);
		connectingImage = (ImageView) findViewById(R.id.connecting_imageview);
		
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
	
	private void startAnimation() {
		connectingImage.setImageResource(R.drawable.onekey_connecting_anim);
		
		Drawable drawable = connectingImage.getDrawable();
		if (drawable instanceof AnimationDrawable) {
			((AnimationDrawable)drawable).start();			
		}
	}
	
	private void stopAnimation() {
		
		Drawable drawable = connectingImage.getDrawable();
		if (drawable instanceof AnimationDrawable) {
			AnimationDrawable anim = (AnimationDrawable)drawable;
			if (anim.isRunning()) {
				anim.stop();
			}
		}
	}
	
	/**
	 * The listener is registered and dispatch resumed before the task starts, so replies sent
	 * during provisioning are caught. The 60 s timeout runs alongside the task.
	 */
	private void startEsptouch() {
		if (connectFlag) {
			wifiAdmin = new EspWifiAdminSimple(this);
			
			espClient = UdpBroadcaster.getInstance();
			espClient.startListening(espListener);
			espClient.resumeDispatch();
			
			timeoutHandler.postDelayed(timeoutRunnable, 60000);
			
			String apSsid = ssid;
			String apPassword = pass;
			// Reads the BSSID of the Wi-Fi the phone is connected to now.
			String apBssid = wifiAdmin.getWifiConnectedBssid();
			new EsptouchAsyncTask().execute(apSsid, apBssid, apPassword);			
		}
	}

    private class EsptouchAsyncTask extends AsyncTask<String, Void, IEsptouchResult> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected IEsptouchResult doInBackground(String... params) {
            return executeTask(params);
        }
        
        protected IEsptouchResult executeTask(String[] params) {
        	String apSsid = params[0];
            String apBssid = params[1];
            String apPassword = params[2];
            
            esptouchTask = new EsptouchTask(apSsid, apBssid, apPassword, true, 75000, SConnectingActivity.this);
            // Blocks this background thread until the task ends. The outcome is judged from the
            // UDP replies handled by espListener.
            return esptouchTask.executeForResult();
        }

        @Override
        protected void onPostExecute(IEsptouchResult result) {
        	onTaskResult(result);
        }
        
        protected void onTaskResult(IEsptouchResult result) {
        	
        }
    }
	
	private void stopEsptouch() {	
		timeoutHandler.removeCallbacks(timeoutRunnable);
		if (espClient != null) {
			espClient.pauseDispatch();
		}
		interruptEsptouch();
	}
	
	/**
	 * Starts a new task with the saved SSID and password and the BSSID read now. firstResult,
	 * lastResult and resultCount are kept as they were.
	 */
	private void restartEsptouch() {
		espClient.resumeDispatch();
		timeoutHandler.postDelayed(timeoutRunnable, 60000);
		new EsptouchAsyncTask().execute(ssid, wifiAdmin.getWifiConnectedBssid(), pass);
	}
	
	private void interruptEsptouch() {
		if (esptouchTask != null) {
			esptouchTask.interrupt();
		}
	}
	
	class BindResultListener implements InterfaceBase.OnServiceListener {
		
		private Machine machine;

		public BindResultListener(Machine machine) {
			this.machine = machine;
		}

		@Override
		public void onError(int where, String error) {

			Log.e("SConnectingActivity", "onError="+where+","+error);
			
			// Code 12 calls bindDevice again with the same id. After ten such failures in this
			// activity, it shows a toast and goes to the retry screen with retryCount set to 0.
			if(where == 12) {
				
				bindFailCount ++;
				
				if(bindFailCount >= 10) {
					ViewUtil.toast(getApplicationContext(), "绑定失败，请重试!");
					retryCount = 0;
					gotoRetry();
				}
				else {
					bindDevice();
				}
			}
			else {
				ViewUtil.toast(getApplicationContext(), "绑定失败，请重试!");
				gotoRetry();
			}
			
		}

		@Override
		public void onSuccess(InterfaceBase base, String result) {
			
			BindMachineService service = (BindMachineService) base;
			
			Log.e("SConnectingActivity", "onSuccess="+service.getResultCode());
			
			Machine reveivedMachine = service.getMachine();
			
			// A result code of 12 counts as a failure, handled the same way as error 12 in
			// onError.
			if(service.getResultCode() == 12) {
				
				bindFailCount ++;
				
				if(bindFailCount >= 10) {
					ViewUtil.toast(getApplicationContext(), "绑定失败，请重试!");
					retryCount = 0;
					gotoRetry();
				}
				else {
					bindDevice();
				}
			}
			else {
				// If the returned machine is null or its 12-character id differs, the callback
				// ends here and nothing further happens on this screen.
				if(reveivedMachine == null || !reveivedMachine.getMachineID12().equals(machine.getMachineID12()))
					return;
				reveivedMachine.setBind(true);
				bindMachine(reveivedMachine);
			}
		}
		
	}
	
	int bindFailCount = 0;
	
	private void bindDevice() {
		String userId = app.getAppId();
		// Without an app id it shows a toast and returns, so no request and no retry happens.
		if (MachineUtils.isEmpty(userId)) {
			Toast.makeText(app, app.getResources().getString(R.string.no_get_appId), Toast.LENGTH_LONG).show();
			return;
		}
		
		Machine machine = new Machine();
		machine.setMachineID16(machineId16);
		
		String machineId = machine.getMachineID16();
		
		// The city name stays empty when there is no location or no city.
		String cityName = "";
		
		MainApplication.LocationInfo locationInfo = app.locationInfo;
		City city = null;
		
		if(locationInfo!=null) {
			city = locationInfo.city;
		}
		
		if(city!=null) {
			cityName = city.getName();
		}
		
		BindMachineService service = new BindMachineService(context, userId, machineId, cityName, new BindResultListener(machine));
		// The service runs on its own thread, and BindResultListener decides what happens next.
		new Thread(service).start();
	}
	
	private void gotoMachineList() {
		Intent intent = new Intent(this, NewMachineListActivity.class);
		// CLEAR_TOP brings an existing machine list to the front and closes the activities above
		// it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("NETWORK_FLAG", false);
		intent.putExtra("isBackMachineListActivity", false);
		startActivity(intent);
		finish();
	}
	
	private void gotoRetry() {
		Intent intent = new Intent(context, SConnectRetryActivity.class);
		// Passes the same credentials on so the retry screen can run provisioning again.
		intent.putExtra("SSID", ssid);
		intent.putExtra("PASS", pass);
		startActivityForResult(intent, 100);
		finish();
	}
	
}
