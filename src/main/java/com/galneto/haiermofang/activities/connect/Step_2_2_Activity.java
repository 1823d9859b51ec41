/*
 * Last prompt of the Wi-Fi setup flow: it reads SSID and PASS from its intent, the next button
 * starts SConnectingActivity with them plus CONNECT set to true, and the back button only finishes
 * this screen.
 */
package com.galneto.haiermofang.activities.connect;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galneto.haiermofang.BaseActivity;
import com.galneto.haiermofang.R;

/**
 * 一键配置最后一步：净化器进入配置模式后开始连接，SSID和PASS传给SConnectingActivity
 */
public class Step_2_2_Activity extends BaseActivity {

	private String ssid;
	private String pass;

	private Button leftButton;
	private Button nextButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ssid = getIntent().getStringExtra("SSID");
		pass = getIntent().getStringExtra("PASS");

		setContentView(R.layout.activity_prompt_step_2_2);

		initViews();
		bindListeners();
	}

	private void initViews() {
		((TextView)findViewById(R.id.title_text)).setText(R.string.title_wifi_setting);

		leftButton = (Button) findViewById(R.id.left_btn);
		nextButton = (Button) findViewById(R.id.prompt_next_btn);
	}

	private void bindListeners() {
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Step_2_2_Activity.this, SConnectingActivity.class);
				// This screen always sends CONNECT as true.
				intent.putExtra("CONNECT", true);
				intent.putExtra("SSID", ssid);
				intent.putExtra("PASS", pass);
				// This activity is not finished here, so going back from the connecting screen
				// returns to this prompt with the same SSID and PASS.
				startActivity(intent);
			}
		});

		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

}
