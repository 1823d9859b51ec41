/*
 * Shows the songs of one favorite list stored on a device and lets the user play the whole list,
 * play one song, or delete, favorite or queue a song. The list id and title come from the bundle
 * built by startMe. Every device call takes one of two routes chosen by
 * ProtocolVersion.isHttpDevice(): FavoriteTask for HTTP devices, otherwise SPlayPlayListManager,
 * whose replies are first converted and posted to the handler. Both routes end in handleResponse,
 * which fills the adapter and sets mSingleList, whose type is then used when playing. A header row
 * sits at list position 0, so song rows are shifted by one.
 */
package sona.device.ui.favorite;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import arn.ui.adapter.BaseListAdapter;
import arn.ui.adapter.ViewHolder;
import arn.utils.StringUtils;
import arn.utils.UIHelper;
import arn.widgets.DialogMoreAction;

import com.quavitia.GlobalBase;
import com.quavitia.db.entity.SonaSound;
import com.quavitia.deviceapi.entity.DeviceSongList;
import com.quavitia.deviceapi.request.FavoriteTask;
import com.quavitia.deviceapi.request.PlayControl;
import com.quavitia.interfaces.CCallBack;
import com.quavitia.service.PoxyService;
import com.quavitia.splay.entity.DeviceSong;
import com.quavitia.splay.manager.SPlayPlayListManager;
import com.quavitia.splay.manager.SPlayPlayerManager;
import com.quavitia.ui.BaseListFragmentForSona;
import com.quavitia.ui.ComFragActivity;
import com.quavitia.utils.ProtocolVersion;

import java.util.ArrayList;

import sona.device.R;

public class SongList extends BaseListFragmentForSona<DeviceSongList.Song> {

    /**
     * Bundle keys shared by startMe, which writes them, and onCreate, which reads them back.
     */
    private static final String IKEY_SONG_LIST_ID = "ikey_song_list_id";
    private static final String IKEY_SONG_LIST_NAME = "ikey_song_list_name";

    /**
     * Set by handleResponse on each pass of its search; onItemClick reads its type to pick the
     * play type, and does nothing on the header row while it is still null.
     */
    private DeviceSongList.SingleList mSingleList;

    /**
     * Compared with each returned list's id to find the one to show.
     */
    private int mSonglistid;
    private String mTitle;

    /**
     * Opens ComFragActivity hosting this fragment in a layout with title and play bar, passing the
     * list id and name in the arguments.
     */
    public static void startMe(Context context, int songlistid, String name) {
        logger.d("startMe() called with: songlistid = [" + songlistid + "], listName = [" + name + "]");
        Bundle bundle = new Bundle();
        bundle.putInt(IKEY_SONG_LIST_ID, songlistid);
        bundle.putString(IKEY_SONG_LIST_NAME, name);
        ComFragActivity.startMe(context, SongList.class.getName(), R.layout.sona_frg_container_with_title_playbar, bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Relies on the arguments bundle that startMe always supplies.
        mSonglistid = arguments.getInt(IKEY_SONG_LIST_ID);
        mTitle = arguments.getString(IKEY_SONG_LIST_NAME);
        // Created in onCreate, so posted runnables run on the thread that runs the fragment's
        // lifecycle.
        handler = new Handler();
        // One shared instance, posted by both delete callbacks and by the delayed refresh after an
        // SPlay delete.
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                // A delete reply can still post this after the screen is gone.
                if (isAdded()) {
                    refresh();
                }
            }
        };
    }

    @Override
    protected BaseListAdapter<DeviceSongList.Song> initAdapter() {
        return new BaseListAdapter<DeviceSongList.Song>(getActivity()) {
            @Override
            public View bindView(int position, View convertView, ViewGroup parent) {
                // A recycled view is reused only if it carries a tag; otherwise the row layout is
                // inflated again.
                if (convertView == null || convertView.getTag() == null) {
                    convertView = inflater.inflate(R.layout.item_favorite_song_radio, null);
                }
                TextView index = ViewHolder.get(convertView, R.id.index);
                TextView title = ViewHolder.get(convertView, R.id.title);
                TextView artist = ViewHolder.get(convertView, R.id.artist);
                final DeviceSongList.Song item = getItem(position);
                // Numbers are 1-based: adapter position 0 shows "1".
                UIHelper.setText(index, "" + (position + 1));
                UIHelper.setText(title, item.name);
                UIHelper.setText(artist, item.artist);
                return convertView;
            }
        };
    }

    @Override
    protected void refresh() {
        // The HTTP route hands back a DeviceSongList directly; the other route returns a
        // DeviceSong that must be converted first.
        if (ProtocolVersion.isHttpDevice()) {
            FavoriteTask.getDeviceSongList(PoxyService.getDeviceIp(), new CCallBack<DeviceSongList>() {
                @Override
                public void onFailure(int errorId, String desc) {
                    // On failure the adapter keeps whatever it showed before; only the loading
                    // state ends.
                    onLoadFinishHasMore(false);
                }

                @Override
                public void onFinish(DeviceSongList response) {
                    handleResponse(response);
                }
            });
        } else {
            SPlayPlayListManager manager = SPlayPlayListManager.instance();
            manager.getDeviceSong(PoxyService.getDeviceIp(), new CCallBack<DeviceSong>() {
                @Override
                public void onFailure(int errorId, String msg) {
                    // Both SPlay outcomes are posted to the handler, so adapter and loading-state
                    // changes run on the handler's thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onLoadFinishHasMore(false);
                        }
                    });
                }

                @Override
                public void onFinish(final DeviceSong deviceSong) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Converting to DeviceSongList lets both routes share handleResponse.
                            DeviceSongList songList = deviceSong.toDeviceSongList();
                            handleResponse(songList);
                        }
                    });
                }
            });
        }
    }

    /**
     * Walks the returned playlists until one has the requested id, then shows its songs. Example:
     * lists with ids 3 and 7 and mSonglistid 7 show the second list's song_list. With a null
     * response, or no matching id, the adapter is left unchanged.
     */
    private void handleResponse(DeviceSongList response) {
        if (response != null && response.playlist != null) {
            for (int i = 0; i < response.playlist.size(); i++) {
                mSingleList = response.playlist.get(i);
                if (mSingleList.id == mSonglistid) {
                    mAdapter.setData(mSingleList.song_list);
                    logger.e(mSingleList.song_list.toString());
                    break;
                }
            }
        }
        // Called on every path, including a null response, because the whole list arrives at once
        // and there is never a next page.
        onLoadFinishHasMore(false);
    }

    /**
     * No paging: handleResponse always reports that there is nothing more to load.
     */
    @Override
    protected void loadMore() {
    }

    @Override
    protected void initData() {
        initTitle(mTitle);
        // The per-row more button opens the action dialog for that row's sound; here the position
        // is the adapter's own index, with no header offset.
        mAdapter.setOnInsideClickListener(R.id.base_item_morebtn, new BaseListAdapter.OnInsideClickListener() {
            @Override
            public void onClick(View v, View child, int position, Object obj) {
                DeviceSongList.Song song = mAdapter.getItem(position);
                final SonaSound sonaSound = song.getSonaSound();
                moreAction(sonaSound);
            }
        });
        // Starts the first load once the title and listeners are in place.
        onRefresh();
    }

    @Override
    public void initView(View view) {
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_header_play_all, null);
        // The header takes list position 0, which onItemClick treats as "play all".
        mListView.addHeaderView(headView);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Set before either branch, so every tap here sets the input mode to "wifi".
        GlobalBase.setInputMode("wifi");
        if (position == 0) {
            if (mSingleList != null) {
                // Maps the list type to the device play type: songs 0, album 1, radio 2; an
                // unknown type stays 0.
                int type = 0;
                if (StringUtils.isEquals(mSingleList.type, "songs")) {
                    type = 0;
                } else if (StringUtils.isEquals(mSingleList.type, "radio")) {
                    type = 2;
                } else if (StringUtils.isEquals(mSingleList.type, "album")) {
                    type = 1;
                }
                logger.e("mSingleList" + mSingleList.toString() + "type" + type);
                // Asks the device to play the whole list by id, over HTTP or through the SPlay
                // player manager.
                if (ProtocolVersion.isHttpDevice()) {
                    PlayControl.playSongList(PoxyService.getDeviceIp(), mSonglistid, type);
                } else {
                    SPlayPlayerManager.instance().playSongList(PoxyService.getDeviceIp(), mSonglistid, type);
                }
            }
        } else {
            // Subtracts one for the header: tapping position 1 plays adapter item 0.
            DeviceSongList.Song item = mAdapter.getItem(position - 1);
            SonaSound sonaSound = item.getSonaSound();
            // Both "songs" and "song" map to type 0; any other type leaves the type set by
            // getSonaSound.
            if (StringUtils.isEquals("songs", mSingleList.type) || StringUtils.isEquals("song", mSingleList.type)) {
                sonaSound.setType(0);
            } else if (StringUtils.isEquals("album", mSingleList.type)) {
                sonaSound.setType(1);
            } else if (StringUtils.isEquals("radio", mSingleList.type)) {
                sonaSound.setType(2);
            }
            PoxyService.userAddPlaySound(getActivity(), sonaSound);
        }
    }

    /**
     * Created and filled in onCreate; cleared in onDestroy.
     */
    private Handler handler;
    private Runnable refreshRunnable;

    @Override
    public void onDestroy() {
        // Drops every pending post, including the 500 ms delayed refresh, so nothing queued runs
        // after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void moreAction(final SonaSound sonaSound) {
        // Action indexes follow this order: 0 removes the song from this list, 1 adds it to
        // favorites, 2 passes it to PoxyService.userAddSound.
        String[] items = {"删除", "收藏", "添加到正在播放"};
        DialogMoreAction.showDialog(getActivity(), null, items, new DialogMoreAction.ActionClickListener() {
            @Override
            public void onActionClickListener(int action) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("sonasound", sonaSound);
                switch (action) {
                    case 0:
                        // The removal calls take a list, so the single sound is wrapped in a
                        // one-element list.
                        ArrayList<SonaSound> list = new ArrayList<SonaSound>() {
                            {
                                add(sonaSound);
                            }
                        };
                        // Refreshes after both success and failure, so the rows are reloaded from
                        // the device either way.
                        CCallBack callBack = new CCallBack() {
                            @Override
                            public void onFailure(int errorId, String desc) {
                                handler.post(refreshRunnable);
                            }

                            @Override
                            public void onFinish(Object response) {
                                handler.post(refreshRunnable);
                            }
                        };
                        if (ProtocolVersion.isHttpDevice()) {
                            FavoriteTask.removeSongFromDeviceSongList(PoxyService.getDeviceIp(), mSonglistid, list, callBack);
                        } else {
                            SPlayPlayListManager manager = SPlayPlayListManager.instance();
                            manager.removeSongFromDeviceSongList(PoxyService.getDeviceIp(), mSonglistid, list, callBack);
                            // On the SPlay route a refresh is also scheduled 500 ms later
                            // regardless of the callback, so two refreshes can run.
                            handler.postDelayed(refreshRunnable, 500);
                        }
                        break;
                    case 1:
                        ArrayList<SonaSound> list1 = new ArrayList<SonaSound>() {
                            {
                                add(sonaSound);
                            }
                        };
                        // Results are ignored: adding to favorites shows no feedback and leaves
                        // this list as it is.
                        CCallBack callBack1 = new CCallBack() {
                            @Override
                            public void onFailure(int errorId, String desc) {
                            }

                            @Override
                            public void onFinish(Object response) {
                            }
                        };
                        if (ProtocolVersion.isHttpDevice()) {
                            FavoriteTask.addSoundToFavorite(PoxyService.getDeviceIp(), list1, callBack1);
                        } else {
                            SPlayPlayListManager manager = SPlayPlayListManager.instance();
                            manager.addSoundToFavorite(PoxyService.getDeviceIp(), list1, callBack1);
                        }
                        break;
                    case 2:
                        // Unlike a row tap, which calls userAddPlaySound, this uses userAddSound
                        // and sets no play type.
                        PoxyService.userAddSound(getActivity(), sonaSound);
                        break;
                }
            }
        });
    }

}
