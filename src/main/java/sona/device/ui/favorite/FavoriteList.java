/*
 * Shows one of the device's favorite lists, songs (type 0) or radios (type 2), and lets the user
 * play, delete or copy its entries. onCreate reads the type from the argument set by
 * startMeFavoriteSong or startMeFavoriteRadio and creates the Handler. refresh fetches all
 * favorite lists and keeps the one whose id equals the type. Requests go through FavoriteTask when
 * ProtocolVersion.isHttpDevice() is true and through SPlayPlayListManager otherwise. The SPlay
 * callbacks post their UI work to the handler. A "play all" header shifts list positions one ahead
 * of adapter indexes.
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
import com.quavitia.deviceapi.entity.DeviceFavoriteList;
import com.quavitia.deviceapi.request.FavoriteTask;
import com.quavitia.interfaces.CCallBack;
import com.quavitia.service.PoxyService;
import com.quavitia.splay.entity.DeviceFavorite;
import com.quavitia.splay.manager.SPlayPlayListManager;
import com.quavitia.ui.BaseListFragmentForSona;
import com.quavitia.ui.ComFragActivity;
import com.quavitia.utils.ProtocolVersion;

import java.util.ArrayList;
import java.util.List;

import sona.device.R;

/**
 * 歌单内容
 */
public class FavoriteList extends BaseListFragmentForSona<DeviceFavoriteList.Song> {

    /**
     * The value is compared with the playlist ids in the device's favorite response. A type with
     * no matching id leaves the adapter data unchanged.
     */
    private int type;// favorite type , 0 song,  2 radio
    private static final String IKEY_FAVORITE_TYPR = "ikey_favorite_type";

    public static void startMeFavoriteSong(Context context) {
        Bundle bundle = new Bundle();
        bundle.putInt(IKEY_FAVORITE_TYPR, 0);
        ComFragActivity.startMe(context, FavoriteList.class.getName(), R.layout.sona_frg_container_with_title, bundle);
    }

    public static void startMeFavoriteRadio(Context context) {
        Bundle bundle = new Bundle();
        bundle.putInt(IKEY_FAVORITE_TYPR, 2);
        ComFragActivity.startMe(context, FavoriteList.class.getName(), R.layout.sona_frg_container_with_title, bundle);
    }

    @Override
    protected BaseListAdapter<DeviceFavoriteList.Song> initAdapter() {
        return new BaseListAdapter<DeviceFavoriteList.Song>(getActivity()) {
            @Override
            public View bindView(int position, View convertView, ViewGroup parent) {
                int resId = R.layout.item_favorite_song_radio;
                if (convertView == null || convertView.getTag() == null) {
                    convertView = inflater.inflate(resId, null);
                }
                final TextView index = ViewHolder.get(convertView, R.id.index);
                final TextView title = ViewHolder.get(convertView, R.id.title);
                final TextView artist = ViewHolder.get(convertView, R.id.artist);

                final DeviceFavoriteList.Song item = list.get(position);
                // Row numbers are one-based: the adapter item at position 0 shows "1".
                UIHelper.setText(index, "" + (position + 1));
                UIHelper.setText(title, item.name);
                UIHelper.setText(artist, item.artist);

                return convertView;
            }
        };
    }

    @Override
    protected void initData() {
        // The more button inside each row opens the action dialog for that row's sound. This
        // listener uses position directly as an adapter index, with no header offset subtracted.
        mAdapter.setOnInsideClickListener(R.id.base_item_morebtn, new BaseListAdapter.OnInsideClickListener() {
            @Override
            public void onClick(View v, View holder, final int position, Object data) {
                final SonaSound sonaSound = mAdapter.getItem(position).getSonaSound();

                moreAction(sonaSound);
            }
        });
        onRefresh();
    }

    private void moreAction(final SonaSound sonaSound) {
        // The dialog's index follows the order of this array: 0 delete, 1 add to a song list, 2
        // add to the playing list.
        DialogMoreAction.showDialog(getActivity(), null, new String[]{getString(R.string.del), getString(R.string.add_to_song_list), getString(R.string.add_to_playing_list)},
                new DialogMoreAction.ActionClickListener() {
                    @Override
                    public void onActionClickListener(int index) {
                        Bundle extras = new Bundle();
                        extras.putSerializable("sonasound", sonaSound);
                        switch (index) {
                            case 0: {// remove from Favorite
                                // The remove requests take a list, so the single sound is wrapped
                                // in a one-element list.
                                List<SonaSound> list = new ArrayList<SonaSound>() {{
                                    add(sonaSound);
                                }};
                                // The list is reloaded on the handler whether removal succeeds or
                                // fails, so the screen shows the device's state either way.
                                CCallBack mCallBack = new CCallBack() {

                                    @Override
                                    public void onFailure(int errorCode, String errorMsg) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                onRefresh();
                                            }
                                        });

                                    }

                                    @Override
                                    public void onFinish(Object obj) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                onRefresh();
                                            }
                                        });

                                    }
                                };
                                if (ProtocolVersion.isHttpDevice()) {
                                    FavoriteTask.removeSongFromFavorite(PoxyService.getDeviceIp(), list, mCallBack);
                                } else {
                                    // Besides the callback's reload, this branch schedules another
                                    // reload 500 ms later whatever the callback does, so the list
                                    // can refresh more than once.
                                    FavoriteList.logger.e("removeStart" + list.toString());
                                    SPlayPlayListManager.instance().removeSongFromFavorite(PoxyService.getDeviceIp(), list, mCallBack);
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            onRefresh();
                                        }
                                    }, 500);
                                }
                            }
                            break;
                            case 1: // add to a song list
                                // Opens PlayListManager with this sound, where the user picks or
                                // creates a device song list to receive it.
                                PlayListManager.startMe(getActivity(), sonaSound);
                                break;
                            case 2: // add to playing list
                                List<SonaSound> list = new ArrayList<SonaSound>() {{
                                    add(sonaSound);
                                }};
                                PoxyService.userAddSounds(getActivity(), list);
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Created in onCreate. The SPlayPlayListManager callbacks post their UI work through it.
     */
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        // A missing key yields 0, so the list falls back to the song type.
        type = extras.getInt(IKEY_FAVORITE_TYPR);
        handler = new Handler();
    }

    @Override
    public void initView(View view) {
        // Type 2 gets the radio title; every other type gets the songs title.
        initTitle(type == 2 ? getString(R.string.my_favorite_radios) : getString(R.string.my_favorite_songs));
        //Header play all songs
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.layout_header_play_all, null);
        mListView.addHeaderView(header);
    }

    /**
     * Favorites arrive in a single response, so there is nothing further to page in.
     */
    @Override
    protected void loadMore() {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        GlobalBase.setInputMode("wifi");
        // Position 0 is the "play all" header inserted in initView.
        if (position == 0) {//Play all
            List<DeviceFavoriteList.Song> songs = mAdapter.getData();
            // Entries whose sound has a null or blank source are skipped. A list of five songs
            // with two unsourced ones sends three to the player.
            List<SonaSound> list = new ArrayList<SonaSound>(songs.size());
            for (int i = 0; i < songs.size(); i++) {
                DeviceFavoriteList.Song song = songs.get(i);
                if (song.getSonaSound().getSource() == null || StringUtils.isBlank(song.getSonaSound().getSource())) {
                } else {
                    list.add(song.getSonaSound());
                }
            }

            PoxyService.userReplacePlaySounds(getActivity(), list);
        } else {
            // Subtracts one for the header: list position 1 is adapter item 0.
            DeviceFavoriteList.Song item = mAdapter.getItem(position - 1);
            logger.e(item.getSonaSound().toString());
            // A song with no source shows a toast instead of being queued.
            if (item.getSonaSound().getSource() == null || StringUtils.isBlank(item.getSonaSound().getSource())) {
                UIHelper.toast(getActivity(), "歌曲无来源！");
            } else {
                PoxyService.userAddPlaySound(getActivity(), item.getSonaSound());
            }
        }
    }

    @Override
    protected void refresh() {
        if (ProtocolVersion.isHttpDevice()) {
            FavoriteTask.getFavorite(PoxyService.getDeviceIp(), new CCallBack<DeviceFavoriteList>() {
                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    onLoadFinishHasMore(false);
                }

                @Override
                public void onFinish(DeviceFavoriteList response) {
                    // Keeps only the first playlist whose id equals type. If none matches, or the
                    // response or its playlist is null, the adapter keeps its current data.
                    if (response != null && response.playlist != null) {
                        for (int i = 0; i < response.playlist.size(); i++) {
                            DeviceFavoriteList.SingleList singleList = response.playlist.get(i);
                            if (singleList.id == type) {
                                mAdapter.setData(singleList.getSongList());
                                break;
                            }
                        }
                    }
                    // Loading is ended on every success, whether or not a playlist matched.
                    onLoadFinishHasMore(false);
                }
            });
        } else {
            SPlayPlayListManager.instance().getFavorite(PoxyService.getDeviceIp(), new CCallBack<DeviceFavorite>() {
                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onLoadFinishHasMore(false);
                        }
                    });
                }

                @Override
                public void onFinish(DeviceFavorite deviceFavorite) {
                    // The SPlay result is converted to the same DeviceFavoriteList shape the HTTP
                    // path uses, so matching by id works the same on both paths.
                    logger.e(deviceFavorite.toString());
                    final DeviceFavoriteList response = deviceFavorite.toDeviceFavoriteList();
                    if (response != null && response.playlist != null) {
                        for (int i = 0; i < response.playlist.size(); i++) {
                            final DeviceFavoriteList.SingleList singleList = response.playlist.get(i);
                            if (singleList.id == type) {
                                // The adapter update and the end of loading run together on the
                                // handler. The return then skips the fallback post below, so
                                // loading is ended once.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mAdapter.setData(singleList.getSongList());
                                        onLoadFinishHasMore(false);
                                    }
                                });

                                return;
                            }
                        }
                    }
                    // no list of this type: still end the loading state
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onLoadFinishHasMore(false);
                        }
                    });
                }
            });
        }

    }
}
