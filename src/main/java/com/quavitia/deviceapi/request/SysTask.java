/*
 * Handles device system tasks: system info, firmware version, renaming, input mode, factory reset
 * and firmware upgrade. HTTP calls go either to port 10240 on the device or to a firmware server
 * whose URL comes from the sona.firmware.url property. Version query, reset and upgrade talk to
 * the device through a DeviceSession on port 6760, run inside an AsyncTask. getFirmwarePackage is
 * two chained requests: it finds the available version for a prefix, then getPackage fetches that
 * version's package. downloadFirmwarePackage saves a file from a URL, and pushFirmwarePackage
 * sends bytes with a version. Results and failures reach the caller through CCallBack, with fixed
 * negative codes.
 */
package com.quavitia.deviceapi.request;

import android.os.AsyncTask;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import arn.http.okhttp3.utils.okhttp.OkHttpUtils;
import arn.http.okhttp3.utils.okhttp.callback.Callback;
import arn.http.okhttp3.utils.okhttp.callback.FileCallBack;
import arn.utils.JsonParse;

import com.torvato.foundation.sona.DeviceSession;
import com.quavitia.deviceapi.entity.DeviceSys;
import com.quavitia.deviceapi.entity.FirmwareAvaibleVersion;
import com.quavitia.deviceapi.entity.FirmwarePackage;
import com.quavitia.deviceapi.entity.FirmwareVersion;
import com.quavitia.interfaces.CCallBack;
import com.quavitia.utils.Task;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executors;

public class SysTask extends Task{
	/**
	 * Port for the DeviceSession exchanges (version query, reset, upgrade), separate from the
	 * 10240 HTTP port.
	 */
	private static final int FIRMWARE_PORT = 6760;

	public static void downloadFirmwarePackage(final String dir,String name, String url, final CCallBack<File> cCallBack) {
		// FileCallBack stores the body under dir with the given name and hands back the File;
		// progress updates are ignored.
		OkHttpUtils
		.get()
		.url(url)
		.build()
		.execute(new FileCallBack(dir,name) {
			@Override
			public void inProgress(float progress, long total) {

			}

			@Override
			public void onError(Call call, Exception e) {
				cCallBack.onFailure(-80000004, e.toString());
			}

			@Override
			public void onResponse(File response) {
				cCallBack.onFinish(response);
			}

		});
	}

	public static void getFirmware(final String ip, final CCallBack<FirmwareVersion> cCallBack) {
		
		// The session exchange runs in doInBackground, off the main thread, and onPostExecute
		// delivers the result on the main thread; each call creates a new cached thread pool.
		new AsyncTask<Void, Void, FirmwareVersion>(){

			@Override
			protected FirmwareVersion doInBackground(Void... params) {
				String[] fileds={"action","target"};
				String[] values={"query","sona"};
				// A one-element array passed to request and read back afterwards as the reply
				// text.
				String[] response={null};
				DeviceSession session = new DeviceSession(ip, FIRMWARE_PORT);
				// The session is closed before parsing, so the reply must already be held in
				// response[0].
				session.request(6000, fileds, values, response);
				session.close();
				return FirmwareVersion.getFirmwareVersion(response[0]);
			}

			@Override
			protected void onPostExecute(FirmwareVersion result) {
				super.onPostExecute(result);
				if (result != null) {
					cCallBack.onFinish(result);
				} else {
					// A null parse result reports -80000004 with empty text.
					cCallBack.onFailure(-80000004, "");
				}
			}
			
		}.executeOnExecutor(Executors.newCachedThreadPool());
	}

	public static void getFirmwarePackage(String version, final CCallBack<FirmwarePackage> cCallBack) {
		// version must have at least 10 characters, or substring throws; "ABCDEFGHIJ.2" gives the
		// prefix "ABCDEFGHIJ", which both chained requests use.
		final String firmwarePrefix = version.substring(0, 10);
		String params = "{\"method\":\"FirmwareAvailableVersion.get\",\"params\":{\"firmware_prefix\":\""
				+ firmwarePrefix + "\"}}";
		logger.d("params = [" + params + "]");
		// Uses the built-in address unless the sona.firmware.url system property is set;
		// getPackage reads the same property.
		String url = System.getProperty("sona.firmware.url", "http://firmware.example/musicapp/music/user.do");
		OkHttpUtils
		.postString()
		.url(url)
		.content(params)
		.build()
		.execute(new Callback<FirmwareAvaibleVersion>() {

			@Override
			public void onBefore(Request request) {
				super.onBefore(request);
				logger.d("onBefore() called with: request = [" + request.toString() + "]");
			}

			@Override
			public FirmwareAvaibleVersion parseNetworkResponse(Response response) {
				String res = null;
				try {
					res = response.body().string();
				} catch (IOException e) {
					e.printStackTrace();
					logger.d("parseNetworkResponse() called with: e = [" + e.toString() + "]");
					// A read failure is logged and then rethrown unchecked.
					throw new RuntimeException(e);
				}
				logger.d("parseNetworkResponse() called with: response = [" + res + "]");
				return JsonParse.parse(res, FirmwareAvaibleVersion.class);
			}

			@Override
			public void onError(Call call, Exception e) {
				logger.e("onError() called with: call = [" + call + "], e = [" + e.toString() + "]");
				cCallBack.onFailure(-80000002, e.toString());
			}

			@Override
			public void onResponse(FirmwareAvaibleVersion response) {
				// A null parse result, or one without data, ends the chain with -80000002 and the
				// text "null".
				if (response == null || response.data == null) {
					cCallBack.onFailure(-80000002, "null");
				} else {
					// 按可用版本号获取固件包
					getPackage(response.data.fmversion, firmwarePrefix, cCallBack);
				}
			}
		});
	}

	private static void getPackage(String fmversion, String firmwarePrefix,
			final CCallBack<FirmwarePackage> cCallBack) {
		// Second step of getFirmwarePackage: FirmwareVersionInfo.get with type "1", the found
		// fmversion and the same prefix; a non-null FirmwarePackage is the final result.
		String params = "{\"method\":\"FirmwareVersionInfo.get\",\"params\":{\"type\":\"1\",\"fmversion\":\""
				+ fmversion + "\",\"firmware_prefix\":\"" + firmwarePrefix + "\"}}";
		String url = System.getProperty("sona.firmware.url", "http://firmware.example/musicapp/music/user.do");
		OkHttpUtils
		.postString()
		.url(url)
		.content(params)
		.build()
		.execute(new Callback<FirmwarePackage>() {

			@Override
			public FirmwarePackage parseNetworkResponse(Response response) throws IOException {
				return JsonParse.parse(response.body().string(), FirmwarePackage.class);
			}

			@Override
			public void onError(Call call, Exception e) {
				cCallBack.onFailure(-80000002, e.toString());
			}

			@Override
			public void onResponse(FirmwarePackage response) {
				if (response == null) {
					cCallBack.onFailure(-80000002, "null");
				} else {
					cCallBack.onFinish(response);
				}
			}

		});
	}

	public static void getSysInfo(String ip, final CCallBack<DeviceSys> cCallBack) {
		
		String action="/rom/private/sys.asp";
		
		String url ="http://"+ip+":10240"+action;	
		OkHttpUtils
		.get()
		.url(url)
		.build()
		.execute(new Callback<DeviceSys>() {
			@Override
			public void onBefore(Request request) {
				super.onBefore(request);
				logger.d("onBefore() called with: request = [" + request + "]");
			}
			@Override
			public void onError(Call call, Exception e) {
				cCallBack.onFailure(-80000002, e.toString());
			}

			@Override
			public void onResponse(DeviceSys response) {
				cCallBack.onFinish(response);
			}

			@Override
			public DeviceSys parseNetworkResponse(Response response) throws IOException {
				String res = response.body().string();
				logger.d("parseNetworkResponse() called with: response = [" + res + "]");
				// DeviceSys is built from the raw page text, and onResponse forwards it without a
				// null check.
				return new DeviceSys(res);
			}
		});
		
	}

	public static void pushFirmwarePackage(final String ip, final String fmversion, final byte[] data,
			final CCallBack callBack) {
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				String[] fields = { "action", "target", "version", "file", "size", "CRC" };
				// size is the byte count, so a 1048576-byte image sends "1048576".
				String[] values = { "upgrade", "system", fmversion, "sona", "" + data.length, "sona" };
				DeviceSession session = new DeviceSession(ip, FIRMWARE_PORT);
				int sendUpgrade = session.sendUpgrade(fields, values, data);
				session.close();
				// Success means sendUpgrade returned a positive value, and zero or below reports
				// -80000004; on success the untyped callback receives an empty string.
				return sendUpgrade > 0;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result) {
					callBack.onFinish("");
				} else {
					callBack.onFailure(-80000004, "");
				}
			}

		}.executeOnExecutor(Executors.newCachedThreadPool());
	}

	public static void renameDevice(String ip, String name, final CCallBack callBack) {
		String url ="http://" + ip + ":10240/rom/debug/saveenv";
				
		String params = "devicename=" + name;
		// post from the Task base sends the form body; any failure is re-reported as -80000002
		// with its message, whatever code it carried.
		post(url, params, new CCallBack<String>() {
			@Override
			public void onFailure(int errorCode, String message) {
				callBack.onFailure(-80000002, message);
			}

			@Override
			public void onFinish(String response) {
				callBack.onFinish(response);
			}

		});
	}
	
	/** 服务器重置为出厂设置 */
	public static void resetToFactory(String ip,final CCallBack<String> callBack) {
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				String[] fields = { "action" };
				String[] values = { "setfactory" };
				String[] response = { null };
				DeviceSession session = new DeviceSession(ip, FIRMWARE_PORT);
				session.request(6000, fields, values, response);
				session.close();
				// The reset counts as done only when a reply arrived that does not contain "-1";
				// success reports "reset".
				return response[0] != null && !response[0].contains("-1");
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result) {
					callBack.onFinish("reset");
				} else {
					callBack.onFailure(-80000004, "");
				}
			}

		}.executeOnExecutor(Executors.newCachedThreadPool());

	}
	
	public static void setInputMode(String ip,String inputModes,CCallBack callBack){
		String url ="http://" + ip + ":10240/rom/debug/saveenv";
		// Same saveenv path and error remapping as renameDevice, but with the inputmode key.
		String params = "inputmode=" + inputModes;
		post(url , params,new CCallBack<String>() {

			@Override
			public void onFailure(int errorCode, String message) {
				callBack.onFailure(-80000002, message);
			}

			@Override
			public void onFinish(String response) {
				callBack.onFinish(response);
			}
			
		});
	}
}
