/*
 * Playback-state service that keeps the last known song, play state and run list in static fields
 * for the UI. A self-rescheduling runnable polls the SPlay player info about every 10 seconds.
 * Pushed callbacks from PoxyService update the same fields between polls. Each path updates only
 * with non-null values and calls SonaMainActivity.playStatus once the song and the state are both
 * known. A socket error clears both fields.
 */
package com.quavitia.sound.service;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.quavitia.db.entity.SonaSound;
import com.quavitia.service.PoxyService;
import com.quavitia.sound.ui.SonaMainActivity;
import com.quavitia.splay.callback.Packetlistener;
import com.quavitia.splay.entity.PlayerInfo;
import com.quavitia.splay.entity.RunlistInfo;
import com.quavitia.splay.manager.SPlayPlayerManager;
import com.quavitia.splay.manager.SPlaySocketManager;
import com.quavitia.udp.bean.PlayState;

public class PlayService extends PoxyService {
    private static final String TAG = PlayService.class.getSimpleName();
    /**
     * Static, so the UI reads it without a service reference; it holds the last non-null song seen
     * by a poll or a push.
     */
    public static SonaSound mSonaSound;
    public static PlayState mPlayState;
    /**
     * Set true when a pushed state or song arrives, and false on a socket error.
     */
    private boolean isOnLine = false;

    /**
     * The no-argument Handler uses the looper of the thread creating the service, so the poll runs
     * there.
     */
    private Handler handler = new Handler();

    private Runnable onLineRunnabel = new Runnable() {
        @Override
        public void run() {
            logger.d("--->>>>>>>>  连接状态： " + SPlaySocketManager.instance().isSocketConnect());

            // A disconnected socket is reported to the UI, but the info request below is still
            // sent.
            if (!SPlaySocketManager.instance().isSocketConnect()) {
                Log.e(TAG, "SonaPlay socket is disconnect!!");
                SonaMainActivity.playError(getApplicationContext());
            }
            SPlayPlayerManager.instance().getPlayerInfo(getDeviceIp(), new Packetlistener<PlayerInfo>() {
                @Override
                public void onFailure(int errorcode, String errormsg) {
                    Log.e(TAG, errormsg);
                }

                @Override
                public void onFinish(PlayerInfo args) {
                    // Assumes the response chain down to the song is present; only the final
                    // SonaSound is null-checked.
                    SonaSound sonaSound = args.getArgs().getRuntime().getSong().getSonaSound();
                    // Only non-null values overwrite, so a partial reply leaves the earlier song
                    // or state in place.
                    if (sonaSound != null) {
                        mSonaSound = sonaSound;
                    }
                    PlayState playState = args.getArgs().getRuntime().getPlayState();
                    if (playState != null) {
                        mPlayState = playState;
                    }
                    RunlistInfo runlist = args.getArgs().getRunlist();
                    if (runlist != null) {
                        SonaMainActivity.mRunlist = runlist;
                    }
                    // The UI update waits until both the song and the state are known, whether
                    // from this reply or from earlier ones.
                    if (getApplicationContext() != null && mSonaSound != null && mPlayState != null)
                        SonaMainActivity.playStatus(getApplicationContext());
                }
            });
            // Reschedules itself 10000 ms later, giving a 10-second loop that onDestroy stops.
            handler.postDelayed(this, 10000);
        }
    };

    /**
     * Instance counterpart of playClear, used on socket error.
     */
    private void clearData() {
        mSonaSound = null;
        mPlayState = null;
    }

    /**
     * Lets other components reset the cached song and state without a service instance.
     */
    public static void playClear() {
        mSonaSound = null;
        mPlayState = null;
    }

    /**
     * One-shot version of the polling request for callers outside the service; it updates the same
     * static fields and notifies through the given context.
     */
    public static void updataSonaSoundStatus(final Context context) {
        try {
            // Exceptions thrown while issuing the request are caught and logged; the reply is
            // handled in the callback.
            SPlayPlayerManager.instance().getPlayerInfo(getDeviceIp(), new Packetlistener<PlayerInfo>() {
                @Override
                public void onFailure(int errorcode, String errormsg) {
                    Log.e(TAG, errormsg);
                }

                @Override
                public void onFinish(PlayerInfo args) {
                    SonaSound sonaSound = args.getArgs().getRuntime().getSong().getSonaSound();
                    if (sonaSound != null) {
                        mSonaSound = sonaSound;
                    }
                    PlayState playState = args.getArgs().getRuntime().getPlayState();
                    if (playState != null) {
                        mPlayState = playState;
                    }
                    RunlistInfo runlist = args.getArgs().getRunlist();
                    if (runlist != null) {
                        SonaMainActivity.mRunlist = runlist;
                    }
                    if (context != null && mSonaSound != null && mPlayState != null)
                        SonaMainActivity.playStatus(context);
                }
            });
        } catch (Exception e) {
            // String.valueOf turns a null exception message into "null" for the log text.
            Log.e(TAG, String.valueOf(e.getMessage()), e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The first poll is posted right away instead of waiting 10 seconds.
        handler.post(onLineRunnabel);
    }

    @Override
    public void onDestroy() {
        // Removes the pending poll so the runnable stops rescheduling after destruction.
        handler.removeCallbacks(onLineRunnabel);
        super.onDestroy();
    }

    @Override
    //socket error
    protected void onError(int code) {
        isOnLine = false;
        // The parent handler runs before the cache is cleared.
        super.onError(code);
        Log.e(TAG, "play service socket error");
        // After an error, playStatus is not called again until both a song and a state arrive.
        clearData();
    }

    @Override
    //当前播放信息
    protected void onPlayState(PlayState playingState) {
        // The parent handler runs first; a null state is then ignored here and keeps the cached
        // one.
        super.onPlayState(playingState);
        if (playingState != null) {
            isOnLine = true;
            Log.i(TAG, "PlayingState{" +
                    "音源='" + playingState.getSource() + '\'' +
                    ", 状态='" + playingState.getAction() + '\'' +
                    ", 播放模式='" + playingState.getMode() + '\'' +
                    ", 播放进度='" + playingState.getPlaytime() + '\'' +
                    ", 歌曲时长='" + playingState.getDuration() + '\'' +
                    ", 音量='" + playingState.getVolume() + '\'' +
                    ", 歌曲类型='" + playingState.getIdtype() + '\'' +
                    ", 播放列表中的序号='" + playingState.getSindex() + '\'' +
                    ", 设备ip='" + playingState.getIp() + '\'' +
                    '}');
            mPlayState = playingState;
            // A pushed state notifies the UI even if no song is cached yet, unlike the poll, which
            // waits for both.
            SonaMainActivity.playStatus(this);
        }
    }

    @Override
    //当前播放歌曲信息
    protected void onSoundInfo(SonaSound sonaSound) {
        // As with state pushes, a null song leaves the cached song and the online flag unchanged.
        super.onSoundInfo(sonaSound);
        if(sonaSound != null) {
            isOnLine = true;
            mSonaSound = sonaSound;
            Log.i(TAG, "SonaSound{" +
                    "歌曲id='" + sonaSound.getId() + '\'' +
                    ", 歌曲类型=" + sonaSound.getType() +
                    ", 音源='" + sonaSound.getSource() + '\'' +
                    ", 歌曲名='" + sonaSound.getName() + '\'' +
                    ", 艺术家名='" + sonaSound.getArtistname() + '\'' +
                    ", 专辑名='" + sonaSound.getBelongalbumname() + '\'' +
                    ", 封面='" + sonaSound.getCover() + '\'' +
                    '}');
            SonaMainActivity.playStatus(this);
        }
    }
}
