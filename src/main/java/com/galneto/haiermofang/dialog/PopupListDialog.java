/*
 * A list dialog anchored at the bottom of the window. The constructor inflates one row per
 * PopupItem into a container, and onCreate sets that container as the content. Each row's layout
 * must be a LinearLayout holding a TextView with id popup_text. Back cancels the dialog; touching
 * outside does not.
 */
package com.galneto.haiermofang.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galneto.haiermofang.R;

import java.util.List;

public class PopupListDialog extends Dialog {

	public interface ItemClickListener {
		void onItemClick(PopupItem item);
	}

	private LinearLayout container;
	private Context context;

	private List<PopupItem> items;
	private ItemClickListener listener;

	public PopupListDialog(Context context,
			List<PopupItem> items) {
		super(context, R.style.CustomDialogTheme);
		this.items = items;
		this.context = context;
		buildItems();
	}

	private void buildItems() {
		container = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.dialog_list_layout, null);
		// Rows are built once, at construction; items added to the list afterwards get no row.
		for (final PopupItem item:items) {
			LinearLayout itemView = (LinearLayout) LayoutInflater.from(context).inflate(item.getLayoutResId(), null);
			TextView text = (TextView) itemView.findViewById(R.id.popup_text);
			text.setText(item.getTextResId());
			text.setClickable(true);
			text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at click time, so setListener may be called after
					// construction. With no listener, a tap does nothing and the dialog stays
					// open.
					if (listener != null) {
						listener.onItemClick(item);
						dismiss();
					}
				}
			});
			container.addView(itemView);
		}
		WindowManager.LayoutParams wmlp = getWindow().getAttributes();
		wmlp.x = 0;
		wmlp.y = -1000;
		wmlp.gravity = Gravity.BOTTOM;

		// A minimum width far beyond the content lets the window, rather than the row text, bound
		// the container's width.
		container.setMinimumWidth(10000);
		onWindowAttributesChanged(wmlp);
		setCanceledOnTouchOutside(false);
		setCancelable(true);
	}

	public void setListener(ItemClickListener listener) {
		this.listener = listener;
	}


	@Override
	public void dismiss() {
		super.dismiss();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(container);
	}



	@Override
	public boolean onTouchEvent(MotionEvent event) {

		return super.onTouchEvent(event);
	}

}
