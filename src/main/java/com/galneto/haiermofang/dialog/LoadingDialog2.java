/*
 * Wraps a loading dialog that is built on the first showLoading call and reused afterwards.
 * showLoading shows it and dismissDialog hides it only when it is showing, so dismissing twice is
 * harmless.
 */
package com.galneto.haiermofang.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import com.galneto.haiermofang.R;

public class LoadingDialog2 implements DialogInterface.OnKeyListener {

	private Context context;

	private Dialog dialog;

	public LoadingDialog2(Context context) {

		this.context = context;

	}

	public final void dismissDialog() {

		if (null != dialog && dialog.isShowing()) {

			dialog.dismiss();
		}
	}

	public final void showLoading(String content) {

		// Built only once, so the tip text from the first call stays and later content arguments
		// are ignored.
		if (null == dialog && null != context) {

			dialog = new Dialog(this.context, R.style.Theme_LargeDialog);
			dialog.setOnKeyListener(this);
			dialog.setCanceledOnTouchOutside(false);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_loading);

			TextView tvTips = (TextView) dialog.findViewById(R.id.textview_tips);
			tvTips.setText(content);
		}

		dialog.show();
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Returning false leaves every key, including back, to the dialog's default handling.
		return false;
	}
}
