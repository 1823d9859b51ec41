/*
 * Stand-in for the app's repackaged copy of DialogPlus (arn.widgets.dialogplus), which gave the
 * dialog's Context (DialogBase hides the soft keyboard through it). DialogPlus 1.11 from Maven
 * Central has no getContext(), so this thin class hands everything else on to it.
 */
package arn.widgets.dialogplus;

import android.content.Context;

import com.orhanobut.dialogplus.DialogPlusBuilder;
import com.orhanobut.dialogplus.Holder;

public class DialogPlus {
    private final com.orhanobut.dialogplus.DialogPlus dialog;
    private final Context context;

    private DialogPlus(com.orhanobut.dialogplus.DialogPlus dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    public static Builder newDialog(Context context) {
        return new Builder(context);
    }

    public Context getContext() {
        return context;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class Builder {
        private final DialogPlusBuilder builder;
        private final Context context;

        private Builder(Context context) {
            this.context = context;
            this.builder = com.orhanobut.dialogplus.DialogPlus.newDialog(context);
        }

        public Builder setContentHolder(Holder holder) {
            builder.setContentHolder(holder);
            return this;
        }

        public Builder setGravity(int gravity) {
            builder.setGravity(gravity);
            return this;
        }

        public Builder setMargin(int left, int top, int right, int bottom) {
            builder.setMargin(left, top, right, bottom);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        public DialogPlus create() {
            return new DialogPlus(builder.create(), context);
        }
    }
}
