/*
 * Lists the songs of the run-list entry with id 0 in SonaMainActivity.mRunlist. The list is
 * reloaded when the activity broadcasts and whenever the page is shown again. Tapping a song sends
 * it to the device at PoxyService.getDeviceIp() to add and play. A long press asks for
 * confirmation, then removes the song on the device, requests a run-list refresh and drops the row
 * locally. One lazily created static instance is shared through getInstance.
 */
package com.quavitia.sound.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galneto.haiermofang.R;
import com.quavitia.db.entity.SonaSound;
import com.quavitia.service.PoxyService;
import com.quavitia.splay.entity.PlayerRunlist;
import com.quavitia.splay.manager.SPlayPlayerManager;

import java.util.ArrayList;
import java.util.List;

public class SonaRunListFragment extends Fragment implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener,SonaMainActivity.BroadcastManager{
    private ListView listView;
    private SongAdater mSongAdater;
    private static SonaRunListFragment fragment;

    /**
     * Creates the instance on the first call; later calls return the same object for as long as
     * the static field holds it.
     */
    public static Fragment getInstance(){
        if(fragment == null){
            fragment = new SonaRunListFragment();
        }
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sona_fragment_list_runlist,container,false);
    }

    /**
     * Casting the host requires SonaMainActivity; registering here marks this page as the current
     * one.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ((SonaMainActivity)getActivity()).setActivityFragment(this);
        listView = (ListView) view.findViewById(R.id.sona_device_list);
        mSongAdater  = new SongAdater();
        listView.setAdapter(mSongAdater);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        // The adapter is only created above, so an initDataView call that comes before the view
        // exists does nothing.
        initDataView();
    }

    /**
     * Checks every entry, and each one with id 0 replaces the adapter contents, so the last match
     * wins. With entries of ids 1 and 0, the second entry's songs are shown; with no id 0, the
     * adapter keeps its old rows.
     */
    private void initDataView(){
        if(SonaMainActivity.mRunlist != null && mSongAdater != null){
            if(SonaMainActivity.mRunlist.getList() != null){
                for(int i = 0;i<SonaMainActivity.mRunlist.getList().size();i++){
                    PlayerRunlist.SingleList runL = SonaMainActivity.mRunlist.getList().get(i);
                    if(runL.getId() == 0){
                        mSongAdater.setAdaterList(runL.getSong_list());
                    }
                }
            }
        }
    }

    @Override
    public void broadcastMSG() {
        initDataView();
    }

    /**
     * The activity shows and hides this page instead of adding it again, so onViewCreated does not
     * rerun; reloading here keeps the list current.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if(!hidden){
            initDataView();
        }
        super.onHiddenChanged(hidden);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter list directly, matching getItemId.
        PlayerRunlist.Song song = mSongAdater.getAdaterList().get(position);
        SonaSound sound = song.getSonaSound();
        List<SonaSound> list = new ArrayList<SonaSound>();
        list.add(sound);
        SPlayPlayerManager.addAndPlaySounds(PoxyService.getDeviceIp(),list);
    }

    /**
     * Returning true consumes the long press, so onItemClick does not also fire. position is final
     * so that the dialog callback can use it.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("是否删除歌曲!");
        builder.setTitle("删除歌曲");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                removeSonaSound(position);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消",null);
        builder.show();
        return true;
    }

    /**
     * The row is removed at once instead of waiting for a refreshed mRunlist; getRunList triggers
     * a refresh only while a player is selected.
     */
    private void removeSonaSound(int id){
        PlayerRunlist.Song song = mSongAdater.getAdaterList().get(id);
        SonaSound sound = song.getSonaSound();
        List<SonaSound> list = new ArrayList<SonaSound>();
        list.add(sound);
        SPlayPlayerManager.removeSounds(PoxyService.getDeviceIp(),list);
        SonaMainActivity.getRunList();
        mSongAdater.deleteSong(id);
    }

    private class SongAdater extends BaseAdapter{
        private List<PlayerRunlist.Song> adaterList;
        @Override
        public int getCount() {
            // Reports zero rows until data arrives, so getView is never called with no list.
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
            if(convertView == null){
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.sona_song_item,null);
            }
            TextView hao = (TextView) convertView.findViewById(R.id.sona_song_item_hao);
            TextView name = (TextView) convertView.findViewById(R.id.sona_song_item_name);
            TextView author = (TextView) convertView.findViewById(R.id.sona_song_item_author);

            hao.setText(String.valueOf(position+1));
            name.setText(adaterList.get(position).getName());
            author.setText(adaterList.get(position).getArtist());
            return convertView;
        }

        /**
         * Copies the songs into the adapter's own list, so deleteSong changes only this copy and
         * not mRunlist.
         */
        public void setAdaterList(List<PlayerRunlist.Song> list){
            if(adaterList == null){
                adaterList = new ArrayList<PlayerRunlist.Song>();
            }
            adaterList.clear();
            adaterList.addAll(list);
            notifyDataSetChanged();
        }

        public List<PlayerRunlist.Song> getAdaterList(){
            return adaterList;
        }

        /**
         * An out-of-range index is ignored, but the view is still told to redraw.
         */
        public void deleteSong(int id){
            if(adaterList != null && adaterList.size() > id){
                adaterList.remove(id);
            }
            notifyDataSetChanged();
        }
    }
}
