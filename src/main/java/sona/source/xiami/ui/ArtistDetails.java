/*
 * Shows an artist's page: a square avatar header, up to five hot songs and up to five hot albums.
 * The data comes from three XiamiTask requests chained in a fixed order. getArtistInfo runs first,
 * and only on success does it call getArtistHotSongs. That request's onFinish then calls
 * getArtistHotAlbums, whether or not any songs came back. A failed artist request, or a failed
 * song request, shows the retry warning and hides the content. Tapping that warning restarts the
 * chain. The title bars cross-fade as the page scrolls, using the screen width as the header
 * height.
 */
package sona.source.xiami.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import arn.ui.adapter.BaseListAdapter;
import arn.utils.ImgLoader;
import arn.utils.ListUtils;
import arn.utils.Logger;
import arn.utils.UIHelper;
import arn.widgets.ListViewForScrollView;

import com.quavitia.db.entity.SonaSound;
import com.quavitia.interfaces.CCallBack;
import com.quavitia.service.PoxyService;
import com.quavitia.source.bean.xiami.XiamiAlbum;
import com.quavitia.source.bean.xiami.XiamiArtist;
import com.quavitia.source.bean.xiami.XiamiBean;
import com.quavitia.source.bean.xiami.XiamiSong;
import com.quavitia.source.task.XiamiTask;
import com.quavitia.ui.BaseAppCompatActivity;
import com.quavitia.widgets.WarningView;

import java.util.List;

import sona.source.xiami.R;
import sona.source.xiami.adapter.CommonAlbumAdapter;
import sona.source.xiami.adapter.CommonSongAdapter;
import sona.source.xiami.revisionui.CommonAlbumList;
import sona.source.xiami.revisionui.CommonSongList;

public class ArtistDetails extends BaseAppCompatActivity {

    /**
     * Filled from the launch Intent by getArgs; mAritstId is the key for all three requests.
     */
    String mArtistName;
    String mAritstId;
    String mAvatarUrl;


    /**
     * Extra keys written by start and read by getArgs; both must use the same constants.
     */
    private static final String KEY_ARTIST_NAME="ARTIST_NAME";
    private static final String KEY_ARTIST_ID="ARTIST_ID";
    private static final String KEY_ARTIST_AVATAR="ARTIST_AVATAR";




    ImageView mIvArtistCover;
    View mViewBlank;
    TextView mTvLabelTitle;
    TextView mTvLabelMore;
    TextView mTvArtistProfile;

    LinearLayout mLlArtistContent;
    ImageView mIvBackWhite;
    TextView mTvTitleWhite;
    RelativeLayout mRlTitleWhite;
    ImageView mIvBackBlack;
    TextView mTvTitleBlack;
    RelativeLayout mRlTitleBlack;
    WarningView mWarningview;
    ListViewForScrollView mHotSongsListView;
    ListViewForScrollView mHotAlbumsListView;

    ScrollView mScrollView;
    View mHotSongsMore;
    View mHotAlbumsMore;
    WarningView mWarningSong;
    WarningView mWarningAlbum;


    /**
     * Shared by both back buttons, so either title bar closes the screen.
     */
    View.OnClickListener mBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };



    private void findView() {
        mIvArtistCover = (ImageView) findViewById(R.id.iv_artist_cover);
        mViewBlank = findViewById(R.id.view_blank);
        mTvLabelTitle = (TextView) findViewById(R.id.tv_label_title);
        mTvLabelMore = (TextView) findViewById(R.id.tv_label_more);
        mTvArtistProfile = (TextView) findViewById(R.id.tv_artist_profile);
        mLlArtistContent = (LinearLayout) findViewById(R.id.ll_artist_content);
        mIvBackWhite = (ImageView) findViewById(R.id.iv_back_white);
        mTvTitleWhite = (TextView) findViewById(R.id.tv_title_white);
        mRlTitleWhite = (RelativeLayout) findViewById(R.id.rl_title_white);
        mIvBackBlack = (ImageView) findViewById(R.id.iv_back_black);
        mTvTitleBlack = (TextView) findViewById(R.id.tv_title_black);
        mRlTitleBlack = (RelativeLayout) findViewById(R.id.rl_title_black);
        mWarningview = (WarningView) findViewById(R.id.warningview);
        mHotSongsListView = (ListViewForScrollView) findViewById(R.id.lv_hot_songs);
        mHotAlbumsListView = (ListViewForScrollView) findViewById(R.id.lv_hot_albums);
        mScrollView = (ScrollView) findViewById(R.id.scrollview);
        mHotSongsMore = findViewById(R.id.tv_hot_songs_more);
        mHotAlbumsMore = findViewById(R.id.tv_hot_albums_more);
        mWarningSong = (WarningView) findViewById(R.id.wv_song);
        mWarningAlbum = (WarningView) findViewById(R.id.wv_album);

        // Both the cover and the blank spacer get a height equal to the screen width, which makes
        // the header square. The fade math below relies on that height.
        mIvArtistCover.getLayoutParams().height=mScreenWidth;
        mViewBlank.getLayoutParams().height=mScreenWidth;

        // Retry: tapping the warning view reruns the whole request chain from the artist details.
        mWarningview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getArtistInfo();
            }
        });
        mTvTitleWhite.setText(mArtistName);
        ImgLoader.display(mIvArtistCover,mAvatarUrl);
        mTvTitleBlack.setText(mArtistName);
        mTvTitleWhite.setText(mArtistName);
        mIvBackBlack.setOnClickListener(mBackListener);
        mIvBackWhite.setOnClickListener(mBackListener);
        // Initial alphas match a scroll offset of zero.
        mRlTitleBlack.setAlpha(0);
        mRlTitleWhite.setAlpha(1);
        // The same cross-fade as the cover list screen, with mScreenWidth as the header height.
        // Black fades in over the last 40%: on a 1080 px screen, offset 972 gives t = 0.9, which
        // maps to 2.5·0.9 − 1.5 = 0.75.
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
               
                int ScrollY=mScrollView.getScrollY();
                if(ScrollY>mScreenWidth){
                    mRlTitleBlack.setAlpha(1);
                    mRlTitleWhite.setAlpha(0);
                }else{
                    float temp=((float)ScrollY)/mScreenWidth;
                    
                    if(temp>0.6){
                        temp=temp*2.5f-1.5f;
                        logger.i(temp+"");
                        mRlTitleBlack.setAlpha(temp);
                        mRlTitleWhite.setAlpha(1-temp);
                    }else{
                        mRlTitleBlack.setAlpha(0);
                        mRlTitleWhite.setAlpha(1);
                    }
                }
                // Not consuming the touch lets the ScrollView keep scrolling.
                return false;
            }
        });
    }

    private void getArgs(){
        Intent intent=getIntent();
        mAritstId=intent.getStringExtra(KEY_ARTIST_ID);
        mArtistName=intent.getStringExtra(KEY_ARTIST_NAME);
        mAvatarUrl=intent.getStringExtra(KEY_ARTIST_AVATAR);
    }

    /**
     * Second step of the chain. On success it shows at most five songs; on failure it shows the
     * error state, and the album request is skipped.
     */
    private void getArtistHotSongs(){
        XiamiTask.artistHotSongs(getActivity(), mAritstId, null, new CCallBack<XiamiBean.ArtistHotSongs>() {
            @Override
            public void onFailure(int errCode, String errMsg) {
                showError();
            }

            @Override
            public void onFinish(XiamiBean.ArtistHotSongs response) {
                // Each level of the response may be null. An empty song list is treated the same
                // as a missing one.
                if(response!=null && response.getRsp()!=null && response.getRsp().getData()!=null && !ListUtils.isEmpty(response.getRsp().getData().getSongs())) {
                    final List<XiamiSong> songs = response.getRsp().getData().getSongs();
                    final CommonSongAdapter songAdapter = new CommonSongAdapter(getActivity());
                    // subList(0,5) is a view of the first five songs. The "more" button still
                    // passes the full list.
                    songAdapter.addAll(songs.size()>5?songs.subList(0,5):songs);
                    songAdapter.setOnInsideClickListener(R.id.ib_more, new BaseListAdapter.OnInsideClickListener() {
                        @Override
                        public void onClick(View view, View v, int position, Object t) {
                            // Handles the row's inner button with id ib_more, separately from a
                            // tap on the whole row.
                            XiamiSong songs = (XiamiSong) songAdapter.getItem(position);
                            PoxyService.userClickSoundMore(getActivity(), XiamiSong.convertTrack(songs));
                        }
                    });
                    mHotSongsListView.setAdapter(songAdapter);
                    mHotSongsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Indexing the full list by row position is valid because the adapter
                            // holds the first five entries in the same order. convertTrack may
                            // return null, in which case a toast is shown instead of playing.
                            SonaSound sound = XiamiSong.convertTrack(songs.get(position));
                            if(sound!=null ) {

                                PoxyService.userAddPlaySound(ArtistDetails.this, sound);
                            }else{
                                UIHelper.toast(ArtistDetails.this, "歌曲信息出错！");
                            }
                        }
                    });
                    // Opens the complete hot-song list under the artist's name.
                    mHotSongsMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonSongList.start(getActivity(),mArtistName,songs);
                        }
                    });
                }else{
                    // No songs: a fixed message goes into the song section's warning view, and the
                    // page stays visible.
                    mWarningSong.setWarningTextView("应版权方要求，歌曲已下架>_<");
                }

                // Called after both branches, so albums load whether or not songs were found.
                getArtistHotAlbums();

            }
        });
    }

    private void getArtistHotAlbums()
    {
        // Last step of the chain. Any failure affects only the album section's warning view.
        XiamiTask.artistHotAlbum(getActivity(), mAritstId, 100, 1, null, new CCallBack<XiamiBean.ArtistHotAlbums>() {
            @Override
            public void onFailure(int errCode, String errMsg) {
                // Unlike the song request, a failure here leaves the rest of the page shown.
                mWarningAlbum.setWarningTextView("应版权方要求，资源已下架>_<");
            }

            @Override
            public void onFinish(XiamiBean.ArtistHotAlbums response) {
                if(response!=null && response.getRsp()!=null && response.getRsp().getData()!=null && !ListUtils.isEmpty(response.getRsp().getData().getAlbums())) {
                    final List<XiamiAlbum> albums = response.getRsp().getData().getAlbums();
                    final CommonAlbumAdapter albumSongAdapter = new CommonAlbumAdapter(getActivity());
                    // Like the songs, only the first five albums are shown, and the full list goes
                    // to CommonAlbumList.
                    albumSongAdapter.addAll(albums.size()>5?albums.subList(0,5):albums);
                    mHotAlbumsListView.setAdapter(albumSongAdapter);
                    mHotAlbumsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Reads the album back from the adapter by row position, then opens
                            // its detail screen using the album's id and name.
                            XiamiAlbum album = (XiamiAlbum)albumSongAdapter.getItem(position);
                            String albumId = album.albumId;
                            String listName = album.albumName;
                            CollectionDetailActivity.startMe(getActivity(), 119, albumId,
                                    "alibaba.xiami.api.album.detail.get", listName);
                        }
                    });
                    mHotAlbumsMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonAlbumList.start(getActivity(),mArtistName,albums);
                        }
                    });
                }else{
                    mWarningAlbum.setWarningTextView("应版权方要求，资源已下架>_<");
                }
            }
        });
    }

    /**
     * First step of the chain. It sets loading text on the warning view, then requests the
     * artist's details.
     */
    private void getArtistInfo(){
        mWarningview.setWarningTextView("正在加载……");
        XiamiTask.artistDetais(getActivity(), mAritstId, null, new CCallBack<XiamiBean.XiamiArtistDetails>() {
            @Override
            public void onFailure(int errCode, String errMsg) {
                showError();
            }

            @Override
            public void onFinish(XiamiBean.XiamiArtistDetails responseData) {
                // Only the presence of data is checked here. The page is shown before the song and
                // album requests finish.
                if(responseData!=null && responseData.getRsp()!=null && responseData.getRsp().getData()!=null) {
                    showContent();
                    XiamiArtist data=responseData.getRsp().getData();
                     // Replaces the avatar passed in through the Intent with the logo from the
                     // response.
                     ImgLoader.display(mIvArtistCover, XiamiSong.covertLogoLinkMiddle(data.getLogo()));
                    getArtistHotSongs();
                }else{
                    showError();
                }
            }
        });
    }

    /**
     * Swaps the warning view out for the content container.
     */
    private void showContent(){
        mWarningview.setVisibility(View.GONE);
        mLlArtistContent.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the retry message and hides the content. The black title bar is forced fully opaque
     * because there is no header left to fade over.
     */
    private void showError(){
        mWarningview.setWarningTextView("发生异常，点击重试");
        mWarningview.setVisibility(View.VISIBLE);
        mLlArtistContent.setVisibility(View.GONE);
        mRlTitleBlack.setAlpha(1);
        mRlTitleWhite.setAlpha(0);
    }

    /**
     * Logs its arguments, then packs them under the keys getArgs reads and launches this screen.
     */
    public static void start(Context context,String artistId,String artistName,String artisAvatar){
        Logger.getLogger().d("start() called with: " + "context = [" + context + "], artistId = [" + artistId + "], artistName = [" + artistName + "], artisAvatar = [" + artisAvatar + "]");
        Intent intent=new Intent(context,ArtistDetails.class);
        intent.putExtra(KEY_ARTIST_ID,artistId);
        intent.putExtra(KEY_ARTIST_NAME,artistName);
        intent.putExtra(KEY_ARTIST_AVATAR,artisAvatar);
        context.startActivity(intent);
    }


    /**
     * getArgs must come before findView, which reads the artist name and avatar URL. findView must
     * come before getArtistInfo, whose callbacks use the bound views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xiami_artist_detail);
        getArgs();
        findView();
        getArtistInfo();
    }

}
