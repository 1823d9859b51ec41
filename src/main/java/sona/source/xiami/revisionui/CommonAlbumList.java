/*
 * Screen that shows a fixed list of albums handed to it by the caller. start puts the albums and a
 * title into Intent extras. onCreate moves them into the SongList fragment's arguments, where
 * initView reads them back and initData gives them to a CommonAlbumAdapter. There is no paging:
 * loadMore does nothing and refresh only reports that no more data exists. Tapping an album opens
 * CollectionDetailActivity with that album's id and name.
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

import com.quavitia.source.bean.xiami.XiamiAlbum;
import com.quavitia.ui.BaseAppCompatActivity;
import com.quavitia.ui.BaseListFragmentForSona;

import java.util.ArrayList;
import java.util.List;

import sona.source.xiami.R;
import sona.source.xiami.adapter.CommonAlbumAdapter;
import sona.source.xiami.ui.CollectionDetailActivity;

/**
 * 专辑列表
 */
public class CommonAlbumList extends BaseAppCompatActivity {
    /**
     * The same keys name both the Intent extras and the fragment arguments, so the two stages have
     * to agree on them.
     */
    private static final String KEY_DATA = "DATA";
    private static final String KEY_TITLE = "TITLE";

    /**
     * @param context 上下文
     * @param title   标题
     * @param songs   专辑
     */
    public static void start(Context context, String title, List<XiamiAlbum> songs) {
        Intent it = new Intent(context, CommonAlbumList.class);
        // The list is passed as an ArrayList so it can go in as a Serializable extra; every album
        // in it must therefore be serializable at runtime.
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
        // Depends on mContentView, which onCreate assigns before the first call.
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
        // Read on every create, but used only on a fresh start; after recreation the restored
        // fragment keeps its own arguments.
        ArrayList<XiamiAlbum> songs = (ArrayList<XiamiAlbum>) getIntent().getSerializableExtra(KEY_DATA);
        if (savedInstanceState == null) {
            addFragment(SongList.newInstance(getIntent().getStringExtra(KEY_TITLE), songs));
        }
    }


    /**
     * 专辑列表
     */
    public static class SongList extends BaseListFragmentForSona<XiamiAlbum> {
        /**
         * Filled from the arguments in initView and read in initData, so it relies on initView
         * running first.
         */
        ArrayList<XiamiAlbum> mSongs;

        public static SongList newInstance(String title, List<XiamiAlbum> songs) {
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
        protected BaseListAdapter<XiamiAlbum> initAdapter() {
            return new CommonAlbumAdapter(getActivity());
        }

        @Override
        protected void initData() {
            // The whole list is set in one step, since no further pages arrive.
            mAdapter.setData(mSongs);
        }

        @Override
        public void initView(View view) {
            Bundle arguments = getArguments();
            String title = arguments.getString(KEY_TITLE);
            mSongs = (ArrayList<XiamiAlbum>) arguments.getSerializable(KEY_DATA);
            initTitle(title);
        }

        @Override
        protected void loadMore() {
        }

        /**
         * The album list is fixed, so a refresh only ends the loading state with no more data.
         */
        @Override
        protected void refresh() {
            onLoadFinishNoMore();
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            XiamiAlbum item = mAdapter.getItem(position);
            String albumId = item.albumId;
            String albumName = item.albumName;
            // The constant 119 and the method-name string are passed through unchanged, together
            // with the album's id and name.
            CollectionDetailActivity.startMe(getActivity(), 119, albumId, "alibaba.xiami.api.album.detail.get", albumName);
        }
    }
}
