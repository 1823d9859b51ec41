/*
 * Shows a centered action-menu dialog with a title and up to eight text rows taken from a list or
 * an array of labels. Each filled row reports its index to the listener and then dismisses the
 * dialog. A null activity or a null or empty label collection shows nothing.
 */
package arn.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import arn.lib.R;

import java.util.List;

public class DialogMoreAction {

    public interface ActionClickListener {
        void onActionClickListener(int position);
    }

    public static void showDialog(Activity activity, String title, List<String> functions, ActionClickListener listener) {
        if (activity == null || functions == null || functions.size() == 0)
            return;

        // Converts the list to an array and delegates, so both overloads behave alike.
        showDialog(activity, title, functions.toArray(new String[functions.size()]), listener);
    }

    public static void showDialog(Activity activity, String title, String[] functions, ActionClickListener listener) {
        if (activity == null || functions == null || functions.length == 0)
            return;

        final ActionClickListener actionClickListener = listener;
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        View layout = activity.getLayoutInflater().inflate(R.layout.dialog_more_action, null);
        TextView mTitle = (TextView) layout.findViewById(R.id.title);
        // The layout offers exactly eight rows; the loop bound drops any labels past the eighth.
        TextView[] mFunctions = new TextView[] {
                (TextView) layout.findViewById(R.id.function1),
                (TextView) layout.findViewById(R.id.function2),
                (TextView) layout.findViewById(R.id.function3),
                (TextView) layout.findViewById(R.id.function4),
                (TextView) layout.findViewById(R.id.function5),
                (TextView) layout.findViewById(R.id.function6),
                (TextView) layout.findViewById(R.id.function7),
                (TextView) layout.findViewById(R.id.function8)
        };

        // A null title keeps whatever text the layout defines.
        if (title != null)
            mTitle.setText(title);

        // Only rows with a label are made visible and clickable; with three labels, function1 to
        // function3 are filled and the rest stay as the layout set them.
        for (int i = 0; i < functions.length && i < mFunctions.length; i++) {
            mFunctions[i].setText(functions[i]);
            mFunctions[i].setVisibility(View.VISIBLE);
            // Copied into a final local so each listener reports its own index.
            final int position = i;
            mFunctions[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null listener still lets the row close the dialog.
                    if (actionClickListener != null)
                        actionClickListener.onActionClickListener(position);

                    dialog.dismiss();
                }
            });
        }
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // Zero spacing places the custom layout with no padding around it.
        dialog.setView(layout, 0, 0, 0, 0);
        dialog.show();

        // Window attributes are changed after show so the dialog wraps its content and sits
        // centered.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(params);
    }
}
