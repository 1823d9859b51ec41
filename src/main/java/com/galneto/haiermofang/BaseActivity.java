package com.galneto.haiermofang;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.galneto.haiermofang.app.AppSession;

/**
 * 基类: receives the socket broadcasts of socket.client.BroadcastSocketListener (data, connect,
 * error, close) and hands them to onActionResult; the connection events also to onSocketResult.
 */
public class BaseActivity extends Activity {

	private final BroadcastReceiver socketReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			byte resultType = intent.getByteExtra("result_type", (byte) 0);
			String data = intent.getStringExtra("data");
			onActionResult(resultType, data);
			if (resultType != 0) {
				onSocketResult(resultType, data);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppSession.getInstance().addActivity(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("RECEVER_ACTION");
		filter.addAction("CONNECT_ACTION");
		filter.addAction("ERROR_ACTION");
		filter.addAction("CLOSE_ACTION");
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(socketReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(socketReceiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(socketReceiver);
		AppSession.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * Socket data (resultType 0) and events (1 connect, 3 error, 4 close; data is the action name).
	 */
	public void onActionResult(byte resultType, String data) {
	}

	/**
	 * Socket connection events (1 connect, 3 error, 4 close).
	 */
	public void onSocketResult(byte resultType, String data) {
	}
}
