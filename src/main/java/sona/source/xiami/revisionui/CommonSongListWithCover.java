/*
 * Shows a fixed list of songs under a cover image, with a title bar that changes as the page
 * scrolls. start packs a title, a detail text, a cover URL and a serializable song list into an
 * Intent. onCreate reads them back in getArgs, binds the views and the scroll fade in findView,
 * then fills the list in getArtistInfo. Each row converts its XiamiSong with
 * XiamiSong.convertTrack for display. Tapping a row passes the converted track to
 * PoxyService.userAddPlaySound.
 */
package sona.source.xiami.revisionui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import arn.utils.ImgLoader;
import arn.widgets.ListViewForScrollView;

import com.quavitia.db.entity.SonaSound;
import com.quavitia.service.PoxyService;
import com.quavitia.source.bean.xiami.XiamiSong;
import com.quavitia.ui.BaseAppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import sona.source.xiami.R;

public class CommonSongListWithCover extends BaseAppCompatActivity {

    /**
     * Extra keys shared by start, which writes them, and getArgs, which reads them; renaming one
     * side alone makes every read return null.
     */
    private static final String KEY_COVER_URL = "COVER_URL";
    private static final String KEY_TITLE="TITLE";
    private static final String KEY_DETAIL="DETAIL";
    private static final String KEY_DATA="DATA";
    /**
     * The white and black title bars overlap, and their alphas always sum to 1: white shows while
     * the header is on screen, black once it has scrolled away.
     */
    ImageView mIvBackWhite;
    TextView mTvTitleWhite;
    RelativeLayout mRlTitleWhite;
    ImageView mIvBackBlack;
    TextView mTvTitleBlack;
    RelativeLayout mRlTitleBlack;
    ScrollView mScrollView;
    TextView mInfoView;
    ListViewForScrollView mLvSongsView;
    ImageView mGoPlayAllView;
    ImageView mBlurView;
    ImageView mCoverView;
    /**
     * Header height in pixels; it stays 0 until the first global layout, and the touch listener
     * divides by it.
     */
    int mHeadHeight;
    RelativeLayout mHeaderView;
    private String mTitle;
    private String mDetail;
    private String mCoverUrl;
    private ArrayList<XiamiSong> mSongs;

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
        mIvBackWhite = (ImageView) findViewById(R.id.iv_back_white);
        mTvTitleWhite = (TextView) findViewById(R.id.tv_title_white);
        mRlTitleWhite = (RelativeLayout) findViewById(R.id.rl_title_white);
        mIvBackBlack = (ImageView) findViewById(R.id.iv_back_black);
        mTvTitleBlack = (TextView) findViewById(R.id.tv_title_black);
        mRlTitleBlack = (RelativeLayout) findViewById(R.id.rl_title_black);
        mScrollView = (ScrollView) findViewById(R.id.scrollview);
        mInfoView = (TextView) findViewById(R.id.tv_profile);
        mLvSongsView = (ListViewForScrollView) findViewById(R.id.lv_hot_songs);
        mGoPlayAllView = (ImageView) findViewById(R.id.iv_go_playall);
        mBlurView = (ImageView) findViewById(R.id.iv_cover_blur);
        mCoverView = (ImageView) findViewById(R.id.iv_cover);
        mHeaderView = (RelativeLayout) findViewById(R.id.rl_head);

        mTvTitleWhite.setText(mTitle);
        mTvTitleBlack.setText(mTitle);

        mIvBackBlack.setOnClickListener(mBackListener);
        mIvBackWhite.setOnClickListener(mBackListener);
        // Initial alphas match a scroll offset of zero: white bar shown, black bar hidden.
        mRlTitleBlack.setAlpha(0);
        mRlTitleWhite.setAlpha(1);

        ImgLoader.display(mCoverView,mCoverUrl);
        mInfoView.setText(mDetail);
        ImgLoader.displayBlu(mBlurView,mCoverUrl,100);
        // The header's height is only known after layout, so it is read in the first layout
        // callback; the listener then removes itself so the height is captured once.
        mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mHeadHeight = mHeaderView.getHeight();
                mHeaderView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        // Alphas are recomputed from the current scroll offset on each touch event the ScrollView
        // receives.
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int ScrollY = mScrollView.getScrollY();
                // While mHeadHeight is still 0, any positive offset lands here; at offset 0 the
                // division below gives NaN, the comparison is false, and the default alphas apply.
                if (ScrollY > mHeadHeight) {
                    mRlTitleBlack.setAlpha(1);
                    mRlTitleWhite.setAlpha(0);
                } else {
                    // The black bar fades in only over the last 40% of the header. 2.5·t − 1.5
                    // maps 0.6 to 0 and 1.0 to 1. For example, offset 320 over a 400 px header
                    // gives t = 0.8, so black = 0.5 and white = 0.5.
                    float temp = ((float) ScrollY) / mHeadHeight;

                    if (temp > 0.6) {
                        temp = temp * 2.5f - 1.5f;
                        logger.i(temp + "");
                        mRlTitleBlack.setAlpha(temp);
                        mRlTitleWhite.setAlpha(1 - temp);
                    } else {
                        mRlTitleBlack.setAlpha(0);
                        mRlTitleWhite.setAlpha(1);
                    }
                }
                // Returning false leaves the event unconsumed, so the ScrollView still scrolls
                // normally.
                return false;
            }
        });
    }

    /**
     * Each field is null when its extra is absent; mSongs must be present because the adapter
     * reads its size.
     */
    private void getArgs() {
        Intent intent = getIntent();
        mTitle = intent.getStringExtra(KEY_TITLE);
        mDetail=intent.getStringExtra(KEY_DETAIL);
        mCoverUrl=intent.getStringExtra(KEY_COVER_URL);
        mSongs=(ArrayList<XiamiSong>)intent.getSerializableExtra(KEY_DATA);

    }

    /**
     * Binds the song list passed in by the caller. No request is made here.
     */
    private void getArtistInfo()
    {
        final List<XiamiSong> xiamiSongs = mSongs;
        ColletionItemInfoAdapter adapter = new ColletionItemInfoAdapter(CommonSongListWithCover.this, xiamiSongs);
        mLvSongsView.setAdapter(adapter);
        mLvSongsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Converts only the tapped song, looked up by the same position the adapter
                // displays.
                PoxyService.userAddPlaySound(CommonSongListWithCover.this, XiamiSong.convertTrack(xiamiSongs.get(position)));
            }
        });

    }

    /**
     * Packs the caller's arguments under the keys that getArgs expects, then launches this screen.
     */
    public static void start(Context context,String title,String detailt,String coverUrl,ArrayList<XiamiSong> songs){
        Intent intent=new Intent(context,CommonSongListWithCover.class);
        intent.putExtra(KEY_TITLE,title);
        intent.putExtra(KEY_DETAIL,detailt);
        intent.putExtra(KEY_COVER_URL,coverUrl);
        intent.putExtra(KEY_DATA,songs);
        context.startActivity(intent);
    }

    /**
     * getArgs must run before findView, which reads mTitle, mDetail and mCoverUrl. findView must
     * run before getArtistInfo, which uses mLvSongsView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xiami_songlist_with_cover);
        getArgs();
        findView();

        getArtistInfo();
        // Taking focus away from the list and scrolling up makes the page open at the header.
        mLvSongsView.setFocusable(false);
        mScrollView.fullScroll(ScrollView.FOCUS_UP);
    }

    /**
     * Caches a row's child views in its tag, so recycled rows skip findViewById.
     */
    private class ColletionViewHolder {
        ImageView iv_cover;
        TextView tv_name;
        TextView tv_artist;
    }

    /**
     * Holds a reference to the caller's list rather than a copy. The Context argument is not
     * stored.
     */
    private class ColletionItemInfoAdapter extends BaseAdapter {
        private List<XiamiSong> list;

        public ColletionItemInfoAdapter(Context context, List<XiamiSong> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so click handlers rely on position, not id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A null convertView means a fresh row: inflate it and attach a new holder. Otherwise
            // reuse the holder stored in the tag.
            ColletionViewHolder holder = null;
            if (convertView == null) {
                holder = new ColletionViewHolder();
                convertView = View.inflate(CommonSongListWithCover.this, R.layout.xiami_common_album_list_item, null);
                holder.iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_artist = (TextView) convertView.findViewById(R.id.tv_artist);
                convertView.setTag(holder);
            } else {
                holder = (ColletionViewHolder) convertView.getTag();
            }
            // The song is converted on each bind, and name, artist and cover are read from the
            // converted SonaSound.
            SonaSound sound = XiamiSong.convertTrack(list.get(position));
            holder.tv_name.setText(sound.getName());
            holder.tv_artist.setText(sound.getArtistname());
            ImageLoader.getInstance().displayImage(sound.getCover(),holder.iv_cover);
            return convertView;
        }

    }
}
