/*
 * Builds a horizontal tab bar entirely in code. The constructor first splits the tab names out of
 * the attribute set, then init lays out a row of equal-weight tab cells over a bottom-aligned
 * cursor image, with a thin rule underneath. Views are found again by the fixed ids 10011 to 10014
 * set on them here, and each tab cell carries its position as its tag. Touching a tab calls
 * setCurrentIndex, which slides the cursor from the old index to the new one, recolors the titles,
 * records the new index and notifies the OnTabChangeListener.
 */
package com.pelmelio.custom.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmelio.tools.DisplayUtil;

/**
 * Horizontal strip of equal-width tabs with a sliding underline cursor. Tab names come from the
 * pelmelio.tabItemNames attribute. The view must be inflated with an Activity context because the
 * cursor width is taken from the window's display.
 */
public class TabBarView extends LinearLayout {
	private LayoutInflater inflater;
	private Context context;
	private LinearLayout tabBarLayout;
	/**
	 * -1 means no tab is selected yet. The value is compared with tab tags and also serves as the
	 * start position of the next cursor slide.
	 */
	private int currentIndex = -1;
	private ImageView cursorView;
	/**
	 * Width of one tab in pixels (screen width divided by tab count); the cursor bitmap is built
	 * this wide.
	 */
	private int cursorBitmapWidth;
	private int cursorBitmapHeight;
	/**
	 * Horizontal inset of the cursor inside its tab: half of the tab width minus the bitmap width.
	 */
	private int cursorOffset;

	private OnTabChangeListener onTabChangeListener;

	private String[] tabNames;

	/**
	 * Every tab gets weight 1 in the horizontal row, so all tabs share the width equally. Each
	 * tab's tag holds its position, which the touch listener and setSelectionTabBackground read
	 * back as the index.
	 */
	private View createTabBarView(String[] items) {
		View view = createTabBarViewLayout();
		tabBarLayout = (LinearLayout) view.findViewById(10012);

		for (int i = 0; i < items.length; i++) {
			View tab = null;
			// Only the last tab is built without a divider, so dividers appear only between
			// neighbouring tabs.
			if (i == items.length - 1) {
				tab = createTabItemView(items[i], false);
			} else {
				tab = createTabItemView(items[i], true);
			}
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.weight = 1;
			tab.setTag(i);
			tab.setOnTouchListener(viewPagerTabOnClick);
			tabBarLayout.addView(tab, params);
		}
		return view;
	}

	private int getTextSize() {
		// Text sizes are in sp, since TextView.setTextSize(float) uses that unit. More than four
		// tabs gives 15 sp; four or fewer gives 17 sp.
		return tabNames.length > 4 ? 15 : 17;
	}

	private View createTabItemView(String itemName, boolean addDivider) {
		View tabItemView = createTabItemViewLayout();
		TextView title = (TextView) tabItemView.findViewById(10014);
		title.setTextSize(getTextSize());
		title.setText(itemName);
		if (!addDivider) {
			ImageView divider = (ImageView) tabItemView.findViewById(10013);
			divider.setVisibility(View.GONE);
		}
		return tabItemView;
	}

	private View createTabBarViewLayout() {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.parseColor("#DEDEE7"));

		RelativeLayout tabContainer = new RelativeLayout(context);
		tabContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, dip(33)));

		ImageView cursor = new ImageView(context);
		RelativeLayout.LayoutParams cursorParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, dip(7));
		cursorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		cursor.setLayoutParams(cursorParams);
		cursor.setId(10011);
		// With MATRIX scaling the 20 dp tall bitmap is drawn unscaled through the image matrix, so
		// only the part that fits this 7 dp high view shows.
		cursor.setScaleType(ImageView.ScaleType.MATRIX);

		LinearLayout tabList = new LinearLayout(context);
		tabList.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		tabList.setId(10012);
		tabList.setOrientation(LinearLayout.HORIZONTAL);

		// The cursor is added before the tab row, so the row is drawn on top of it.
		tabContainer.addView(cursor);
		tabContainer.addView(tabList);

		ImageView split = new ImageView(context);
		split.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, dip(2)));
		split.setBackgroundColor(Color.parseColor("#33B5E5"));

		root.addView(tabContainer);
		root.addView(split);
		return root;
	}

	private View createTabItemViewLayout() {
		RelativeLayout root = new RelativeLayout(context);

		LinearLayout tabItem = new LinearLayout(context);
		RelativeLayout.LayoutParams tabItemParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		tabItemParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		// The text area stretches from the left edge up to the divider with id 10013, which sits
		// on the right.
		tabItemParams.addRule(RelativeLayout.LEFT_OF, 10013);

		tabItem.setLayoutParams(tabItemParams);
		tabItem.setGravity(Gravity.CENTER);

		TextView title = new TextView(context);
		title.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		title.setTextColor(Color.parseColor("#424242"));
		title.setSingleLine(true);
		title.setId(10014);

		tabItem.addView(title);

		ImageView split = new ImageView(context);
		RelativeLayout.LayoutParams spaceParams = new RelativeLayout.LayoutParams(dip(1), LayoutParams.MATCH_PARENT);
		spaceParams.topMargin = dip(7);
		spaceParams.bottomMargin = dip(7);
		spaceParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		split.setLayoutParams(spaceParams);
		split.setId(10013);
		split.setBackgroundColor(Color.parseColor("#A5ADAD"));

		root.addView(tabItem);
		root.addView(split);

		return root;
	}

	/**
	 * 从 pelmelio.tabItemNames 属性中读取标签名称
	 */
	private void decodeAttributeSet(AttributeSet attrSet) {
		// A value such as "@string/home,Settings" gives {"home", "Settings"}. The text after the
		// last "string/" is used as the label itself and is not looked up as a resource. If the
		// attribute is absent or empty, tabNames stays null, yet init reads its length, so the
		// attribute is required.
		String itemNames = attrSet.getAttributeValue(null, "pelmelio.tabItemNames");
		if (itemNames == null || itemNames.length() == 0) {
			return;
		}

		tabNames = itemNames.split(",");
		for (int i = 0; i < tabNames.length; i++) {
			String sourceName = tabNames[i];
			int start = sourceName.lastIndexOf("string/");
			int length = sourceName.length();
			if (start >= 0) {
				sourceName = sourceName.substring(start + "string/".length(), length);
			}
			tabNames[i] = sourceName;
		}
	}

	private View.OnTouchListener viewPagerTabOnClick = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			RelativeLayout tabView = (RelativeLayout) v;
			int tabId = (Integer) tabView.getTag();
			// Every event on the already-selected tab is swallowed without feedback. Returning
			// true also keeps the following MOVE and UP events coming to this listener.
			if (currentIndex == tabId) {
				return true;
			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				((RelativeLayout) v).setBackgroundColor(Color.parseColor("#B2CFDB"));
				break;
			// Only a finger lifted on a tab selects it. A cancelled gesture just clears the
			// pressed background.
			case MotionEvent.ACTION_UP:
				tabView.setBackgroundColor(Color.parseColor("#00000000"));
				setCurrentIndex(tabId);
				break;
			case MotionEvent.ACTION_CANCEL:
				tabView.setBackgroundColor(Color.parseColor("#00000000"));
				break;
			}
			return true;
		}
	};

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int index) {
		// The cursor is animated before currentIndex is updated, because getCursorViewAnimation
		// uses the old index as the start position. setSelectionTabBackground then stores the new
		// index from the tab's tag.
		if (currentIndex != index) {
			Animation animate = getCursorViewAnimation(index);
			animate.setFillAfter(true);
			animate.setDuration(300);
			cursorView.startAnimation(animate);

			RelativeLayout tabView = (RelativeLayout) tabBarLayout.getChildAt(index);

			// All titles are reset first, so that only the new tab keeps the highlight color.
			resetTabAllBackground(tabBarLayout);

			setSelectionTabBackground(tabView);
		}
	}

	private Animation getCursorViewAnimation(int index) {
		Animation animate = null;
		if (currentIndex != index) {
			TranslateAnimation transAnimate = null;
			// This is the full width of one tab. For example, with a 1080 px screen and 3 tabs it
			// is 2*0 + 360 = 360.
			int cursorWith = 2 * cursorOffset + cursorBitmapWidth;

			// Tracing with 360 px tabs: from 1 to 0 slides 360 to 0, and from 1 to the last index
			// 2 slides 360 to 722. The first selection starts from currentIndex -1, so going to 0
			// slides from -360 to 0.
			if (currentIndex == 0) {
				if (index == tabNames.length - 1) {
					transAnimate = new TranslateAnimation(currentIndex * cursorWith, index * cursorWith + 2, 0, 0);
				} else {
					transAnimate = new TranslateAnimation(cursorOffset, index * cursorWith, 0, 0);
				}
			} else {
				if (index == tabNames.length - 1) {
					transAnimate = new TranslateAnimation(currentIndex * cursorWith, index * cursorWith + 2, 0, 0);
				} else {
					transAnimate = new TranslateAnimation(currentIndex * cursorWith, index * cursorWith, 0, 0);
				}
			}

			animate = transAnimate;
		}
		return animate;
	}

	private void setSelectionTabBackground(RelativeLayout tabView) {
		TextView title = (TextView) ((LinearLayout) tabView.getChildAt(0)).getChildAt(0);
		title.setTextColor(Color.parseColor("#F21212"));

		currentIndex = (Integer) tabView.getTag();
		String tabItemName = title.getText().toString();
		// The listener is called without a null check, so setOnTabChangeListener must be called
		// before any tab is selected.
		onTabChangeListener.onTabChange(tabView, currentIndex, tabItemName);
	}

	private void resetTabAllBackground(LinearLayout layout) {
		for (int i = 0; i < layout.getChildCount(); i++) {
			RelativeLayout relativeLayout = (RelativeLayout) layout.getChildAt(i);
			LinearLayout linearLayout = (LinearLayout) relativeLayout.getChildAt(0);
			((TextView) linearLayout.getChildAt(0)).setTextColor(Color.parseColor("#424242"));
		}
	}

	public void setOnTabChangeListener(OnTabChangeListener listener) {
		this.onTabChangeListener = listener;
	}

	public interface OnTabChangeListener {
		void onTabChange(View view, int index, String name);
	}

	public TabBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Names are decoded before init, because both createTabBarView and initCursorView read
		// tabNames.
		decodeAttributeSet(attrs);
		this.init();
	}

	private void init() {
		// cursorBitmapHeight must be set before initCursorView, which sizes the bitmap with it.
		cursorBitmapHeight = dip(20);
		this.inflater = LayoutInflater.from(context);
		View view = createTabBarView(tabNames);
		this.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		initCursorView();
	}

	private int dip(int dpValue) {
		return DisplayUtil.dipToPx(context, dpValue);
	}

	private void initCursorView() {
		// Lookup by id 10011 works only after init has added the tab bar tree to this view.
		cursorView = (ImageView) findViewById(10011);
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// Example: 1080 px across 4 tabs gives a 270 px wide cursor. The pixel array then holds
		// width × height entries, all set to one color.
		cursorBitmapWidth = screenW / tabNames.length;

		int[] data = new int[cursorBitmapWidth * cursorBitmapHeight];

		for (int i = 0; i < cursorBitmapWidth * cursorBitmapHeight; ++i) {
			data[i] = Color.parseColor("#33B5E5");
		}

		Bitmap bitmap = Bitmap.createBitmap(data, cursorBitmapWidth, cursorBitmapHeight, Bitmap.Config.ARGB_8888);
		cursorView.setImageBitmap(bitmap);
		// Since cursorBitmapWidth equals screenW / tabNames.length, this evaluates to (270 - 270)
		// / 2 = 0 in the 4-tab example.
		cursorOffset = (screenW / tabNames.length - cursorBitmapWidth) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(cursorOffset, 0);
		cursorView.setImageMatrix(matrix);
	}
}
