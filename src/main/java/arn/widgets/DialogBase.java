/*
 * Builds a centered, cancelable edit dialog from a layout, fills in the title, hint and any
 * initial text, and wraps the dialog, input and buttons in an EditDialog handle. Callers attach a
 * confirm listener, which also wires cancel to dismiss, then call show. The confirm button only
 * runs the given listener, so that listener has to read getInput and call dismiss itself.
 */
package arn.widgets;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import arn.lib.R;
import arn.utils.UIHelper;
import arn.widgets.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

public class DialogBase {

    public static EditDialog createEditDialog(Context context,String title,String hint,String text)
    {
        ViewHolder viewHolder=new ViewHolder(R.layout.arn_common_dialog_edit);
        final DialogPlus dialog=DialogPlus.newDialog(context)
                .setContentHolder(viewHolder)
                .setGravity(Gravity.CENTER)
                .setMargin(UIHelper.dp2px(context,24),0,UIHelper.dp2px(context,24),0)
                .setCancelable(true)
                .create();
        View container=viewHolder.getInflatedView();
        TextView tv_title=(TextView)container.findViewById(R.id.title);
        EditText et_input=(EditText)container.findViewById(R.id.et_input);
        TextView v_cancel=(TextView)container.findViewById(R.id.tv_cancel);
        TextView v_confirm=(TextView)container.findViewById(R.id.tv_confirm);

        tv_title.setText(title);
        et_input.setHint(hint);
        // Null or empty text leaves the field blank so the hint stays visible.
        if(text!=null&&!text.isEmpty())
            et_input.setText(text);

        EditDialog editdialog=new EditDialog(dialog,v_confirm,v_cancel,et_input);
        return editdialog;
    }

    public static class EditDialog {
        private DialogPlus dialogPlus;
        private View viewConfirm;
        private View viewCancel;
        private EditText etInput;
        /**
         * Private so instances come only from createEditDialog, which supplies views from one
         * inflated layout.
         */
        private EditDialog(DialogPlus dialogPlus,View viewConfrim,View viewCancel,EditText etInput) {
            this.dialogPlus=dialogPlus;
            this.viewConfirm=viewConfrim;
            this.viewCancel=viewCancel;
            this.etInput=etInput;
        }
        public void dismiss(){
            // Hides the soft keyboard using the input's window token before closing, since show
            // gives the input focus.
            InputMethodManager imm = (InputMethodManager) dialogPlus.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etInput.getWindowToken(),0);
            dialogPlus.dismiss();
        }
        public EditText getEtInput(){
            return etInput;
        }
        public String getInput() {
            // Trimmed, so input made only of spaces yields an empty string.
            return etInput.getText().toString().trim();
        }
        public void setOnConfirm( View.OnClickListener listener ) {
            viewConfirm.setOnClickListener(listener);
            // Cancel gets its listener only here; before setOnConfirm is called, tapping cancel
            // does nothing.
            viewCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        public void show() {
            dialogPlus.show();
            etInput.requestFocus();

        }
    }
}
