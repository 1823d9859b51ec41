/*
 * A dialog with a fixed style that ignores outside touches and fills its content from one of three
 * layouts: a confirmation, a version prompt or a text input. Each show method inflates its layout,
 * wires cancel and confirm buttons, sets a minimum width and sets the content view. The methods do
 * not call show(), so the caller displays the dialog afterwards, and calling another show method
 * replaces the content. Every button dismisses the dialog before it calls the callback, and a null
 * callback just closes it.
 */
package com.galneto.haiermofang.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galneto.haiermofang.R;
import com.galneto.haiermofang.util.CommonUtils;

public class CommonDialog extends Dialog {

	/**
	 * Defaults to 0; only the value 1 has an effect, disabling the update button in
	 * showVersionDialog.
	 */
	private int mode = 0;

	public CommonDialog(Context context) {
		super(context,R.style.Theme_Hold_Dialog_Base);
		this.setCanceledOnTouchOutside(false);
	}

	public CommonDialog(Context context,int mode) {
		super(context,R.style.Theme_Hold_Dialog_Base);
		this.mode = mode;
		this.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Base of both callback types, so each dialog variant reports cancellation through onCancel.
	 */
	public static interface CancelCallback {
		/**
		 * 取消
		 */
		public void onCancel();
	}
	
	public static interface ConfirmCallback extends CancelCallback {
		/**
		 * 确定
		 */
		public void onConfirm();
	}
	
	public static interface InputCallback extends CancelCallback {
		/**
		 * 输入回调
		 */
		public void onInput(String input);
	}
	
	/**
	 * 确认对话框
	 * @param context
	 * @param callback 回调
	 */
	public void showConfirmDialog(Context context, final ConfirmCallback callback) {
		Context mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_confirm_layout, null);
		Button btnCancel = (Button) view.findViewById(R.id.dialog_cancel_button);
		Button btnConfirm = (Button) view.findViewById(R.id.dialog_confim_button);
		btnCancel.setText(R.string.cancel);
		btnConfirm.setText(R.string.confirm);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing first means the callback runs with this dialog already closed.
				CommonDialog.this.dismiss();
				if(callback != null) {
					callback.onCancel();
				}
			}
		});
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonDialog.this.dismiss();
				if(callback != null) {
					callback.onConfirm();
				}
			}
		});
		// The minimum width is the 0.6 scaled width from CommonUtils.getScaledWidth, and the same
		// value is used by all three variants.
		view.setMinimumWidth(CommonUtils.getScaledWidth(context, 0.6f));	
		setContentView(view);
	}
	
	/**
	 * 版本对话框
	 * @param context
	 * @param currentVersion 当前版本
	 * @param newVersion 新版本
	 * @param callback 回调
	 */
	public void showVersionDialog(Context context, String currentVersion,String newVersion,final ConfirmCallback callback) {
		Context mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_version_layout, null);
		Button btnCancel = (Button) view.findViewById(R.id.dialog_cancel_button);
		Button btnConfirm = (Button) view.findViewById(R.id.dialog_confim_button);
		btnCancel.setText(R.string.close);
		btnConfirm.setText(R.string.update);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonDialog.this.dismiss();
				if(callback != null) {
					callback.onCancel();
				}
			}
		});
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonDialog.this.dismiss();
				if(callback != null) {
					callback.onConfirm();
				}
			}
		});
		// With mode 1 only Close stays usable; Update is shown but cannot be pressed.
		if(mode == 1){
			btnConfirm.setEnabled(false);
		}else{
			btnConfirm.setEnabled(true);
		}
		TextView cur = (TextView) view.findViewById(R.id.dialog_cur_version);
		TextView newVs = (TextView) view.findViewById(R.id.dialog_new_version);
		newVs.setText(newVersion);
		cur.setText(currentVersion);
		view.setMinimumWidth(CommonUtils.getScaledWidth(context, 0.6f));
		setContentView(view);
	}
	
	/**
	 * 输入对话框
	 * @param context
	 * @param title 标题
	 * @param defaultStr 默认文本
	 * @param callback 回调
	 */
	public void showInputDialog(Context context, String title, String defaultStr, final InputCallback callback) {
		Context mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_input_layout, null);
		final EditText input = (EditText) view.findViewById(R.id.dialog_input);
		input.setText(defaultStr);
		// Places the cursor after the default text so typing appends to it.
		input.setSelection(input.getText().toString().length());
		// Installs an editor-action listener that returns false, leaving every action to the
		// field's default handling.
		suppressEnterKey(input);
		TextView tvtitle = (TextView) view.findViewById(R.id.dialog_title);
		tvtitle.setText(title);
		Button btCancel = (Button) view.findViewById(R.id.dialog_cancel_button);
		Button btConfirm = (Button) view.findViewById(R.id.dialog_confim_button);
		
		btCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonDialog.this.dismiss();
				if(callback != null) {
					callback.onCancel();
				}
			}
		});
		btConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonDialog.this.dismiss();
				if(callback != null) {
					// The text is read at click time, so it reflects the user's edits rather than
					// defaultStr.
					callback.onInput(input.getText().toString());
				}
			}
		});
		view.setMinimumWidth(CommonUtils.getScaledWidth(context, 0.6f));	
		setContentView(view);
	}
	
	private void suppressEnterKey(EditText mEditText) {
	    mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId,
	                KeyEvent event) {
	            return false;
	        }
	    });
	}
}
