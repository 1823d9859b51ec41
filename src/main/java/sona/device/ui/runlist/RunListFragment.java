/*
 * Shows one of the device's three runlists, picked by the type argument, and keeps it in step with
 * the device. The list is first filled from the fragment arguments. It is then replaced by data
 * fetched from the device over either the HTTP protocol or the newer player protocol, and fetched
 * again whenever a sound-change broadcast arrives. A runlist-index broadcast moves the static
 * playing position, which every instance shares, and a row is animated as playing only while the
 * device is running this page's list. Tapping a row plays it, and a long press enters a
 * multi-select mode whose checked entries can be sent to the device for removal.
 */
package sona.device.ui.runlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import arn.ui.adapter.BaseListAdapter;
import arn.ui.adapter.ViewHolder;
import arn.ui.base.BaseListFragment;
import arn.utils.ListUtils;
import arn.utils.UIHelper;
import arn.utils.Utils;

import com.quavitia.GlobalBase;
import com.quavitia.db.entity.SonaSound;
import com.quavitia.deviceapi.entity.Runlist;
import com.quavitia.deviceapi.request.DeviceSoundTask;
import com.quavitia.deviceapi.request.PlayControl;
import com.quavitia.deviceapi.request.RuntimeTask;
import com.quavitia.interfaces.CCallBack;
import com.quavitia.service.PoxyService;
import com.quavitia.source.task.DoubanTask;
import com.quavitia.source.task.QingtingTask;
import com.quavitia.source.task.SpotifyTask;
import com.quavitia.source.task.XiamiTask;
import com.quavitia.source.task.XimalayaTask;
import com.quavitia.splay.entity.PlayerRunlist;
import com.quavitia.splay.manager.SPlayPlayerManager;
import com.quavitia.utils.BroadcastManager;
import com.quavitia.utils.ProtocolVersion;

import java.util.ArrayList;
import java.util.List;

import sona.device.R;

public class RunListFragment extends BaseListFragment<SonaSound> {

    /**
     * Created in onCreate on the main thread, so the new-protocol callbacks post their adapter
     * updates through it.
     */
    private Handler handler;
    /**
     * Registered in onCreate for sound-change events and unregistered in onDestroy; each event
     * triggers refresh.
     */
    private BroadcastReceiver mRefreshReceiver;
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Receives the device's current index in the runlist and moves mPlaying.
     */
    private BroadcastReceiver mSindexReceiver;

    // 0 歌曲列表页面 1 专辑列表页面 2 电台列表页面
    private static final String KEY_SONASOUNDS = "key_sonasounds";
    private static final String KEY_TYPE = "key_type";
    /**
     * Which runlist this instance shows, read from the arguments; it selects the list id to
     * display and is compared with the device's running number to set mRunning.
     */
    private int mType;

    private View mChooseView;
    /**
     * True while the device is playing from this page's list; the playing animation is drawn only
     * then. It starts true, so rows follow mPlaying before the first device reply.
     */
    private boolean mRunning = true;
    /**
     * In multi-select mode, rows show a check mark instead of their number, and taps toggle the
     * check instead of playing.
     */
    private boolean mChooseMode = false;
    private TextView mChooseInfoView;

    /**
     * Binds each sound to a row that shows its number, title, artist, the playing indicator and,
     * in choose mode, a check mark.
     */
    class RunListAdapter extends BaseListAdapter<SonaSound> {
        public RunListAdapter(Context c) {
            super(c);
        }

        @Override
        public View bindView(int position, View contentView, ViewGroup parent) {
            // A fresh row is inflated when there is no recycled view or the recycled one carries
            // no tag; otherwise the recycled view is reused and its children are looked up through
            // ViewHolder.
            if (contentView == null || contentView.getTag() == null) {
                contentView = inflater
                        .inflate(R.layout.item_runlist, null);
            }
            TextView title = ViewHolder.get(contentView,
                    R.id.playp_list_item_title);
            TextView artist = ViewHolder.get(contentView,
                    R.id.playp_list_item_artist);
            TextView index = ViewHolder.get(contentView, R.id.playlist_index);
            View playing = ViewHolder.get(contentView, R.id.view_playing);
            ImageView checked = ViewHolder.get(contentView, R.id.iv_checked);
            SonaSound sound = list.get(position);
            // mPlaying is static, so the highlighted index is the same in every instance; the
            // per-instance mRunning limits the highlight to the list the device is actually
            // playing.
            if (mRunning && position == mPlaying) {
                playing.setVisibility(View.VISIBLE);
                AnimationDrawable anim = (AnimationDrawable) playing
                        .getBackground();
                // The cast expects the playing view's background to be an AnimationDrawable.
                anim.start();
            } else {
                playing.setVisibility(View.INVISIBLE);
            }
            if (mChooseMode) {
                index.setVisibility(View.INVISIBLE);
                checked.setVisibility(View.VISIBLE);
                if (sound.check)
                    checked.setImageResource(R.drawable.runlist_item_selected);
                else
                    checked.setImageResource(R.drawable.runlist_item_unselected);
            } else {
                index.setVisibility(View.VISIBLE);
                checked.setVisibility(View.INVISIBLE);
            }
            // The shown number is one-based: position 0 displays 1.
            UIHelper.setText(index, "" + (position + 1));
            UIHelper.setText(title, sound.getName(), sound.getSource());
            UIHelper.setText(artist, sound.getArtistname(), "");
            return contentView;
        }

    }

    /**
     * Builds the arguments that initData reads back with the same two keys; the list goes in as
     * Serializable and is cast back to an ArrayList there.
     */
    public static Bundle getBundle(ArrayList<SonaSound> sonaSounds, int type) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_SONASOUNDS, sonaSounds);
        bundle.putInt(KEY_TYPE, type);
        return bundle;
    }

    /**
     * Static, so one playing index is shared by all instances and kept between them; -1 means no
     * row is playing. It is also read by getSindex and by the scroll after each load.
     */
    private static int mPlaying = -1;

    public static int getSindex() {
        return mPlaying;
    }

    @Override
    protected BaseListAdapter<SonaSound> initAdapter() {
        return new RunListAdapter(getActivity());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.sona_base_list_fragment_runlist;
    }

    @Override
    protected void initData() {
        // The arguments only seed the adapter; onRefresh runs at the end of this method.
        ArrayList<SonaSound> sonaSounds = (ArrayList<SonaSound>) getArguments()
                .getSerializable(KEY_SONASOUNDS);
        mType = getArguments().getInt(KEY_TYPE);
        // Opening the album page clears the shared playing index, so no album row is highlighted
        // until the device sends an index.
        if (mType == 1) {
            mPlaying = -1;
        }
        mAdapter.setData(sonaSounds);
        // A long press enters choose mode and toggles the pressed row; returning true consumes the
        // press, so onItemClick does not also fire for it.
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {
                mChooseMode = true;
                mChooseView.setVisibility(View.VISIBLE);
                SonaSound sonaSound = (SonaSound) mAdapter.getItem(i);
                sonaSound.check = !sonaSound.check;
                mAdapter.notifyDataSetChanged();
                refreshCount();
                return true;
            }
        });
        // mChooseMode is a field, so if the view is rebuilt while choosing, the action bar is
        // shown again to match it.
        mChooseView.setVisibility(mChooseMode ? View.VISIBLE : View.INVISIBLE);
        refreshCount();
        onRefresh();
    }

    /**
     * Counts the checked sounds in a full pass and shows the count in the action bar; for example,
     * three checked out of ten shows 3 followed by the unit.
     */
    private void refreshCount() {
        int size = 0;
        List<SonaSound> sounds = mAdapter.getData();
        for (SonaSound s : sounds) {
            size = s.check ? size + 1 : size;
        }
        mChooseInfoView.setText(String.format("%s 首", String.valueOf(size)));
    }

    @Override
    public void initView(View view) {
        mChooseView = view.findViewById(R.id.ll_action);
        mChooseInfoView = (TextView) view.findViewById(R.id.tv_choosed);
        // Cancel unchecks every sound and leaves choose mode without telling the device anything.
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<SonaSound> sounds = mAdapter.getData();
                for (SonaSound sonaSound : sounds) {
                    sonaSound.check = false;
                }
                mChooseMode = false;
                mAdapter.notifyDataSetChanged();
                mChooseView.setVisibility(View.INVISIBLE);
            }
        });
        // Remove collects the checked sounds, drops them from the adapter's list and sends them to
        // the device over the protocol it speaks.
        view.findViewById(R.id.tv_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<SonaSound> sounds = mAdapter.getData();
                List<SonaSound> removeList = new ArrayList<>(sounds.size());
                for (int i = 0; i < sounds.size(); i++) {
                    SonaSound sonaSound = sounds.get(i);
                    if (sonaSound.check) {
                        removeList.add(sonaSound);
                        // After removing index i, the next item shifts into i, so i is stepped
                        // back. For example, with checked items at 2 and 3, removing 2 moves the
                        // old 3 to index 2, which is then checked again.
                        sounds.remove(i);
                        i--;
                    }
                }
                // Nothing is sent to the device when no sound was checked.
                if (!ListUtils.isEmpty(removeList)) {
                    if (ProtocolVersion.isHttpDevice()) {
                        PlayControl.removeSounds(PoxyService.getDeviceIp(), removeList);
                    } else {
                        SPlayPlayerManager.instance().removeSounds(PoxyService.getDeviceIp(), removeList);
                    }
                }
                mChooseMode = false;
                mAdapter.notifyDataSetChanged();
                mChooseView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * The whole runlist comes in one reply, so paging always reports that nothing more can be
     * loaded.
     */
    @Override
    protected void loadMore() {
        onLoadFinishHasMore(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receivers are registered on the application context's LocalBroadcastManager, which
        // outlives this fragment, so onDestroy must unregister them.
        mLocalBroadcastManager = LocalBroadcastManager
                .getInstance(getActivity().getApplicationContext());
        mSindexReceiver = BroadcastManager.onEventRunlistIndex(mLocalBroadcastManager, new CCallBack<Integer>() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {

            }

            @Override
            public void onFinish(Integer integer) {
                // Index events are ignored while another runlist is running or after onDestroy has
                // cleared the adapter.
                if (mRunning && mAdapter != null) {
                    logger.d("onFinish() called with: setPlaying ]");
                    mPlaying = integer;
                    // Out-of-range indexes wrap: with five sounds, an index of 5 becomes 0 and an
                    // index of -1 becomes 4.
                    if (mPlaying > mAdapter.getData().size() - 1) {
                        mPlaying = 0;
                    }
                    if (mPlaying == -1) {
                        mPlaying = mAdapter.getData().size() - 1;
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        mRefreshReceiver = BroadcastManager.onEventSoundChange(mLocalBroadcastManager, new CCallBack() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {

            }

            @Override
            public void onFinish(Object result) {
                // The fetch starts only once the list view exists.
                if (mListView != null) {
                    refresh();
                }
            }
        });
        handler = new Handler();
    }

    @Override
    public void onDestroy() {
        // The receivers are removed before the adapter is nulled, so no broadcast reaches it
        // afterwards; device replies that arrive later check mAdapter for null and skip their
        // work.
        mLocalBroadcastManager.unregisterReceiver(mSindexReceiver);
        mLocalBroadcastManager.unregisterReceiver(mRefreshReceiver);
        mSindexReceiver = null;
        mRefreshReceiver = null;
        mLocalBroadcastManager = null;
        mAdapter = null;
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
        GlobalBase.setInputMode("wifi");
        final SonaSound sound = mAdapter.getItem(position);
        // In choose mode, a tap only toggles the check and updates the count; nothing is played.
        if (mChooseMode) {
            sound.check = !sound.check;
            mAdapter.notifyDataSetChanged();
            refreshCount();
        } else {
            // The reply may come after the user left the screen; the tapped sound is still queued.
            final Context appContext = getActivity().getApplicationContext();
            // Whatever the lookup returns, a sound is still played: a failure or a null result
            // falls back to the tapped entry, and a non-null result replaces it.
            CCallBack<SonaSound> callBack = new CCallBack<SonaSound>() {
                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    logger.d("onFailure() called with: errorCode = [" + errorCode + "], errorMsg = [" + errorMsg + "]");
                    useDefaultSound(appContext, position, sound);
                }

                @Override
                public void onFinish(SonaSound result) {
                    useDefaultSound(appContext, position, result == null ? sound : result);
                }
            };
            // The sound's source string selects which lookup fetches its details. The two
            // device-storage sources query the device at its current IP, and any other source
            // plays the tapped entry directly without a lookup.
            if ("xiami".equals(sound.getSource())) {
                XiamiTask.getSoundDetail(getActivity(), sound.getId(), callBack);
            } else if ("ximalaya".equals(sound.getSource())) {
                XimalayaTask.getRadioInfo(getActivity(), sound.getId(), callBack);
            } else if ("spotify".equals(sound.getSource())) {
                SpotifyTask.getTrackInfo(getActivity(), sound.getId(), callBack);
            } else if ("douban".equals(sound.getSource())) {
                DoubanTask.getDoubanChannel(getActivity(), sound.getId(), callBack);
            } else if ("qingting".equals(sound.getSource())) {
                QingtingTask.getSongDetail(getActivity(), sound.getId(), callBack);
            } else if ("sdc".equals(sound.getSource())) {
                DeviceSoundTask.getSdcSoundDetail(PoxyService.getDeviceIp(), sound.getId(), callBack);
            } else if ("usbs".equals(sound.getSource())) {
                DeviceSoundTask.getUdiskSoundDetail(PoxyService.getDeviceIp(), sound.getId(), callBack);
            } else {
                useDefaultSound(appContext, position, sound);
            }
        }
    }

    /**
     * Hands the sound to PoxyService for playback and marks the tapped row as playing. mRunning is
     * set so the indicator shows on this page at once, before the device sends its next index
     * event.
     */
    private void useDefaultSound(Context appContext, final int position, SonaSound sound) {
        PoxyService.userAddPlaySound(appContext, sound);
        mPlaying = position;
        mRunning = true;
        // The adapter is null once onDestroy has run, because the lookup reply can arrive after
        // that.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Picks the fetch by the device's protocol; both fetches end by replacing the adapter's data
     * with the list that matches mType.
     */
    @Override
    protected void refresh() {
        if (ProtocolVersion.isHttpDevice()) {
            getDataByOldProtocol();
        } else {
            getDataByNewProtocol();
        }
    }

    public void getDataByOldProtocol() {
        // Old HTTP protocol: the reply carries the running list number and the list ids as
        // strings.
        RuntimeTask.getRunlist(PoxyService.getDeviceIp(), new CCallBack<Runlist>() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                logger.e("onFailure() called with: errorCode = [" + errorCode + "], errorMsg = [" + errorMsg + "]");
                if (mAdapter != null) {
                    onLoadFinishHasMore(false);
                }
            }

            @Override
            public void onFinish(final Runlist result) {
                if (mAdapter != null) {
                    // Loading is ended before the null check, so the indicator stops even when the
                    // reply has no lists.
                    onLoadFinishHasMore(false);
                    if (result == null || result.list == null) {
                        return;
                    }
                    logger.d("onFinish() called with: runTimePlayList = [" + result + "]");
                    // An unparseable running value becomes 0; mRunning is true only when the
                    // running number equals mType.
                    int running = Utils.string2Int(result.running, 0);
                    mRunning = running == mType;
                    SparseArray<List<Runlist.Song>> sparseArray = new SparseArray<>();
                    for (int i = 0; i < result.list.size(); i++) {
                        Runlist.SingleList singleList = result.list.get(i);
                        // Lists are keyed by their numeric id; an unparseable id becomes 0, and a
                        // later list with the same key replaces an earlier one.
                        sparseArray.put(Utils.string2Int(singleList.id, 0), singleList.song_list);
                    }
                    final List<SonaSound> songs = new ArrayList<>();
                    // A missing id leaves its list empty, so the page is cleared rather than kept
                    // as it was.
                    List<Runlist.Song> runlistSongList = sparseArray.get(0);
                    if (runlistSongList != null) {
                        for (int i = 0; i < runlistSongList.size(); i++) {
                            Runlist.Song s = runlistSongList.get(i);
                            songs.add(s.getSonaSound());
                        }
                    }

                    List<SonaSound> albums = new ArrayList<>();
                    List<Runlist.Song> runlistSongAlbumList = sparseArray
                            .get(1);
                    if (runlistSongAlbumList != null) {
                        for (int i = 0; i < runlistSongAlbumList.size(); i++) {
                            Runlist.Song s = runlistSongAlbumList.get(i);
                            albums.add(s.getSonaSound());
                        }
                    }

                    List<SonaSound> radios = new ArrayList<>();
                    List<Runlist.Song> runlistSongRadioList = sparseArray
                            .get(2);
                    if (runlistSongRadioList != null) {
                        for (int i = 0; i < runlistSongRadioList.size(); i++) {
                            Runlist.Song s = runlistSongRadioList.get(i);
                            radios.add(s.getSonaSound());
                        }
                    }
                    // Only the list matching this page's type is shown, and the other two are
                    // built and dropped. An mType outside 0 to 2 leaves the data unchanged.
                    if (mType == 0) {
                        mAdapter.setData(songs);
                    } else if (mType == 1) {
                        mAdapter.setData(albums);
                    } else if (mType == 2) {
                        mAdapter.setData(radios);
                    }
                    // After the new data is set, the list scrolls to the shared playing index.
                    if (mPlaying > -1) {
                        mListView.smoothScrollToPosition(mPlaying);
                    }
                }
            }
        });
    }

    public void getDataByNewProtocol() {
        // Newer player protocol: ids and the running number arrive as ints, and both callbacks
        // hand their adapter work to handler, so adapter and list changes run on the main thread.
        SPlayPlayerManager.instance().getPlayerRunlist(PoxyService.getDeviceIp(), new CCallBack<PlayerRunlist>() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                logger.e("onFailure() called with: errorCode = [" + errorCode + "], errorMsg = [" + errorMsg + "]");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mAdapter != null) {
                            onLoadFinishHasMore(false);
                        }
                    }
                });
            }

            @Override
            public void onFinish(final PlayerRunlist playerRunlist) {
                // The reply is parsed only when the adapter still exists and the reply contains a
                // list.
                if (mAdapter != null && playerRunlist != null && playerRunlist.getArgs() != null && playerRunlist.getArgs().getRunlist().getList() != null) {
                    logger.d("onFinish() called with: playerRunlist = [" + playerRunlist + "]");
                    int running = playerRunlist.getArgs().getRunlist().getRunning();
                    mRunning = running == mType;
                    SparseArray<List<PlayerRunlist.Song>> sparseArray = new SparseArray<>();
                    for (int i = 0; i < playerRunlist.getArgs().getRunlist().getList().size(); i++) {
                        PlayerRunlist.SingleList singleList = playerRunlist.getArgs().getRunlist().getList().get(i);
                        // Same keying as the old protocol: a repeated id replaces the earlier
                        // list.
                        sparseArray.put(singleList.getId(), singleList.getSong_list());
                    }
                    final List<SonaSound> songs = new ArrayList<>();
                    List<PlayerRunlist.Song> runlistSongList = sparseArray.get(0);
                    if (runlistSongList != null) {
                        for (int i = 0; i < runlistSongList.size(); i++) {
                            PlayerRunlist.Song s = runlistSongList.get(i);
                            songs.add(s.getSonaSound());
                        }
                    }

                    final List<SonaSound> albums = new ArrayList<>();
                    List<PlayerRunlist.Song> runlistSongAlbumList = sparseArray
                            .get(1);
                    if (runlistSongAlbumList != null) {
                        for (int i = 0; i < runlistSongAlbumList.size(); i++) {
                            PlayerRunlist.Song s = runlistSongAlbumList.get(i);
                            albums.add(s.getSonaSound());
                        }
                    }

                    final List<SonaSound> radios = new ArrayList<>();
                    List<PlayerRunlist.Song> runlistSongRadioList = sparseArray
                            .get(2);
                    if (runlistSongRadioList != null) {
                        for (int i = 0; i < runlistSongRadioList.size(); i++) {
                            PlayerRunlist.Song s = runlistSongRadioList.get(i);
                            radios.add(s.getSonaSound());
                        }
                    }
                    // Parsing runs in the callback, and only the adapter update is posted.
                    // mAdapter is checked again inside the Runnable because onDestroy may run
                    // before the post executes.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onLoadFinishHasMore(false);
                            if (mAdapter != null) {
                                if (mType == 0) {
                                    mAdapter.setData(songs);
                                } else if (mType == 1) {
                                    mAdapter.setData(albums);
                                } else if (mType == 2) {
                                    mAdapter.setData(radios);
                                }
                                if (mPlaying > -1) {
                                    mListView.smoothScrollToPosition(mPlaying);
                                }
                            }
                        }
                    });
                }
            }
        });
    }

}
