/*
 * Shown when connecting to the air purifier fails. It offers to dial the customer service number,
 * jump back to the machine list, or close. The same string resource supplies both the tip text and
 * the dialed number, so changing it updates both.
 */
package com.galneto.haiermofang.activities.connect;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galneto.haiermofang.BaseActivity;
import com.galneto.haiermofang.R;
import com.galneto.haiermofang.activities.machine.NewMachineListActivity;

/**
 * 连接空气净化器失败类
 * 
 */
public class SConnectFailActivity extends BaseActivity {
	private Button backButton, callButton, listButton;
	private TextView tipText;

	/**
	 * 初始化控件
	 */
	private void initViews() {
		((TextView) findViewById(R.id.title_text))
				.setText(R.string.title_wifi_setting);
		backButton = (Button) findViewById(R.id.left_btn);
		callButton = (Button) findViewById(R.id.yes_btn);
		listButton = (Button) findViewById(R.id.no_btn);
		tipText = (TextView) findViewById(R.id.connect_fail_textview2);
	}

	/**
	 * 显示客服电话
	 */
	private void showServicePhone() {
		tipText.setText("如需帮助请致电:"
				+ getString(R.string.customer_service_phone));
	}

	/**
	 * 设置监听器
	 */
	private void bindListeners() {
		// 点击打电话按钮，启动拨号程序
		callButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The number comes from string resources, so it is identical to the one shown in
				// the tip text.
				String phoneNumber = getString(R.string.customer_service_phone);
				// 打电话动作
				Intent intent = new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:" + phoneNumber));
				// ACTION_CALL places the call directly instead of opening the dialer. It requires
				// the CALL_PHONE permission, and without it startActivity throws a
				// SecurityException.
				startActivity(intent);
			}
		});
		// 点击该按钮，显示机器列表
		listButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SConnectFailActivity.this,
						NewMachineListActivity.class);
				// If the list screen is already in the back stack, CLEAR_TOP removes every screen
				// above it, this one included.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		// 该按钮是关闭当前界面
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connect_fail);
		initViews();
		bindListeners();
		// Must run after initViews, because tipText is only looked up there.
		showServicePhone();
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

	/**
	 * 在外层的Activity或Window不可见时调用
	 */
	@Override
	protected void onStop() {
		super.onStop();
	}

}
