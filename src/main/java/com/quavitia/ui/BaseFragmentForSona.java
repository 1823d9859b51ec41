/*
 * Base fragment that adds title bar helpers, a loading dialog and a cached screen width. The
 * helpers look views up in the host activity, so they must only run while the fragment is
 * attached. Otherwise getActivity() is null and they throw.
 */
package com.quavitia.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import arn.lib.R;
import arn.skin.base.BaseFragment;
import arn.utils.Logger;
import arn.utils.UIHelper;
import arn.widgets.LoadingDialog;

public class BaseFragmentForSona extends BaseFragment implements View.OnClickListener {

    protected Logger logger = Logger.getLogger();

    /**
     * A separate static from the activity's mScreenWidth, measured once by the first fragment
     * created.
     */
    protected static int mScreenWidth = -1;

    private LoadingDialog loadingDialog;

    protected TextView getTitleRightText() {
        return (TextView) getActivity().findViewById(R.id.tv_sona_titlebar_right);
    }

    /**
     * A null title shows the app name. The back button always finishes the host activity and plays
     * the right-in transition; no custom listener can be passed.
     */
    protected void initTitle(String title) {
        TextView textViewTitle = (TextView) getActivity().findViewById(R.id.tv_sona_titlebar_title);
        if (textViewTitle != null) {
            textViewTitle.setText(title == null ? getString(R.string.app_name) : title);
        }
        View titleBack = getActivity().findViewById(R.id.ib_sona_titlebar_back);
        if (titleBack != null) {
            titleBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                    UIHelper.transShow(getActivity(), UIHelper.ShowType.RightIn);
                }
            });
        }
    }

    protected void initTitleRightText(String text, View.OnClickListener onClick) {
        TextView rightTextView = (TextView) getActivity().findViewById(R.id.tv_sona_titlebar_right);
        if (rightTextView != null) {
            UIHelper.setText(rightTextView, text);
            rightTextView.setOnClickListener(onClick);
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mScreenWidth == -1) {
            mScreenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        }
    }

    @Override
    public void onDestroy() {
        stopLoading();
        super.onDestroy();
    }

    protected void startLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.createDialog(getActivity());
        }
        // Unlike the activity version, exceptions from show are not caught here.
        loadingDialog.show();
    }

    /**
     * Dismisses any existing dialog and builds a new one, so the given message is always the one
     * shown.
     */
    protected void startLoading(String msg) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = LoadingDialog.createDialog(getActivity(), msg);
        loadingDialog.show();
    }

    protected void stopLoading() {
        if (loadingDialog == null) {
            return;
        }
        try {
            loadingDialog.dismiss();
        } catch (IllegalArgumentException e) {

        }
        // Clearing the reference means the next startLoading builds a new dialog.
        loadingDialog = null;
    }


}
