/*
 * Shows one prompt step of the Wi-Fi setup flow and passes the SSID and password it was given on
 * to Step_2_2_Activity. The back button only finishes it.
 */
package com.galneto.haiermofang.activities.connect;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galneto.haiermofang.BaseActivity;
import com.galneto.haiermofang.R;

public class Step_2_1_Activity extends BaseActivity {
	
	private String ssid;
	private String pass;
	
	private Button leftButton;
	private Button nextButton;
	
	@Override
	public void onActionResult(byte action, String result) {
		
	}
	
	@Override
	public void onSocketResult(byte socket, String result) {
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Both values come from the launching intent and may be null; they are forwarded
		// unchanged.
		ssid = getIntent().getStringExtra("SSID");
		pass = getIntent().getStringExtra("PASS");

		setContentView(R.layout.activity_prompt_step_2_1);
		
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
	
	/**
	 * Starts the next step without finishing this one, so back returns here.
	 */
	private void startIntent(Intent intent) {
		startActivity(intent);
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
				// Sends the same SSID and PASS extras to the next step.
				Intent intent = new Intent(Step_2_1_Activity.this, Step_2_2_Activity.class);
				intent.putExtra("SSID", ssid);
				intent.putExtra("PASS", pass);
				startIntent(intent);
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
