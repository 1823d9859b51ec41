/*
 * Lists albums either from one category and tag or from one ranking, paging through them in a list
 * whose rows open AlbumDetail. The bundle factory the caller uses decides the mode: initView reads
 * the three keys, and a null rankKey selects the hot-albums request while a set one selects the
 * ranking request. onRefresh resets page and calls loadMore, which increments page and requests 20
 * albums. Replies count only while their page is still current, and they clear mList on page 1
 * before appending.
 */
package sona.source.ximalaya.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import arn.ui.adapter.BaseListAdapter;
import arn.ui.adapter.ViewHolder;
import arn.ui.base.BaseListFragment;
import arn.utils.ImgLoader;
import arn.utils.NotProguard;
import arn.utils.UIHelper;

import com.quavitia.interfaces.CCallBack;
import com.quavitia.source.bean.XimalayBean;
import com.quavitia.source.task.XimalayaTask;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import sona.source.ximalaya.R;

/** 专辑列表 */
@NotProguard
public class AlbumList extends BaseListFragment<XimalayBean.Album> {
    private static final String KEY_CATEGORY_ID = "key_category_id";
    private static final String KEY_TAG_NAME = "key_tag_name";
    private static final String KEY_RANK_KEY = "key_rank_key";
    private String categoryId;
    private String tagName;
    private String rankKey;

    /**
     * Page of the latest request; 0 before any, so the first loadMore asks for page 1.
     */
    private int page = 0;
    private ArrayList<XimalayBean.Album> mList = new ArrayList<>();

    /** 某一个分类下的某个标签中的热门专辑 */
    public static Bundle getBundleFromCategory(String categoryId, String tagName) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_CATEGORY_ID, categoryId);
        bundle.putString(KEY_TAG_NAME, tagName);
        return bundle;
    }

    /** 排行榜 */
    public static Bundle getBundleFromRnak(String rankKey) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_RANK_KEY, rankKey);
        return bundle;
    }


    @Override
    protected BaseListAdapter<XimalayBean.Album> initAdapter() {
        // Rows are bound from mList, which the request callbacks clear and refill.
        return new BaseListAdapter<XimalayBean.Album>(getActivity(), mList) {
            @Override
            public View bindView(int position, View convertView, ViewGroup parent) {
                final int layoutId = R.layout.ximalaya_item_albums;
                if (convertView == null || convertView.getTag() == null) {
                    convertView = inflater.inflate(layoutId, null);
                }
                ImageView ivCover = (ImageView) ViewHolder.get(convertView, R.id.iv_cover);
                TextView tvName = (TextView) ViewHolder.get(convertView, R.id.tv_name);
                TextView tvDes = (TextView) ViewHolder.get(convertView, R.id.tv_des);
                TextView tvCountPlay = (TextView) ViewHolder.get(convertView, R.id.tv_count_play);
                TextView tvCountCollect = (TextView) ViewHolder.get(convertView, R.id.tv_count_collect);
                XimalayBean.Album album = list.get(position);
                ImgLoader.displayForListViewItem(ivCover, album.getCoverUrl(), R.drawable.ximalaya_image_default_album_s);
                UIHelper.setText(tvName, album.album_title);
                UIHelper.setText(tvDes, album.album_intro);
                // 集数
                if (album.include_track_count > 0) {
                    String text = UIHelper.getFriendlyNumStr(AlbumList.this.getContext(), album.include_track_count);
                    UIHelper.setText(tvCountCollect, text + "集");
                    tvCountCollect.setVisibility(View.VISIBLE);
                } else {
                    tvCountCollect.setVisibility(View.GONE);
                }
                // 播放次数
                if (album.play_count > 0L) {
                    String text = UIHelper.getFriendlyNumStr(AlbumList.this.getContext(), album.play_count);
                    UIHelper.setText(tvCountPlay, text);
                    tvCountPlay.setVisibility(View.VISIBLE);
                } else {
                    tvCountPlay.setVisibility(View.GONE);
                }

                return convertView;
            }
        };
    }

    @Override
    protected void initData() {
        // The first load runs through the onRefresh override below.
        onRefresh();    // 一：下拉刷新
    }

    @Override
    public void initView(View view) {
        // Keys that were not put in the bundle come back null; only whether rankKey is null is
        // tested later.
        tagName = getArguments().getString(KEY_TAG_NAME);
        categoryId = getArguments().getString(KEY_CATEGORY_ID);
        rankKey = getArguments().getString(KEY_RANK_KEY);
    }

    @Override
    protected void loadMore() {
        page++;         // 二：加载更多
        // Captures this request's page: after a refresh resets page to 0 and sends page 1, a late
        // reply for an earlier page 3 sees requestPage 3 against page 1 and is dropped.
        final int requestPage = page;
        if (rankKey == null) {
            // The hot-album request takes category id, page size "20", page number and tag name,
            // in that order.
            new XimalayaTask<>(getActivity(), XimalayaTask.Method.AlbumsHot, new CCallBack<XimalayBean.AlbumsInfo>() {

                // Cached replies are ignored in this mode; only onFinish changes the list.
                @Override
                public void onCache(XimalayBean.AlbumsInfo result) {
                }

                @Override
                public void onFinish(XimalayBean.AlbumsInfo result) {
                    if (mAdapter == null || requestPage != page) {
                        return;
                    }
                    if (result == null || result.albums == null) {
                        // 没有数据
                        onLoadFinishHasMore(false);
                        return;
                    }

                    if (page == 1) {
                        mList.clear();
                    }

                    mList.addAll(result.albums);
                    mAdapter.notifyDataSetChanged();
                    // Paging follows the server counts: current_page 2 of total_page 5 gives true,
                    // 5 of 5 gives false.
                    boolean hasMore = result.current_page < result.total_page;
                    onLoadFinishHasMore(hasMore);
                }

                @Override
                public void onFailure(int errorCode, String message) {
                    if (mAdapter != null) {
                        onLoadFinishHasMore(false);
                    }
                }
            }).executeOnExecutor(Executors.newCachedThreadPool(), categoryId, "20", page + "", tagName);
        } else {
            // The ranking request takes rank key, page number and then page size "20", an order
            // different from the hot branch.
            new XimalayaTask<>(getActivity(), XimalayaTask.Method.RanksAlbums, new CCallBack<XimalayBean.AlbumsInfo>() {
                @Override
                public void onCache(XimalayBean.AlbumsInfo result) {
                    handleResult(true, result);
                }

                @Override
                public void onFinish(XimalayBean.AlbumsInfo result) {
                    handleResult(false, result);
                }

                private void handleResult(boolean fromCache, XimalayBean.AlbumsInfo result) {
                    // Here a cached reply counts for page 1 only; the network page 1 that follows
                    // replaces it through the clear below.
                    if (mAdapter == null || requestPage != page || (fromCache && page != 1)) {
                        return;
                    }
                    if (result == null || result.albums == null) {
                        // 没有数据
                        onLoadFinishHasMore(false);
                        return;
                    }

                    if (page == 1) {
                        mList.clear();
                    }

                    mList.addAll(result.albums);
                    mAdapter.notifyDataSetChanged();
                    boolean hasMore = result.current_page < result.total_page;
                    onLoadFinishHasMore(hasMore);
                }

                @Override
                public void onFailure(int errorCode, String message) {
                    onLoadFinishHasMore(false);
                }
            }).executeOnExecutor(Executors.newCachedThreadPool(), rankKey, page + "", "20");
        }
    }

    @Override
    public void onDestroy() {
        mAdapter = null;
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // There is no header in this list, so position indexes mList directly; positions at or
        // past mList.size() are skipped.
        if (position < mList.size()) {
            XimalayBean.Album album = mList.get(position);
            AlbumDetail.startAlbumDetail(getActivity(), album);
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        page = 0;
        loadMore();
    }

    @Override
    protected void refresh() {
    }
}
