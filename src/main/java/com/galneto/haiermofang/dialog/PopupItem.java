/*
 * Pairs a string resource for a row's label with the layout resource that PopupListDialog inflates
 * for that row.
 */
package com.galneto.haiermofang.dialog;

public class PopupItem {

	private int textResId;
	private int layoutResId;

	public PopupItem( int textResId, int layoutResId) {
		super();
		this.textResId = textResId;
		this.layoutResId = layoutResId;
	}

	public int getTextResId() {
		return textResId;
	}

	public int getLayoutResId() {
		return layoutResId;
	}
	
}
