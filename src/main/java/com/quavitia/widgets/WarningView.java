package com.quavitia.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A line of text telling the user what a section is doing (loading, failed, nothing there).
 */
public class WarningView extends TextView {

    public WarningView(Context context) {
        this(context, null);
    }

    public WarningView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setWarningTextView(String text) {
        setText(text);
    }
}
