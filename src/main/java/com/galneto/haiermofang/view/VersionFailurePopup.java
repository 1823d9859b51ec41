/*
 * Shows a full-screen popup inflated from version_failure_layout, whose back button runs the
 * listener the caller passes in; the caller still has to show it.
 */
package com.galneto.haiermofang.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.galneto.haiermofang.R;

/**
 * 
 * Full-screen version failure prompt box with a back button
 * 版本失败提示框
 */
public class VersionFailurePopup extends PopupWindow {
	private View contentView;//Content view 内容视图
	@SuppressWarnings("deprecation")
	public VersionFailurePopup(Context context,
			android.view.View.OnClickListener onClickListener) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with a null parent drops the layout root's own size params, which is why the
		// width and height are set explicitly below.
		contentView = inflater.inflate(R.layout.version_failure_layout, null);
		//Return Binding Events
		//返回绑定事件
		contentView.findViewById(R.id.version_back_btn).setOnClickListener(
				onClickListener);
		this.setContentView(contentView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		// A fully transparent background keeps the layout's own look while still giving the popup
		// a background drawable, which older platform versions need before the back key dismisses
		// it.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		this.setBackgroundDrawable(dw);
	}

}
