/*
 * TextView that loads a font from the app assets in both XML-style constructors and sets it as the
 * typeface, so text drawn by the unchanged onDraw uses it. Each instance reads the asset again,
 * and a missing file makes createFromAsset throw.
 */
package com.galneto.haiermofang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TypefaceTextView extends TextView {
    public TypefaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont();
    }

    public TypefaceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont();
    }

    private void applyCustomFont() {
        Typeface customFont = Typeface.createFromAsset(getContext().getAssets(), "font/FZY1K.TTF");
        setTypeface(customFont);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
