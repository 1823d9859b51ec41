/*
 * Startup screen that waits for the application to report region, city code and token. Once they
 * are present, it registers an app id if none is stored (otherwise it reuses the stored one),
 * checks the server version and loads the device type table. All three requests run on their own
 * threads and report through listeners. The registration or update callback then opens the machine
 * list (plus the guide on a first launch) and finishes. A Handler drives both the once-per-second
 * polling and the delayed fallbacks.
 */
package com.galneto.haiermofang.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.galneto.haiermofang.MainApplication;
import com.galneto.haiermofang.R;
import com.galneto.haiermofang.activities.guide.GuideActivity;
import com.galneto.haiermofang.activities.machine.NewMachineListActivity;
import com.galneto.haiermofang.util.MachineUtils;
import com.galneto.haiermofang.util.NetworkUtil;
import com.galneto.haiermofang.config.DeviceTypeService;
import com.galneto.haiermofang.config.RegisterAppService;
import com.galneto.haiermofang.config.ServerVersionService;
import com.galneto.haiermofang.entities.AppRegisterInfo;
import com.pelmelio.tools.ViewUtil;
import com.pelmelio.webInterface.InterfaceBase;

/**
 * 启动页面 1. 注册AppID 2. 加载设备类型数据表
 */
public class LoaderActivity extends Activity {
	private Context context;
	private MainApplication app;
	private SharedPreferences prefs = null;
	private String appId;

	/**
	 * Controls when waitForInit starts checking the application state. Trace: calls one to five
	 * raise retryCount to 5, and the sixth sets this flag. From the seventh call on, about six
	 * seconds after onStart, the state is checked on every call, once a second.
	 */
	private boolean retriesExhausted = false;

	// 等待初始化的重试次数
	private int retryCount = 0;

	private InterfaceBase.OnServiceListener registerListener = new InterfaceBase.OnServiceListener() {

		@Override
		public void onError(int errCode, String errMsg) {

			// 判断当前网络连接状态,根据不同状态给出不同提示
			if (NetworkUtil.isNetworkAvailable(context)) {
				ViewUtil.toast(context, "Registration failed, please try again");
				handler.sendEmptyMessageDelayed(1003, 2000);
			} else {
				ViewUtil.toast(context, getResources().getString(R.string.registration_failed));
			}
		}

		@Override
		public void onSuccess(InterfaceBase thiz, String msg) {
			AppRegisterInfo sb = ((RegisterAppService) thiz).getRegisterInfo();
			// The new id goes both to the application and to the "shareAppid" preferences.
			// onCreate reads it back on the next launch, so registration is skipped from then on.
			app.saveAppId(sb.getUuid(), true);

			SharedPreferences.Editor editor = prefs.edit();// 获取编辑器
			editor.putString("appId", sb.getUuid());
			editor.commit();// 提交修改

			openMachineList();
		}
	};

	private InterfaceBase.OnServiceListener updateListener = new InterfaceBase.OnServiceListener() {

		@Override
		public void onError(int errCode, String errMsg) {
			Toast.makeText(getApplicationContext(), "检查更新失败", Toast.LENGTH_LONG).show();

			// The list opens from here only once the app id is known; on a first run the
			// registration callback opens it.
			if (app.getAppId() != null) {
				openMachineList();
			}
		}

		@Override
		public void onSuccess(InterfaceBase thiz, String msg) {
			ServerVersionService service = (ServerVersionService) thiz;

			app.setServerVersionInfo(service.getVersionInfo());

			if (app.getAppId() != null) {
				openMachineList();
			}
		}
	};

	// 打开主页面 NewMachineListActivity
	private void openMachineList() {
		if (isFinishing()) {
			return; // already opened by another callback
		}

		Intent intent = new Intent(context, NewMachineListActivity.class);
		intent.putExtra("version", true);
		
		// Marked before the list starts.
		app.initialized = true;

		startActivity(intent);
		// 首次启动时在机器列表之上显示引导页(GuideActivity写入Frist_start)
		if (!getSharedPreferences("Frist_start", 0).getBoolean("Frist_start", false)) {
			startActivity(new Intent(context, GuideActivity.class));
		}

		// The transition applies to the activity just started, so it must follow startActivity.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

		finish();

	}

	// 等待应用初始化完成后注册并加载数据
	private void waitForInit() {
		if (retriesExhausted) {
			if (app.getRegion() != null && app.getCityCode() != null && app.getToken() != null) {
				retryCount = 0;
				retriesExhausted = false;

				// 注册AppID(如果没分配AppID，从服务端获取，否则还用现有的)
				if (appId == null || appId.length() <= 0) {
					registerApp();
				} else {
					app.setAppIdWithoutSave(appId);
				}
				// The update check runs whether or not registration is pending; its result opens
				// the machine list when the app id is known.
				checkUpdate();

				// 加载类型表
				loadTypeTable();
				
				return;
			}
		}

		if (retryCount < 5) {
			retryCount += 1;
		} else {
			retriesExhausted = true;
			retryCount = 5;
		}

		// Polling continues through message 1005 every 1000 ms until the state check above
		// succeeds and returns early.
		handler.sendEmptyMessageDelayed(1005, 1000);
	}

	private void registerApp() {
		
		// The device id from MachineUtils serves as the registration id.
		String registrationId = MachineUtils.getDeviceId2(getApplicationContext());

		RegisterAppService service = new RegisterAppService(context, registrationId, null, registerListener);

		// The service runs on its own thread; its listener is called back on this one, through the
		// handler the service was built with.
		new Thread(service).start();
	}

	// 检查版本更新
	private void checkUpdate() {
		ServerVersionService service = new ServerVersionService(context, updateListener);

		new Thread(service).start();
	}

	// 加载设备类型数据表
	private InterfaceBase.OnServiceListener typeTableListener = new InterfaceBase.OnServiceListener() {

		@Override
		public void onError(int errCode, String errMsg) {
			if (NetworkUtil.isNetworkAvailable(context)) {
				ViewUtil.toast(context, "getTypeTable failed, please try again");
				// Same fallback as registration: after 2 s, message 1003 opens the machine list
				// even though the table failed to load.
				handler.sendEmptyMessageDelayed(1003, 2000);
			} else {
				ViewUtil.toast(context, "getTypeTable failed, please try again");
			}
		}

		@Override
		public void onSuccess(InterfaceBase thiz, String msg) {
			DeviceTypeService service = (DeviceTypeService) thiz;
			app.setStringMap(service.getDeviceTypes());

			// The table is kept in memory and also written out through MachineUtils.
			MachineUtils.saveDeviceTypeTable(app, app.getStringMap());
		}
	};

	private void loadTypeTable() {
		DeviceTypeService service = new DeviceTypeService(context, typeTableListener);
		new Thread(service).start();
	}

	/**
	 * Created while the activity is constructed on the main thread, so its messages run on the UI
	 * thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1003:
				openMachineList();// 打开机列
				break;
			case 1004:
				finish();
				// Ends the whole app process after finishing this screen.
				android.os.Process.killProcess(android.os.Process.myPid());
				break;
			case 1005:// 检测初始化结果
				waitForInit();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loader_layout);
		context = this;
		app = (MainApplication) getApplication();

		prefs = getSharedPreferences("shareAppid", Activity.MODE_PRIVATE);
		// An empty string marks "no id yet", which waitForInit tests by length.
		appId = prefs.getString("appId", "");

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Each start begins a new polling chain from the current counters.
		waitForInit();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
