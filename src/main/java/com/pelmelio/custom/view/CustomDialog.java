/*
 * Builds a dialog's layout in code, without an XML layout: a vertical white panel holding a title,
 * a middle row (spinner, text that takes the spare width, percent label) and a row of two
 * equal-width buttons. The constructor gives both buttons one listener that dismisses; the setters
 * change texts or replace a button's listener, and each hide method sets one part to GONE.
 * setTitle also makes the title visible again after hideTitle.
 */
package com.pelmelio.custom.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelmelio.tools.DisplayUtil;

/**
 * A dialog with a title, a text, a progress bar with a percent label, and a left and a right
 * button. Everything shows until hidden; the buttons say 确定 and 取消 and dismiss the dialog
 * until a listener is set.
 */
public class CustomDialog extends Dialog {
    private final TextView titleView;
    private final TextView contentView;
    private final ProgressBar progressBar;
    private final TextView percentView;
    private final LinearLayout buttonLayout;
    private final Button leftButton;
    private final Button rightButton;

    public CustomDialog(Context context) {
        super(context);
        // The window feature must be requested before content is set, so this comes before
        // setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 12 dp converted to pixels, used as the padding of the panel, the middle row and the
        // text.
        int pad = DisplayUtil.dipToPx(context, 12);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);

        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setTextColor(Color.BLACK);
        titleView.setText("提示");
        root.addView(titleView);

        LinearLayout middle = new LinearLayout(context);
        middle.setOrientation(LinearLayout.HORIZONTAL);
        middle.setGravity(Gravity.CENTER_VERTICAL);
        middle.setPadding(0, pad, 0, pad);
        progressBar = new ProgressBar(context);
        middle.addView(progressBar);
        contentView = new TextView(context);
        contentView.setTextColor(Color.DKGRAY);
        contentView.setPadding(pad, 0, pad, 0);
        // Width 0 with weight 1 gives the text all the width left between the spinner and the
        // percent label.
        middle.addView(contentView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        percentView = new TextView(context);
        percentView.setText("0%");
        middle.addView(percentView);
        root.addView(middle);

        buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        leftButton = new Button(context);
        leftButton.setText("确定");
        rightButton = new Button(context);
        rightButton.setText("取消");
        // Both buttons get width 0 and weight 1, so they split the row equally, and when one is
        // set to GONE the other fills the whole row.
        buttonLayout.addView(leftButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttonLayout.addView(rightButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttonLayout);

        // One listener serves both buttons; a listener set later by setLeftButtonOnClick or
        // setRightButtonOnClick replaces it, and then that button no longer dismisses unless the
        // new listener calls dismiss itself.
        View.OnClickListener dismiss = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        leftButton.setOnClickListener(dismiss);
        rightButton.setOnClickListener(dismiss);
        // Set after all views are added; the panel is the whole content.
        setContentView(root);
    }

    /**
     * This String overload is chosen for String arguments and sets the title inside the layout,
     * since the window title bar was removed in the constructor.
     */
    public void setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    public void hideTitle() {
        titleView.setVisibility(View.GONE);
    }

    /**
     * Hides only the spinner; the text and the percent label stay.
     */
    public void hidleProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    public void hidePercent() {
        percentView.setVisibility(View.GONE);
    }

    public void setLeftButtonText(String text) {
        leftButton.setText(text);
    }

    public void setRightButtonText(String text) {
        rightButton.setText(text);
    }

    public void setLeftButtonOnClick(View.OnClickListener listener) {
        leftButton.setOnClickListener(listener);
    }

    public void setRightButtonOnClick(View.OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }

    public void hideLeftButton() {
        leftButton.setVisibility(View.GONE);
    }

    public void hideRightButton() {
        rightButton.setVisibility(View.GONE);
    }

    /** Hides the whole button row. */
    public void hideButton() {
        // The buttons keep their own visibility, so showing the row again would bring back only
        // those not hidden one by one.
        buttonLayout.setVisibility(View.GONE);
    }
}
