/*
 * Lets the user pick a device song list, or create a new one, to receive the single SonaSound that
 * startMe passes in the arguments. onCreate reads that sound and prepares a Handler and a runnable
 * that reruns refresh. refresh fetches the device's song lists through FavoriteTask when
 * ProtocolVersion.isHttpDevice() is true, or through SPlayPlayListManager otherwise.
 * handleResponse then keeps only the lists whose type is empty or matches the sound's type.
 * Tapping a list adds the sound and closes the hosting activity. Tapping the header opens a dialog
 * that creates a list and reloads on success.
 */
package sona.device.ui.favorite;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import arn.ui.adapter.BaseListAdapter;
import arn.ui.adapter.ViewHolder;
import arn.utils.ImgLoader;
import arn.utils.StringUtils;
import arn.utils.UIHelper;
import arn.widgets.DialogBase;

import com.quavitia.db.entity.SonaSound;
import com.quavitia.deviceapi.entity.DeviceSongList;
import com.quavitia.deviceapi.request.FavoriteTask;
import com.quavitia.interfaces.CCallBack;
import com.quavitia.service.PoxyService;
import com.quavitia.splay.entity.DeviceSong;
import com.quavitia.splay.entity.RspBean;
import com.quavitia.splay.manager.SPlayPlayListManager;
import com.quavitia.ui.BaseListFragmentForSona;
import com.quavitia.ui.ComFragActivity;
import com.quavitia.utils.ProtocolVersion;

import java.util.ArrayList;
import java.util.List;

import sona.device.R;

/**
 * 歌单列表
 */
public class PlayListManager extends BaseListFragmentForSona<DeviceSongList.SingleList> {

    /**
     * The sound to add. It is set in onCreate from the "sonasound" argument, sent as a one-element
     * list to the chosen song list, and used by handleResponse to filter lists by type.
     */
    private SonaSound mSonaSound;

    private static Bundle getBundle(SonaSound sonaSound) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("sonasound", sonaSound);
        return bundle;
    }

    public static void startMe(Context context, SonaSound sonaSound) {
        ComFragActivity.startMe(context, PlayListManager.class.getName(), R.layout.sona_frg_container_with_title, getBundle(sonaSound));
    }

    @Override
    protected BaseListAdapter<DeviceSongList.SingleList> initAdapter() {
        return new BaseListAdapter<DeviceSongList.SingleList>(getActivity()) {
            @Override
            public View bindView(int position, View convertView, ViewGroup parent) {
                int resId = R.layout.item_playlist_manage;
                if (convertView == null || convertView.getTag() == null) {
                    convertView = inflater.inflate(resId, null);
                }
                final ImageView img = ViewHolder.get(convertView, R.id.base_item_img);
                final TextView name = ViewHolder.get(convertView, R.id.base_item_name);
                final TextView content = ViewHolder.get(convertView, R.id.base_item_content);

                final DeviceSongList.SingleList item = list.get(position);
                // An entry with a null song_list counts as zero songs.
                int songCount = 0;
                if (item.song_list == null)
                    songCount = 0;
                else
                    songCount = item.song_list.size();

                String contentString = "";
                // The type picks the label. Type "song" with 3 entries shows "3 " plus the songs
                // string, and "radio" uses the radios string. Any other type shows the empty-count
                // string with no number.
                if (StringUtils.isEquals(item.type, "song")) {
                    contentString = songCount + " " + getString(R.string.count_songs);
                } else if (StringUtils.isEquals(item.type, "radio")) {
                    contentString = songCount + " " + getString(R.string.count_radios);
                } else {
                    contentString = " " + getString(R.string.count_empty);
                }

                int defImg = R.drawable.default_playlist_icon;
                // default_playlist_icon is passed as the default image for the cover.
                ImgLoader.displayForListViewItem(img, item.cover, defImg);
                UIHelper.setText(name, item.name);
                UIHelper.setText(content, contentString);

                return convertView;
            }
        };
    }

    @Override
    protected void initData() {
        onRefresh();
    }

    @Override
    public void initView(View view) {
        initTitle(getString(R.string.choose_song_list));
        //Header play create song list
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.layout_header_playlist_create, null);
        mListView.addHeaderView(header);
    }

    @Override
    protected void loadMore() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSonaSound = (SonaSound) getArguments().getSerializable("sonasound");
        logger.e(mSonaSound.toString());
        handler = new Handler();
        // Calls refresh directly rather than onRefresh, to reload the lists after a new one is
        // created.
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        };
    }

    private Handler handler;
    private Runnable refreshRunnable;

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Position 0 is the "create song list" header added in initView.
        if (position == 0) {// create a new song list
            showNewDialog();
        } else {
            // Adjusts for the header: list position 2 is adapter item 1.
            int pos = position - 1;

            if (mSonaSound == null) {
                UIHelper.toast(getActivity(), "歌曲信息丢失，请重新操作");
                return;
            }
            // The cast relies on the fragment being hosted by ComFragActivity, as startMe
            // arranges. The loading indicator started here stays up until one of the callbacks
            // below stops it.
            final ComFragActivity activity = (ComFragActivity) getActivity();
            activity.startLoading();
            int song_list_id = mAdapter.getItem(pos).id;
            List<SonaSound> list = new ArrayList<SonaSound>();
            list.add(mSonaSound);
            // HTTP callback. It stops loading and finishes the activity on success or failure
            // alike. Unlike the SPlay callback below, it does not post to the handler or show a
            // success toast.
            CCallBack mCallBack = new CCallBack() {

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    activity.stopLoading();
                    activity.finish();
                }

                @Override
                public void onFinish(Object obj) {
                    activity.stopLoading();
                    activity.finish();
                }
            };

            // SPlay callback. Both outcomes post to the handler, and only success shows the
            // "added" toast before it stops loading and closes the screen.
            CCallBack<RspBean> stopCallBack = new CCallBack<RspBean>() {

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            activity.stopLoading();
                            activity.finish();
                        }
                    });

                }

                @Override
                public void onFinish(RspBean obj) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            UIHelper.toast(activity, "添加成功");
                            activity.stopLoading();
                            activity.finish();
                        }
                    });

                }
            };

            if (ProtocolVersion.isHttpDevice())
                FavoriteTask.addSongToDeviceSongList(PoxyService.getDeviceIp(), song_list_id, list, mCallBack);
            else
                SPlayPlayListManager.instance().addSongToDeviceSongList(PoxyService.getDeviceIp(), song_list_id, list, stopCallBack);
        }
    }

    @Override
    protected void refresh() {
        if (ProtocolVersion.isHttpDevice()) {
            FavoriteTask.getDeviceSongList(PoxyService.getDeviceIp(), new CCallBack<DeviceSongList>() {
                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    onLoadFinishHasMore(false);
                }

                @Override
                public void onFinish(DeviceSongList obj) {
                    // The HTTP path passes false and the SPlay path passes true. handleResponse
                    // hands this flag to getTypeString, which gives the type name the lists are
                    // compared with.
                    handleResponse(obj, false);
                }
            });
        } else {
            SPlayPlayListManager.instance().getDeviceSong(PoxyService.getDeviceIp(), new CCallBack<DeviceSong>() {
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
                public void onFinish(final DeviceSong deviceSong) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The SPlay result is converted to the DeviceSongList shape, so one
                            // handleResponse serves both paths.
                            DeviceSongList obj = deviceSong.toDeviceSongList();
                            handleResponse(obj, true);
                        }
                    });
                }
            });
        }

    }

    private void handleResponse(DeviceSongList response, boolean isPlayer) {
        if (response != null) {
            logger.i(response.toString());
            // The adapter is cleared only for a non-null response. A null response leaves the old
            // rows, and loading still ends below.
            mAdapter.clear();
            List<DeviceSongList.SingleList> deviceSongLists = response.playlist;
            // Entries are removed from the list being walked, so i steps back to check the element
            // that slides into slot i. For example, with types [song, radio, radio] and a song
            // sound, index 1 is removed, i returns to 1, and the next radio is removed too. A list
            // with an empty type is always kept.
            for (int i = 0; i < deviceSongLists.size(); i++) {
                DeviceSongList.SingleList deviceSongList = deviceSongLists.get(i);
                if (!StringUtils.isEmpty(deviceSongList.type) && !StringUtils.isEquals(deviceSongList.type, mSonaSound.getTypeString(isPlayer))) {
                    deviceSongLists.remove(i);
                    i--;
                }
            }
            mAdapter.setData(deviceSongLists);
        }
        onLoadFinishHasMore(false);
    }

    private void showNewDialog() {
        final String defName = "";
        final DialogBase.EditDialog editDialog = DialogBase.createEditDialog(getActivity(), getString(R.string.new_song_list),
                defName, null);
        editDialog.setOnConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String listName = editDialog.getInput();
                // An empty name shows a toast and leaves the dialog open, because dismiss is
                // reached only for a non-empty name.
                if (listName.isEmpty()) {
                    UIHelper.toast(getActivity(), getString(R.string.no_input));
                } else {
                    CCallBack mCallBack = new CCallBack() {

                        @Override
                        public void onFailure(int errorCode, final String errorMsg) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    UIHelper.toast(getActivity(), errorMsg);
                                }
                            });

                        }

                        @Override
                        public void onFinish(Object obj) {
                            // On success the lists reload through refreshRunnable on the handler,
                            // so the new list appears.
                            handler.post(refreshRunnable);
                        }
                    };
                    if (ProtocolVersion.isHttpDevice())
                        FavoriteTask.createDeviceSongList(PoxyService.getDeviceIp(), listName, mCallBack);
                    else {
                        // The SPlay request takes a list of names, so the single name is wrapped
                        // in one.
                        List<String> list = new ArrayList<String>();
                        list.add(listName);
                        SPlayPlayListManager.instance().createDeviceSongList(PoxyService.getDeviceIp(), list, new CCallBack<String>() {
                            @Override
                            public void onFailure(int errorCode, final String errorMsg) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        UIHelper.toast(getActivity(), errorMsg);
                                    }
                                });

                            }

                            @Override
                            public void onFinish(String obj) {
                                handler.post(refreshRunnable);
                            }
                        });
                    }
                    // The dialog closes as soon as the request is sent, before its result is
                    // known; a failure arrives later as a toast.
                    editDialog.dismiss();
                }
            }
        });

        editDialog.show();
    }
}
