/*
 * Lists the songs of the device's favorite playlist and lets the user play or delete them. The
 * list comes from the static SonaMainActivity.mDeviceFavoriteList. setAdaterList copies the songs
 * of the playlist entry with id 0 into the private adapter, and it runs when the view is created,
 * on each broadcast, and when the fragment is shown again. A tap sends that single song to the
 * device to be added and played. A confirmed long press removes the row at once and asks the
 * device to drop the song from its favorites; on success the callback has the activity refresh the
 * favorite list. The static instance is cleared in onDestroy, so the next getInstance call builds
 * a fresh fragment.
 */
package com.quavitia.sound.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galneto.haiermofang.R;
import com.quavitia.db.entity.SonaSound;
import com.quavitia.deviceapi.entity.DeviceFavoriteList;
import com.quavitia.interfaces.CCallBack;
import com.quavitia.service.PoxyService;
import com.quavitia.splay.manager.SPlayPlayListManager;
import com.quavitia.splay.manager.SPlayPlayerManager;

import java.util.ArrayList;
import java.util.List;

public class SonaLikeListFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, SonaMainActivity.BroadcastManager {
    private ListView listView;
    private SongAdater mSongAdater;
    private static SonaLikeListFragment fragment;

    public static Fragment getInstance() {
        if (fragment == null) {
            fragment = new SonaLikeListFragment();
        }
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sona_fragment_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ((SonaMainActivity) getActivity()).setActivityFragment(this);
        listView = (ListView) view.findViewById(R.id.sona_device_list);
        mSongAdater = new SongAdater();
        listView.setAdapter(mSongAdater);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        // The list starts from whatever favorites SonaMainActivity already holds.
        setAdaterList();
    }

    /**
     * Scans every playlist and loads the songs of each entry whose id is 0, so if several match,
     * the last one wins. If the favorites or the adapter are null, or no entry has id 0, the
     * adapter keeps its previous rows.
     */
    public void setAdaterList() {
        if (SonaMainActivity.mDeviceFavoriteList != null) {
            if (mSongAdater != null) {
                for (int i = 0; i < SonaMainActivity.mDeviceFavoriteList.playlist.size(); i++) {
                    DeviceFavoriteList.SingleList sigleList = SonaMainActivity.mDeviceFavoriteList.playlist.get(i);
                    if (sigleList.id == 0) {
                        mSongAdater.setAdaterList(sigleList.getSongList());
                    }
                }
            }
        }
    }


    private class SongAdater extends BaseAdapter {
        /**
         * A private copy filled by setAdaterList; it stays null until the first load, and getCount
         * treats null as zero rows.
         */
        private List<DeviceFavoriteList.Song> adaterList;

        public void setAdaterList(List<DeviceFavoriteList.Song> adaterList) {
            if (this.adaterList == null) {
                this.adaterList = new ArrayList<>();
            }
            // The rows are replaced rather than appended, so repeated broadcasts do not duplicate
            // songs.
            this.adaterList.clear();
            this.adaterList.addAll(adaterList);
            notifyDataSetChanged();
        }

        public void clearAdaterList() {
            if (adaterList != null) {
                adaterList.clear();
            }
            notifyDataSetChanged();
        }

        public void deleteAaaterListData(int position) {
            // Out-of-range positions are ignored; for example, with 3 rows a position of 3 removes
            // nothing, but the view is still notified.
            if (adaterList != null && adaterList.size() > position) {
                adaterList.remove(position);
            }
            notifyDataSetChanged();
        }

        public List<DeviceFavoriteList.Song> getAdaterList() {
            return adaterList;
        }

        @Override
        public int getCount() {
            return adaterList == null ? 0 : adaterList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Recycled rows are reused and only new rows are inflated.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.sona_song_item, null);
            }

            TextView songName = (TextView) convertView.findViewById(R.id.sona_song_item_name);
            TextView songAuthor = (TextView) convertView.findViewById(R.id.sona_song_item_author);
            TextView songHao = (TextView) convertView.findViewById(R.id.sona_song_item_hao);
            // Row numbers start at one, so position 0 shows "1".
            songHao.setText(String.valueOf(position + 1));
            songName.setText(adaterList.get(position).name);
            songAuthor.setText(adaterList.get(position).artist);
            return convertView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter's own list, which holds the rows the ListView shows.
        SonaSound sound = mSongAdater.getAdaterList().get(position).getSonaSound();
        List<SonaSound> list = new ArrayList<>();
        list.add(sound);
        // Only the tapped song is sent, as a one-element list.
        SPlayPlayerManager.addAndPlaySounds(PoxyService.getDeviceIp(), list);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        alertDialog.setMessage("是否删除歌曲!");
        alertDialog.setTitle("删除歌曲");
        alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                removeSonaSound(position);
                dialog.dismiss();
            }
        });
        alertDialog.setNegativeButton("取消", null);
        alertDialog.show();
        // Returning true consumes the long press, so the same touch does not also fire
        // onItemClick.
        return true;
    }

    private void removeSonaSound(int position) {
        // The song is read before the row is deleted, because deletion shifts later positions
        // down.
        SonaSound sound = mSongAdater.getAdaterList().get(position).getSonaSound();
        List<SonaSound> list = new ArrayList<>();
        list.add(sound);
        // The row goes away locally before the device answers. On failure only a log line is
        // written, and the row stays gone until the next setAdaterList reload.
        mSongAdater.deleteAaaterListData(position);
        SPlayPlayListManager.instance().removeSongFromFavorite(PoxyService.getDeviceIp(), list, cb);
    }

    CCallBack<String> cb = new CCallBack<String>() {
        @Override public void onFailure(int errCode, String errMsg) {
            Log.e("SonaFragment ", "删除收藏音乐失败");
        }

        @Override public void onFinish(String data) {
            Log.e("SonaFragment ", "删除收藏音乐成功");
            // On success the activity refreshes its favorite list, which is the source that
            // setAdaterList reads.
            SonaMainActivity.updataPlayFavoriteList(getContext());
        }
    };

    private void updataList() {
        if (mSongAdater != null) {
            mSongAdater.notifyDataSetChanged();
        }
    }

    @Override
    public void broadcastMSG() {
        // Each broadcast reloads the rows from the activity's current favorites.
        setAdaterList();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            // The rows are reloaded when the fragment becomes visible again, because the favorites
            // may have changed while it was hidden.
            setAdaterList();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroy() {
        // The field is cleared only if it still points to this instance, so a destroyed older
        // fragment cannot drop a newer one.
        if (fragment == this) {
            fragment = null;
        }
        super.onDestroy();
    }
}
