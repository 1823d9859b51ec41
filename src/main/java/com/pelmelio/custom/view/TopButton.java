/*
 * Wraps a single Button in a LinearLayout, with text and background taken from the attribute set.
 * The attribute-set constructor decodes the attributes before init builds the button, so init can
 * apply them. The one-argument constructor leaves both unset, and the button keeps its defaults.
 * Click listeners are redirected to the inner button.
 */
package com.pelmelio.custom.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelmelio.tools.DisplayUtil;
import com.pelmelio.tools.R;

/**
 * Wraps a single Button with 5 dp side margins, a 33 dp height and white 15 sp text. The
 * pelmelio.text and pelmelio.selector attributes set its text and background.
 */
public class TopButton extends LinearLayout {
	private String buttonText;
	private Drawable buttonSelector;
	private Button button;
	private Context context;

	public TopButton(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public TopButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		decodeAttributeSet(attrs);
		init();
	}

	private void decodeAttributeSet(AttributeSet attrSet) {
		String textValue = attrSet.getAttributeValue(null, "pelmelio.text");
		if (textValue != null && textValue.length() != 0) {
			buttonText = textValue;
		}
		String selectorValue = attrSet.getAttributeValue(null, "pelmelio.selector");
		if (selectorValue != null && selectorValue.length() != 0) {
			// For "@drawable/btn_bg" the name after the last "drawable/" is "btn_bg". That name
			// goes to R.drawable, and the returned id is loaded as the background.
			String drawableName = selectorValue.substring(selectorValue.lastIndexOf("drawable/") + "drawable/".length(), selectorValue.length());
			int drawableId = R.drawable(drawableName);
			buttonSelector = context.getResources().getDrawable(drawableId);
		}
	}

	private int dip(int dpValue) {
		return DisplayUtil.dipToPx(context, dpValue);
	}

	private void init() {
		button = new Button(context);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, dip(33));
		layoutParams.rightMargin = dip(5);
		layoutParams.leftMargin = dip(5);
		button.setLayoutParams(layoutParams);
		// Text and background are applied only when the attributes supplied them. Text color, size
		// and padding are always set.
		if (buttonSelector != null) {
			button.setBackgroundDrawable(buttonSelector);
		}
		if (buttonText != null) {
			button.setText(buttonText);
		}
		button.setTextColor(Color.parseColor("#FFFFFF"));
		button.setTextSize(15);
		button.setPadding(dip(15), 0, dip(15), 0);
		this.addView(button);
	}

	@Override
	public void setOnClickListener(View.OnClickListener l) {
		button.setOnClickListener(l);
	}

}
