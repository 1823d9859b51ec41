/*
 * Collects the Wi-Fi SSID and password for one-key configuration and hands them to step 2. Each
 * onResume restores the last password from the "wifiSharePre" preferences and starts a handler
 * loop. The loop refills the SSID field from the connected network every 500 ms until onStop
 * removes its messages. Every way out (title-bar back, hardware back, opening Wi-Fi settings,
 * connect) first saves the typed password. prefs is assigned only in loadSavedPassword, so
 * savePassword depends on onResume having run first.
 */
package com.galneto.haiermofang.activities.connect;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galneto.haiermofang.BaseActivity;
import com.galneto.haiermofang.R;
import com.galneto.haiermofang.util.MachineUtils;
import com.pelmelio.tools.LKLog;

/**
 * 一键配置活动类
 * 
 */
public class OnekeyActivity extends BaseActivity {
	private Button leftButton, yesButton, noButton;

	private TextView ssidText;

	private EditText passwordEdit;

	// 与Activity相关的上下文环境
	private Context context;

	// 用来保存SSID的相对应的密码
	private SharedPreferences prefs = null;

	/**
	 * Message 1000 refreshes the SSID and reposts itself after 500 ms, forming a polling loop.
	 * Only removeMessages(1000) stops it.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				fillCurrentSsid();
				// 延迟500ms执行
				handler.sendEmptyMessageDelayed(1000, 500);
				break;
			}

		}
	};

	/**
	 * 布局控件点击事件，打开WiFi设置界面
	 */
	View.OnClickListener wifiSettingsListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			savePassword();
			Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
			// 启动WiFi设置界面，返回时请求码为100
			startActivityForResult(intent, 100);
		}
	};

	/**
	 * 布局控件点击事件，保存密码并关闭
	 */
	View.OnClickListener finishListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			savePassword();
			finish();
		}
	};

	/**
	 * 点击连接按钮，进入Step_2_Activity
	 */
	View.OnClickListener connectListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 获取输入的SSID
			String SSID = ssidText.getText().toString();
			// 获取输入的SSID对应的密码
			String PASS = passwordEdit.getText().toString();
			// The SSID is read from the field that the polling loop keeps filled, so it reflects
			// the network connected at the moment of the click.
			goToStep2(SSID, PASS);
		}
	};

	/**
	 * 保存密码并启动Step_2_Activity
	 * 
	 * @param SSID
	 * @param PASS
	 */
	private void goToStep2(String SSID, String PASS) {
		savePassword();
		Intent intent = new Intent(this, Step_2_Activity.class);
		intent.putExtra("SSID", SSID);
		intent.putExtra("PASS", PASS);
		// This screen is not finished, so back from step 2 returns here. onResume then reloads the
		// password and restarts polling.
		startActivity(intent);
	}

	/**
	 * 初始化控件视图
	 */
	private void initViews() {
		((TextView) findViewById(R.id.title_text))
				.setText(R.string.title_wifi_setting);
		leftButton = ((Button) findViewById(R.id.left_btn));
		yesButton = ((Button) findViewById(R.id.yes_btn));
		ssidText = ((TextView) findViewById(R.id.username_edit_text));
		passwordEdit = (EditText) findViewById(R.id.password_edit_text);
		noButton = ((Button) findViewById(R.id.no_btn));
	}

	/**
	 * 设置监听器
	 */
	private void bindListeners() {
		leftButton.setOnClickListener(finishListener);
		// The no button opens Wi-Fi settings rather than closing, and the yes button starts the
		// connection.
		noButton.setOnClickListener(wifiSettingsListener);
		yesButton.setOnClickListener(connectListener);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * 活动被创建时
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onekey);
		// 获取上下文
		context = this;
		initViews();
		bindListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			savePassword();
			finish();
		}
		// Back is handled on key down by saving and finishing. False is returned for every key,
		// back included.
		return false;

	}

	/**
	 * 加载保存的密码
	 */
	private void loadSavedPassword() {
		// 获取相关联的SharedPreferences
		prefs = getSharedPreferences("wifiSharePre", Context.MODE_PRIVATE);
		// 根据key获取SharedPreferences对应的密码值
		String password = prefs.getString("PASS", "");
		// 设置给密码文本框
		passwordEdit.setText(password);
		// 发送消息1000，开始定时刷新SSID
		handler.removeMessages(1000);
		// Removing pending messages first keeps a single loop running when onResume repeats, for
		// example after returning from Wi-Fi settings.
		handler.sendEmptyMessage(1000);
	}

	/**
	 * 保存密码
	 */
	private void savePassword() {
		// 获取输入的密码
		String password = passwordEdit.getText().toString();
		// 获取SharedPreferences编辑器
		SharedPreferences.Editor editor = prefs.edit();
		// 将密码放入编辑器中
		editor.putString("PASS", password);
		// 提交编辑器
		editor.commit();
	}

	/**
	 * 将当前连接的SSID填入文本框
	 */
	public void fillCurrentSsid() {
		// 获取当前wifi的SSID
		String ssid = MachineUtils.getWifiSsid(context);
		// ssid不为空时才填入
		if (ssid != null && !"".equals(ssid)) {
			// 将ssid放入文本框中
			ssidText.setText(ssid);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LKLog.d("AddMachineActivity ==>onActivityResult || requestCode ==> "
				+ requestCode + " || resultCode ==>" + resultCode);
		// 为wifi设置界面时，填入相关的ssid
		if (requestCode == 100) {
			// Refreshes right away on return from settings, before onResume restarts the periodic
			// loop.
			fillCurrentSsid();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadSavedPassword();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops polling while the screen is hidden. onResume starts it again.
		handler.removeMessages(1000);
	}

}
