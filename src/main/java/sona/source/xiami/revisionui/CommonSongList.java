/*
 * Screen that shows a fixed list of songs handed to it by the caller and hands them to
 * PoxyService. start puts the songs and a title into Intent extras, and onCreate passes them on as
 * the SongList fragment's arguments. initView reads the arguments back, and initData hooks up the
 * row's more button and fills a CommonSongAdapter. There is no paging, so loadMore is empty and
 * refresh reports no more data. Tapping a row converts that song to a SonaSound and adds it to
 * playback.
 */
package sona.source.xiami.revisionui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import arn.ui.adapter.BaseListAdapter;
import arn.utils.ListUtils;

import com.quavitia.db.entity.SonaSound;
import com.quavitia.service.PoxyService;
import com.quavitia.source.bean.xiami.XiamiSong;
import com.quavitia.ui.BaseAppCompatActivity;
import com.quavitia.ui.BaseListFragmentForSona;

import java.util.ArrayList;
import java.util.List;

import sona.source.xiami.R;
import sona.source.xiami.adapter.CommonSongAdapter;

/**
 * 通用的歌曲列表
 */
public class CommonSongList extends BaseAppCompatActivity {
    /**
     * Shared by the Intent extras and the fragment arguments, so renaming one stage's key breaks
     * the other.
     */
    private static final String KEY_DATA = "DATA";
    private static final String KEY_TITLE = "TITLE";

    /**
     * @param context 上下文
     * @param title   标题
     * @param songs   歌曲
     */
    public static void start(Context context, String title, List<XiamiSong> songs) {
        Intent it = new Intent(context, CommonSongList.class);
        // Converted to an ArrayList so it can be stored as a Serializable extra; the songs inside
        // must be serializable at runtime.
        it.putExtra(KEY_DATA, ListUtils.covert2ArrayList(songs));
        it.putExtra(KEY_TITLE, title);
        context.startActivity(it);
    }

    /**
     * 添加fragment
     *
     * @param fragment #
     */
    protected void addFragment(Fragment fragment) {
        // mContentView is assigned in onCreate, so this only works after that point.
        getSupportFragmentManager()
                .beginTransaction()
                .add(mContentView.getId(), fragment)
                .commit();
    }

    protected void addFragment(String className) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = Fragment.instantiate(this, className);
        fm.beginTransaction()
                .add(mContentView.getId(), fragment)
                .commit();
    }

    FrameLayout mContentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xiami_container);
        mContentView = (FrameLayout) findViewById(R.id.xiami_content);
        // Read on every create, but used only when there is no saved state.
        ArrayList<XiamiSong> songs = (ArrayList<XiamiSong>) getIntent().getSerializableExtra(KEY_DATA);
        // The if has no braces and covers only the next statement; on recreation the fragment
        // manager restores the existing fragment instead.
        if (savedInstanceState == null)
            addFragment(SongList.newInstance(getIntent().getStringExtra(KEY_TITLE), songs));
    }


    /**
     * 歌曲列表
     */
    public static class SongList extends BaseListFragmentForSona<XiamiSong> {
        /**
         * Set in initView and read in initData, so the list is only valid once initView has run.
         */
        ArrayList<XiamiSong> mSongs;

        public static SongList newInstance(String title, List<XiamiSong> songs) {
            Bundle args = new Bundle();
            args.putSerializable(KEY_DATA, ListUtils.covert2ArrayList(songs));
            args.putString(KEY_TITLE, title);
            SongList fragment = new SongList();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        protected int getLayoutId() {
            return R.layout.xiami_common_list;
        }

        @Override
        protected BaseListAdapter<XiamiSong> initAdapter() {
            return new CommonSongAdapter(getActivity());
        }

        @Override
        protected void initData() {
            // Handles taps on the row's ib_more view, separate from whole-row clicks. The position
            // it is given picks the item from the adapter, which is converted to a track for
            // PoxyService's more-actions handling.
            mAdapter.setOnInsideClickListener(R.id.ib_more, new BaseListAdapter.OnInsideClickListener() {

                @Override
                public void onClick(View parent, View v, int position, Object data) {
                    XiamiSong item = mAdapter.getItem(position);
                    PoxyService.userClickSoundMore(getActivity(), XiamiSong.convertTrack(item));
                }
            });

            // Set after the listener, as one complete list, because no more pages arrive.
            mAdapter.setData(mSongs);
        }

        @Override
        public void initView(View view) {
            Bundle arguments = getArguments();
            String title = arguments.getString(KEY_TITLE);
            mSongs = (ArrayList<XiamiSong>) arguments.getSerializable(KEY_DATA);
            initTitle(title);
        }

        @Override
        protected void loadMore() {
        }

        /**
         * Nothing can be fetched, so refreshing just finishes with no more data.
         */
        @Override
        protected void refresh() {
            onLoadFinishNoMore();
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SonaSound convertTrack = XiamiSong.convertTrack(mAdapter.getItem(position));
            // A song that convertTrack cannot turn into a SonaSound is skipped silently instead of
            // being sent to playback.
            if (null != convertTrack)
                PoxyService.userAddPlaySound(getActivity(), convertTrack);
        }
    }
}
