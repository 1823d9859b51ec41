/*
 * Fragment page that shows three sections, two song charts and an artist list, each with up to
 * three entries fetched through XiamiTask. onViewCreated binds the views through initView and then
 * calls onRefresh, which starts three requests. Their callbacks pass the results to handleSongs
 * (sections 0 and 1) or handleArtists (section 2). Those methods fill one row of the 3x3 view
 * arrays and attach that section to the container through reAddView, which skips a section already
 * attached. The swipe spinner is turned on when a refresh starts and turned off by the first
 * callback that finishes or fails, even if other requests are still pending.
 */
package sona.source.xiami.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import arn.utils.ImgLoader;
import arn.utils.UIHelper;
import arn.utils.Utils;

import com.quavitia.interfaces.CCallBack;
import com.quavitia.service.PoxyService;
import com.quavitia.source.bean.xiami.XiamiBean;
import com.quavitia.source.bean.xiami.XiamiSong;
import com.quavitia.source.task.XiamiTask;
import com.quavitia.ui.BaseFragmentForSona;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sona.source.xiami.R;

/**
 * <pre>
 *     desc   : English Main Frame
 * </pre>
 */
public class XiamiEnMain extends BaseFragmentForSona implements
        SwipeRefreshLayout.OnRefreshListener,View.OnClickListener{
    /**
     * Passed to every XiamiTask call in onRefresh. Because it is static, one executor is shared by
     * all instances of this fragment and lives longer than any of them.
     */
    private static ExecutorService newSingleThreadExecutor = Executors
            .newSingleThreadExecutor();

    /**
     * The first index of every array below is the section, set up in initView: 0 is Billboard, 1
     * is UK Charts, 2 is Artists. Each element here is a section's root view, inflated but not
     * attached until its data arrives.
     */
    private View[] mSoundSetViews = new View[3];
    private TextView[] mSoundSetSubjectViews = new TextView[3];
    private View[] mSoundSetMoreViews = new View[3];
    /**
     * The second index is the slot (0 to 2) inside a section, matching the rl_sound_1..3,
     * iv_cover_1..3, tv_name_1..3 and tv_artist_1..3 ids in the shared section layout.
     */
    private View[][] mSoundItemViews = new View[3][3];
    private TextView[][] mSoundNameViews = new TextView[3][3];
    private ImageView[][] mSoundCoverViews = new ImageView[3][3];
    private TextView[][] mSoundArtistViews = new TextView[3][3];

    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Parent of the section views; sections are appended here by reAddView in the order their data
     * arrives.
     */
    private LinearLayout mContainerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.xiami_en_main, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run before onRefresh, because the loading methods and every callback read
        // the fields it assigns.
        initView(view);
        onRefresh();
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    @Override
    protected void startLoading() {
        // post queues the change on the view's UI message queue, so the spinner is updated on the
        // UI thread no matter which thread calls this method.
        mSwipeRefreshLayout.post(new Runnable() {

            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });


    }

    @Override
    protected void stopLoading() {
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onRefresh() {
        startLoading();
        // The cached result fills section 0 first, and the fresh result later overwrites the same
        // slots. Only onFinish and onFailure stop the spinner; a cache hit leaves it running.
        XiamiTask.getBillboardSongs(getActivity().getApplicationContext(), newSingleThreadExecutor, new CCallBack<XiamiBean.RankSongs>() {

            @Override
            public void onCache(XiamiBean.RankSongs result) {
                handleSongs(0, result);
            }

            @Override
            public void onFinish(XiamiBean.RankSongs result) {
                stopLoading();
                handleSongs(0, result);
            }


            @Override
            public void onFailure(int error_code, String msg) {
                stopLoading();
            }
        });

        // Same flow as the Billboard request, but filling section 1.
        XiamiTask.getUkSongs(getActivity().getApplicationContext(), newSingleThreadExecutor, new CCallBack<XiamiBean.RankSongs>() {

            @Override
            public void onCache(XiamiBean.RankSongs result) {
                handleSongs(1, result);
            }

            @Override
            public void onFinish(XiamiBean.RankSongs result) {
                stopLoading();
                handleSongs(1, result);
            }


            @Override
            public void onFailure(int error_code, String msg) {
                stopLoading();
            }
        });

        // Unlike the chart requests, this passes the Activity itself rather than its application
        // context, and supplies no onCache handler, so the artist section appears only after
        // onFinish.
        XiamiTask.getArtists(getActivity(), "english",newSingleThreadExecutor, new CCallBack<XiamiBean.Artists>() {
            @Override
            public void onFailure(int error_code, String msg) {
                // The toast appears only when the device is not in Chinese and the page is still
                // shown. Either way the spinner is stopped.
                if (isAdded() && !Utils.isZh(getActivity())) {
                    UIHelper.toast(getActivity(), "This application is only use in China");
                }
                stopLoading();
            }

            @Override
            public void onFinish(XiamiBean.Artists result) {
                stopLoading();
                handleArtists(result);
            }
        });
    }

    /**
     * Looks up every child view once and keeps it in the arrays, so the handle methods can fill
     * slots by index without further lookups.
     */
    private void initView(View view) {
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefreshlayout);
        mContainerView = (LinearLayout) view.findViewById(R.id.ll_main_container);

        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.xiami_theme);

        // The three sections come from one layout and are inflated with no parent, so nothing is
        // shown until reAddView attaches them.
        mSoundSetViews[0] = LayoutInflater.from(getActivity()).inflate(R.layout.xiami_main_sound, null);
        mSoundSetViews[1] = LayoutInflater.from(getActivity()).inflate(R.layout.xiami_main_sound, null);
        mSoundSetViews[2] = LayoutInflater.from(getActivity()).inflate(R.layout.xiami_main_sound, null);

        mSoundSetSubjectViews[0] = (TextView) mSoundSetViews[0].findViewById(R.id.tv_recommend);
        mSoundSetSubjectViews[1] = (TextView) mSoundSetViews[1].findViewById(R.id.tv_recommend);
        mSoundSetSubjectViews[2] = (TextView) mSoundSetViews[2].findViewById(R.id.tv_recommend);

        // These titles are fixed here. The chart headings must match the title extra that
        // handleSongs sends when "more" is tapped.
        mSoundSetSubjectViews[0].setText("Billboard");
        mSoundSetSubjectViews[1].setText("UK Charts");
        mSoundSetSubjectViews[2].setText("Artists");


        mSoundSetMoreViews[0] = mSoundSetViews[0].findViewById(R.id.rl_recommend_more);
        mSoundSetMoreViews[1] = mSoundSetViews[1].findViewById(R.id.rl_recommend_more);
        mSoundSetMoreViews[2] = mSoundSetViews[2].findViewById(R.id.rl_recommend_more);

        mSoundItemViews[0][0] = mSoundSetViews[0].findViewById(R.id.rl_sound_1);
        mSoundItemViews[0][1] = mSoundSetViews[0].findViewById(R.id.rl_sound_2);
        mSoundItemViews[0][2] = mSoundSetViews[0].findViewById(R.id.rl_sound_3);

        mSoundItemViews[1][0] = mSoundSetViews[1].findViewById(R.id.rl_sound_1);
        mSoundItemViews[1][1] = mSoundSetViews[1].findViewById(R.id.rl_sound_2);
        mSoundItemViews[1][2] = mSoundSetViews[1].findViewById(R.id.rl_sound_3);

        mSoundItemViews[2][0] = mSoundSetViews[2].findViewById(R.id.rl_sound_1);
        mSoundItemViews[2][1] = mSoundSetViews[2].findViewById(R.id.rl_sound_2);
        mSoundItemViews[2][2] = mSoundSetViews[2].findViewById(R.id.rl_sound_3);

        mSoundCoverViews[0][0] = (ImageView) mSoundSetViews[0].findViewById(R.id.iv_cover_1);
        mSoundCoverViews[0][1] = (ImageView) mSoundSetViews[0].findViewById(R.id.iv_cover_2);
        mSoundCoverViews[0][2] = (ImageView) mSoundSetViews[0].findViewById(R.id.iv_cover_3);

        mSoundCoverViews[1][0] = (ImageView) mSoundSetViews[1].findViewById(R.id.iv_cover_1);
        mSoundCoverViews[1][1] = (ImageView) mSoundSetViews[1].findViewById(R.id.iv_cover_2);
        mSoundCoverViews[1][2] = (ImageView) mSoundSetViews[1].findViewById(R.id.iv_cover_3);

        mSoundCoverViews[2][0] = (ImageView) mSoundSetViews[2].findViewById(R.id.iv_cover_1);
        mSoundCoverViews[2][1] = (ImageView) mSoundSetViews[2].findViewById(R.id.iv_cover_2);
        mSoundCoverViews[2][2] = (ImageView) mSoundSetViews[2].findViewById(R.id.iv_cover_3);

        mSoundNameViews[0][0] = (TextView) mSoundSetViews[0].findViewById(R.id.tv_name_1);
        mSoundNameViews[0][1] = (TextView) mSoundSetViews[0].findViewById(R.id.tv_name_2);
        mSoundNameViews[0][2] = (TextView) mSoundSetViews[0].findViewById(R.id.tv_name_3);

        mSoundNameViews[1][0] = (TextView) mSoundSetViews[1].findViewById(R.id.tv_name_1);
        mSoundNameViews[1][1] = (TextView) mSoundSetViews[1].findViewById(R.id.tv_name_2);
        mSoundNameViews[1][2] = (TextView) mSoundSetViews[1].findViewById(R.id.tv_name_3);

        mSoundNameViews[2][0] = (TextView) mSoundSetViews[2].findViewById(R.id.tv_name_1);
        mSoundNameViews[2][1] = (TextView) mSoundSetViews[2].findViewById(R.id.tv_name_2);
        mSoundNameViews[2][2] = (TextView) mSoundSetViews[2].findViewById(R.id.tv_name_3);

        mSoundArtistViews[0][0] = (TextView) mSoundSetViews[0].findViewById(R.id.tv_artist_1);
        mSoundArtistViews[0][1] = (TextView) mSoundSetViews[0].findViewById(R.id.tv_artist_2);
        mSoundArtistViews[0][2] = (TextView) mSoundSetViews[0].findViewById(R.id.tv_artist_3);

        mSoundArtistViews[1][0] = (TextView) mSoundSetViews[1].findViewById(R.id.tv_artist_1);
        mSoundArtistViews[1][1] = (TextView) mSoundSetViews[1].findViewById(R.id.tv_artist_2);
        mSoundArtistViews[1][2] = (TextView) mSoundSetViews[1].findViewById(R.id.tv_artist_3);

        mSoundArtistViews[2][0] = (TextView) mSoundSetViews[2].findViewById(R.id.tv_artist_1);
        mSoundArtistViews[2][1] = (TextView) mSoundSetViews[2].findViewById(R.id.tv_artist_2);
        mSoundArtistViews[2][2] = (TextView) mSoundSetViews[2].findViewById(R.id.tv_artist_3);
    }

    /**
     * 重新添加View到列表
     * @param i 要添加View的索引
     */
    private void reAddView(int i) {
        // Checks by reference whether this section is already a child of the container.
        // handleSongs can run twice for one section (cache, then finish), and adding a view that
        // already has a parent throws IllegalStateException.
        boolean isExist = false;
        for (int j = 0; j < mContainerView.getChildCount(); j++) {
            if (mContainerView.getChildAt(j) == mSoundSetViews[i]) {
                isExist = true;
                break;
            }
        }
        if (!isExist) {
            // addView appends at the end, so the on-screen order of sections follows the order
            // their responses arrive, not their index.
            mContainerView.addView(mSoundSetViews[i]);
        }
    }

    /**
     * id selects the section row, 0 or 1. A null at any level of the response returns before any
     * view changes.
     */
    private void handleSongs(final int id, final XiamiBean.RankSongs bean) {
        if (bean == null || bean.userGetResponse == null || bean.userGetResponse.data == null) {
            return;
        }
        List<XiamiSong> songsBeen = bean.userGetResponse.data.songs;
        if (songsBeen == null) return;
        // At most three songs are shown. For example, with two songs only slots 0 and 1 are
        // filled, and slot 2 keeps whatever it showed before.
        for (int i = 0; i < 3 && i < songsBeen.size(); i++) {
            final XiamiSong songsBean = songsBeen.get(i);
            // The logo link goes through covertLogoLinkMiddle before loading, rather than being
            // used as is.
            ImgLoader.displayRound(mSoundCoverViews[id][i], XiamiSong.covertLogoLinkMiddle(songsBean.logo));
            UIHelper.setText(mSoundNameViews[id][i], songsBean.name);
            UIHelper.setText(mSoundArtistViews[id][i], songsBean.artistName);
            // A fresh listener replaces the previous one on each fill, so tapping a slot plays the
            // song from the latest result.
            mSoundItemViews[id][i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The song is converted to a track and handed to PoxyService to be played.
                    PoxyService.userAddPlaySound(getActivity(), XiamiSong.convertTrack(songsBean));
                }
            });
        }
        mSoundSetMoreViews[id].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id extra is always 3. type and title depend on the section: 0 gives
                // billboard and Billboard, and any other id gives uk and UK Charts.
                Intent intent = new Intent(getActivity(), PlayListSongActivity.class);
                intent.putExtra("id", 3);
                intent.putExtra("type", id == 0 ? "billboard" : "uk");
                intent.putExtra("title", id == 0 ? "Billboard" : "UK Charts");
                startActivity(intent);
            }
        });
        // Runs even when the song list is empty, so the section can be attached with its slots
        // left unfilled.
        reAddView(id);
    }

    /**
     * A missing level anywhere in the chain, or a page the user has left, returns early, leaving
     * the artist section unattached.
     */
    private void handleArtists(XiamiBean.Artists bean) {
        if (!isAdded() || bean == null
                || bean.alibabaXiamiApiArtistMusiclistGetResponse == null
                || bean.alibabaXiamiApiArtistMusiclistGetResponse.artistMusicListResult == null
                || bean.alibabaXiamiApiArtistMusiclistGetResponse.artistMusicListResult.artists == null
                || bean.alibabaXiamiApiArtistMusiclistGetResponse.artistMusicListResult.artists.struct == null) {
            return;
        }
        List<XiamiBean.Artists.AlibabaXiamiApiArtistMusiclistGetResponseBean.ArtistMusicListResultBean.ArtistsBean.StructBean> artists = bean.alibabaXiamiApiArtistMusiclistGetResponse.artistMusicListResult.artists.struct;
        // At most three artists fill the slots of section 2. Name and subtitle go into the same
        // views that show song name and artist in the chart sections.
        for (int i = 0; i < 3 && i < artists.size(); i++) {
            final XiamiBean.Artists.AlibabaXiamiApiArtistMusiclistGetResponseBean.ArtistMusicListResultBean.ArtistsBean.StructBean structBean = artists.get(i);

            // Unlike the song covers, artistLogo is loaded without conversion.
            ImgLoader.displayRound(mSoundCoverViews[2][i], structBean.artistLogo);
            UIHelper.setText(mSoundNameViews[2][i], structBean.artistName);
            // The subtitle is the like count made readable by getFriendlyNumStr, followed by the
            // localized fans string.
            UIHelper.setText(mSoundArtistViews[2][i], UIHelper.getFriendlyNumStr(getContext(), structBean.countLikes) + " " + getString(R.string.fans));
            mSoundItemViews[2][i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tapped artist's id, name and logo are captured in this listener and
                    // passed to the detail screen.
                    ArtistDetails.start(getActivity(), structBean.artistId, structBean.artistName, structBean.artistLogo);
                }
            });
        }
        mSoundSetMoreViews[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The section's "more" button opens the full artist list.
                ArtistsMain.starter(getActivity());
            }
        });
        // Section 2 is attached only after the full null-check chain passes, unlike the chart
        // sections, which attach on cache hits as well.
        reAddView(2);
    }

}
