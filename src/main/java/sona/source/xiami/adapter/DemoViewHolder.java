/*
 * Builds and refreshes one tab of a TabPageIndicator. createView inflates the tab and keeps its
 * title and selection marker in fields, and updateView sets the title text and selection styling.
 * updateView reads those fields, so it must run after createView. The index given at construction
 * picks which label table the position reads from.
 */
package sona.source.xiami.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import in.srain.cube.views.pager.TabPageIndicator;

import sona.source.xiami.R;
import sona.source.xiami.utils.Constants;
import sona.source.xiami.utils.Globals;

public class DemoViewHolder extends TabPageIndicator.ViewHolderBase {

	private TextView mTitleTextView;
	private View mViewSelected;

	private final int COLOR_TEXT_SELECTED = Color.parseColor("#C0004D");
	private final int COLOR_TEXT_NORMAL = Color.parseColor("#000000");
	/**
	 * 0 reads Globals.categoryStr, 1 to 3 read Constants arrays, and any other value leaves the
	 * title text as inflated.
	 */
	private int index = 0;

	public DemoViewHolder(int index) {
		this.index = index;
	}

	@Override
	public View createView(LayoutInflater layoutInflater, int position) {
		View view = layoutInflater.inflate(R.layout.indicator_item, null);
		mTitleTextView = (TextView) view.findViewById(R.id.indicator_title);
		mViewSelected = view.findViewById(R.id.indicator_img);
		return view;
	}

	@Override
	public void updateView(int position, boolean isSelected) {
		if (index == 0) {
			mTitleTextView.setText(Globals.categoryStr.get(position));
		} else if (index == 1) {
			mTitleTextView.setText(Constants.artistTypeStrC[position]);
		} else if (index == 2) {
			mTitleTextView.setText(Constants.saveContentStr[position]);
		} else if (index == 3) {
			mTitleTextView.setText(Constants.searchContentStr[position]);
		}

		if (isSelected) {
			mTitleTextView.setTextColor(COLOR_TEXT_SELECTED);
			mViewSelected.setVisibility(View.VISIBLE);
		} else {
			mTitleTextView.setTextColor(COLOR_TEXT_NORMAL);
			// INVISIBLE rather than GONE keeps the marker's space, so tabs do not shift as the
			// selection moves.
			mViewSelected.setVisibility(View.INVISIBLE);
		}
	}

}
