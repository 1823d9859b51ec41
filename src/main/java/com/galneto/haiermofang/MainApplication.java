/*
 * Holds app-wide state and starts background work at launch: onCreate stores the singleton, gives
 * SocketManager its context, creates the location helper, tracks screen on and off, and starts the
 * server config request, which re-runs itself every 3 s after each failure. Activities then read
 * and write the shared fields: the app id (optionally saved to preferences), the current machine
 * and the machine list, user fields, mode, a string map, and server version info. checkForUpdate
 * compares that info with the installed versionName, and showUpdateDialog uses the result.
 */
package com.galneto.haiermofang;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;

import com.baidu.location.BDLocation;
import com.galneto.haiermofang.config.ServerConfigService;
import com.galneto.haiermofang.dialog.CommonDialog;
import com.galneto.haiermofang.entities.City;
import com.galneto.haiermofang.entities.Machine;
import com.galneto.haiermofang.entities.MachineVersionBean;
import com.galneto.haiermofang.entities.ServerVersionInfo;
import com.galneto.haiermofang.location.LocationHelper;
import com.galneto.haiermofang.manager.SocketManager;
import com.galneto.haiermofang.util.MachineUtils;
import com.pelmelio.webInterface.InterfaceBase;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用全局状态: app id, server addresses (region = HTTP base, cityCode = TCP "host,port", token =
 * the ad address; all three from the server config call, which the loader waits for), machines,
 * device-type table, versions, location.
 */
public class MainApplication extends Application {

	/**
	 * Set in onCreate, so getInstance returns null before the application is created.
	 */
	private static MainApplication instance;

	public static class LocationInfo {
		public City city;
		public BDLocation location;
	}

	public boolean enabled;
	public boolean initialized;
	public boolean hasLocationPermission;
	public LocationHelper appHelper;
	public LocationInfo locationInfo = new LocationInfo();
	public Map<String, String> stringMap = new HashMap<String, String>();

	private String appId;
	private String region;
	private String cityCode;
	private String token;
	private String deviceAddress;
	private String userId;
	private String userName;
	private String userToken;
	private Machine machine;
	private List<Machine> machines;
	private int mode;
	private boolean screenOff;
	private ServerVersionInfo serverVersionInfo;
	/**
	 * Created in onCreate on the main thread, so the retry runnables of loadServerConfig run on
	 * the main looper.
	 */
	private Handler handler;

	public static MainApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		handler = new Handler();
		// The socket manager takes its context here, before anything calls getDefault().
		SocketManager.getInstance(this).setContext(this);
		appHelper = new LocationHelper(this);
		// Screen on and off broadcasts are only delivered to receivers registered at run time,
		// hence the registration here rather than in the manifest.
		IntentFilter screen = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		screen.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only these two actions are in the filter, so screenOff is true after SCREEN_OFF
				// and false after SCREEN_ON.
				screenOff = Intent.ACTION_SCREEN_OFF.equals(intent.getAction());
			}
		}, screen);
		loadServerConfig();
	}

	/**
	 * 获取服务器配置: region, the TCP address and the token; retried every 3 s until it answers.
	 */
	private void loadServerConfig() {
		ServerConfigService service = new ServerConfigService(this, new InterfaceBase.OnServiceListener() {
			@Override
			public void onSuccess(InterfaceBase service, String description) {
				// The cast holds because this listener is attached only to a ServerConfigService.
				ServerConfigService config = (ServerConfigService) service;
				region = config.getHttpConfig();
				cityCode = config.getTcpConfig();
				token = config.getAdConfig();
			}

			@Override
			public void onError(int resultCode, String description) {
				// Each failure schedules exactly one new attempt with a fresh service and thread;
				// there is no attempt limit.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						loadServerConfig();
					}
				}, 3000);
			}
		});
		// The service is a Runnable and runs on its own thread, so region, cityCode and token stay
		// null until it succeeds.
		new Thread(service).start();
	}

	public String getAppId() {
		return appId;
	}

	public void saveAppId(String appId, boolean save) {
		this.appId = appId;
		if (save) {
			// commit writes synchronously, so the id is stored under key "appId" in "shareAppid"
			// before this returns.
			getSharedPreferences("shareAppid", Activity.MODE_PRIVATE).edit().putString("appId", appId).commit();
		}
	}

	public void setAppIdWithoutSave(String appId) {
		saveAppId(appId, false);
	}

	public String getRegion() {
		return region;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getToken() {
		return token;
	}

	public void setServerVersionInfo(ServerVersionInfo serverVersionInfo) {
		this.serverVersionInfo = serverVersionInfo;
	}

	/**
	 * 是否有新版本: the server's version is newer than this app's versionName.
	 */
	public boolean checkForUpdate() {
		if (serverVersionInfo == null) {
			return false;
		}
		// Versions are compared part by part as ints, missing parts count as 0: now "1.2" against
		// server "1.10" differs at the second part, 2 against 10, giving true; "1.2" against
		// "1.2.0" is equal and gives false.
		String[] now = MachineUtils.getVersionName(this).split("\\.");
		String[] server = serverVersionInfo.getVersionCode().split("\\.");
		for (int i = 0; i < Math.max(now.length, server.length); i++) {
			int a = i < now.length ? parse(now[i]) : 0;
			int b = i < server.length ? parse(server[i]) : 0;
			if (a != b) {
				return b > a;
			}
		}
		return false;
	}

	/**
	 * Text that is not a plain number counts as 0, so a part such as "2-beta" compares as 0.
	 */
	private static int parse(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 版本更新对话框: confirm opens the download address.
	 */
	public void showUpdateDialog(final Activity activity) {
		if (serverVersionInfo == null) {
			return;
		}
		// The dialog is shown whether or not an update exists; only the second argument, 0 when
		// checkForUpdate is true and 1 otherwise, differs.
		CommonDialog dialog = new CommonDialog(activity, checkForUpdate() ? 0 : 1);
		dialog.showVersionDialog(activity, "当前版本:" + MachineUtils.getVersionName(this),
				"最新版本:" + serverVersionInfo.getVersionCode(), new CommonDialog.ConfirmCallback() {
					@Override
					public void onConfirm() {
						activity.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse(serverVersionInfo.getDownloadPath())));
					}

					@Override
					public void onCancel() {
					}
				});
		dialog.show();
	}

	/**
	 * The opened machine's firmware versions as the machine list gave them (machineWithJson keeps
	 * the last one parsed).
	 */
	public MachineVersionBean getMachineVersion() {
		if (machine != null) {
			try {
				return MachineVersionBean.machineWithJson(new JSONObject().put("wifiVer", machine.getWifiVer())
						.put("icVer", machine.getIcVer()).put("lastWifiVer", machine.getLastWifiVer())
						.put("lastIcVer", machine.getLastIcVer()).put("upState", machine.getUpState())
						.put("upType", machine.getUpType()).put("loca", machine.getLocation()));
			} catch (JSONException e) {
				// no upType for this machine: the last parsed versions stay
			}
		}
		return MachineVersionBean.getMachineVersion();
	}

	public Map<String, String> getStringMap() {
		return stringMap;
	}

	public void setStringMap(Map<String, String> stringMap) {
		// A null map is ignored, so stringMap is never null.
		if (stringMap != null) {
			this.stringMap = stringMap;
		}
	}

	public Machine getMachine() {
		return machine;
	}

	public void setMachine(Machine machine) {
		this.machine = machine;
	}

	public List<Machine> getMachines() {
		return machines;
	}

	public void setMachines(List<Machine> machines) {
		this.machines = machines;
	}

	public String getDeviceAddress() {
		return deviceAddress;
	}

	public void setDeviceAddress(String deviceAddress) {
		this.deviceAddress = deviceAddress;
	}

	/**
	 * The value kept by setUserId (a String; Context.getUserId() is the Android user's int id).
	 */
	public String getUserIdValue() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserToken() {
		return userToken;
	}

	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Reflects the last screen broadcast; false until the screen first turns off.
	 */
	public boolean isScreenOff() {
		return screenOff;
	}
}
