/*
 * Turns socket callbacks into broadcasts inside the app and runs a heartbeat while connected.
 * Connect, error and close each send an Intent with a fixed action, a result_type code (1, 3 or 4)
 * and the operator's socket type. After its broadcast, connect starts a HeartbeatTask on a new
 * thread, and error and close stop it. Incoming bytes become a string. A JSON object has each
 * entry of its online array and then its data array broadcast on its own, and text that is not a
 * JSON object is broadcast whole. Data broadcasts always carry result_type 0 and type 'S'.
 */
package com.galneto.haiermofang.socket.client;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.galneto.haiermofang.MainApplication;
import com.galneto.haiermofang.manager.HeartbeatTask;
import com.galneto.haiermofang.socket.callback.SocketListener;
import com.galneto.haiermofang.socket.callback.SocketOperatorInterface;
import com.galneto.haiermofang.util.ProtocolFieldMap;
import com.pelmelio.tools.LKLog;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BroadcastSocketListener implements SocketListener {

	private static final String TAG = BroadcastSocketListener.class
			.getSimpleName();
	private Context context;
	private Thread socketThread;
	/**
	 * Only the latest heartbeat task is kept. startSocket calls stopBeating on the previous one
	 * before it overwrites this field and loses the reference.
	 */
	private HeartbeatTask socketTask;
	@SuppressWarnings("unused")
	Map<Object, Object> protocolFields = ProtocolFieldMap.getFieldLayout();

	public BroadcastSocketListener(Context context) {
		this.context = context;
	}

	/**
	 * 启动心跳线程
	 */
	private void startSocket() {

		// The application context must be a MainApplication, or this cast throws
		// ClassCastException.
		String appId = ((MainApplication) context.getApplicationContext())
				.getAppId();
		// This stops any earlier task first, so a repeated onConnected does not leave an older
		// task running unreachable.
		stopSocket();
		socketTask = new HeartbeatTask(appId);
		// startBeating is called before the thread starts, so the task is already beating when
		// run() begins.
		socketTask.startBeating();
		socketThread = new Thread(socketTask);
		socketThread.start();
	}

	/**
	 * 以广播形式发送数据
	 * 
	 * @param mContext 用于发送广播的Context
	 * @param msg 数据
	 * @param socketType socket类型
	 */
	private void sendBroadcastData(Context mContext, String msg,
			char socketType) {
		if (mContext != null) {
			Intent intent = new Intent();
			intent.setAction("RECEVER_ACTION");
			// setPackage limits delivery to receivers inside this app.
			intent.setPackage(mContext.getPackageName());
			// A result_type of 0 marks a data broadcast, unlike 1 for connect, 3 for error and 4
			// for close.
			intent.putExtra("result_type", (byte) 0);
			intent.putExtra("data", msg);
			intent.putExtra("socket_type", socketType);
			mContext.sendBroadcast(intent);
		} else {
			LKLog.e(TAG + "mContext is NULL");
		}

	}

	private void sendData(String data) {
		if (data != null) {
			sendBroadcastData(context, data, 'S');
		}
	}

	// 逐条广播 online 和 data 数组中的数据
	private void dispatchJson(JSONObject jsonObject) {
		if (jsonObject != null) {
			try {
				// Both arrays are fetched before either loop runs. If either key is missing,
				// getJSONArray throws and nothing from this object is broadcast.
				JSONArray mjson = jsonObject.getJSONArray("online");
				JSONArray djson = jsonObject.getJSONArray("data");
				int l = mjson.length();
				for (int i = 0; i < l; i++) {
					// Entries are cast to String, so a number or nested object in the array throws
					// ClassCastException, which this catch does not handle.
					String jstr = (String) mjson.get(i);
					Log.d(TAG, "online = " + jstr);
					sendBroadcastData(context, jstr, 'S');
				}
				int l2 = djson.length();
				for (int i = 0; i < l2; i++) {
					String jstr = (String) djson.get(i);
					Log.d(TAG, "data = " + jstr);
					sendBroadcastData(context, jstr, 'S');
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 停止心跳
	 */
	private void stopSocket() {

		if (socketTask != null) {
			socketTask.stopBeating();
		}
	}

	@Override
	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public void onClose(SocketOperatorInterface operator, Thread thread) {
		// operator must be non-null, because its socket type is read here and again in the Intent.
		Log.i(TAG, "onClose = " + operator.getSocketType());

		if (context != null) {
			Intent intent = new Intent();
			intent.setAction("CLOSE_ACTION");
			intent.setPackage(context.getPackageName());
			intent.putExtra("data", "CLOSE_ACTION");
			intent.putExtra("socket_type", operator.getSocketType());
			intent.putExtra("result_type", (byte) 4);
			context.sendBroadcast(intent);
		}
		stopSocket();

	}

	@Override
	public void onError(Exception e, SocketOperatorInterface operator,
			Thread thread) {
		Log.i(TAG, "onError = " + operator.getSocketType());
		if (context != null) {
			Intent intent = new Intent();
			intent.setAction("ERROR_ACTION");
			intent.setPackage(context.getPackageName());
			intent.putExtra("result_type", (byte) 3);
			intent.putExtra("data", "ERROR_ACTION");
			intent.putExtra("socket_type", operator.getSocketType());
			context.sendBroadcast(intent);
			stopSocket();
		}

	}

	@Override
	public void onDataArrived(byte[] data, SocketOperatorInterface operator,
			Thread thread) {
		// The bytes are decoded with the platform default charset.
		String msg = new String(data);
		Log.i(TAG, "onDataArrived = " + msg + ",len= " + msg.length());
		// An empty payload produces no broadcast at all.
		if (!TextUtils.isEmpty(msg)) {
			try {
				JSONObject jsonObj = new JSONObject(msg);
				Log.i(TAG, "JSONObject = " + jsonObj.toString());
				dispatchJson(jsonObj);
			} catch (JSONException e) {
				// Text that does not parse as a JSON object is broadcast unchanged, for example a
				// plain protocol frame.
				sendData(msg);
			}

		}

	}

	@Override
	public void onConnected(SocketOperatorInterface operator, Thread thread) {
		// 连接成功发送广播和开启心跳
		Log.i(TAG, "onConnected = " + operator.getSocketType());
		if (context != null) {
			Intent intent = new Intent();
			intent.setAction("CONNECT_ACTION");
			intent.setPackage(context.getPackageName());
			intent.putExtra("result_type", (byte) 1);
			intent.putExtra("data", "CONNECT_ACTION");
			intent.putExtra("socket_type", operator.getSocketType());
			context.sendBroadcast(intent);
			// The heartbeat starts only when a context is set, because startSocket reads the app
			// ID from it.
			startSocket();
		}

	}
}
