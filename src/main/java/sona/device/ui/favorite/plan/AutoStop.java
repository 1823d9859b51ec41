/*
 * Shows and edits a device's auto-stop timer: when the view is created it reads the current timer
 * from the device, fills the hour and minute pickers, and runs a one-second countdown label while
 * the timer is on. ProtocolVersion.isHttpDevice() picks one of two device paths each time. The
 * HTTP path uses AutoPlayTask with a boolean state. The other path uses SPlayAutoPlayManager with
 * an "open"/"close" state string and an extra stop action. Save and delete send the picker values
 * as seconds and close the activity on success. mdelay is shared by the fetch callbacks, updateUI
 * and the countdown Timer thread, while action is shared by the action dialog and the non-HTTP
 * save.
 */
package sona.device.ui.favorite.plan;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import arn.utils.StringUtils;
import arn.utils.UIHelper;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import android.widget.NumberPicker;

import com.quavitia.deviceapi.request.AutoPlayTask;
import com.quavitia.interfaces.CCallBack;
import com.quavitia.splay.entity.AutoStopBean;
import com.quavitia.splay.manager.SPlayAutoPlayManager;
import com.quavitia.ui.BaseFragmentForSona;
import com.quavitia.ui.ComFragActivity;
import com.quavitia.utils.ProtocolVersion;

import java.util.Timer;
import java.util.TimerTask;

import sona.device.R;

public class AutoStop extends BaseFragmentForSona {
    /**
     * Argument key under which startMe stores the device IP that onCreate reads back.
     */
    private static final String IKEY_IP = "intent_key_ip";

    private String mDeviceIp;
    private NumberPicker numPicker1, numPicker2;
    private Button btnDel;
    private TextView tvContent;
    private TextView mtvRestTime;
    private LinearLayout llAction;
    /**
     * Chosen stop action, starting as "stop"; only the non-HTTP turnAutoStop calls send it, and
     * selectAction rewrites it to "stop", "shutdown" or "sleep".
     */
    private String action = "stop";

    private static Bundle getBundle(String ipAdd) {
        Bundle b = new Bundle();
        b.putString(IKEY_IP, ipAdd);
        return b;
    }

    /**
     * Opens ComFragActivity hosting this fragment with the IP in its arguments; onCreate reads
     * those arguments, so the fragment must be started this way.
     */
    public static void startMe(Context cont, String ipAdd) {
        ComFragActivity.startMe(cont, AutoStop.class.getName(), R.layout.sona_frg_container_with_title, getBundle(ipAdd));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDeviceIp = getArguments().getString(IKEY_IP);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sona_device_autostop, container, false);
    }

    /**
     * Seconds left on the device's timer; set by the fetch callbacks and counted down once per
     * second on the Timer thread.
     */
    private int mdelay;
    /**
     * A message with what == 10, sent by updateUI when the timer is on, starts a Timer whose task
     * first runs after one second and then every second.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 10) {
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Splits the remaining seconds for the label, e.g. mdelay 3725 gives hours
                        // 3725 / 3600 = 1, minutes 62 - 60 = 2 and seconds 3725 % 60 = 5.
                        final int mMinute = ((mdelay / 60) - (mdelay / 3600 * 60));
                        final int mSecond = (mdelay % 60);
                        // The Timer stops itself only here, once the fragment has no activity or
                        // the countdown has passed zero.
                        // Clearing the handler in onDestroy does not cancel a Timer that is
                        // already running.
                        if (getActivity() != null && mdelay >= 0) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mtvRestTime.setText("将在" + mdelay / 3600 + "时" + mMinute + "分" + mSecond + "秒后停止播放");
                                }
                            });
                            // Decrements after the label is posted, so the label counts down to 0
                            // and the next tick, with mdelay at -1, cancels the timer.
                            mdelay -= 1;
                        } else {
                            timer.cancel();
                        }
                    }
                }, 1000, 1000);
            }
        }
    };

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // Reads the current timer; on either path a failure is ignored, leaving the pickers at
        // their initial values and no countdown running.
        if (ProtocolVersion.isHttpDevice()) {
            com.quavitia.deviceapi.request.AutoPlayTask.getAutoStop(mDeviceIp, new CCallBack<com.quavitia.deviceapi.entity.AutoStop>() {
                @Override
                public void onFailure(int errCode, String errMsg) {

                }

                @Override
                public void onFinish(com.quavitia.deviceapi.entity.AutoStop autoStop) {
                    // A null result is ignored; otherwise the boolean state decides whether
                    // updateUI shows the running timer or clears the pickers.
                    if (autoStop != null) {
                        int delay = autoStop.autostop.getDelay();
                        mdelay = delay;
                        boolean state = autoStop.autostop.getState();
                        updateUI(state, delay);
                    }
                }
            });
        } else {
            SPlayAutoPlayManager.instance().getAutoStop(mDeviceIp, new CCallBack<AutoStopBean>() {
                @Override
                public void onFailure(int errCode, String errMsg) {

                }

                @Override
                public void onFinish(AutoStopBean resultBody) {
                    if (resultBody != null) {
                        AutoStopBean.AutoStopEntity autoStopBean = resultBody.getArgs().getAutoStop();
                        final String state = autoStopBean.getState();
                        // mdelay is stored before the state is checked, so it changes even when
                        // the state is blank and the UI is left untouched.
                        mdelay = autoStopBean.getDelay();
                        if (state == null || StringUtils.isBlank(state)) {
                            return;
                        } else {
                            Activity activity = getActivity();
                            if (activity == null) {
                                return;
                            }
                            // The UI update is posted to the main thread; a state other than
                            // "open" or "close" changes nothing.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (StringUtils.isEquals("open", state)) {
                                        updateUI(true, mdelay);
                                    } else if (StringUtils.isEquals("close", state)) {
                                        updateUI(false, mdelay);
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Binds the views and sets the picker ranges to hours 0–23 and minutes 0–59, so a saved delay
     * is at most 23 × 3600 + 59 × 60 = 86340 seconds.
     */
    private void initView(View v) {
        initTitle(getString(R.string.auto_stop));
        initTitleRightText(getString(R.string.save), this);
        numPicker1 = (NumberPicker) v.findViewById(R.id.autostop_edit_numberPicker1);
        numPicker2 = (NumberPicker) v.findViewById(R.id.autostop_edit_numberPicker2);
        btnDel = (Button) v.findViewById(R.id.autostop_deletebtn);
        tvContent = (TextView) v.findViewById(R.id.tv_action_content);
        llAction = (LinearLayout) v.findViewById(R.id.ll_action_select);
        mtvRestTime = (TextView) v.findViewById(R.id.tv_autostop_time);

        // The action row is hidden for HTTP devices because setAutoStopOn takes no action
        // argument.
        if (ProtocolVersion.isHttpDevice()) {
            llAction.setVisibility(View.GONE);
        }

        numPicker1.setMaxValue(23);
        numPicker1.setMinValue(0);
        numPicker1.setFocusable(true);
        numPicker1.setFocusableInTouchMode(true);

        numPicker2.setMaxValue(59);
        numPicker2.setMinValue(0);
        numPicker2.setFocusable(true);
        numPicker2.setFocusableInTouchMode(true);

        numPicker1.setOnValueChangedListener(onValueChangeListener);
        numPicker2.setOnValueChangedListener(onValueChangeListener);

        // Clicks on the action row and the delete button, plus the Save text registered with this
        // in initTitleRightText, all go to onClick.
        v.findViewById(R.id.ll_action_select).setOnClickListener(this);
        v.findViewById(R.id.autostop_deletebtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Seconds from the pickers, e.g. 1 hour 30 minutes gives 3600 + 1800 = 5400; computed on
        // every click, though only save and delete use it.
        final int delay = (numPicker1.getValue() * 3600) + ( numPicker2.getValue() * 60);
        // Save and delete share this callback: success finishes the activity, failure hides the
        // progress bar and shows a toast, and both return early once there is no activity or view.
        CCallBack<String> callback = new CCallBack<String>() {
            @Override
            public void onFailure(int errCode, String errMsg) {
                View view = getView();
                if (view == null) {
                    return;
                }
                view.findViewById(R.id.pb_autostop).setVisibility(View.GONE);
                UIHelper.toast(getActivity(), "发生异常，请稍后重试");
            }

            @Override
            public void onFinish(String resultBody) {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.finish();
            }
        };

        if(id == R.id.ll_action_select){
            selectAction();
        }else{
            if (id == getTitleRightText().getId()) {
                if (ProtocolVersion.isHttpDevice()) {
                    com.quavitia.deviceapi.request.AutoPlayTask.setAutoStopOn(mDeviceIp, delay, callback);
                } else {
                    // Non-HTTP save sends state "open" with the delay and the chosen action.
                    SPlayAutoPlayManager.instance().turnAutoStop(mDeviceIp, "open", delay, action, callback);
                }
            }
            if (id == R.id.autostop_deletebtn) {
                if (ProtocolVersion.isHttpDevice()) {
                    com.quavitia.deviceapi.request.AutoPlayTask.setAutoStopOff(mDeviceIp, callback);
                } else {
                    // Non-HTTP delete sends "close"; the picker delay and the action still go
                    // along.
                    SPlayAutoPlayManager.instance().turnAutoStop(mDeviceIp, "close", delay, action, callback);
                }
            }
            // The progress bar is shown after the request is issued and is hidden again only on
            // failure, since success closes the screen.
            getView().findViewById(R.id.pb_autostop).setVisibility(View.VISIBLE);
        }
    }

    NumberPicker.OnValueChangeListener onValueChangeListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            // Hiding Save when both pickers read zero keeps a zero delay from being saved;
            // INVISIBLE keeps its place in the title bar.
            if (numPicker1.getValue() == 0 && numPicker2.getValue() == 0) {
                getTitleRightText().setVisibility(View.INVISIBLE);
            } else {
                getTitleRightText().setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Applies a fetched timer: when on, it shows delete, sets the pickers and starts the
     * countdown; when off, it hides delete and zeroes the pickers. For example, delay 5400 gives
     * hour 1 and minute 90 - 60 = 30, and leftover seconds are dropped from the pickers.
     */
    private void updateUI(boolean state, int delay) {
        if (state) {
            btnDel.setVisibility(View.VISIBLE);
            int mHour = delay / 3600;
            int mMinute = (delay / 60 - (delay / 3600 * 60));
            numPicker1.setValue(mHour);
            numPicker2.setValue(mMinute);
            Message msg = new Message();
            msg.what = 10;
            mHandler.sendMessage(msg);
        } else {
            btnDel.setVisibility(View.GONE);
            numPicker1.setValue(0);
            numPicker2.setValue(0);
        }
    }

    /**
     * Opens a bottom sheet whose radio buttons are preselected from action. Confirm copies the
     * checked choice into action and the label, while Cancel or dismissing leaves action
     * unchanged.
     */
    private void selectAction() {
        ViewHolder viewHolder = new ViewHolder(R.layout.sona_device_autostop_action);
        final DialogPlus dialogPlus = DialogPlus.newDialog(getActivity())
                .setContentHolder(viewHolder)
                .setGravity(Gravity.BOTTOM)
                .setMargin(0, 0, 0, 0)
                .setCancelable(true)
                .create();
        View dialogView = viewHolder.getInflatedView();
        RadioGroup rgMode = (RadioGroup) dialogView.findViewById(R.id.rg_stop_action);
        final RadioButton rbStop = (RadioButton) dialogView.findViewById(R.id.rb_stop);
        final RadioButton rbShut = (RadioButton) dialogView.findViewById(R.id.rb_shut);
        final RadioButton rbSleep = (RadioButton) dialogView.findViewById(R.id.rb_sleep);

        if ("stop".equals(action)) {
            rbStop.setChecked(true);
        } else if ("shutdown".equals(action)) {
            rbShut.setChecked(true);
        } else if ("sleep".equals(action)) {
            rbSleep.setChecked(true);
        }

        dialogView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPlus.dismiss();
            }
        });

        dialogView.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                logger.d("action =  [" + action + "]");
                // If no button is checked, action keeps its previous value.
                if (rbStop.isChecked()) {
                    action = "stop";
                } else if (rbShut.isChecked()) {
                    action = "shutdown";
                } else if (rbSleep.isChecked()) {
                    action = "sleep";
                }
                tvContent.setText(translateToCN(action));
                dialogPlus.dismiss();
            }
        });

        dialogPlus.show();
    }

    /**
     * Maps an action to its display string resource; any other value gives an empty string.
     */
    private String translateToCN(String ac) {
        String res = "";
        if ("stop".equals(ac)) {
            res = getString(R.string.stop);
        } else if ("shutdown".equals(ac)) {
            res = getString(R.string.shutdown);
        } else if ("sleep".equals(ac)) {
            res = getString(R.string.sleep);
        }
        return res;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any queued what == 10 message, so no countdown Timer starts after the fragment is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }
}
