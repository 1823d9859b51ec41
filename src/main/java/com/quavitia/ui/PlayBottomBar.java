/*
 * Displays a bottom playback bar with the current sound's name, artist and cover, a play/pause
 * button and a progress bar, and forwards taps to PoxyService. Other code pushes state through the
 * static update methods. Each sends a local broadcast on one action, carrying a type code and a
 * payload. The receiver registered in onCreate writes the payload into static fields and then
 * refreshes the matching views. Because those fields are static, every instance shares them and
 * they outlive any one fragment, so onViewCreated paints a new view from them. The receiver stays
 * registered from onCreate to onDestroy, so state can change while no view exists.
 */
package com.quavitia.ui;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import arn.lib.R;
import arn.utils.ImgLoader;
import arn.utils.Logger;
import arn.utils.StringUtils;
import arn.utils.UIHelper;

import com.quavitia.db.entity.SonaSound;
import com.quavitia.service.PoxyService;
import com.quavitia.utils.MetaHelper;

public class PlayBottomBar extends Fragment implements View.OnClickListener {

    /**
     * Extra keys: KEY_TYPE carries one of the TYPE_ codes, and KEY_DATA carries a payload whose
     * type depends on that code.
     */
    private static final String KEY_TYPE = "key_type";
    private static final String KEY_DATA = "key_data";

    /**
     * One action serves all four kinds of update; the receiver tells them apart only by KEY_TYPE.
     */
    private static final String ACTION_PLAY_BOTTOM_BAR = "PlayBottomBar";

    /**
     * Any other type value, including the -1 the receiver uses when KEY_TYPE is missing, falls to
     * the default branch and is ignored.
     */
    private static final int TYPE_SOUND = 0;
    private static final int TYPE_PLAYTIME = 1;
    private static final int TYPE_DURATION = 2;
    private static final int TYPE_PLAYBACK = 3;

    protected View mContainer;
    protected TextView tvTrackName;
    protected TextView tvArtistName;
    protected ImageView ivThumbnail;
    protected ImageButton mPlay;

    protected static Logger logger = Logger.getLogger();

    private LocalBroadcastManager lbm;
    protected SeekBar seekBar;

    /**
     * These are static so the last known state is shared by all bars and kept across fragment
     * recreation; duration and playingtime only matter as a ratio in updateProgress.
     */
    protected static boolean isPlaying = false;
    protected static int duration = 0;
    protected static int playingtime = 0;
    protected static String name;
    protected static String subname;
    protected static String cover;

    protected BroadcastReceiver musicStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra(KEY_TYPE, -1);
            switch (type) {
                case TYPE_SOUND:
                    logger.i("TYPE_SOUND");
                    SonaSound sonaSound = (SonaSound) intent.getSerializableExtra(KEY_DATA);
                    // A missing or null sound leaves the previous name, artist and cover in place.
                    if (sonaSound != null) {
                        logger.d("onReceive SonaSound = [" + sonaSound + "]");
                        cover = sonaSound.getCover();
                        name = sonaSound.getName();
                        subname = sonaSound.getArtistname();
                        updateSound();
                    }
                    break;

                case TYPE_PLAYTIME:
                    logger.i("TYPE_PLAYTIME");
                    playingtime = intent.getIntExtra(KEY_DATA, 0);
                    updateProgress();
                    break;

                case TYPE_DURATION:
                    logger.i("TYPE_DURATION");
                    // Falls back to 240 when the extra is missing.
                    duration = intent.getIntExtra(KEY_DATA, 240);
                    updateProgress();
                    break;

                case TYPE_PLAYBACK:
                    logger.i("TYPE_PLAYBACK");
                    // Falls back to playing when the extra is missing.
                    isPlaying = intent.getBooleanExtra(KEY_DATA, true);
                    updatePlayback();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Senders need only a Context, so code without a reference to the fragment can update every
     * registered bar; LocalBroadcastManager keeps delivery inside this process.
     */
    public static void updateDuration(Context context, int duration) {
        Intent intent = new Intent(ACTION_PLAY_BOTTOM_BAR);
        LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
        intent.putExtra(KEY_DATA, duration);
        intent.putExtra(KEY_TYPE, TYPE_DURATION);
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    public static void updatePlayback(Context context, boolean isplaying) {
        Intent intent = new Intent(ACTION_PLAY_BOTTOM_BAR);
        LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
        intent.putExtra(KEY_DATA, isplaying);
        intent.putExtra(KEY_TYPE, TYPE_PLAYBACK);
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    public static void updatePlaytime(Context context, int playingtime) {
        Intent intent = new Intent(ACTION_PLAY_BOTTOM_BAR);
        LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
        intent.putExtra(KEY_DATA, playingtime);
        intent.putExtra(KEY_TYPE, TYPE_PLAYTIME);
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    /**
     * The receiver reads the sound back with getSerializableExtra under TYPE_SOUND.
     */
    public static void updateSound(Context context, SonaSound sonaSound) {
        logger.d("updateSound() called with: context = [" + context + "], sonaSound = [" + sonaSound + "]");
        Intent intent = new Intent(ACTION_PLAY_BOTTOM_BAR);
        LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
        intent.putExtra(KEY_DATA, sonaSound);
        intent.putExtra(KEY_TYPE, TYPE_SOUND);
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onClick(View v) {
        // Drops taps that come too soon after the previous one.
        if (UIHelper.isFastDoubleClick()) return;
        int id = v.getId();
        if (id == R.id.playpanel_state) {
            // Flips the shared flag and the icon before telling the service, so the button changes
            // at once without waiting for a TYPE_PLAYBACK broadcast; a later broadcast overwrites
            // the flag.
            isPlaying = !isPlaying;
            updatePlayback();
            if (isPlaying) {
                PoxyService.userPlay(getActivity());
            } else {
                PoxyService.userPause(getActivity());
            }
        } else if (id == R.id.playpanel_img || id == R.id.bottom_action_bar) {
            PoxyService.userClickPlayBottomBar(getActivity());
        } else if (id == R.id.playpanel_next) {
            PoxyService.userPlayNext(getActivity());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before any view exists lets early broadcasts update the static state; the
        // refresh methods then meet null views and skip drawing.
        lbm = LocalBroadcastManager.getInstance(getActivity());
        lbm.registerReceiver(musicStateReceiver, new IntentFilter(ACTION_PLAY_BOTTOM_BAR));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.arn_sona_play_bottom_bar, container, false);
        tvTrackName = (TextView) view.findViewById(R.id.playpanel_songname);
        ivThumbnail = (ImageView) view.findViewById(R.id.playpanel_img);
        ivThumbnail.setOnClickListener(this);
        tvArtistName = (TextView) view.findViewById(R.id.playpanel_singer);

        mContainer = view.findViewById(R.id.bottom_action_bar);
        mContainer.setOnClickListener(this);

        seekBar = (SeekBar) view.findViewById(R.id.playpanel_seekbar);
        mPlay = (ImageButton) view.findViewById(R.id.playpanel_state);
        mPlay.setOnClickListener(this);
        view.findViewById(R.id.playpanel_next).setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This must pair with the registration in onCreate; otherwise the broadcast manager would
        // keep holding the receiver, and through it this fragment, after destruction.
        lbm.unregisterReceiver(musicStateReceiver);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Broadcasts handled before the view existed only changed static state, so the new view is
        // painted from that state here.
        updateSound();
        updatePlayback();
        updateProgress();
    }

    protected void updatePlayback() {
        logger.method();
        // Skips the icon change when no view exists yet; the state stays in isPlaying for
        // onViewCreated.
        if (mPlay == null) return;
        if (isPlaying) {
            mPlay.setImageResource(R.drawable.arn_sona_play_bottom_bar_pause_normal);
        } else {
            mPlay.setImageResource(R.drawable.arn_sona_play_bottom_bar_play_normal);
        }
    }

    protected void updateProgress() {
        if (seekBar == null) return;
        // Progress is playingtime as a whole percentage of duration, truncated: playingtime 59 and
        // duration 240 give 0.2458 times 100, which is 24.
        int p = 0;
        // A zero duration shows 0; dividing by it would give infinity, which the int cast turns
        // into Integer.MAX_VALUE.
        if (duration == 0) {
            p = 0;
        } else {
            p = (int) (((float) playingtime / (float) duration) * 100);
        }
        seekBar.setProgress(p);
    }

    protected void updateSound() {
        // In the super app SDK build, any input mode other than "wifi" shows the mode name and the
        // default album icon instead of the track's details.
        if (StringUtils.isEquals(MetaHelper.getSDK(getActivity()), MetaHelper.SDK_NAME_SUPER_APP)
                && !StringUtils.isEquals(PoxyService.getCurrentInputMode(), "wifi")) {
            String modeName = PoxyService.getCurrentInputMode();
            UIHelper.setText(tvTrackName, modeName + " 模式");
            UIHelper.setText(tvArtistName, "");
            ImgLoader.display(ivThumbnail, "drawable://" + R.drawable.default_album_icon, R.drawable.default_album_icon);
        } else {
            logger.method();
            // The track branch waits for all three views; fields already updated are shown later
            // by onViewCreated.
            if (tvTrackName == null || tvArtistName == null || ivThumbnail == null) return;
            UIHelper.setText(tvTrackName, name);
            UIHelper.setText(tvArtistName, subname);
            ImgLoader.display(ivThumbnail, cover, R.drawable.default_album_icon);
        }
    }
}
