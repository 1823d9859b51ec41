/*
 * Shown when the air purifier could not be put into configuration mode. It tells the user to put
 * the purifier into configuration mode again. It offers a retry through one-key configuration, a
 * jump to the machine list, or closing the screen. Both navigation buttons use CLEAR_TOP, so they
 * unwind to an existing instance instead of stacking copies.
 */
package com.galneto.haiermofang.activities.connect;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galneto.haiermofang.BaseActivity;
import com.galneto.haiermofang.R;
import com.galneto.haiermofang.activities.machine.NewMachineListActivity;

/**
 * 让空气净化器进入配置模式失败类
 * 
 */
public class SConnectRetryActivity extends BaseActivity {
	private Button backButton, retryButton, listButton;

	/**
	 * 初始化显示控件
	 */
	private void initViews() {
		((TextView) findViewById(R.id.title_text))
				.setText(R.string.title_wifi_setting);
		backButton = (Button) findViewById(R.id.left_btn);
		retryButton = (Button) findViewById(R.id.yes_btn);
		// The message text is set in code here, overriding whatever the layout holds for that
		// view.
		listButton = (Button) findViewById(R.id.no_btn);
		((TextView) findViewById(R.id.radar_textview1))
				.setText(" 增加空气净化器失败!\n\n若需要再试一次,请将净化器再次进入配置模式！");
	}

	/**
	 * 设置监听器
	 */
	private void bindListeners() {
		// 再试一次按钮
		retryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 启动一键配置活动
				Intent intent = new Intent(SConnectRetryActivity.this,
						OnekeyActivity.class);
				// Clears the screens above an existing one-key configuration screen, this one
				// included, so the retry restarts from that screen.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		listButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SConnectRetryActivity.this,
						NewMachineListActivity.class);
				// Same unwinding for the machine list as for retry.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		// 返回上一界面
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only closes this screen, returning to whatever launched it.
				finish();
			}
		});
	}

	/**
	 * Left empty, so device action and socket results are ignored here.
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
		setContentView(R.layout.activity_connect_retry);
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
