/*
 * Lists a device's auto-play (alarm) entries for the IP given at start, with a checkbox to switch
 * each on or off, long-press to delete, tap to edit and a title button to add. Each device call
 * goes through AutoPlayTask for HTTP devices or SPlayAutoPlayManager otherwise; SPlay results are
 * converted so one callback serves both. Reply handling is posted through handler before it
 * touches views. autoPlay keeps the last good response, read by the SPlay toggle and the add
 * limit. deleteId and deleteName carry a pending delete from long-press to the confirm tap.
 */
package sona.device.ui.favorite.plan;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import arn.ui.adapter.BaseListAdapter;
import arn.ui.adapter.ViewHolder;
import arn.utils.UIHelper;

import com.quavitia.deviceapi.request.AutoPlayTask;
import com.quavitia.interfaces.CCallBack;
import com.quavitia.splay.entity.AutoPlayBean;
import com.quavitia.splay.entity.RspBean;
import com.quavitia.splay.manager.SPlayAutoPlayManager;
import com.quavitia.ui.BaseListFragmentForSona;
import com.quavitia.ui.ComFragActivity;
import com.quavitia.utils.ProtocolVersion;

import sona.device.R;

/**
 * 自动播放界面，展示自动播放的列表
 */
public class AutoPlay extends BaseListFragmentForSona<com.quavitia.deviceapi.entity.AutoPlay.AutoplayEntity> implements View.OnClickListener {
    /**
     * Bundle key written by getBundle and read in onCreate.
     */
    private static final String IKEY_IP = "intent_key_ip";

    private String mDeviceIp;
    /**
     * Replaced only by a non-null reply with a non-null list; a failed or empty reload leaves the
     * previous value.
     */
    private com.quavitia.deviceapi.entity.AutoPlay autoPlay;
    /**
     * Created in onCreate; every callback posts to it before changing views.
     */
    private Handler handler;

    private static Bundle getBundle(String ip) {
        Bundle bundle = new Bundle();
        bundle.putString(AutoPlay.IKEY_IP, ip);
        return bundle;
    }

    /**
     * Opens ComFragActivity hosting this fragment with the device IP in its arguments.
     */
    public static void startMe(Context context, String ip) {
        ComFragActivity.startMe(context, AutoPlay.class.getName(), R.layout.sona_frg_container_with_title, getBundle(ip));
    }

    @Override
    protected BaseListAdapter<com.quavitia.deviceapi.entity.AutoPlay.AutoplayEntity> initAdapter() {
        return new AlarmAdapter(getActivity());
    }

    @Override
    protected void refresh() {
        getAlarmState();
    }

    /**
     * Hides the title "add" text and shows the spinner while loading; both outcomes make it
     * visible again and stop loading.
     */
    private void getAlarmState() {
        if (getTitleRightText() != null) {
            getTitleRightText().setVisibility(View.INVISIBLE);
        }
        mSwipeRefreshLayout.setRefreshing(true);
        // One callback for both routes; the SPlay route adapts its results into calls on it.
        final CCallBack<com.quavitia.deviceapi.entity.AutoPlay> cCallBack = new CCallBack<com.quavitia.deviceapi.entity.AutoPlay>() {

            @Override
            public void onFailure(int errorId, String desc) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getTitleRightText() != null) {
                            getTitleRightText().setVisibility(View.VISIBLE);
                        }
                        onLoadFinishHasMore(false);
                        stopLoading();
                    }
                });
            }

            @Override
            public void onFinish(final com.quavitia.deviceapi.entity.AutoPlay autoPlayLv) {
                logger.d("onFinish() called with: autoPlayLv = [" + autoPlayLv + "]");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getTitleRightText() != null) {
                            getTitleRightText().setVisibility(View.VISIBLE);
                        }
                        onLoadFinishHasMore(false);
                        stopLoading();
                        // A null reply or null list empties the rows but keeps autoPlay as it was.
                        if (autoPlayLv == null || autoPlayLv.autoplay == null) {
                            logger.e("autoPlayLv == null || autoPlayLv.autoplay == null");
                            mAdapter.clear();
                            return;
                        }
                        // Stored before the adapter is filled, so checkbox positions and autoPlay
                        // indexes refer to the same list.
                        autoPlay = autoPlayLv;
                        mAdapter.setData(autoPlayLv.autoplay);
                    }
                });
            }
        };

        if (ProtocolVersion.isHttpDevice()) {
            AutoPlayTask.getAutoPlay(mDeviceIp, cCallBack);
        } else {
            SPlayAutoPlayManager manager = SPlayAutoPlayManager.instance();
            manager.getAutoPlay(mDeviceIp, new CCallBack<AutoPlayBean>() {
                @Override
                public void onFailure(int errorId, String desc) {
                    logger.d("onFailure() called with: errorCode = [" + errorId + "], errorMsg = [" + desc + "]");
                    // Code 0 and an empty message are enough because cCallBack's failure handler
                    // ignores both.
                    cCallBack.onFailure(0, "");
                }

                @Override
                public void onFinish(AutoPlayBean autoPlayBean) {
                    logger.d("onFinish() called with: autoPlayBean = [" + autoPlayBean + "]");
                    // toAutoPlay turns the SPlay bean into the same entity type the HTTP route
                    // returns.
                    cCallBack.onFinish(autoPlayBean.toAutoPlay());
                }
            });
        }
    }

    @Override
    protected void loadMore() {
        // Entries arrive in one reply, so loading more ends at once.
        onLoadFinishHasMore(false);
    }

    @Override
    protected void initData() {
        mAdapter.setOnInsideClickListener(R.id.alarmlist_item_checkbox, new BaseListAdapter.OnInsideClickListener() {
            @Override
            public void onClick(View v, View child, final int position, Object obj) {
                // The item's state is set locally before the request; on failure only a toast is
                // shown.
                final com.quavitia.deviceapi.entity.AutoPlay.AutoplayEntity item = mAdapter.getItem(position);
                final CCallBack<String> callback = new CCallBack<String>() {
                    @Override
                    public void onFailure(int errorId, String desc) {
                        UIHelper.toast(getActivity(), "发生异常，请稍后重试");
                    }

                    @Override
                    public void onFinish(String response) {
                    }
                };
                // The checkbox state after the tap decides whether the entry is opened or closed.
                if (((CheckBox) child).isChecked()) {
                    item.setState("open");
                    // HTTP devices switch an entry by name alone.
                    if (ProtocolVersion.isHttpDevice()) {
                        AutoPlayTask.setAutoPlayOn(mDeviceIp, item.getName(), callback);
                    } else {
                        // The SPlay edit resends the whole entry, so it needs the entry from
                        // autoPlay; with three entries, position 3 returns without a request.
                        if (autoPlay == null || autoPlay.autoplay == null || autoPlay.autoplay.size() <= position) {
                            return;
                        }
                        com.quavitia.deviceapi.entity.AutoPlay.AutoplayEntity entity = autoPlay.autoplay.get(position);
                        // Sends the entry's id, name, time, period, volume and sounds unchanged,
                        // with only the state set to "open".
                        SPlayAutoPlayManager.instance().editAutoPlay(mDeviceIp, entity.getId(), entity.getName(), entity.getTime(), -1, "open",
                                entity.getPeriod(), entity.getVolume(), entity.getSonaSounds(), callback);
                    }
                } else {
                    item.setState("close");
                    if (ProtocolVersion.isHttpDevice()) {
                        AutoPlayTask.setAutoPlayOff(mDeviceIp, item.getName(), callback);
                    } else {
                        if (autoPlay == null || autoPlay.autoplay == null || autoPlay.autoplay.size() <= position) {
                            return;
                        }
                        com.quavitia.deviceapi.entity.AutoPlay.AutoplayEntity entity = autoPlay.autoplay.get(position);
                        // Same full edit as the open branch, with the state set to "close".
                        SPlayAutoPlayManager.instance().editAutoPlay(mDeviceIp, entity.getId(), entity.getName(), entity.getTime(), -1, "close",
                                entity.getPeriod(), entity.getVolume(), entity.getSonaSounds(), callback);
                    }
                }
            }
        });
        // Shows the loading state; the data itself is loaded by onResume.
        startLoading();
    }

    private FrameLayout frameLayoutDelete;
    private TextView tvSure, tvCancel;

    @Override
    public void initView(View view) {
        initTitle(getString(R.string.auto_play));
        initTitleRightText(getString(R.string.add), this);
        if (getTitleRightText() != null) {
            getTitleRightText().setVisibility(View.VISIBLE);
        }
        // The delete overlay and its buttons are looked up in the activity's layout, not in this
        // fragment's view.
        frameLayoutDelete = (FrameLayout) getActivity().findViewById(R.id.framelayout_delete);
        tvSure = (TextView) getActivity().findViewById(R.id.tv_sure);
        tvCancel = (TextView) getActivity().findViewById(R.id.tv_cancel);
        // Records both id and name, since the delete route chosen later needs one or the other;
        // returning true consumes the long press so onItemClick does not also fire.
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                com.quavitia.deviceapi.entity.AutoPlay.AutoplayEntity item = mAdapter.getItem(position);
                deleteId = item.getId();
                deleteName = item.getName();
                frameLayoutDelete.setVisibility(View.VISIBLE);
                return true;
            }
        });
        // Also set on the overlay itself; a tap there matches neither branch and does nothing, but
        // the listener makes the overlay clickable.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == tvSure) {
                    frameLayoutDelete.setVisibility(View.GONE);
                    // HTTP entries are deleted by name, the others by id, and the list refreshes
                    // only on success. Both are reset at once, so a second tap does not send the
                    // request again.
                    if (deleteId != -1 || deleteName != null) {
                        // Reloads the list only on success; a failure just shows a toast.
                        final CCallBack<RspBean> deleteCallBack = new CCallBack<RspBean>() {
                            @Override
                            public void onFailure(int errorId, String desc) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        UIHelper.toast(getActivity(), "发生异常，请稍后重试");
                                    }
                                });
                            }

                            @Override
                            public void onFinish(RspBean rspBean) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        refresh();
                                    }
                                });
                            }
                        };
                        if (ProtocolVersion.isHttpDevice()) {
                            // The HTTP delete returns a String, so it is adapted to deleteCallBack
                            // with a null RspBean.
                            AutoPlayTask.removeAutoPlay(mDeviceIp, deleteName, new CCallBack<String>() {
                                @Override
                                public void onFailure(int errorId, String desc) {
                                    deleteCallBack.onFailure(errorId, desc);
                                }

                                @Override
                                public void onFinish(String response) {
                                    deleteCallBack.onFinish(null);
                                }
                            });
                        } else {
                            SPlayAutoPlayManager.instance().deleteAutoPlay(mDeviceIp, deleteId, deleteCallBack);
                        }
                        deleteId = -1;
                        deleteName = null;
                    }
                } else if (v == tvCancel) {
                    // Cancelling clears the pending delete so a later confirm cannot send it.
                    deleteId = -1;
                    deleteName = null;
                    frameLayoutDelete.setVisibility(View.GONE);
                }
            }
        };
        frameLayoutDelete.setOnClickListener(onClickListener);
        tvSure.setOnClickListener(onClickListener);
        tvCancel.setOnClickListener(onClickListener);
    }

    /**
     * -1 with a null name means no delete is pending. HTTP entries carry no id, so their name
     * marks the pending delete.
     */
    private int deleteId = -1;
    private String deleteName;

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Example: with eight entries loaded, 8 >= ALARMMAXNUM shows the limit toast; with seven,
        // the add screen opens. Before the first load autoPlay is null and adding is allowed.
        if (getTitleRightText() != null && i == getTitleRightText().getId()) {// 添加一个闹钟
            if (autoPlay != null && autoPlay.autoplay != null && autoPlay.autoplay.size() >= ALARMMAXNUM) {
                UIHelper.toast(getActivity(), "闹钟数量已超出限定");
            } else {
                AutoPlayEdit.startMeAdd(getActivity(), mDeviceIp);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments bundle built by getBundle through startMe.
        mDeviceIp = getArguments().getString(IKEY_IP);
        handler = new Handler();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        com.quavitia.deviceapi.entity.AutoPlay.AutoplayEntity item = mAdapter.getItem(position);
        if (ProtocolVersion.isHttpDevice()) {
            // HTTP entries carry no id, so -1 is passed and the edit screen works by name.
            AutoPlayEdit.startMeEdit(getActivity(), mDeviceIp, -1, item.getName(), item.getTime(), item.getPeriod(), item.getVolume(), item.getSonaSounds());
        } else {
            AutoPlayEdit.startMeEdit(getActivity(), mDeviceIp, item.getId(), item.getName(), item.getTime(), item.getPeriod(), item.getVolume(), item.getSonaSounds());
        }
    }

    /**
     * Reloads on every resume, including the return from AutoPlayEdit, so added or edited entries
     * appear.
     */
    @Override
    public void onResume() {
        super.onResume();
        onRefresh();
    }

    /**
     * No header row here, so adapter positions match list positions in all listeners.
     */
    private class AlarmAdapter extends BaseListAdapter<com.quavitia.deviceapi.entity.AutoPlay.AutoplayEntity> {
        public AlarmAdapter(Context context) {
            super(context);
        }

        @Override
        public View bindView(int position, View convertView, ViewGroup parent) {
            int layoutId = R.layout.sona_device_autoplay_item;
            // A recycled view is reused only if it carries a tag; otherwise the row layout is
            // inflated again.
            if (convertView == null || convertView.getTag() == null) {
                convertView = inflater.inflate(layoutId, null);
            }

            TextView time = ViewHolder.get(convertView, R.id.alarmlist_item_time);
            TextView day = ViewHolder.get(convertView, R.id.alarmlist_item_day);
            TextView content = ViewHolder.get(convertView, R.id.alarmlist_item_content);
            CheckBox checkbox = ViewHolder.get(convertView, R.id.alarmlist_item_checkbox);

            com.quavitia.deviceapi.entity.AutoPlay.AutoplayEntity item = list.get(position);
            time.setText(item.getTimeReadble());
            // The checkbox mirrors the item's state, which the toggle listener changes to "open"
            // or "close".
            checkbox.setChecked(item.getState());
            day.setText(item.getPeriodReadable(getActivity()));// 文字显示循环选项
            content.setText(item.getSongReadable());
            return convertView;
        }
    }

    /**
     * Upper bound on entries, checked only when the add button is tapped.
     */
    private static final int ALARMMAXNUM = 8;// 闹钟最大允许数量（个）
}
