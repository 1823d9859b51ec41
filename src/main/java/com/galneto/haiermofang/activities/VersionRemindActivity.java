/*
 * Shows a firmware upgrade prompt for the machine held by the application and sends the upgrade
 * command when the user confirms. The confirm button maps the upgrade type of the stored machine
 * version to a control command and sends it over the shared socket, after setting app.enabled so
 * that replies are acted on. Each reply action that matches "A321" while app.enabled is true
 * triggers a "311" command. Only the first such reply opens the machine list, carrying a "version"
 * flag and the machine's ID16.
 */
package com.galneto.haiermofang.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galneto.haiermofang.BaseActivity;
import com.galneto.haiermofang.MainApplication;
import com.galneto.haiermofang.R;
import com.galneto.haiermofang.activities.machine.NewMachineListActivity;
import com.galneto.haiermofang.entities.Machine;
import com.galneto.haiermofang.manager.SocketManager;
import com.galneto.haiermofang.socket.message.SocketMessageBuilder;
import com.galneto.haiermofang.util.CommonUtils;

public class VersionRemindActivity extends BaseActivity implements View.OnClickListener {

	private Button backButton, sureButton;
	private MainApplication app;
	private Machine machine;
	String command;
	/**
	 * Stays 0 until the first matching "A321" reply has been handled, then 1. Later replies still
	 * send "311" but do not open the list screen again.
	 */
	private int versionSent = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_version_remind);
		app = (MainApplication) getApplication();
		machine = app.getMachine();
		((TextView) findViewById(R.id.title_text)).setText("固件程序升级");

		((Button) findViewById(R.id.left_btn)).setVisibility(View.GONE);
		backButton = ((Button) findViewById(R.id.version_back_btn));
		backButton.setOnClickListener(this);
		sureButton = ((Button) findViewById(R.id.version_sure_btn));
		sureButton.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_version_remind, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.version_back_btn:
			finish();
			break;
		case R.id.version_sure_btn:
			// Upgrade type 1 gives "301", 2 gives "302" and 4 gives "303". Any other value, for
			// example 3 or 0, falls back to "301".
			int upType = app.getMachineVersion().getUpType();
			if (upType == 1) {
				command = "301";
			} else if (upType == 2) {
				command = "302";
			} else if (upType == 4) {
				command = "303";
			} else {
				command = "301";
			}
			// Set before sending so that onActionResult accepts the reply to this command. The
			// flag lives on the application object, not on this screen.
			app.enabled = true;
			System.out.println("发送指令" + command);
			byte[] val = SocketMessageBuilder.getInstance()
					.buildControlMessage(app.getAppId(), machine, command);
			SocketManager.getDefault().sendBytes(val);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActionResult(byte resultCode, String action) {
		if (app.enabled
				&& CommonUtils.getInstance().matchesSegment(action, "A321")) {
			System.out.println("发送311指令");
			byte[] val = SocketMessageBuilder.getInstance()
					.buildControlMessage(app.getAppId(), machine, "311");
			SocketManager.getDefault().sendBytes(val);
			if (versionSent == 0) {
				Intent intent = new Intent(this, NewMachineListActivity.class);
				intent.putExtra("version", true);
				intent.putExtra("MACHINE_ID_16", machine.getMachineID16());
				// With SINGLE_TOP and CLEAR_TOP together, an existing list instance in the back
				// stack is brought to the top and receives the intent, and the screens above it,
				// this one included, are removed.
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			// Set after the check, so the navigation branch runs on the first match only.
			versionSent = 1;
		}
	}

}
