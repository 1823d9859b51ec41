/*
 * Abstract list-fragment base that adds title bar helpers looking up views in the host activity,
 * plus a single reusable loading dialog. Its logger is static and shared by all subclasses.
 */
package com.quavitia.ui;

import android.view.View;
import android.widget.TextView;

import arn.lib.R;
import arn.ui.base.BaseListFragment;
import arn.utils.Logger;
import arn.utils.UIHelper;
import arn.widgets.LoadingDialog;

public abstract class BaseListFragmentForSona<E> extends BaseListFragment<E> {

    protected static Logger logger = Logger.getLogger();

    private LoadingDialog loadingDialog;

    protected TextView getTitleRightText() {
        View textView;
        // Null-safe: returns null when the fragment is detached or the host layout lacks the view.
        // initTitle and initTitleRightText do not make that check.
        return (getActivity() == null) ? null : (textView = getActivity().findViewById(R.id.tv_sona_titlebar_right)) == null ? null : (TextView) textView;
    }

    protected void initTitle(String title) {
        TextView textViewTitle = (TextView) getActivity().findViewById(R.id.tv_sona_titlebar_title);
        if (textViewTitle != null) {
            textViewTitle.setText(title == null ? getString(R.string.app_name) : title);
        }
        View titleBack = getActivity().findViewById(R.id.ib_sona_titlebar_back);
        if (titleBack != null) {
            // Back always finishes the host activity and plays the right-in transition.
            titleBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                    UIHelper.transShow(getActivity(), UIHelper.ShowType.RightIn);
                }
            });
        }
    }

    protected void initTitleRightText(final String text, final View.OnClickListener onClick) {
        TextView rightTextView = (TextView) getActivity().findViewById(R.id.tv_sona_titlebar_right);
        if (rightTextView != null) {
            UIHelper.setText(rightTextView, text);
            rightTextView.setOnClickListener(onClick);
        }
    }

    public void startLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.createDialog(getActivity());
        }
        // Exceptions from show are not caught, unlike the activity version.
        loadingDialog.show();
    }

    public void stopLoading() {
        if (loadingDialog == null) {
            return;
        }
        try {
            loadingDialog.dismiss();
        } catch (IllegalArgumentException e) {

        }
        loadingDialog = null;
    }

}
