/*
 * Shown when there is no Wi-Fi connection. The yes button opens the system Wi-Fi settings, the no
 * button ends the app session and kills the process, and the title-bar button only closes this
 * screen. When settings returns, the currently connected SSID decides whether to move on to
 * one-key configuration.
 */
package com.galneto.haiermofang.activities.connect;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galneto.haiermofang.BaseActivity;
import com.galneto.haiermofang.R;
import com.galneto.haiermofang.app.AppSession;
import com.galneto.haiermofang.util.MachineUtils;
import com.pelmelio.tools.LKLog;

/**
 * 没有无线网络类
 * 
 */
public class NoNetworkActivity extends BaseActivity {

	private static final String TAG = NoNetworkActivity.class.getSimpleName();// 标记
	private Button leftButton, yesButton, noButton;

	/**
	 * 初始化界面
	 */
	private void initViews() {
		((TextView) findViewById(R.id.title_text))
				.setText(R.string.title_wifi_setting);
		leftButton = ((Button) findViewById(R.id.left_btn));
		yesButton = (Button) findViewById(R.id.yes_btn);
		noButton = (Button) findViewById(R.id.no_btn);
	}

	/**
	 * 设置监听器
	 */
	private void bindListeners() {
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		yesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				// Request code 100 is what onActivityResult checks. The result code from settings
				// is ignored, and only the SSID read afterwards decides what happens.
				startActivityForResult(intent, 100);
			}
		});

		noButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppSession.getInstance().exit();
				// Kills the whole app process after the session exit, rather than just finishing
				// this screen.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LKLog.d(TAG + " ==>onActivityResult || requestCode ==> " + requestCode
				+ " || resultCode ==>" + resultCode);
		// 当请求码是100
		if (requestCode == 100) {
			String ssid = MachineUtils.getWifiSsid(this);
			// 没有ssid时不跳转
			if (ssid == null || "".equals(ssid)) {
				// With a null or empty SSID the user stays here and can open settings again.
				return;
			} else {
				// 启动该活动
				startActivity(new Intent(this, OnekeyActivity.class));
				// 移除该活动
				finish();
			}
		}
	}

	/**
	 * Left empty, so device action and socket results are ignored on this screen.
	 */
	@Override
	public void onActionResult(byte resultCode, String action) {

	}

	@Override
	public void onSocketResult(byte resultCode, String methodType) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_network);
		initViews();
		bindListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
