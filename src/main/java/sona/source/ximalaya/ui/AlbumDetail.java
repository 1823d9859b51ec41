/*
 * Shows one album's tracks as a paged list under a header with the album's cover, play count,
 * announcer and intro. startAlbumDetail puts the album in the fragment arguments, initView reads
 * it back and fills the header, and initData starts the first load. refresh resets page and bumps
 * requestGen, then loadMore sends the browse request for the next page. Each reply passes a
 * generation check before reaching the shared call callback, which merges results into tracks, the
 * list the adapter renders. onDestroy nulls mAdapter so late replies stop at the adapter check.
 */
package sona.source.ximalaya.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import arn.ui.adapter.BaseListAdapter;
import arn.ui.adapter.ViewHolder;
import arn.ui.base.BaseListFragment;
import arn.utils.ImgLoader;
import arn.utils.ListUtils;
import arn.utils.NotProguard;
import arn.utils.UIHelper;

import com.quavitia.interfaces.CCallBack;
import com.quavitia.source.bean.XimalayBean;
import com.quavitia.source.task.XimalayaTask;
import com.quavitia.ui.ComFragActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import sona.source.ximalaya.R;
import sona.source.ximalaya.utils.Utils;

/** 专辑详情 */
@NotProguard
public class AlbumDetail extends BaseListFragment<XimalayBean.Track> {
    private static final String IKEY_XIMALAYA_ALBUM = "intent_key_ximalaya_album";// 专辑
    private XimalayBean.Album mAlbum;
    private ArrayList<XimalayBean.Track> tracks = new ArrayList<>();
    /**
     * Page number of the latest request sent; 0 means none yet, so the first loadMore asks for
     * page 1, and handleReuslt treats page 1 as the start of a fresh list.
     */
    private int page = 0;
    /** Counts refreshes, so replies to requests sent before the last refresh can be told apart. */
    private int requestGen = 0;
    private static final int PAGE_SIZE = 10;
    /**
     * Set by the sort checkbox; true sends "asc" and false sends "desc" with every page request.
     */
    private boolean ascSort = true;
    ImageView coverBg;// 头部背景
    ImageView coverImg;// 专辑封面
    TextView playCount;// 播放次数
    ImageView smallCover;//头像
    TextView nickName;// 昵称
    TextView albumIntro;// 简介
    /**
     * Holds three tag views from the header; initView only looks them up and sets no text on them.
     */
    TextView[] mTags;// tags
    TextView mPlayAllView; // 播放全部
    CheckBox mSortCheckView;

    /**
     * Opens this fragment inside ComFragActivity with the ximalaya_fragactivity layout, passing
     * the album as a Serializable argument that initView reads back.
     */
    public static void startAlbumDetail(Context context, XimalayBean.Album album) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(IKEY_XIMALAYA_ALBUM, album);
        ComFragActivity.startMe(context, AlbumDetail.class.getName(), R.layout.ximalaya_fragactivity, bundle);
    }

    @Override
    protected BaseListAdapter<XimalayBean.Track> initAdapter() {
        // The adapter is given the tracks list, which handleReuslt changes before each
        // notifyDataSetChanged.
        return new BaseListAdapter<XimalayBean.Track>(getActivity(), tracks) {
            @Override
            public View bindView(int position, View convertView, ViewGroup parent) {
                final int layoutId = R.layout.ximalaya_item_sound_v2;
                // A new row is inflated when there is no view to reuse or the reused one carries
                // no tag; ViewHolder.get then finds each child view.
                if (convertView == null || convertView.getTag() == null) {
                    convertView = inflater.inflate(layoutId, null);
                }
                TextView nameView = (TextView) ViewHolder.get(convertView, R.id.sound_name);
                TextView dtimeView = (TextView) ViewHolder.get(convertView, R.id.dtime);
                TextView playNumView = (TextView) ViewHolder.get(convertView, R.id.playtimes_num);
                TextView durationView = (TextView) ViewHolder.get(convertView, R.id.alltime_num);
                TextView likeView = (TextView) ViewHolder.get(convertView, R.id.likes_num);
                XimalayBean.Track track = list.get(position);// track
                UIHelper.setText(nameView, track.track_title);
                UIHelper.setText(dtimeView, UIHelper.getStandardDate(track.created_at));
                // Play and favorite counts go through getFriendlyNumStr with the fragment context,
                // while the date and the duration use their own UIHelper formatters.
                UIHelper.setText(playNumView, UIHelper.getFriendlyNumStr(AlbumDetail.this.getContext(), track.play_count));
                UIHelper.setText(durationView, UIHelper.getFriendlyDuring(track.duration));
                UIHelper.setText(likeView, UIHelper.getFriendlyNumStr(AlbumDetail.this.getContext(), track.favorite_count));
                return convertView;
            }
        };
    }

    /**
     * The first page load starts as soon as data initialization runs, through the base class
     * onRefresh.
     */
    @Override
    protected void initData() {
        onRefresh();
    }

    @Override
    public void initView(View view) {
        // The album argument is required: without it mAlbum is null and reading album_title on the
        // next line throws.
        mAlbum = (XimalayBean.Album) getArguments().getSerializable(IKEY_XIMALAYA_ALBUM);
        String albumTitle = mAlbum.album_title;
        // 返回按钮的点击事件
        View backView = getActivity().findViewById(R.id.ximalaya_back_img);
        // The back button and the title live in the hosting activity's layout, so each is looked
        // up there and skipped if absent.
        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }
        // 顶部的标题
        TextView topTitle = (TextView) getActivity().findViewById(R.id.ximalaya_top_tv);
        if (topTitle != null) {
            topTitle.setText(albumTitle);
        }

        // init head-view
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.ximalaya_album_headview, null);
        coverBg = (ImageView) headView.findViewById(R.id.cover_bg);// 头部背景
        coverImg = (ImageView) headView.findViewById(R.id.cover_img);// 专辑封面
        playCount = (TextView) headView.findViewById(R.id.play_count);// 播放次数
        smallCover = (ImageView) headView.findViewById(R.id.small_cover);// 头像
        nickName = (TextView) headView.findViewById(R.id.nick_name);// 昵称
        albumIntro = (TextView) headView.findViewById(R.id.album_intro);// 简介
        mTags = new TextView[3];
        mTags[0] = (TextView) headView.findViewById(R.id.tag_1);
        mTags[1] = (TextView) headView.findViewById(R.id.tag_2);
        mTags[2] = (TextView) headView.findViewById(R.id.tag_3);
        mPlayAllView = (TextView) headView.findViewById(R.id.tv_play_all);
        mSortCheckView = (CheckBox) headView.findViewById(R.id.cb_sort);

        // The header takes list position 0, which is why onItemClick subtracts one before indexing
        // tracks.
        mListView.addHeaderView(headView);// add header view
        // 封面与背景图片
        ImgLoader.displayWithBlu(mAlbum.getCoverUrl(), coverImg, coverBg);
        // 播放次数
        if (mAlbum.play_count > 0) {
            // The count row is shown only for a positive play count; zero or less hides it.
            playCount.setVisibility(View.VISIBLE);
            UIHelper.setText(playCount, UIHelper.getFriendlyNumStr(getContext(), mAlbum.play_count));
        } else {
            playCount.setVisibility(View.GONE);
        }
        // 昵称与头像
        if (mAlbum.announcer != null) {
            UIHelper.setText(nickName, mAlbum.announcer.nickname);
            ImgLoader.displayRound(smallCover, mAlbum.announcer.avatar_url);
        }
        // 专辑简介
        UIHelper.setText(albumIntro, mAlbum.album_intro);
        // Tapping the intro shows the whole text in a dialog with one confirm button, read again
        // from mAlbum at click time.
        albumIntro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String albumIntro = mAlbum.album_intro;
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setTitle("详情");
                dialog.setMessage(albumIntro);
                dialog.setPositiveButton("确认", null);
                dialog.create().show();
            }
        });
        mPlayAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play-all hands the adapter's current list to Utils.playTracks, so only pages
                // loaded so far are played; nothing happens once onDestroy has nulled the adapter.
                if (mAdapter == null || mAdapter.getData() == null) {
                    return;
                }
                List<XimalayBean.Track> playList = mAdapter.getData();
                Utils.playTracks(getActivity(), playList);
            }
        });
        mSortCheckView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Changing the order restarts from page 1 in the new direction, and the refresh
                // bumps requestGen so pages still arriving in the old order are ignored.
                ascSort = isChecked;
                onRefresh();
            }
        });
    }

    /**
     * Shared result handler for every page request; loadMore wraps it so that only replies of the
     * current generation reach it.
     */
    CCallBack<XimalayBean.AlbumDetail> call = new CCallBack<XimalayBean.AlbumDetail>() {
        @Override
        public void onCache(XimalayBean.AlbumDetail result) {
            handleReuslt(true, result);
        }

        @Override
        public void onFinish(XimalayBean.AlbumDetail result) {
            handleReuslt(false, result);
        }

        @Override
        public void onFailure(int errorCode, String message) {
            if (mAdapter != null) {
                // A failed page is taken back so the next loadMore asks for it again: page 3
                // fails, page returns to 2, and the retry requests 3; loading is then reported
                // finished with hasMore false.
                page--;
                onLoadFinishHasMore(false);
            }
        }

        private void handleReuslt(boolean fromCache, XimalayBean.AlbumDetail result) {
            // Cached replies are used only for the first page, so a stored copy can fill a fresh
            // list early while later pages come only from the network reply.
            if (mAdapter == null || (fromCache && page != 1)) {
                return;
            }
            // A missing body or track list ends paging without touching the rows already shown.
            if (result == null || result.tracks == null) {
                onLoadFinishNoMore();   // 没有数据
                return;
            }
            // Page 1 replaces the list, so a cached first page followed by the network first page
            // leaves one copy of the tracks, not two.
            if (page == 1) {
                tracks.clear();
            }
            tracks.addAll(result.tracks);
            mAdapter.notifyDataSetChanged();
            // Only an empty page marks the end; a non-empty page, even one shorter than PAGE_SIZE,
            // still reports more.
            if (ListUtils.isEmpty(result.tracks)) {
                onLoadFinishNoMore();   // 下一页没有数据
            } else {
                onLoadFinishHasMore();  // 有数据
            }
        }
    };


    @Override
    protected void loadMore() {
        // Advances before sending, so page names the latest request; after a refresh it goes from
        // 0 to 1.
        page++;
        // Captures the generation at send time; each callback below compares it with requestGen
        // when the reply arrives.
        final int gen = requestGen;
        // The arguments are album id, "asc" or "desc", the page number and the page size of 10,
        // all passed as strings. Replies to requests sent before the last refresh are dropped.
        new XimalayaTask<>(getActivity(), XimalayaTask.Method.AlbumsBrowse, new CCallBack<XimalayBean.AlbumDetail>() {
            @Override
            public void onCache(XimalayBean.AlbumDetail result) {
                // Example: a request sent at generation 1 is answered after the sort box triggered
                // a refresh to generation 2, so gen is 1, requestGen is 2 and the reply is
                // dropped.
                if (gen == requestGen) {
                    call.onCache(result);
                }
            }

            @Override
            public void onFinish(XimalayBean.AlbumDetail result) {
                if (gen == requestGen) {
                    call.onFinish(result);
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
                if (gen == requestGen) {
                    call.onFailure(errorCode, message);
                }
            }
        })
                .executeOnExecutor(Executors.newCachedThreadPool(), mAlbum.id, ascSort ? "asc" : "desc", page + "", PAGE_SIZE + "");
    }

    @Override
    protected void refresh() {
        // Setting 0 lets the increment in loadMore produce page 1.
        page = 0;   // 索引是从1开始的
        // Bumping the generation before sending makes every pending earlier reply be dropped,
        // failures included, so a stale failure cannot decrement page.
        requestGen++;
        loadMore();
    }

    @Override
    public void onDestroy() {
        // With the adapter null, the callbacks that check it return early when a reply comes after
        // the fragment is destroyed.
        mAdapter = null;
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 减去头部
        int index = position - 1;
        // Track n sits at list position n+1 because of the header, so position 3 plays
        // tracks.get(2), and a tap on the header gives -1 and is skipped.
        if (index >= 0 && index < mAdapter.getData().size()) {
            XimalayBean.Track track = tracks.get(index);
            Utils.playTrack(getActivity(), track);
        }
    }
}
