/*
 * Lets the user create or change a timed auto-play task for one device, choosing start time,
 * repeat days, volume, tracks and, on non-HTTP devices, a name, action and play mode. One of two
 * static starters packs a Bundle, onViewCreated reads it into fields, and initView then loads
 * those fields into the pickers and rows. Each row opens a bottom DialogPlus sheet whose confirm
 * button writes one field and calls updateUI, which redraws every row from the fields. The title's
 * save button calls save or edit depending on mAdd, and these, like remove, branch on
 * ProtocolVersion.isHttpDevice between AutoPlayTask and SPlayAutoPlayManager. Each request that
 * succeeds finishes the hosting activity.
 */
package sona.device.ui.favorite.plan;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import arn.ui.adapter.BaseListAdapter;
import arn.utils.ListUtils;
import arn.utils.StringUtils;
import arn.utils.UIHelper;
import arn.utils.Utils;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import android.widget.NumberPicker;

import com.quavitia.db.entity.SonaSound;
import com.quavitia.deviceapi.entity.DeviceFavoriteList;
import com.quavitia.deviceapi.request.AutoPlayTask;
import com.quavitia.deviceapi.request.FavoriteTask;
import com.quavitia.interfaces.CCallBack;
import com.quavitia.splay.entity.DeviceFavorite;
import com.quavitia.splay.entity.RspBean;
import com.quavitia.splay.manager.SPlayAutoPlayManager;
import com.quavitia.splay.manager.SPlayPlayListManager;
import com.quavitia.ui.BaseFragmentForSona;
import com.quavitia.ui.ComFragActivity;
import com.quavitia.utils.ProtocolVersion;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import sona.device.R;

/**
 * The fields hold the editor state between the dialogs and the request; the widgets only show it,
 * refreshed by updateUI, except time, volume and name, which are read back from their widgets when
 * a request is sent.
 */
public class AutoPlayEdit extends BaseFragmentForSona implements View.OnClickListener
{

    /**
     * Bundle key for the device address; the other keys ("isAdd", "id", "name", "time", "period",
     * "volume", "sonasounds") are literals that must match between the two starters and
     * onViewCreated.
     */
    private static final String IKEY_IP = "intent_key_ip";
    private String mDeviceIp;
    /**
     * True when creating a task; chooses save over edit and hides the delete button.
     */
    private boolean mAdd;
    /**
     * Start time in seconds after midnight, the unit sent in the requests; 07:30 is 7*3600 + 30*60
     * = 27000.
     */
    private int mTime;
    /**
     * Repeat days packed by Utils.bitmask2int from a seven-entry array ordered like the checkboxes
     * in selectDays, index 0 Sunday to 6 Saturday. It stays 0 in add mode until the repeat dialog
     * is confirmed, and 0 opens that dialog on the once preset.
     */
    private int mPeriod;
    /**
     * SeekBar progress sent as the volume; 50 applies only in add mode, since edit mode overwrites
     * it from the bundle.
     */
    private int volume = 50;
    private TextView mMusicView;
    /**
     * Sounds picked for the task; save refuses to send an empty list. selectSounds refills this
     * list in place, while onViewCreated swaps in the bundle's list in edit mode.
     */
    private List<SonaSound> mSonaSounds = new ArrayList<>();
    private TextView mRepeatView;
    private SeekBar mVolumeView;
    private NumberPicker numPickerHour;
    private NumberPicker numPickerMin;
    /**
     * Action key sent on non-HTTP devices; selectAction only writes "playonce", "playnew" or
     * "add", and translateToCN turns it into its label.
     */
    private String action = "playnew";
    /**
     * Play mode key, one of "shuffle", "allrepeat" or "repeatonce", written by selectMode and sent
     * by save on non-HTTP devices.
     */
    private String play_mode = "shuffle";
    /**
     * Copied from the name field when save or edit runs.
     */
    private String name = "";
    private TextView mtvAction;
    private TextView mtvMode;
    private EditText metName;
    /**
     * Name that updateUI writes into metName. Every dialog's confirm copies the field into it
     * first, so a redraw never drops typed text; HTTP deletion also identifies the task by it.
     */
    private String mAutoPlayName;
    private LinearLayout mllName;
    private LinearLayout mllAction;
    private LinearLayout mllMode;
    //声音选择
    private int mTypeChoosedSound = 0;
    /**
     * Favorites fetched by getFavoriteSound on first need and reused afterwards; nothing clears
     * it, so later dialogs show the data of the first successful fetch.
     */
    private DeviceFavoriteList mDeviceFavoriteList;

    /**
     * Created in onViewCreated; SPlay callbacks post their UI work through it.
     */
    private Handler handler;

    /**
     * The framework recreates fragments through a public no-argument constructor, so this one has
     * to stay.
     */
    public AutoPlayEdit()
    {

    }

    /**
     * Task id used by the SPlay edit and delete calls; read from the bundle only in edit mode.
     */
    private int autoPlayId;


    /**
     * Opens the editor in add mode. Only the address and isAdd are put, so time comes from
     * getTimeNow and the other values start from the field defaults.
     */
    public static void startMeAdd(Context from, String deviceIp)
    {
        Bundle bundle = new Bundle();
        bundle.putString(IKEY_IP, deviceIp);
        bundle.putBoolean("isAdd", true);
        ComFragActivity.startMe(
                from,
                AutoPlayEdit.class.getName(),
                R.layout.sona_frg_container_with_title,
                bundle);
    }

    /**
     * Opens the editor for an existing task with every value the form shows. The sounds go through
     * ListUtils.covert2ArrayList before putSerializable, and onViewCreated casts them back to a
     * List.
     */
    public static void startMeEdit(Context from, String deviceIp, int id, String name, int time, int period, int volume, List<SonaSound> sounds)
    {
        Bundle bundle = new Bundle();
        bundle.putString(IKEY_IP, deviceIp);
        bundle.putInt("id", id);
        bundle.putString("name", name);
        bundle.putInt("time", time);
        bundle.putInt("period", period);
        bundle.putInt("volume", volume);
        bundle.putBoolean("isAdd", false);
        bundle.putSerializable("sonasounds", ListUtils.covert2ArrayList(sounds));
        ComFragActivity.startMe(
                from,
                AutoPlayEdit.class.getName(),
                R.layout.sona_frg_container_with_title,
                bundle);
    }

    /**
     * Binds the widgets, wires each row to its dialog and loads the field values into them. It
     * must run after onViewCreated has read the bundle, since the delete button, pickers, volume
     * bar and updateUI all read mAdd, mTime, volume and the other fields here.
     */
    private void initView(View view)
    {
        numPickerHour = (NumberPicker) view.findViewById(R.id.alarm_edit_numberPicker1);
        numPickerMin = (NumberPicker) view.findViewById(R.id.alarm_edit_numberPicker2);
        // These ranges hold getTimeHour (0 to 23 for any mTime below 86400) and getTimeMin (0 to
        // 59).
        numPickerHour.setMaxValue(23);
        numPickerHour.setMinValue(0);
        numPickerHour.setFocusable(true);
        numPickerHour.setFocusableInTouchMode(true);
        numPickerMin.setMaxValue(59);
        numPickerMin.setMinValue(0);
        numPickerMin.setFocusable(true);
        numPickerMin.setFocusableInTouchMode(true);
        metName = (EditText) view.findViewById(R.id.alarm_edit_name_content);
        mRepeatView = (TextView) view.findViewById(R.id.alarm_edit_repeat_content);
        mMusicView = (TextView) view.findViewById(R.id.alarm_edit_music_content);
        mtvAction = (TextView) view.findViewById(R.id.alarm_edit_action_content);
        mtvMode = (TextView) view.findViewById(R.id.alarm_edit_playmode_content);

        mVolumeView = (SeekBar) view.findViewById(R.id.alarm_edit_volume_voicebar);

        mllName = (LinearLayout) view.findViewById(R.id.alarm_edit_name);
        mllAction = (LinearLayout) view.findViewById(R.id.alarm_edit_action);
        mllMode = (LinearLayout) view.findViewById(R.id.alarm_edit_playmode);

        // HTTP devices hide the name, action and mode rows; the HTTP add call takes none of these
        // values.
        if (ProtocolVersion.isHttpDevice())
        {
            mllName.setVisibility(View.GONE);
            mllAction.setVisibility(View.GONE);
            mllMode.setVisibility(View.GONE);
        }
        view.findViewById(R.id.alarm_edit_action).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                selectAction();
            }
        });

        view.findViewById(R.id.alarm_edit_playmode).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                selectMode();
            }
        });

        view.findViewById(R.id.alarm_edit_repeat).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                selectDays();
            }
        });

        view.findViewById(R.id.alarm_edit_music).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                selectSounds();
            }
        });

        View delView = view.findViewById(R.id.tv_del);

        // A task that is still being created has nothing to delete.
        if (mAdd)
        {
            delView.setVisibility(View.GONE);
        }
        else
        {
            delView.setVisibility(View.VISIBLE);
            delView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    remove();
                }
            });

        }


        // Example: mTime 27000 sets the pickers to 7 and 30.
        numPickerHour.setValue(getTimeHour());
        numPickerMin.setValue(getTimeMin());

        mVolumeView.setProgress(volume);
        updateUI();

    }


    /**
     * Deletes the task and closes the screen whether the request succeeds or fails, with an error
     * toast on failure. The loading indicator started first is stopped in every callback.
     */
    private void remove()
    {
        startLoading();

        // Callback for the HTTP path; it touches the UI directly, without a handler post.
        CCallBack<String> cCallBack = new CCallBack<String>()
        {
            @Override
            public void onFailure(int t, String strMsg)
            {
                stopLoading();
                UIHelper.toast(getActivity(), "发生异常，请稍后重试");
                // getActivity() returns null once the fragment is detached, so a late callback
                // would throw here; the catch keeps that from crashing the app.
                try
                {
                    getActivity().finish();
                }
                catch (NullPointerException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish(String m)
            {
                stopLoading();
                try
                {
                    getActivity().finish();
                }
                catch (NullPointerException e)
                {
                    e.printStackTrace();
                }
            }
        };

        // Callback for the SPlay path; loading, toast and finish are posted through handler so
        // they run on the main thread.
        CCallBack<RspBean> cCallBack2 = new CCallBack<RspBean>()
        {
            @Override
            public void onFailure(int t, String strMsg)
            {

                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        stopLoading();
                        UIHelper.toast(getActivity(), "发生异常，请稍后重试");
                        try
                        {
                            getActivity().finish();
                        }
                        catch (NullPointerException e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onFinish(RspBean m)
            {
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        stopLoading();
                        try
                        {
                            getActivity().finish();
                        }
                        catch (NullPointerException e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };

        // HTTP deletes by mAutoPlayName, SPlay by autoPlayId.
        if (ProtocolVersion.isHttpDevice())
        {
            AutoPlayTask.removeAutoPlay(mDeviceIp, mAutoPlayName, cCallBack);
        }
        else
        {
            SPlayAutoPlayManager.instance().deleteAutoPlay(mDeviceIp, autoPlayId, cCallBack2);
        }

    }

    /**
     * Sends a new task. The pickers and volume bar have no listeners, so time, volume and name are
     * read from the widgets here. On failure the screen stays open for another try; on success it
     * closes.
     */
    private void save()
    {
        // Checked before startLoading, so this early return has no indicator to stop.
        if (ListUtils.isEmpty(mSonaSounds))
        {
            UIHelper.toast(getActivity(), "请选择播放的曲目");
            return;
        }
        // Seconds after midnight: pickers at 14 and 5 give 14*3600 + 5*60 = 50700.
        mTime = numPickerHour.getValue() * 60 * 60 + numPickerMin.getValue() * 60;
        volume = mVolumeView.getProgress();
        name = metName.getText().toString();
        startLoading();
        CCallBack<String> cCallBack = new CCallBack<String>()
        {
            @Override
            public void onFailure(int t, String strMsg)
            {
                stopLoading();
                UIHelper.toast(getActivity(), "发生异常，请稍后重试");
            }

            @Override
            public void onFinish(String m)
            {
                stopLoading();

                try
                {
                    getActivity().finish();
                }
                catch (NullPointerException e)
                {
                    e.printStackTrace();
                }
            }
        };
        // The HTTP add call takes no name, action or mode, so a blank name is accepted there.
        if (ProtocolVersion.isHttpDevice())
        {
            AutoPlayTask.addAutoPlay(mDeviceIp, mTime, mPeriod, volume, mSonaSounds, cCallBack);
        }
        else
        {
            // Loading was already started above, so this branch stops it because no request goes
            // out.
            if (StringUtils.isBlank(metName.getText().toString()))
            {
                stopLoading();
                UIHelper.toast(getActivity(), "请填写定时器名称");
            }
            else
            {
                name = metName.getText().toString();
                // Unlike the HTTP call, this one also carries the name and the action and play
                // mode chosen in the dialogs.
                SPlayAutoPlayManager.instance().addAutoPlay(mDeviceIp, name, action, play_mode, mTime, -1, mPeriod, volume, mSonaSounds, cCallBack);
            }
        }

    }

    /**
     * Sends changes to an existing task, with the same widget reads and callback behaviour as
     * save. The HTTP call gets the current name; the SPlay call gets autoPlayId.
     */
    private void edit()
    {
        startLoading();
        mTime = numPickerHour.getValue() * 60 * 60 + numPickerMin.getValue() * 60;
        volume = mVolumeView.getProgress();
        CCallBack<String> cCallBack = new CCallBack<String>()
        {
            @Override
            public void onFailure(int t, String strMsg)
            {
                stopLoading();
                UIHelper.toast(getActivity(), "发生异常，请稍后重试");
            }

            @Override
            public void onFinish(String m)
            {
                stopLoading();

                try
                {
                    getActivity().finish();
                }
                catch (NullPointerException e)
                {
                    e.printStackTrace();
                }
            }
        };

        name = metName.getText().toString();
        if (ProtocolVersion.isHttpDevice())
        {

            AutoPlayTask.editAutoPlay(mDeviceIp, name, mTime, mPeriod, volume, mSonaSounds, cCallBack);
        }
        else
        {
            // Loading started at the top of edit, so it is stopped here when no request is sent.
            if (TextUtils.isEmpty(metName.getText().toString()))
            {
                stopLoading();
                UIHelper.toast(getActivity(), "请填写定时器名称");
            }
            else
            {

                SPlayAutoPlayManager.instance().editAutoPlay(mDeviceIp, autoPlayId, name, mTime, -1, "open", mPeriod,
                        volume, mSonaSounds, cCallBack);
            }

        }

    }

    /**
     * Bottom sheet for the action. The radio buttons are preset from action, and action changes
     * only on confirm, so cancelling leaves it as it was.
     */
    private void selectAction()
    {
        ViewHolder holder = new ViewHolder(R.layout.sona_device_autoplay_action);

        final DialogPlus dialogPlus = DialogPlus.newDialog(getActivity())
                .setContentHolder(holder)
                .setGravity(Gravity.BOTTOM)
                .setMargin(0, 0, 0, 0)
                .setCancelable(true)
                .create();

        View inflatedView = holder.getInflatedView();

        RadioGroup rgAction = (RadioGroup) inflatedView.findViewById(R.id.rg_action);
        RadioButton rbPlayOnce = (RadioButton) inflatedView.findViewById(R.id.rb_play_once);
        RadioButton rbPlayNew = (RadioButton) inflatedView.findViewById(R.id.rb_play_new);
        RadioButton rbAdd = (RadioButton) inflatedView.findViewById(R.id.rb_add);

        // 更新ui
        if ("playonce".equals(action))
        {
            rbPlayOnce.setChecked(true);
        }
        else if ("playnew".equals(action))
        {
            rbPlayNew.setChecked(true);
        }
        else if ("add".equals(action))
        {
            rbAdd.setChecked(true);
        }

        // 点击取消
        inflatedView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialogPlus.dismiss();
            }
        });

        // 点击完成
        inflatedView.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Logs the previous value, before the new choice is applied.
                logger.d("action =  [" + action + "]");
                if (rbPlayOnce.isChecked())
                {
                    action = "playonce";
                }
                else if (rbPlayNew.isChecked())
                {
                    action = "playnew";
                }
                else if (rbAdd.isChecked())
                {
                    action = "add";
                }

                // The typed name is saved before updateUI, which rewrites metName from
                // mAutoPlayName.
                mAutoPlayName = metName.getText().toString();
                updateUI();
                // 关闭
                dialogPlus.dismiss();
            }
        });
        dialogPlus.show();


    }

    /**
     * Bottom sheet for repeat days. periods is a per-dialog working copy that the radio group and
     * checkboxes both write; mPeriod is set from it only on confirm, so cancelling discards the
     * changes.
     */
    private void selectDays()
    {
        final boolean[] periods = new boolean[7];
        ViewHolder holder = new ViewHolder(R.layout.sona_device_autoplay_repeat);

        final DialogPlus dialogPlus = DialogPlus.newDialog(getActivity())
                .setContentHolder(holder)
                .setGravity(Gravity.BOTTOM)
                .setMargin(0, 0, 0, 0)
                .setCancelable(true)
                .create();

        View inflatedView = holder.getInflatedView();

        RadioGroup rgRepeat = (RadioGroup) inflatedView.findViewById(R.id.rg_coustom);

        LinearLayout llWeek = (LinearLayout) inflatedView.findViewById(R.id.ll_week);
        // The array order fixes the day mapping, 0 Sunday to 6 Saturday, and periods,
        // Utils.int2bitmask and Utils.bitmask2int are all indexed in the same order here.
        final CheckBox[] weeks = new CheckBox[7];
        weeks[0] = (CheckBox) inflatedView.findViewById(R.id.cb_sunday);
        weeks[1] = (CheckBox) inflatedView.findViewById(R.id.cb_monday);
        weeks[2] = (CheckBox) inflatedView.findViewById(R.id.cb_tuesday);
        weeks[3] = (CheckBox) inflatedView.findViewById(R.id.cb_wednesday);
        weeks[4] = (CheckBox) inflatedView.findViewById(R.id.cb_thusday);
        weeks[5] = (CheckBox) inflatedView.findViewById(R.id.cb_friday);
        weeks[6] = (CheckBox) inflatedView.findViewById(R.id.cb_satueday);

        RadioButton rbOnce = (RadioButton) inflatedView.findViewById(R.id.rb_once);
        RadioButton rbEveryday = (RadioButton) inflatedView.findViewById(R.id.rb_everyday);
        RadioButton rbWorkday = (RadioButton) inflatedView.findViewById(R.id.rb_workday);
        RadioButton rbWeekend = (RadioButton) inflatedView.findViewById(R.id.rb_weekend);
        RadioButton rbCustom = (RadioButton) inflatedView.findViewById(R.id.rb_custom);

        rgRepeat.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // Each preset overwrites all seven entries and hides the day boxes.
                if (checkedId == R.id.rb_once)
                {
                    for (int i = 0; i < periods.length; i++)
                    {
                        periods[i] = false;
                    }
                    llWeek.setVisibility(View.GONE);
                }
                else if (checkedId == R.id.rb_everyday)
                {
                    for (int i = 0; i < periods.length; i++)
                    {
                        periods[i] = true;
                    }
                    llWeek.setVisibility(View.GONE);
                }
                else if (checkedId == R.id.rb_workday)
                {
                    // Workday keeps every day except index 0 (Sunday) and 6 (Saturday); weekend
                    // below is the reverse.
                    for (int i = 0; i < periods.length; i++)
                    {
                        periods[i] = true;
                    }
                    periods[0] = false;
                    periods[6] = false;
                    llWeek.setVisibility(View.GONE);
                }
                else if (checkedId == R.id.rb_weekend)
                {
                    for (int i = 0; i < periods.length; i++)
                    {
                        periods[i] = false;
                    }
                    periods[0] = true;
                    periods[6] = true;
                    llWeek.setVisibility(View.GONE);
                }
                else if (checkedId == R.id.rb_custom)
                {
                    // Custom shows the boxes and starts from their current ticks instead of
                    // clearing them.
                    llWeek.setVisibility(View.VISIBLE);
                    for (int i = 0; i < periods.length; i++)
                    {
                        periods[i] = weeks[i].isChecked();
                    }
                }
            }
        });


        // Finds the changed box's day by comparing its view id with the array, so one listener
        // serves all seven boxes.
        CheckBox.OnCheckedChangeListener onCheckedChangeListener = new CheckBox.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isCheck)
            {
                int id = buttonView.getId();
                for (int i = 0; i < weeks.length; i++)
                {
                    if (id == weeks[i].getId())
                    {
                        periods[i] = isCheck;
                    }
                }
            }
        };

        for (int i = 0; i < weeks.length; i++)
        {
            weeks[i].setOnCheckedChangeListener(onCheckedChangeListener);
        }


        // The listeners above are attached before these setChecked calls so that the calls fill
        // periods. A preset fills all seven days. The custom branch first copies the boxes into periods, and then
        // each box checked below writes its own day back. If the listeners were attached later,
        // periods would stay all false, and confirming without touching anything would store 0.
        if (mPeriod == 65)
        {
            // Only these four stored values open as a preset; any other value, such as a single
            // weekday, opens as custom with its boxes restored.
            rbWeekend.setChecked(true);
        }
        else if (mPeriod == 62)
        {
            rbWorkday.setChecked(true);
        }
        else if (mPeriod == 0)
        {
            rbOnce.setChecked(true);
        }
        else if (mPeriod == 127)
        {
            rbEveryday.setChecked(true);
        }
        else
        {
            rbCustom.setChecked(true);
            // Unpacks mPeriod into flags applied to the boxes in index order; each setChecked also
            // writes periods through the listener above.
            boolean[] weeksBoolean = Utils.int2bitmask(mPeriod);
            for (int i = 0; i < 7; i++)
            {
                weeks[i].setChecked(weeksBoolean[i]);
            }
        }

        // 点击取消
        inflatedView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialogPlus.dismiss();
            }
        });

        // 点击完成
        inflatedView.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // With no boxes ticked, custom packs the same array as the once preset, all false,
                // so both give the same value.
                int period = Utils.bitmask2int(periods);
                logger.d("period =  [" + period + "]");

                mAutoPlayName = metName.getText().toString();
                mPeriod = period;
                updateUI();
                // 关闭
                dialogPlus.dismiss();
            }
        });
        dialogPlus.show();
    }

    /**
     * Bottom sheet for play mode, built like selectAction: preset from play_mode, which is written
     * only on confirm.
     */
    private void selectMode()
    {
        ViewHolder holder = new ViewHolder(R.layout.sona_device_autoplay_mode);

        final DialogPlus dialogPlus = DialogPlus.newDialog(getActivity())
                .setContentHolder(holder)
                .setGravity(Gravity.BOTTOM)
                .setMargin(0, 0, 0, 0)
                .setCancelable(true)
                .create();

        View inflatedView = holder.getInflatedView();

        RadioGroup rgMode = (RadioGroup) inflatedView.findViewById(R.id.rg_mode);

        RadioButton rbShuffle = (RadioButton) inflatedView.findViewById(R.id.rb_shuffle);
        RadioButton rbRepeatAll = (RadioButton) inflatedView.findViewById(R.id.rb_repeat_all);
        RadioButton rbRepeatOnce = (RadioButton) inflatedView.findViewById(R.id.rb_repeat_once);

        // 更新ui
        if ("shuffle".equals(play_mode))
        {
            rbShuffle.setChecked(true);
        }
        else if ("allrepeat".equals(play_mode))
        {
            rbRepeatAll.setChecked(true);
        }
        else if ("repeatonce".equals(play_mode))
        {
            rbRepeatOnce.setChecked(true);
        }


        // 点击取消
        inflatedView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialogPlus.dismiss();
            }
        });

        // 点击完成
        inflatedView.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                logger.d("play_mode =  [" + play_mode + "]");
                if (rbShuffle.isChecked())
                {
                    play_mode = "shuffle";
                }
                else if (rbRepeatAll.isChecked())
                {
                    play_mode = "allrepeat";
                }
                else if (rbRepeatOnce.isChecked())
                {
                    play_mode = "repeatonce";
                }

                mAutoPlayName = metName.getText().toString();
                updateUI();
                // 关闭
                dialogPlus.dismiss();
            }
        });

        dialogPlus.show();
    }


    /**
     * Hands the device favorites to the callback, fetching once and caching. A cache hit calls
     * back synchronously inside this call, and a fetch calls back later. Failures from either
     * source reach the callback as code 0 with an empty message, and a null SPlay result also
     * counts as a failure.
     */
    private void getFavoriteSound(final CCallBack<DeviceFavoriteList> cCallBack)
    {
        if (mDeviceFavoriteList != null)
        {
            cCallBack.onFinish(mDeviceFavoriteList);
        }
        else
        {
            if (ProtocolVersion.isHttpDevice())
            {
                FavoriteTask.getFavorite(mDeviceIp, new CCallBack<DeviceFavoriteList>()
                {
                    @Override
                    public void onFailure(int t, String strMsg)
                    {
                        cCallBack.onFailure(0, "");
                    }

                    @Override
                    public void onFinish(DeviceFavoriteList m)
                    {
                        // Later calls return this same object, so check flags that selectSounds
                        // sets on its sounds are still there on later openings.
                        mDeviceFavoriteList = m;
                        cCallBack.onFinish(m);
                    }
                });
            }
            else
            {
                SPlayPlayListManager.instance().getFavorite(mDeviceIp, new CCallBack<DeviceFavorite>()
                {
                    @Override
                    public void onFailure(int t, String strMsg)
                    {
                        cCallBack.onFailure(0, "");
                    }

                    @Override
                    public void onFinish(final DeviceFavorite deviceFavorite)
                    {
                        if (deviceFavorite != null)
                        {
                            // Caching and the callback run on the main thread, because the
                            // callback updates the list view.
                            handler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    mDeviceFavoriteList = deviceFavorite.toDeviceFavoriteList();
                                    cCallBack.onFinish(deviceFavorite.toDeviceFavoriteList());
                                }
                            });
                        }
                        else
                        {
                            cCallBack.onFailure(0, "");
                        }
                    }
                });
            }
        }
    }

    /**
     * Bottom sheet listing favorites of one type with tick marks. The adapter is installed before
     * getFavoriteSound is called, because a cached result calls back at once and casts
     * listView.getAdapter(). Confirm replaces mSonaSounds with the ticked sounds of the list on
     * screen.
     */
    private void selectSounds()
    {
        ViewHolder holder = new ViewHolder(R.layout.sona_device_autoplay_sound_choose);

        final DialogPlus dialogPlus = DialogPlus.newDialog(getActivity())
                .setContentHolder(holder)
                .setGravity(Gravity.BOTTOM)
                .setMargin(0, 0, 0, 0)
                .setCancelable(true)
                .create();

        View inflatedView = holder.getInflatedView();
        final ListView listView = (ListView) inflatedView.findViewById(R.id.lv_sounds);
        final View pb_loading = inflatedView.findViewById(R.id.view_pb);
        // 收藏歌曲收藏专辑等选择
        RadioGroup rg = (RadioGroup) inflatedView.findViewById(R.id.rg_alarm_choose_sound_type);


        // Shared by the first load and every type switch.
        final CCallBack<DeviceFavoriteList> cCallBack = new CCallBack<DeviceFavoriteList>()
        {
            @Override
            public void onFailure(int t, String strMsg)
            {

            }

            @Override
            public void onFinish(DeviceFavoriteList m)
            {
                pb_loading.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                // A null result or null playlists shows a toast that favorites are empty.
                if (m != null && m.playlist != null)
                {
                    BaseListAdapter<SonaSound> baseListAdapter = (BaseListAdapter<SonaSound>) listView.getAdapter();
                    for (int i = 0; i < m.playlist.size(); i++)
                    {
                        DeviceFavoriteList.SingleList singleList = m.playlist.get(i);
                        // Only the playlist whose id equals mTypeChoosedSound is shown; if none
                        // matches, the adapter keeps the data it had.
                        if (singleList.id == mTypeChoosedSound)
                        {
                            List<SonaSound> sonaSounds = singleList.getSonaList();
                            if (sonaSounds == null)
                            {
                                return;
                            }
                            else
                            {
                                // Ticks by name: a sound is marked when its name equals that of
                                // any chosen sound, so chosen "A" marks every "A" in the list.
                                // Marks are only set here, never cleared.
                                for (SonaSound sonaSound : mSonaSounds)
                                {
                                    for (SonaSound sound : sonaSounds)
                                    {
                                        if (sound == null || sound.getName() == null)
                                        {
                                            continue;
                                        }
                                        if (sound.getName().equals(sonaSound.getName()))
                                        {
                                            sound.check = true;
                                        }

                                    }
                                }
                                baseListAdapter.setData(sonaSounds);
                            }
                        }
                    }
                }
                else
                {
                    UIHelper.toast(getActivity(), "收藏夹没有歌曲");
                }
            }
        };
        // The buttons set mTypeChoosedSound to 0, 1 or 2 for track, album and radio, matched
        // against SingleList.id; the field keeps the last choice for the next opening. Each switch
        // reloads through getFavoriteSound, from cache after the first success.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                if (checkedId == R.id.rb_track)
                {
                    mTypeChoosedSound = 0;
                }
                else if (checkedId == R.id.rb_album)
                {
                    mTypeChoosedSound = 1;
                }
                else if (checkedId == R.id.rb_radio)
                {
                    mTypeChoosedSound = 2;
                }
                getFavoriteSound(cCallBack);

            }
        });
        // The progress view shows until a successful callback swaps it for the list.
        pb_loading.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        BaseListAdapter mbaseListAdapter = new BaseListAdapter<SonaSound>(getActivity())
        {
            @Override
            public View bindView(int position, View convertView, ViewGroup parent)
            {
                int layoutId = R.layout.item_favorite_song_radio;
                // A recycled row is reused only if it carries a tag; otherwise a fresh row is
                // inflated.
                if (convertView == null || convertView.getTag() == null)
                {
                    convertView = inflater.inflate(layoutId, null);
                }
                TextView tv_index = (TextView) arn.ui.adapter.ViewHolder.get(convertView, R.id.index);
                TextView tv_title = (TextView) arn.ui.adapter.ViewHolder.get(convertView, R.id.title);
                TextView tv_artist = (TextView) arn.ui.adapter.ViewHolder.get(convertView, R.id.artist);
                View iv_check = arn.ui.adapter.ViewHolder.get(convertView, R.id.iv_check);
                View more = arn.ui.adapter.ViewHolder.get(convertView, R.id.base_item_morebtn);
                SonaSound sonaSound = list.get(position);
                // Shows a 1-based index: position 0 reads "1".
                UIHelper.setText(tv_index, "" + (position + 1));
                UIHelper.setText(tv_title, sonaSound.getName());
                UIHelper.setText(tv_artist, sonaSound.getArtistname());
                // INVISIBLE keeps the tick's space, so rows line up whether ticked or not.
                iv_check.setVisibility(sonaSound.check ? View.VISIBLE : View.INVISIBLE);
                more.setVisibility(View.INVISIBLE);
                return convertView;
            }
        };

        listView.setAdapter(mbaseListAdapter);
        // A tap toggles the check flag on the shared SonaSound and redraws; mSonaSounds is not
        // touched until confirm.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                BaseListAdapter<SonaSound> baseListAdapter = ((BaseListAdapter<SonaSound>) listView.getAdapter());
                SonaSound sonaSound = (SonaSound) baseListAdapter.getItem(position);
                sonaSound.check = !sonaSound.check;
                baseListAdapter.notifyDataSetChanged();
            }
        });
        getFavoriteSound(cCallBack);

        // 点击取消
        inflatedView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialogPlus.dismiss();
            }
        });

        // 点击完成
        inflatedView.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // Only the sounds of the list now on screen are collected, so ticks made under
                // another type are not included.
                List<SonaSound> data = ((BaseListAdapter<SonaSound>) listView.getAdapter()).getData();
                ArrayList<SonaSound> sonaSounds = new ArrayList<SonaSound>();
                for (int i = 0; i < data.size(); i++)
                {
                    SonaSound sonaSound = data.get(i);
                    if (sonaSound.check)
                    {
                        sonaSounds.add(sonaSound);
                    }
                }
                // Refilled in place rather than reassigned.
                mSonaSounds.clear();
                mSonaSounds.addAll(sonaSounds);

                mAutoPlayName = metName.getText().toString();
                updateUI();
                // 关闭
                dialogPlus.dismiss();
            }
        });

        dialogPlus.show();


    }


    /**
     * Maps both action and play-mode keys to labels; the two key sets don't overlap, so one chain
     * serves both. Any other key, null included, gives an empty string.
     */
    private String translateToCN(String action)
    {
        return "playonce".equals(action) ? getString(R.string.play_once) :
                "playnew".equals(action) ? getString(R.string.play_new) :
                        "add".equals(action) ? getString(R.string.add_song) :
                                "shuffle".equals(action) ? getString(R.string.shuffle) :
                                        "allrepeat".equals(action) ? getString(R.string.repeat_all) :
                                                "repeatonce".equals(action) ? getString(R.string.repeat_once) : "";
    }


    /**
     * Redraws every row from the fields. Because it sets metName from mAutoPlayName, each dialog's
     * confirm copies the field into mAutoPlayName first.
     */
    private void updateUI()
    {
        metName.setText(mAutoPlayName);
        mtvAction.setText(translateToCN(action));
        mtvMode.setText(translateToCN(play_mode));
        mRepeatView.setText(Utils.getPeriodReadable(getActivity(), mPeriod));

        // Only the first chosen sound's name is shown; an empty list shows nothing.
        mMusicView.setText(mSonaSounds.size() == 0 ? "" : mSonaSounds.get(0).getName());

    }

    /**
     * Whole hours of mTime: 50700 gives 14.
     */
    public int getTimeHour()
    {
        int hour = mTime / 60 / 60;
        return hour;
    }

    /**
     * Minutes past the hour: 50700 / 60 = 845, minus 14 * 60 = 840, gives 5.
     */
    public int getTimeMin()
    {
        int hour = mTime / 60 / 60;
        int mins = (mTime / 60) - hour * 60;
        return mins;
    }

    /**
     * Current local time as seconds after midnight with the seconds dropped: 14:05:40 gives 50700.
     */
    public int getTimeNow()
    {
        Calendar c = new GregorianCalendar();
        int hours = c.get(Calendar.HOUR_OF_DAY);
        int mins = c.get(Calendar.MINUTE);
        return hours * 60 * 60 + mins * 60;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.sona_device_autoplay_edit, container, false);
    }

    /**
     * The order matters: handler exists before any request can post to it, the arguments are read
     * into fields, and initView runs last because it reads them.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Handler() binds to the looper of the calling thread, the main thread here.
        handler = new Handler();
        initTitle("");
        initTitleRightText(getString(R.string.save), new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mAdd)
                {
                    save();
                }
                else
                {
                    edit();
                }
            }
        });

        // In add mode the bundle has no "name", so this is null and the name field starts empty.
        mAutoPlayName = getArguments().getString("name");
        mDeviceIp = getArguments().getString(IKEY_IP);
        mAdd = getArguments().getBoolean("isAdd");


        if (mAdd)
        {
            // A new task defaults to the current time, with mPeriod 0 and volume 50.
            mTime = getTimeNow();
        }
        else
        {
            autoPlayId = getArguments().getInt("id");
            mTime = getArguments().getInt("time");
            mPeriod = getArguments().getInt("period");
            volume = getArguments().getInt("volume");
            // A missing list becomes an empty one so the size checks and addAll used later still
            // work.
            mSonaSounds = (List<SonaSound>) getArguments().getSerializable("sonasounds");
            if (mSonaSounds == null)
            {
                mSonaSounds = new ArrayList<>();
            }
        }
        initView(view);
    }

}
