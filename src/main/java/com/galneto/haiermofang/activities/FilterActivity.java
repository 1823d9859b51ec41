/*
 * Shows the remaining life of three air filters (pre, cto, hepa) as percentages. Each value
 * changes the filter's image, text colour and warning prompt according to fixed bands. The
 * starting values come from the intent that opens the screen. They are replaced whenever a socket
 * reply with control type 'A' and command "101" arrives for the same machine serial, and those
 * replies are also copied into the application object. Status records of type 'S' that report the
 * current machine send the user back to the machine list. The left button closes the screen and
 * the right button opens the menu.
 */
package com.galneto.haiermofang.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galneto.haiermofang.BaseActivity;
import com.galneto.haiermofang.MainApplication;
import com.galneto.haiermofang.R;
import com.galneto.haiermofang.activities.machine.NewMachineListActivity;
import com.galneto.haiermofang.util.DigitImageUtils;
import com.galneto.haiermofang.util.ProtocolFieldMap;
import com.galneto.haiermofang.entities.Machine;
import com.galneto.haiermofang.entities.MachineVersionBean;
import com.galneto.haiermofang.su.BaseSocketData;
import com.galneto.haiermofang.su.CommandData;
import com.pelmelio.tools.LKLog;
import com.pelmelio.tools.ViewUtil;

import java.text.ParseException;
import java.util.Map;

public class FilterActivity extends BaseActivity {
	private TextView ctoLabel, hepaLabel, preLabel, ctoValueText, hepaValueText,
			preValueText, ctoPromptValueText, hepaPromptValueText,
			prePromptValueText;
	private ImageView preImage, ctoImage, hepaImage, ctoPromptImage, hepaPromptImage, prePromptImage;
	private View ctoPromptLayout, hepaPromptLayout, prePromptLayout;
	private Button leftButton, rightButton;
	private MainApplication app;
	/**
	 * liveness, heap and pre hold decimal percentage strings. They are null until the intent or a
	 * "101" reply supplies them, and refreshFilters parses them.
	 */
	private String liveness;// cto滤网值
	private String heap;// hepa滤网值
	private String pre;// pre滤网值
	/**
	 * Compared exactly, with case, against the apparatus serial of a "101" reply. The disconnect
	 * check instead compares an upper-cased record serial against the application's current
	 * machine.
	 */
	private String machineSerial;// 设备id
	/**
	 * Not used for display; it is only passed on to the menu in openMenu.
	 */
	private boolean openTimer = false;// 是否打开预约
	// 解析socket数据用的字段表
	Map<Object, Object> socketCache = ProtocolFieldMap
			.getFieldLayout();

	View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	View.OnClickListener menuListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			openMenu();
		}
	};

	/**
	 * 更新pre的值
	 */
	private void updatePreFilter(int value) {
		// Bands: 0 gives the red error state, 1 to 10 the orange warning, and 11 to 100 grey with
		// the prompt hidden. For example, 7 shows the orange prompt and "7%", 55 hides the prompt
		// and shows grey "55%", and 120 or a negative value matches no band, so only the text
		// changes and the previous colours and images stay.
		if (value > 0 && value <= 10) {
			prePromptLayout.setVisibility(View.VISIBLE);
			preImage.setImageResource(R.drawable.strainer_pre_2);
			prePromptImage.setImageResource(R.drawable.strainer_prompt_1);
			prePromptValueText
					.setText(R.string.filter_pre_warn_prompt);
			prePromptValueText.setTextColor(getResources().getColor(
					R.color.color_orange_1));
			preLabel.setTextColor(getResources().getColor(
					R.color.color_orange_1));
			preValueText.setTextColor(getResources().getColor(
					R.color.color_orange_1));
		} else if (value == 0) {
			prePromptLayout.setVisibility(View.VISIBLE);
			preImage.setImageResource(R.drawable.strainer_pre_3);
			prePromptImage.setImageResource(R.drawable.strainer_prompt_2);
			prePromptValueText.setText(R.string.filter_pre_error_prompt);
			prePromptValueText.setTextColor(getResources().getColor(
					R.color.color_red));
			preLabel.setTextColor(getResources()
					.getColor(R.color.color_red));
			preValueText.setTextColor(getResources().getColor(
					R.color.color_red));
		} else if (value > 10 && value <= 100) {
			// The prompt image and text are not reset here because their whole layout is hidden.
			prePromptLayout.setVisibility(View.GONE);
			preImage.setImageResource(R.drawable.strainer_pre);
			preLabel.setTextColor(getResources()
					.getColor(R.color.color_gray));
			preValueText.setTextColor(getResources().getColor(
					R.color.color_gray));
		}
		// Runs for every value, including those outside all bands.
		preValueText.setText(value + "%");
	}

	/**
	 * 检测设备是否已断开连接
	 */
	private void checkMachineDisconnected(String apparatusSerial) {
		Machine m = MainApplication.getInstance().getMachine();
		if (m != null) {
			String currentDeviceID = m.getMachineID16();
			// The record serial is upper-cased first, so a lowercase serial in the record still
			// matches an upper-case ID16. Other machines going offline are ignored.
			if (currentDeviceID != null && currentDeviceID.equals(apparatusSerial.toUpperCase())) {
				ViewUtil.toast(
						this,
						getResources().getString(R.string.current_device_is_disconnected));
				Intent i = new Intent(this, NewMachineListActivity.class);
				i.putExtra("MACHINE_ID_16", m.getMachineID16());
				// With CLEAR_TOP and SINGLE_TOP together, an existing list activity in the task
				// has everything above it removed, this screen included, and receives the intent
				// instead of a new instance being created.
				i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		}
	}

	/**
	 * 更新cto的值
	 */
	private void updateCtoFilter(int value) {
		// Uses the same bands as the pre filter: 0 is red, 1 to 10 orange, 11 to 100 grey, and
		// anything else only updates the text.
		if (value <= 10 && value > 0) {
			ctoPromptLayout.setVisibility(View.VISIBLE);
			ctoImage.setImageResource(R.drawable.strainer_cto_2);
			ctoPromptImage.setImageResource(R.drawable.strainer_prompt_1);
			ctoPromptValueText
					.setText(R.string.filter_cto_warn_prompt);
			ctoPromptValueText.setTextColor(getResources().getColor(
					R.color.color_orange_1));
			ctoLabel.setTextColor(getResources().getColor(
					R.color.color_orange_1));
			ctoValueText.setTextColor(getResources().getColor(
					R.color.color_orange_1));
		} else if (value == 0) {
			ctoPromptLayout.setVisibility(View.VISIBLE);
			ctoImage.setImageResource(R.drawable.strainer_cto_3);
			ctoPromptImage.setImageResource(R.drawable.strainer_prompt_2);
			ctoPromptValueText.setText(R.string.filter_cto_error_prompt);
			ctoPromptValueText.setTextColor(getResources().getColor(
					R.color.color_red));
			ctoLabel.setTextColor(getResources()
					.getColor(R.color.color_red));
			ctoValueText.setTextColor(getResources().getColor(
					R.color.color_red));
		} else if (value > 10 && value <= 100) {
			ctoPromptLayout.setVisibility(View.GONE);
			ctoImage.setImageResource(R.drawable.strainer_cto);
			ctoLabel.setTextColor(getResources().getColor(
					R.color.color_gray));
			ctoValueText.setTextColor(getResources().getColor(
					R.color.color_gray));
		}
		ctoValueText.setText(value + "%");
	}

	/**
	 * 更新hepa的值
	 */
	private void updateHepaFilter(int value) {
		// Same bands as the other filters, with zero tested first. The ranges do not overlap, so
		// the order does not change the outcome.
		if (value == 0) {
			hepaPromptLayout.setVisibility(View.VISIBLE);
			hepaImage.setImageResource(R.drawable.strainer_hepa_3);
			hepaPromptImage.setImageResource(R.drawable.strainer_prompt_2);
			hepaPromptValueText.setText(R.string.filter_hepa_error_prompt);
			hepaPromptValueText.setTextColor(getResources().getColor(
					R.color.color_red));
			hepaLabel.setTextColor(getResources().getColor(
					R.color.color_red));
			hepaValueText.setTextColor(getResources().getColor(
					R.color.color_red));
		} else if (value <= 10 && value > 0) {
			hepaPromptLayout.setVisibility(View.VISIBLE);
			hepaImage.setImageResource(R.drawable.strainer_hepa_2);
			hepaPromptImage.setImageResource(R.drawable.strainer_prompt_1);
			hepaPromptValueText
					.setText(R.string.filter_hepa_warn_prompt);
			hepaPromptValueText.setTextColor(getResources().getColor(
					R.color.color_orange_1));
			hepaLabel.setTextColor(getResources().getColor(
					R.color.color_orange_1));
			hepaValueText.setTextColor(getResources().getColor(
					R.color.color_orange_1));
		} else if (value > 10 && value <= 100) {
			hepaPromptLayout.setVisibility(View.GONE);
			hepaImage.setImageResource(R.drawable.strainer_hepa);
			hepaLabel.setTextColor(getResources().getColor(
					R.color.color_gray));
			hepaValueText.setTextColor(getResources().getColor(
					R.color.color_gray));
		}
		hepaValueText.setText(value + "%");
	}

	/**
	 * 刷新过滤网的值
	 */
	private void refreshFilters() {
		// Integer.parseInt throws NumberFormatException for null or non-integer text, so all three
		// fields must hold integers first. onCreate checks for null before calling this, and the
		// socket path sets all three together.
		int preValue = Integer.parseInt(pre);
		int ctoValue = Integer.parseInt(liveness);
		int hepaValue = Integer.parseInt(heap);
		updatePreFilter(preValue);
		updateCtoFilter(ctoValue);
		updateHepaFilter(hepaValue);
	}

	private void initViews() {
		TextView title = (TextView) this.findViewById(R.id.title_text);
		title.setText(R.string.title_filter_info);
		leftButton = (Button) findViewById(R.id.left_btn);
		rightButton = (Button) findViewById(R.id.right_btn);
		// The version-up badge stays visible if either an app update or a machine version with a
		// non-zero upType is reported.
		boolean versionUp = app.checkForUpdate();
		MachineVersionBean mvb = app.getMachineVersion();
		// The view is hidden when no update is reported and the machine version's upType is
		// zero.
		if (!versionUp && (mvb == null || mvb.getUpType() == 0)) {
			findViewById(R.id.version_up_view).setVisibility(View.GONE);
		}

		preImage = (ImageView) findViewById(R.id.filter_pre_imageview);
		hepaImage = (ImageView) findViewById(R.id.filter_hepa_imageview);
		ctoImage = (ImageView) findViewById(R.id.filter_cto_imageview);
		ctoLabel = (TextView) findViewById(R.id.filter_cto_text);
		hepaLabel = (TextView) findViewById(R.id.filter_hepa_text);
		preLabel = (TextView) findViewById(R.id.filter_pre_text);
		ctoValueText = (TextView) findViewById(R.id.filter_cto_value_text);
		hepaValueText = (TextView) findViewById(R.id.filter_hepa_value_text);
		preValueText = (TextView) findViewById(R.id.filter_pre_value_text);

		ctoPromptLayout = findViewById(R.id.filter_cto_prompt_layout);
		hepaPromptLayout = findViewById(R.id.filter_hepa_prompt_layout);
		prePromptLayout = findViewById(R.id.filter_pre_prompt_layout);
		ctoPromptImage = (ImageView) findViewById(R.id.filter_cto_prompt_imageview);
		hepaPromptImage = (ImageView) findViewById(R.id.filter_hepa_prompt_imageview);
		prePromptImage = (ImageView) findViewById(R.id.filter_pre_prompt_imageview);
		ctoPromptValueText = (TextView) findViewById(R.id.filter_cto_prompt_value_text);
		hepaPromptValueText = (TextView) findViewById(R.id.filter_hepa_prompt_value_text);
		prePromptValueText = (TextView) findViewById(R.id.filter_pre_prompt_value_text);
	}

	private void bindListeners() {
		leftButton.setOnClickListener(backListener);
		rightButton.setOnClickListener(menuListener);
	}

	@Override
	public void onSocketResult(byte packageType, String data) {
	}

	@Override
	public void onActionResult(byte packageType, String data) {
		try {
			// Only package type 0 is handled; any other type leaves the screen unchanged.
			if (packageType == 0) {
				BaseSocketData bsd = new BaseSocketData(data, socketCache);
				if(bsd.getDataType() != 'H'){
					LKLog.i("WeatherDetailActivity", "onDataArrived = " + data + ",socket = " + bsd.getDataType());
				}
				// 接收设备返回的各字段值
				if (bsd.getControlCMDType() == 'A') {
					// Only a "101" reply for this screen's machine carries filter values; replies
					// from other machines are skipped.
					if ("101".equals(bsd.getControlCMD()) && 
							bsd.getApparatusSerial().equals(machineSerial)) {
						CommandData cd = new CommandData();
						cd.parase(data);
						liveness = cd.getLiveness();
						heap = cd.getHeap();
						pre = cd.getPre();
						// The application fields keep cto in user name, hepa in user token and pre
						// in user ID; the menu passes them back as CTO_KEY, HEPA_KEY and PRE_KEY.
						MainApplication.getInstance().setUserName(liveness);
						MainApplication.getInstance().setUserToken(heap);
						MainApplication.getInstance().setUserId(pre);
						refreshFilters();
					}
				}
				// The full data string was parsed above as one header. Here it is split into
				// records so that each status record in a batch is checked separately. A null
				// split ends handling.
				String[] records = DigitImageUtils.splitRecords(data);
				if (records == null) {
					return;
				}
				for (int i = 0; i < records.length; i++) {
					bsd = new BaseSocketData(records[i], socketCache); // each record's own header
					// 按状态命令检查当前设备是否已断开
					if (bsd.getControlCMDType() == 'S' && !"111".equals(bsd.getControlCMD())) {
						if ("000".equals(bsd.getControlCMD())) {
							checkMachineDisconnected(bsd.getApparatusSerial());
						} else if ("222".equals(bsd.getControlCMD())) {
							checkMachineDisconnected(bsd.getApparatusSerial());
						} else if ("333".equals(bsd.getControlCMD())) {
							checkMachineDisconnected(bsd.getApparatusSerial());
						}
					}
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	protected void openMenu() {
		Intent i = new Intent(this, MenuActivity.class);
		// The menu opens with status 3 and request code 1. onActivityResult only logs, so nothing
		// the menu returns changes this screen.
		i.putExtra("MENU_STATUS", 3);
		i.putExtra("IS_OPEN_TIMER", openTimer);
		startActivityForResult(i, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LKLog.d("WeatherDetailActivity ==>onActivityResult || requestCode ==> "
				+ requestCode + " || resultCode ==>" + resultCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filter_info_layout);
		app = (MainApplication) getApplication();
		// Start from the values of the last "101" reply, which the menu passes on, until a new one arrives.
		liveness = getIntent().getStringExtra("CTO_KEY");
		heap = getIntent().getStringExtra("HEPA_KEY");
		pre = getIntent().getStringExtra("PRE_KEY");
		// Serial of the machine whose "101" replies this screen accepts.
		machineSerial = getIntent().getStringExtra("MACHINE_ID_16");
		openTimer = getIntent().getBooleanExtra("IS_OPEN_TIMER", false);// 是否打开预约
		initViews();
		bindListeners();
		if (pre != null && liveness != null && heap != null) { // none before the first "101" reply
			refreshFilters();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen. Returning false leaves every key unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
