package arn.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import arn.lib.R;

/**
 * A small modal dialog with a spinner and an optional message, shown while a request runs.
 */
public class LoadingDialog extends Dialog {

    private LoadingDialog(Context context) {
        super(context, R.style.arn_loading_dialog);
        setContentView(R.layout.arn_loading_dialog);
        setCanceledOnTouchOutside(false);
    }

    public static LoadingDialog createDialog(Context context) {
        return createDialog(context, null);
    }

    /** A null or empty message shows the spinner alone. */
    public static LoadingDialog createDialog(Context context, String msg) {
        LoadingDialog dialog = new LoadingDialog(context);
        TextView message = (TextView) dialog.findViewById(R.id.arn_loading_msg);
        if (msg == null || msg.isEmpty()) {
            message.setVisibility(View.GONE);
        } else {
            message.setText(msg);
        }
        return dialog;
    }
}
