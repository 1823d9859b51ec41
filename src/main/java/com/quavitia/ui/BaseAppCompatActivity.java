/*
 * Base activity that registers each instance with AppManager, sets up the shared title bar and a
 * loading dialog, and adds transition animations when activities start and finish. It takes over
 * both volume keys: each press moves a 0–100 volume through VolumeUtils and shows VolumeControl.
 * The release then reports the final value through PoxyService. Subclasses opt out of back
 * handling and the in and out animations by overriding the isBreak* hooks.
 */
package com.quavitia.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import arn.lib.R;
import arn.utils.AppManager;
import arn.utils.Logger;
import arn.utils.UIHelper;
import arn.widgets.LoadingDialog;

import com.quavitia.service.PoxyService;
import com.quavitia.utils.VolumeUtils;

public class BaseAppCompatActivity extends arn.skin.base.BaseAppCompatActivity {
    /**
     * Static, so it is shared by every subclass instance. -1 means not measured yet. It is set
     * once by the first activity created and is not refreshed later, for example after a rotation.
     */
    protected static int mScreenWidth = -1;
    /**
     * Built in onCreate, so it is null until super.onCreate has run; calling initTitle before that
     * attaches a null listener.
     */
    protected View.OnClickListener defaultBack;
    protected Logger logger = Logger.getLogger();
    protected InputMethodManager imm;
    private LoadingDialog loadingDialog;
    private VolumeControl volumeControl;

    protected Activity getActivity() {
        return this;
    }

    /**
     * Returns null when the current layout has no such view.
     */
    protected TextView getTitleBarRightText() {
        return (TextView) findViewById(R.id.tv_sona_titlebar_right);
    }

    protected ImageView getTitlebarRightImageView(){
        return (ImageView) findViewById(R.id.iv_sona_titlebar_right);
    }

    protected void initTitle(String title) {
        initTitle(title, null);
    }

    /**
     * A null title shows the app name. The view hidden is the right image view, not the right text
     * view. A null listener falls back to defaultBack.
     */
    protected void initTitle(String title, View.OnClickListener backOnClickListener) {
        TextView textViewTitle = (TextView) findViewById(R.id.tv_sona_titlebar_title);
        if (textViewTitle != null) {
            textViewTitle.setText(title == null ? getString(R.string.app_name) : title);
        }

        View rightTextView = findViewById(R.id.iv_sona_titlebar_right);
        if (rightTextView != null) {
            rightTextView.setVisibility(View.GONE);
        }
        View titleBack = findViewById(R.id.ib_sona_titlebar_back);
        if (titleBack != null) {
            if (backOnClickListener == null) {
                titleBack.setOnClickListener(defaultBack);
            } else {
                titleBack.setOnClickListener(backOnClickListener);
            }
        }
    }

    /**
     * Return true to keep this class from finishing the activity on the back key; the key then
     * goes to super.onKeyDown.
     */
    protected boolean isBreakBackPressed() {
        return false;
    }

    /**
     * Return true to skip the enter transition in startActivity.
     */
    protected boolean isBreakInAnim() {
        return false;
    }

    /**
     * Return true to skip the right-in transition after finishing from back.
     */
    protected boolean isBreakOutAnim() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        volumeControl = new VolumeControl(BaseAppCompatActivity.this);
        if (mScreenWidth == -1) {
            mScreenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        }
        // Finishes first and then overrides the transition, so the exit animation applies to this
        // activity being closed.
        defaultBack = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                if (!isBreakOutAnim()) {
                    UIHelper.transShow(getActivity(), UIHelper.ShowType.RightIn);
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        stopLoading();
        AppManager.getAppManager().finishActivity(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isContinueSystemOnKeyDownMethod = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // While a dialogplus container is in the layout, or a subclass breaks back
                // handling, the key is left to super.onKeyDown.
                if (findViewById(R.id.dialogplus_outmost_container) != null || isBreakBackPressed()) {
                    break;
                }
                finish();
                if (!isBreakOutAnim()) {
                    UIHelper.transShow(this, UIHelper.ShowType.RightIn);
                }
                isContinueSystemOnKeyDownMethod = false;
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Steps by 12 and clamps to 0–100. For example, 95 + 12 = 107 becomes 100, and 5 −
                // 12 = −7 becomes 0.
                int volume = VolumeUtils.getVolume() + 12;
                if (volume > 100) {
                    volume = 100;
                }
                VolumeUtils.setLocalVolume(volume);
                volumeControl.show(volume);
                // Returning true consumes the press, so super.onKeyDown never sees the volume
                // keys.
                isContinueSystemOnKeyDownMethod = false;
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                volume = VolumeUtils.getVolume() - 12;
                if (volume < 0) {
                    volume = 0;
                }
                VolumeUtils.setLocalVolume(volume);
                volumeControl.show(volume);
                isContinueSystemOnKeyDownMethod = false;
                break;
            default:
                break;
        }
        return isContinueSystemOnKeyDownMethod ? super.onKeyDown(keyCode, event) : true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Reports the volume once on each key release rather than on every repeated down
                // event; the release still goes on to super.onKeyUp.
                PoxyService.userChangeVolume(BaseAppCompatActivity.this, VolumeUtils.getVolume());
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing on pause drops the dialog reference, so a caller must call startLoading again
        // after resuming.
        stopLoading();
    }

    protected void setTitleStyle(int color) {
        View titleView = findViewById(R.id.rl_title);
        if (titleView != null) {
            titleView.setBackgroundColor(color);
        }
    }

    /**
     * Every startActivity call on this class plays the enter transition unless isBreakInAnim
     * returns true.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        if (!isBreakInAnim()) {
            UIHelper.transShow(this);
        }
    }

    /**
     * Reuses one dialog until stopLoading clears it. Any exception from show is swallowed, for
     * example when the window is already gone.
     */
    public void startLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.createDialog(BaseAppCompatActivity.this);
        }
        try {
            loadingDialog.show();
        } catch (Exception e) {

        }
    }

    public void stopLoading() {
        if (loadingDialog == null) {
            return;
        }
        try {
            loadingDialog.dismiss();
        } catch (IllegalArgumentException e) {

        }
        // Clearing the reference makes the next startLoading create a fresh dialog.
        loadingDialog = null;
    }

}
