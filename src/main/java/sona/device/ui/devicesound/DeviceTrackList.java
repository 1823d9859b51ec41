/*
 * Shows the songs on a connected device's storage that match one folder, artist, album or genre,
 * fetched in pages of ten and merged into one growing list. The static start methods pack the
 * filter type, filter value, storage name and, for folders, a song count into the fragment's
 * arguments, and onCreate reads them back. initData and onRefresh request the first page, loadMore
 * requests the next one after the last song id, and getMusics posts each response through the
 * handler to append it and decide whether more can be loaded. The header row plays every loaded
 * song, a tapped row queues one song, and an overlay menu acts on the song whose more button was
 * pressed.
 */
package sona.device.ui.devicesound;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import arn.ui.adapter.BaseListAdapter;
import arn.ui.adapter.ViewHolder;
import arn.ui.base.BaseListFragment;
import arn.utils.StringUtils;
import arn.utils.UIHelper;

import com.quavitia.GlobalBase;
import com.quavitia.db.entity.SonaSound;
import com.quavitia.interfaces.CCallBack;
import com.quavitia.service.PoxyService;
import com.quavitia.splay.entity.DeviceMusic;
import com.quavitia.splay.entity.RspBean;
import com.quavitia.splay.manager.SPlayMediaManager;
import com.quavitia.splay.manager.SPlayPlayListManager;
import com.quavitia.ui.ComFragActivity;

import java.util.ArrayList;
import java.util.List;

import sona.device.R;
import sona.device.ui.favorite.PlayListManager;

public class DeviceTrackList extends BaseListFragment<DeviceMusic.Song> implements View.OnClickListener {

    /**
     * Argument keys written by the getBundle helpers and read back in onCreate.
     */
    private static final String IKEY_TYPE = "ikey_type";
    private static final String IKEY_ID = "ikey_id";
    private static final String IKEY_STORAGE = "ikey_storage";
    private static final String IKEY_COUNT = "ikey_count";

    /**
     * Filter types sent to the device as the query key; onCreate falls back to TYPE_FOLDER when no
     * type is given.
     */
    private static final String TYPE_FOLDER = "dirs";
    private static final String TYPE_ARTIST = "artist";
    private static final String TYPE_ALBUM = "album";
    private static final String TYPE_Genres = "genre";

    /**
     * Number of songs asked for in each request.
     */
    private static final int PAGE_ITEMS = 10;

    private String limited_key;
    private String limited_value;
    private String storageType;
    /**
     * Created in onCreate, so it is bound to the looper of the thread running onCreate; the
     * network callbacks use it to touch the adapter and views.
     */
    private Handler handler;
    private int count;//列表总条数
    private int total_count;//本次服务端返回总条数
    private int last_id;//最后一条数据的ID
    private boolean isInit;//是否初始化加载数据

    /**
     * Overlay holding the favorite, add-to-list, artist and album options; a row's more button
     * shows it, and the options or a tap on the overlay itself hide it.
     */
    private FrameLayout frameLayout;
    /**
     * Song picked through a row's more button, converted with the current storage type; the
     * overlay options do nothing while it is null.
     */
    private SonaSound mSonaSoundMore;
    /**
     * Builds the launch arguments for an album filter; the artist, folder and genre helpers below
     * differ only in the type string, and only the folder helper stores a count.
     */
    private static Bundle getBundleAlbum(String key, String storage) {
        Bundle bundle = new Bundle();
        bundle.putString(IKEY_ID, key);
        bundle.putString(IKEY_STORAGE, storage);
        bundle.putString(IKEY_TYPE, TYPE_ALBUM);
        return bundle;
    }

    private static Bundle getBundleArtist(String key, String storage) {
        Bundle bundle = new Bundle();
        bundle.putString(IKEY_ID, key);
        bundle.putString(IKEY_STORAGE, storage);
        bundle.putString(IKEY_TYPE, TYPE_ARTIST);
        return bundle;
    }

    private static Bundle getBundleFolder(String key, String storage,int count) {
        Bundle bundle = new Bundle();
        bundle.putString(IKEY_ID, key);
        bundle.putString(IKEY_STORAGE, storage);
        bundle.putString(IKEY_TYPE, TYPE_FOLDER);
        bundle.putInt(IKEY_COUNT, count);
        return bundle;
    }

    private static Bundle getBundleGenres(String key, String storage) {
        Bundle bundle = new Bundle();
        bundle.putString(IKEY_ID, key);
        bundle.putString(IKEY_STORAGE, storage);
        bundle.putString(IKEY_TYPE, TYPE_Genres);
        return bundle;
    }

    private int mPosition = -1;//更多菜单点击位置

    /**
     * Clears the has-more state before each request, so only a response handled in getMusics can
     * turn it back on.
     */
    private void getData(int last){
        onLoadFinishHasMore(false);
        getMusics(last);
    }

    /**
     * All songs loaded since the last refresh; each page is appended here and the whole list is
     * handed to the adapter again.
     */
    List<DeviceMusic.Song> musicsTotal = new ArrayList<>();

    /**
     * Asks the device at the current proxy IP for PAGE_ITEMS songs of this storage and filter,
     * starting at offset last.
     */
    private void getMusics(int last) {
        SPlayMediaManager.instance().getDeviceMusics(PoxyService.getDeviceIp(), storageType,
                limited_key, limited_value, PAGE_ITEMS, last, new CCallBack<DeviceMusic>() {
                    @Override
                    public void onFailure(int i, String s) {
                        logger.d("onFailure() called with: errorCode = [" + i + "], errorMsg = [" + s + "]");
                    }

                    @Override
                    public void onFinish(final DeviceMusic deviceMusic) {
                        // If the response lacks args, list or song list, nothing is updated and
                        // has-more stays off.
                        if (deviceMusic.getArgs() != null && deviceMusic.getArgs().getList() != null
                                && deviceMusic.getArgs().getList().getSong_list() != null) {
                            // The adapter and has-more updates run on the handler's looper rather
                            // than on whatever thread delivers this callback.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    List<DeviceMusic.Song> songs = deviceMusic.getArgs().getList().getSong_list();
                                    musicsTotal.addAll(songs);
                                    mAdapter.setData(musicsTotal);
                                    total_count = deviceMusic.getArgs().getList().getCount();
                                    //取得此次最后一条数据ID
                                    if (songs.size()>0){
                                        last_id = songs.get(songs.size() - 1).getId();
                                    }
                                    //未完成初始化且还有剩余数据时，显示更多
                                    if (!isInit&&count>last_id+1){
                                        onLoadFinishHasMore(true);
                                    }else{
                                        //否则不显示更多，并标记初始化完成
                                        onLoadFinishHasMore(false);
                                        isInit=true;
                                    }
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Each row shows the song's filename; a new view is inflated when none is recycled or when the
     * recycled one carries no tag.
     */
    @Override
    protected BaseListAdapter<DeviceMusic.Song> initAdapter() {
        return new BaseListAdapter<DeviceMusic.Song>(getActivity()) {
            @Override
            public View bindView(int position, View view, ViewGroup parent) {
                int type = R.layout.item_device_track;
                if (view == null || view.getTag() == null) {
                    view = inflater.inflate(type, null);
                }
                TextView typeTV=(TextView) ViewHolder.get(view, R.id.tv_type);
                UIHelper.setText(
                        (TextView) ViewHolder.get(view, R.id.tv_name),
                        list.get(position).getFilename());
                return view;
            }
        };
    }


    @Override
    protected int getLayoutId() {
        return R.layout.device_track_fragment;
    }

    /**
     * Clears isInit before the first request so its response may offer more, then wires the more
     * button inside each row.
     */
    @Override
    protected void initData() {
        isInit=false;
        onRefresh();
        mAdapter.setOnInsideClickListener(R.id.device_item_morebtn,
                new BaseListAdapter.OnInsideClickListener() {
                    @Override
                    public void onClick(View view, View inside_view, int position, Object obj) {
                        // Records the row, shows the overlay and keeps the song as a SonaSound for
                        // the option handlers in onClick.
                        mPosition = position;
                        frameLayout.setVisibility(View.VISIBLE);
                        DeviceMusic.Song song = mAdapter.getItem(mPosition);
                        mSonaSoundMore = DeviceMusic.convertSonaSound(song, storageType);
                        logger.e(mSonaSoundMore.toString());
                    }
                });
    }

    /**
     * Wires the title, the overlay and its four option rows to onClick, lets back close the host
     * activity, and adds the play-all header, which shifts list positions by one in onItemClick.
     */
    @Override
    public void initView(View view) {
        View backbtn=view.findViewById(R.id.base_title_back);
        TextView titletv = (TextView) view.findViewById(R.id.base_title_text);
        titletv.setText("设备音乐");
        frameLayout = (FrameLayout) view.findViewById(R.id.device_frame_more);
        frameLayout.setOnClickListener(this);
        view.findViewById(R.id.ll_fav).setOnClickListener(this);
        view.findViewById(R.id.ll_add_list).setOnClickListener(this);
        view.findViewById(R.id.ll_artist).setOnClickListener(this);
        view.findViewById(R.id.ll_album).setOnClickListener(this);
        // Skipped when the layout has no back button.
        if (backbtn != null) {
            backbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_header_play_all, null);
        mListView.addHeaderView(headerView);

    }

    /**
     * Starts a reload from scratch: the accumulated songs are dropped and isInit is cleared so the
     * new first page can offer more again.
     */
    @Override
    protected void refresh() {
        isInit=false;
        musicsTotal.clear();
    }

    /**
     * Fetches the next page only while songs remain, starting right after last_id; with count 25
     * and last_id 9 it requests offset 10, and with last_id 24 it requests nothing.
     */
    @Override
    protected void loadMore() {
        if (last_id<count-1){
            getData(last_id+1);
        }
    }

    /**
     * Position 0 is the play-all header: every loaded song replaces the play queue with input mode
     * wifi. Any other row is shifted back by one to skip the header and queued alone with the
     * storage type as input mode; for example row 3 plays adapter item 2.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {

            List<SonaSound> sounds = new ArrayList<>();
            for (DeviceMusic.Song song : mAdapter.getData()) {
                sounds.add(DeviceMusic.convertSonaSound(song, storageType));
            }
            GlobalBase.setInputMode("wifi");
            PoxyService.userReplacePlaySounds(getActivity(), sounds);

        } else {
            SonaSound sona = DeviceMusic.convertSonaSound(mAdapter.getItem(position - 1), storageType);
            GlobalBase.setInputMode(storageType);
            PoxyService.userAddPlaySound(getActivity(), sona);
        }
    }

    /**
     * Reads the launch arguments, defaulting to the folder type, an empty filter value, storage
     * sdc and a count of 0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        limited_key = bundle.getString(IKEY_TYPE, TYPE_FOLDER);
        limited_value = bundle.getString(IKEY_ID, "");
        storageType = bundle.getString(IKEY_STORAGE, "sdc");
        count = bundle.getInt(IKEY_COUNT);

        handler = new Handler();
    }

    /**
     * Each start method opens ComFragActivity hosting this fragment with the matching arguments;
     * only startFolder passes a count, so only folder lists can page past the first response.
     */
    public static void startAlbum(Context context, String key,String storage) {
        ComFragActivity.startMe(context, DeviceTrackList.class.getName(), getBundleAlbum(key, storage));
    }

    public static void startArtist(Context context, String key,String storage) {
        ComFragActivity.startMe(context, DeviceTrackList.class.getName(), getBundleArtist(key,storage));
    }

    public static void startFolder(Context context, String key,String storage,int count) {
        ComFragActivity.startMe(context, DeviceTrackList.class.getName(), getBundleFolder(key,storage,count));
    }

    public static void startGenres(Context context, String key,String storage) {
        ComFragActivity.startMe(context, DeviceTrackList.class.getName(), getBundleGenres(key,storage));
    }

    /**
     * Handles the overlay clicks: each option needs a selected song and hides the overlay once
     * handled, while a tap on the overlay itself always hides it.
     */
    @Override
    public void onClick(View view) {
        int clickID = view.getId();
        if (clickID == R.id.ll_fav) {
            if (mSonaSoundMore != null) {
                // Songs whose source is dlna, chameleon or migu are refused with a toast, and the
                // overlay closes without any request.
                if (StringUtils.isEquals(mSonaSoundMore.getSource(), "dlna")
                        ||StringUtils.isEquals(mSonaSoundMore.getSource(), "chameleon")
                        ||StringUtils.isEquals(mSonaSoundMore.getSource(), "migu")) {
                    UIHelper.toast(getActivity(), getString(R.string.favorite_not_allow));
                    frameLayout.setVisibility(View.GONE);
                    return;
                }
                CCallBack<RspBean> callBack = new CCallBack<RspBean>() {
                    @Override
                    public void onFinish(RspBean obj) {
                        // Only an ok error code leads to the success toast; other codes and
                        // onFailure stay silent.
                        if (StringUtils.isEquals("ok", obj.getError_code())) {
                            if (handler != null){
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isAdded()) return; // the user has left the list
                                        UIHelper.toast(getActivity(), getString(R.string.favorite_success));
                                        logger.i("favorite success");
                                    }
                                });
                            }
                        }
                    }
                    @Override
                    public void onFailure(int i, String s) {
                    }
                };
                List<SonaSound> sounds = new ArrayList<>();
                sounds.add(mSonaSoundMore);
                logger.e(sounds.toString());
                SPlayPlayListManager.instance().addSoundToFavorite(PoxyService.getDeviceIp(), sounds, callBack);
                // The overlay closes right after sending, without waiting for the device's answer.
                frameLayout.setVisibility(View.GONE);
            }
        } else if (clickID == R.id.ll_add_list) {
            if (mSonaSoundMore != null) {
                // Same source check and message as the favorite option before the playlist picker
                // opens.
                if (StringUtils.isEquals(mSonaSoundMore.getSource(), "dlna")
                        ||StringUtils.isEquals(mSonaSoundMore.getSource(), "chameleon")
                        ||StringUtils.isEquals(mSonaSoundMore.getSource(), "migu")) {
                    UIHelper.toast(getActivity(), getString(R.string.favorite_not_allow));
                    frameLayout.setVisibility(View.GONE);
                    return;
                }
                logger.e(mSonaSoundMore.toString());
                PlayListManager.startMe(getActivity(),mSonaSoundMore);
                frameLayout.setVisibility(View.GONE);
            }
        } else if (clickID == R.id.ll_artist) {
            // The artist and album options only close the overlay.
            if (mSonaSoundMore != null) {
                frameLayout.setVisibility(View.GONE);
            }
        } else if (clickID == R.id.ll_album) {
            if (mSonaSoundMore != null) {
                frameLayout.setVisibility(View.GONE);
            }
        }else if (clickID == R.id.device_frame_more){
            frameLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        getData(0);
    }
}
