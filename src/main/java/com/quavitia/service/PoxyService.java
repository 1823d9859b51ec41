/*
 * Turns UI actions and speaker status reports into playback commands inside one Android service.
 * Static helpers wrap each request in a local broadcast that carries a Type and an optional
 * payload. The receiver registered in onCreate unpacks the broadcast and calls a protected hook,
 * so requests take effect only while an instance is running. User hooks send commands to the
 * speaker at mDeviceIp: over PlayControl when ProtocolVersion reports an HTTP device, over
 * SPlayPlayerManager otherwise, or to DlnaTools when the current play state's source is dlna.
 * Status reports flow through onPlayState, which syncs TimeService and the bottom bar, resolves
 * sound details through the matching source task and hands them to onSoundInfo.
 */
package com.quavitia.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import arn.lib.R;
import arn.utils.ListUtils;
import arn.utils.Logger;
import arn.utils.NotProguard;
import arn.utils.StringUtils;
import arn.utils.Utils;

import com.quavitia.GlobalBase;
import com.quavitia.db.entity.SonaSound;
import com.quavitia.deviceapi.request.DeviceSoundTask;
import com.quavitia.deviceapi.request.PlayControl;
import com.quavitia.deviceapi.request.RuntimeTask;
import com.quavitia.dlna.db.entity.Media;
import com.quavitia.dlna.tools.DlnaTools;
import com.quavitia.interfaces.CCallBack;
import com.quavitia.source.bean.ChameleonBean;
import com.quavitia.source.task.ChameleonTask;
import com.quavitia.source.task.DoubanTask;
import com.quavitia.source.task.GetMiguSongInfo;
import com.quavitia.source.task.QingtingTask;
import com.quavitia.source.task.SpotifyTask;
import com.quavitia.source.task.XiamiTask;
import com.quavitia.source.task.XimalayaTask;
import com.quavitia.splay.entity.PlayerInfo;
import com.quavitia.splay.entity.PlayerRunlist;
import com.quavitia.splay.entity.PlayerRuntime;
import com.quavitia.splay.manager.SPlayPlayerManager;
import com.quavitia.udp.bean.PlayState;
import com.quavitia.ui.PlayBottomBar;
import com.quavitia.utils.BroadcastManager;
import com.quavitia.utils.ProtocolVersion;
import com.quavitia.utils.VolumeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>外界触发事件UI层会调用</p>
 * <p>说明内部需要处理的事件</p>
 */
@SuppressWarnings("ALL")
@NotProguard
public class PoxyService extends Service {


    /**
     * Error codes passed to onError: onUserAddPlaySounds maps a DLNA push result of -1 to the
     * first code and -2 to the second.
     */
    public static final int ERROR_DLNA_DMR_OFFLINE = 1;
    public static final int ERROR_NOT_CONNECT_DEVICE = 2;
    /**
     * Action shared by every local broadcast this class sends and by the filter registered in
     * onCreate. KEY_DATA_TYPE carries the Type and KEY_DATA the payload, whose class depends on
     * the Type.
     */
    private static final String ACTION_UIACTIONSERVICE = "lib.sona.action.ui.UIACTIONSERVICE";
    private static final String KEY_DATA_TYPE = "intent_key_data_type";
    private static final String KEY_DATA = "intent_key_data";

    /**
     * 外界调用类型
     */

    public enum Type {
        /**
         * USER_ values are posted by the static user* helpers on behalf of the UI. The three
         * list-carrying values send an ArrayList of SonaSound, the SOUND_MORE values send a single
         * SonaSound, and USER_VOLUME sends an int.
         */
        USER_ADD_SOUNDS,
        USER_ADD_PLAY_SOUNDS,
        USER_PLAY_SOUNDS_REPLACE,
        USER_PLAY_NEXT,
        USER_PLAY_PREVIOUS,
        USER_PLAY,
        USER_PAUSE,
        USER_STOP,
        USER_CLICK_PLAY_BOTTOM_BAR,
        USER_CLICK_SOUND_MORE,
        USER_CLICK_SOUND_MORE_IN_ARTIST,
        USER_CLICK_SOUND_MORE_IN_ALBUM,
        USER_CLICK_SOUND_MORE_IN_PLAY,
        USER_VOLUME,
        /**
         * AUTO_ values report device-side changes. AUTO_PLAYING_STATE carries no payload and
         * starts a fresh query, AUTO_PLAYING_STATE_PARSE carries a PlayState, AUTO_SOUND_INFO a
         * SonaSound and AUTO_PLAY_TIME an int play time.
         */
        AUTO_PLAYING_STATE,
        AUTO_PLAYING_STATE_PARSE,
        AUTO_SOUND_INFO,
        AUTO_PLAY_TIME
    }

    protected static Logger logger = Logger.getLogger();
    /**
     * Address of the speaker that all commands target, set through setDeviceIp. Command paths read
     * it as it is, while getDeviceIp substitutes the loopback address when it is still null.
     */
    private static String mDeviceIp = null;
    /**
     * Static mirror of mCurrentSonaSound, so other code can read the current sound through
     * getCurrentSound without a service reference; onSoundInfo updates both fields together.
     */
    private static SonaSound currentSound;
    /**
     * Input mode and list of input modes last reported by the device. onPlayState copies them only
     * when a report carries non-empty values, so an empty report keeps the previous ones.
     */
    private static String mCurrentInputMode;
    private static List<String> mInputModes;
    /**
     * One-shot play time override, where -1 means none. onPlayState uses any other value once in
     * place of the device's play time, then resets it to -1.
     */
    private static int syncTime = -1;


    public interface OnSourceChangeListener {
        void onSourceChange(String source);
    }

    /**
     * Notified when a play state reports a source different from GlobalBase's. onPlayState clears
     * it after one call, so callers must register again for each change they want to hear about.
     */
    static OnSourceChangeListener sourceChangeListener;

    public PoxyService() {
    }

    /**
     * Fetches the chameleon album's song list and publishes the entry whose file equals songLink.
     * A missing list or no match publishes nothing, and the first match ends the scan.
     */
    private void getChameleon(final String albumId, final String songLink) {
        ChameleonTask.getChameleonFMSongs(this, albumId, new CCallBack<com.quavitia.source.bean.ChameleonBean.IndexData>() {
            @Override
            public void onFailure(int status, String message) {

            }

            @Override
            public void onFinish(ChameleonBean.IndexData indexData) {
                if (indexData == null || indexData.DATA == null || indexData.DATA.LIST == null) {
                    return;
                }

                for (int i = 0; i < indexData.DATA.LIST.size(); i++) {
                    ChameleonBean.IndexData.DATAEntity.LISTEntity songEntity = indexData.DATA.LIST.get(i);
                    if (StringUtils.isEquals(songLink, songEntity.file)) {
                        // ChameleonBean.covert turns the matched list entry into a SonaSound tied
                        // to the album id.
                        SonaSound sound = ChameleonBean.covert(albumId, songEntity);
                        onSoundInfo(sound);
                        return;
                    }
                }

            }
        });
    }

    public static String getCurrentInputMode() {
        return mCurrentInputMode;
    }

    public static SonaSound getCurrentSound() {
        return currentSound;
    }

    /**
     * Falls back to the loopback address when no device has been set; the command paths read
     * mDeviceIp directly and do not get this fallback.
     */
    public static String getDeviceIp() {
        return mDeviceIp != null ? mDeviceIp : "127.0.0.1";
    }

    private void getDlnaSongDetail(String id) {

    }

    /**
     * Looks up the douban channel and publishes the sound it returns, storing the play state's
     * song id as the description when present. getSoundDetail writes the same field when a later
     * report for the same song carries an ssid.
     */
    private void getDoubanSongDetail(String channelId, String songId) {
        final String ssId = songId;
        DoubanTask.getDoubanChannel(this, channelId, new CCallBack<SonaSound>() {
            @Override
            public void onFailure(int status, String message) {

            }

            @Override
            public void onFinish(SonaSound data) {
                if (ssId != null) {
                    data.setDesc(ssId);
                }
                onSoundInfo(data);
            }
        });
    }

    public static List<String> getInputModes() {
        return mInputModes;
    }

    /**
     * The migu lookup is keyed by the play state's url, as getSoundFromSource passes it, and its
     * callback publishes a placeholder sound on failure.
     */
    private void getMiguSongDetail(String songId) {
        GetMiguSongInfo.getMiguSongInfo(this, songId, mMiguInfoCallBack);
    }

    /**
     * The radio lookup is keyed by fmid and the song lookup by sid; both callbacks publish cached
     * and final results alike.
     */
    private void getQingtingRadioDetail(String tagString) {
        QingtingTask.getRadioDetail(this, tagString, mQingtingInfoCallBack);
    }

    private void getQingtingSongDetail(String tagString) {
        QingtingTask.getSongDetail(this, tagString, mQingtingRadioCallBack);
    }

    /**
     * HTTP devices return a ready SonaSound by sid. Otherwise the player runtime is read, its song
     * converted, the name replaced by the last path segment of the song URL and the artist set to
     * the fixed placeholder.
     */
    private void getSdcSongDetail(String tagString) {
        if (ProtocolVersion.isHttpDevice()) {
            DeviceSoundTask.getSdcSoundDetail(mDeviceIp, tagString, new CCallBack<SonaSound>() {
                @Override
                public void onFailure(int status, String message) {

                }

                @Override
                public void onFinish(SonaSound data) {
                    if (data != null) {
                        onSoundInfo(data);
                    }
                    return;
                }
            });
        } else {
            SPlayPlayerManager.instance().getPlayerRuntime(mDeviceIp, new CCallBack<PlayerRuntime>() {
                @Override
                public void onFailure(int status, String message) {

                }

                @Override
                public void onFinish(PlayerRuntime data) {
                    if (data != null) {
                        PlayerRunlist.Song song = data.getArgs().getRuntime().getSong();
                        SonaSound sound = song.getSonaSound();
                        String songUrl = song.getUrl();
                        // Example: a URL ending in /music/a.mp3 splits into segments whose last
                        // one, a.mp3, becomes the sound name.
                        String[] split = songUrl.split("/");

                        sound.setName(split[split.length - 1]);
                        sound.setArtistname("乐享生活");
                        onSoundInfo(sound);
                    }
                }
            });
        }

    }

    /**
     * Chooses between reusing the cached sound and a fresh lookup. Reuse needs three things:
     * PlayState.isEqSong must match the previous state, a sound must be cached, and the reported
     * sid must equal the cached id. Otherwise getSoundFromSource stores the new state and queries
     * its source.
     */
    private void getSoundDetail(PlayState playingState) {

        if (playingState == null) {
            logger.e("playingState == null");
            return;
        }

        if (PlayState.isEqSong(mCurrentPlayState, playingState) && mCurrentSonaSound != null) {
            if (StringUtils.isEquals(playingState.getSid(), mCurrentSonaSound.getId())) {
                // For douban, the ssid goes into the cached sound's description, the same field
                // getDoubanSongDetail fills.
                if ("douban".equals(playingState.getSource()) && playingState.getSsid() != null) {
                    mCurrentSonaSound.setDesc(playingState.getSsid());

                }
                // This checks the previous state's source. For dlna the sound is not republished
                // here, because dlna details arrive through AUTO_SOUND_INFO.
                if (!StringUtils.isEquals(mCurrentPlayState.getSource(), "dlna")) {
                    onSoundInfo(mCurrentSonaSound);
                }

                // The state is replaced only after the source check above, which needs the old
                // value.
                mCurrentPlayState = playingState;

                return;
            }
        }


        // 需要请求
        getSoundFromSource(playingState);


    }

    private void getSpotifySongDetail(String trackId) {
        SpotifyTask.getTrackInfo(this, trackId, mSpotifySongInfoCallBack);
    }

    /**
     * USB-disk details come from the device itself by sid; a null result publishes nothing.
     */
    private void getUdiskSongDetail(String sid) {
        DeviceSoundTask.getUdiskSoundDetail(mDeviceIp, sid, new CCallBack<SonaSound>() {
            @Override
            public void onFailure(int status, String message) {

            }

            @Override
            public void onFinish(SonaSound data) {
                if (data != null) {
                    onSoundInfo(data);
                }
                return;
            }
        });
    }

    /**
     * A null id skips the request, so no sound is published for that state.
     */
    private void getXiamiSongDetail(String songId) {
        logger.d("getXiamiSongDetail() called with: songId = [" + songId + "]");
        if (songId != null) {
            XiamiTask.getSoundDetail(this, songId, mXiamiSongInfoCallBack);
        }
    }

    /**
     * Radio lookups take the album id from fmid and track lookups take the sid; getSoundFromSource
     * picks the radio path whenever fmid is set.
     */
    private void getXimalayaRadioDetail(String albumId) {

        XimalayaTask.getRadioInfo(this, albumId, mXimalayaRadionCallBack);
    }

    private void getXimalayaSongDetail(String trackId) {

        XimalayaTask.getTrackInfo(this, trackId, mXimalayaSongInfoCallBack);
    }

    /**
     * Source callbacks feed results into onSoundInfo. Callbacks with onCache publish the cached
     * result first and the fresh one later, and onSoundInfo replaces the stored sound only when
     * SonaSound.isEq reports a difference. Failures are ignored and leave the previous sound
     * shown.
     */
    private CCallBack<SonaSound> mQingtingInfoCallBack = new CCallBack<SonaSound>() {
        @Override
        public void onCache(SonaSound data) {
            if (data != null) {
                onSoundInfo(data);
            }
        }

        @Override
        public void onFailure(int status, String message) {

        }

        @Override
        public void onFinish(SonaSound data) {
            if (data != null) {
                onSoundInfo(data);
            }

        }
    };


    private CCallBack<SonaSound> mQingtingRadioCallBack = new CCallBack<SonaSound>() {
        @Override
        public void onCache(SonaSound data) {
            if (data != null) {
                onSoundInfo(data);
            }
        }

        @Override
        public void onFailure(int status, String message) {

        }

        @Override
        public void onFinish(SonaSound data) {
            if (data != null) {
                onSoundInfo(data);
            }
        }

    };

    /**
     * Unlike the other sources, a migu failure still publishes a placeholder sound with a fixed
     * name and the default album icon as a drawable URI, so the bottom bar moves off the previous
     * song's details.
     */
    private CCallBack<SonaSound> mMiguInfoCallBack = new CCallBack<SonaSound>() {
        @Override
        public void onFailure(int status, String message) {
            SonaSound sound = new SonaSound();
            sound.setSn("migu", 0, "migu");
            sound.setName("咪咕音乐");
            sound.setArtistname("migu");
            sound.setCover("drawable://" + R.drawable.default_album_icon);
            onSoundInfo(sound);
        }

        @Override
        public void onFinish(SonaSound data) {
            onSoundInfo(data);
        }
    };

    private CCallBack<SonaSound> mXimalayaSongInfoCallBack = new CCallBack<SonaSound>() {


        @Override
        public void onCache(SonaSound data) {
            if (data != null) {
                onSoundInfo(data);
            }
        }

        @Override
        public void onFailure(int status, String message) {

        }

        @Override
        public void onFinish(SonaSound data) {
            if (data != null) {
                onSoundInfo(data);
            }
        }

    };

    private CCallBack<SonaSound> mXimalayaRadionCallBack = new CCallBack<SonaSound>() {
        @Override
        public void onCache(SonaSound data) {
            if (data != null) {
                onSoundInfo(data);
            }
        }

        @Override
        public void onFailure(int status, String message) {

        }

        @Override
        public void onFinish(SonaSound data) {
            if (data != null) {
                onSoundInfo(data);
            }
        }
    };
    /**
     * Spotify and xiami results are forwarded without a null check; onSoundInfo drops null values.
     */
    private CCallBack<SonaSound> mSpotifySongInfoCallBack = new CCallBack<SonaSound>() {
        @Override
        public void onCache(SonaSound data) {
            onSoundInfo(data);
        }

        @Override
        public void onFailure(int status, String message) {

        }

        @Override
        public void onFinish(SonaSound data) {
            onSoundInfo(data);
        }
    };

    private CCallBack<SonaSound> mXiamiSongInfoCallBack = new CCallBack<SonaSound>() {
        @Override
        public void onCache(SonaSound data) {
            onSoundInfo(data);
        }

        @Override
        public void onFailure(int status, String message) {

        }

        @Override
        public void onFinish(SonaSound data) {
            onSoundInfo(data);
        }
    };

    /**
     * Handles AUTO_PLAYING_STATE. It asks the device for its current state over whichever protocol
     * the device speaks, each path ending in onPlayState, and posts a sound-change broadcast.
     */
    private void onPlayState() {
        if (ProtocolVersion.isHttpDevice()) {
            getDataByOldProtocol();
        } else {
            getDataByNewProtocol();
        }

        BroadcastManager.postSoundChange(this);
    }

    /**
     * Stores the input mode in memory only; unlike onPlayState, it does not update GlobalBase or
     * call onInputMode.
     */
    public static void setCurrentInputModeInMem(String mCurrentInputMode) {
        PoxyService.mCurrentInputMode = mCurrentInputMode;
    }

    /**
     * Setting the device triggers a state refresh. The ip passed to autoPlayingState is the value
     * just stored, so its address check compares the value with itself.
     */
    public static void setDeviceIp(Context context, String mDeviceIp) {
        PoxyService.mDeviceIp = mDeviceIp;
        autoPlayingState(context, PoxyService.mDeviceIp);
    }

    public static void setOnSourceChangeListener(OnSourceChangeListener sourceChangeListener) {
        PoxyService.sourceChangeListener = sourceChangeListener;
    }

    /**
     * The value is consumed by the next onPlayState and then cleared back to -1.
     */
    public static void setSyncTime(int syncTime) {
        PoxyService.syncTime = syncTime;
    }

    /**
     * A single sound is wrapped in a one-element ArrayList, so the receiver reads every add and
     * replace payload the same way. A null context or sound sends nothing.
     */
    public static void userAddPlaySound(Context context, SonaSound sound) {

        if (context == null || sound == null) {
            return;
        }

        ArrayList<SonaSound> data = new ArrayList<>();
        data.add(sound);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent(ACTION_UIACTIONSERVICE);
        intent.putExtra(KEY_DATA, data);
        intent.putExtra(KEY_DATA_TYPE, Type.USER_ADD_PLAY_SOUNDS);
        lbm.sendBroadcast(intent);
    }

    /**
     * List variants drop null or empty lists and convert the rest through ListUtils into an
     * ArrayList, which an Intent extra can hold as a Serializable.
     */
    public static void userAddPlaySounds(Context context, List<SonaSound> sounds) {
        if (context == null || sounds == null || sounds.size() == 0) {
            return;
        }
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent(ACTION_UIACTIONSERVICE);
        ArrayList<SonaSound> data = ListUtils.covert2ArrayList(sounds);
        intent.putExtra(KEY_DATA, data);
        intent.putExtra(KEY_DATA_TYPE, Type.USER_ADD_PLAY_SOUNDS);
        lbm.sendBroadcast(intent);
    }

    /**
     * Queues without playing: the receiver routes USER_ADD_SOUNDS to onUserAddSounds rather than
     * onUserAddPlaySounds.
     */
    public static void userAddSound(Context context, SonaSound sound) {
        if (context == null || sound == null) {
            return;
        }
        ArrayList<SonaSound> data = new ArrayList<>();
        data.add(sound);

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent(ACTION_UIACTIONSERVICE);
        intent.putExtra(KEY_DATA, data);
        intent.putExtra(KEY_DATA_TYPE, Type.USER_ADD_SOUNDS);
        lbm.sendBroadcast(intent);
    }

    public static void userAddSounds(Context context, List<SonaSound> sounds) {

        if (context == null || sounds == null || sounds.size() == 0) {
            return;
        }

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent(ACTION_UIACTIONSERVICE);
        ArrayList<SonaSound> data = ListUtils.covert2ArrayList(sounds);
        intent.putExtra(KEY_DATA, data);
        intent.putExtra(KEY_DATA_TYPE, Type.USER_ADD_SOUNDS);
        lbm.sendBroadcast(intent);
    }

    /**
     * The volume travels as an int extra; the receiver reads it with a default of 0.
     */
    public static void userChangeVolume(Context context, int vol) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(ACTION_UIACTIONSERVICE);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        intent.putExtra(KEY_DATA_TYPE, Type.USER_VOLUME);
        intent.putExtra(KEY_DATA, vol);
        lbm.sendBroadcast(intent);
    }

    /**
     * Carries no payload. The matching hook does nothing in this class, so only an overriding
     * subclass reacts.
     */
    public static void userClickPlayBottomBar(Context context) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(ACTION_UIACTIONSERVICE);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        intent.putExtra(KEY_DATA_TYPE, Type.USER_CLICK_PLAY_BOTTOM_BAR);
        lbm.sendBroadcast(intent);
    }

    /**
     * The four SOUND_MORE helpers differ only in Type. Each sends the sound itself as the payload
     * and reaches a hook that does nothing unless overridden.
     */
    public static void userClickSoundMore(Context context, SonaSound sound) {
        if (context == null || sound == null) {
            return;
        }

        Intent intent = new Intent(ACTION_UIACTIONSERVICE);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        intent.putExtra(KEY_DATA_TYPE, Type.USER_CLICK_SOUND_MORE);
        intent.putExtra(KEY_DATA, sound);
        lbm.sendBroadcast(intent);
    }

    public static void userClickSoundMoreInAlbum(Context context, SonaSound sound) {
        if (context == null || sound == null) {
            return;
        }

        Intent intent = new Intent(ACTION_UIACTIONSERVICE);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        intent.putExtra(KEY_DATA_TYPE, Type.USER_CLICK_SOUND_MORE_IN_ALBUM);
        intent.putExtra(KEY_DATA, sound);
        lbm.sendBroadcast(intent);
    }

    public static void userClickSoundMoreInArtist(Context context, SonaSound sound) {
        if (context == null || sound == null) {
            return;
        }

        Intent intent = new Intent(ACTION_UIACTIONSERVICE);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        intent.putExtra(KEY_DATA_TYPE, Type.USER_CLICK_SOUND_MORE_IN_ARTIST);
        intent.putExtra(KEY_DATA, sound);
        lbm.sendBroadcast(intent);
    }

    public static void userClickSoundMoreInPlay(Context context, SonaSound sound) {
        if (context == null || sound == null) {
            return;
        }

        Intent intent = new Intent(ACTION_UIACTIONSERVICE);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        intent.putExtra(KEY_DATA_TYPE, Type.USER_CLICK_SOUND_MORE_IN_PLAY);
        intent.putExtra(KEY_DATA, sound);
        lbm.sendBroadcast(intent);
    }

    /**
     * The pause, play, next, previous and stop helpers send only a Type; the hooks choose DLNA or
     * the speaker from the current play state.
     */
    public static void userPause(Context context) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(ACTION_UIACTIONSERVICE);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        intent.putExtra(KEY_DATA_TYPE, Type.USER_PAUSE);
        lbm.sendBroadcast(intent);
    }

    public static void userPlay(Context context) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(ACTION_UIACTIONSERVICE);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        intent.putExtra(KEY_DATA_TYPE, Type.USER_PLAY);
        lbm.sendBroadcast(intent);
    }

    public static void userPlayNext(Context context) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(ACTION_UIACTIONSERVICE);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        intent.putExtra(KEY_DATA_TYPE, Type.USER_PLAY_NEXT);
        lbm.sendBroadcast(intent);
    }


    public static void userPlayPrevious(Context context) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(ACTION_UIACTIONSERVICE);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        intent.putExtra(KEY_DATA_TYPE, Type.USER_PLAY_PREVIOUS);
        lbm.sendBroadcast(intent);
    }


    /**
     * Replaces the device queue instead of appending to it; see onUserReplacePlaySounds.
     */
    public static void userReplacePlaySound(Context context, SonaSound sound) {

        if (context == null || sound == null) {
            return;
        }

        ArrayList<SonaSound> data = new ArrayList<>();
        data.add(sound);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent(ACTION_UIACTIONSERVICE);
        intent.putExtra(KEY_DATA, data);
        intent.putExtra(KEY_DATA_TYPE, Type.USER_PLAY_SOUNDS_REPLACE);
        lbm.sendBroadcast(intent);
    }

    public static void userReplacePlaySounds(Context context, List<SonaSound> sounds) {
        if (context == null || sounds == null || sounds.size() == 0) {
            return;
        }
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent(ACTION_UIACTIONSERVICE);
        ArrayList<SonaSound> data = ListUtils.covert2ArrayList(sounds);
        intent.putExtra(KEY_DATA, data);
        intent.putExtra(KEY_DATA_TYPE, Type.USER_PLAY_SOUNDS_REPLACE);
        lbm.sendBroadcast(intent);
    }


    public static void userStop(Context context) {

        if (context == null) {
            return;
        }
        Intent intent = new Intent(ACTION_UIACTIONSERVICE);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        intent.putExtra(KEY_DATA_TYPE, Type.USER_STOP);
        lbm.sendBroadcast(intent);
    }

    /**
     * Returns no binder: the service is driven only by the local broadcasts its static helpers
     * send.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The receiver is registered here and removed in onDestroy, so broadcasts sent while no
        // instance exists never reach these hooks.
        lbm = LocalBroadcastManager.getInstance(this);
        lbm.registerReceiver(receiver, new IntentFilter(ACTION_UIACTIONSERVICE));
        TimeService.init(this); // the play-time ticker that onPlayState syncs, resumes and pauses
    }

    @Override
    public void onDestroy() {
        lbm.unregisterReceiver(receiver);
        super.onDestroy();
    }


    /**
     * Last play state stored by getSoundFromSource or getSoundDetail. Its source decides whether
     * controls go to DlnaTools, and it stays null until the first lookup.
     */
    private PlayState mCurrentPlayState;
    private LocalBroadcastManager lbm;
    /**
     * Sound last published through onSoundInfo, compared with new reports in getSoundDetail.
     */
    private SonaSound mCurrentSonaSound;
    private long mAutoPushDlnaTime;

    @Deprecated
    public static void autoMusicChangedCompat(Context context, SonaSound sound) {
        if (context == null || sound == null) {
            return;
        }

        Intent intent = new Intent(ACTION_UIACTIONSERVICE);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        intent.putExtra(KEY_DATA, sound);
        intent.putExtra(KEY_DATA_TYPE, Type.AUTO_SOUND_INFO);
        lbm.sendBroadcast(intent);
    }


    /**
     * <p>播放状态接收转发</p>
     */
    public static void autoPlayingState(Context context, PlayState playingState) {
        // A null state passes this filter but stops at onPlayState's null check; states from
        // another address are dropped.
        if (playingState == null || StringUtils.isEquals(playingState.getIp(), mDeviceIp)) {
            logger.d("autoPlayingState() called with: playingState = [" + playingState + "]");
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
            Intent intent = new Intent(ACTION_UIACTIONSERVICE);
            intent.putExtra(KEY_DATA, playingState);
            intent.putExtra(KEY_DATA_TYPE, Type.AUTO_PLAYING_STATE_PARSE);
            lbm.sendBroadcast(intent);

        }
    }


    /**
     * <p>播放状态接收转发</p>
     */

    public static void autoPlayingState(Context context, String ip) {

        // Only the current device's address triggers the payload-free AUTO_PLAYING_STATE request.
        if (StringUtils.isEquals(ip, mDeviceIp)) {
            logger.d("autoPlayingState() called with: context = [" + context + "], ip = [" + ip + "]");
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
            Intent intent = new Intent(ACTION_UIACTIONSERVICE);
            intent.putExtra(KEY_DATA_TYPE, Type.AUTO_PLAYING_STATE);
            lbm.sendBroadcast(intent);

        }
    }


    /**
     * Reports a play-time tick; unlike the user helpers, it has no null context check.
     */
    public static void autoPlayingTime(Context context, int playtime) {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent(ACTION_UIACTIONSERVICE);
        intent.putExtra(KEY_DATA, playtime);
        intent.putExtra(KEY_DATA_TYPE, Type.AUTO_PLAY_TIME);
        lbm.sendBroadcast(intent);
    }


    /**
     * <p>接收事件类型</p>
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            // The Type extra selects the branch. List payloads are checked again for null or empty
            // before the hooks run, so hooks that receive them can read element 0.
            Type type = (Type) intent.getSerializableExtra(KEY_DATA_TYPE);

            switch (type) {

                case USER_ADD_SOUNDS: {
                    ArrayList<SonaSound> soundList = (ArrayList<SonaSound>) intent.getSerializableExtra(KEY_DATA);
                    if (soundList == null || soundList.size() == 0) {
                        break;
                    }
                    onUserAddSounds(soundList);
                    break;
                }
                case USER_ADD_PLAY_SOUNDS: {

                    ArrayList<SonaSound> soundList = (ArrayList<SonaSound>) intent.getSerializableExtra(KEY_DATA);
                    if (soundList == null || soundList.size() == 0) {
                        break;
                    }
                    onUserAddPlaySounds(soundList);
                    break;
                }


                case USER_PLAY_SOUNDS_REPLACE: {

                    ArrayList<SonaSound> soundList = (ArrayList<SonaSound>) intent.getSerializableExtra(KEY_DATA);
                    if (soundList == null || soundList.size() == 0) {
                        break;
                    }

                    onUserReplacePlaySounds(soundList);
                    break;
                }
                case USER_PLAY_NEXT: {
                    onUserNext();
                    break;
                }
                case USER_PLAY_PREVIOUS: {
                    onUserPrevious();
                    break;
                }
                case USER_PLAY: {
                    onUserPlay();
                    break;
                }
                case USER_PAUSE: {
                    onUserPause();
                    break;
                }
                case USER_STOP: {
                    onUserStop();
                    break;
                }
                case USER_CLICK_PLAY_BOTTOM_BAR: {

                    onUserClickPlayBottomBar();

                    break;
                }

                case USER_CLICK_SOUND_MORE: {
                    SonaSound sound = (SonaSound) intent.getSerializableExtra(KEY_DATA);
                    onUserClickSoundMore(sound);
                    break;
                }
                case USER_CLICK_SOUND_MORE_IN_ALBUM: {
                    SonaSound sound = (SonaSound) intent.getSerializableExtra(KEY_DATA);
                    onUserClickSoundMoreInAlbum(sound);
                    break;
                }
                case USER_CLICK_SOUND_MORE_IN_ARTIST: {
                    SonaSound sound = (SonaSound) intent.getSerializableExtra(KEY_DATA);
                    onUserClickSoundMoreInArtist(sound);
                    break;
                }
                case USER_CLICK_SOUND_MORE_IN_PLAY: {
                    SonaSound sound = (SonaSound) intent.getSerializableExtra(KEY_DATA);
                    onUserClickSoundMoreInPlay(sound);
                    break;
                }

                case USER_VOLUME: {
                    int vol = intent.getIntExtra(KEY_DATA, 0);
                    onUserChangeVolume(vol);
                    break;
                }
                // Falls through: after the fresh query starts, the PARSE branch reads KEY_DATA,
                // which this broadcast never sets, so onPlayState receives null and returns at
                // once.
                case AUTO_PLAYING_STATE:


                    onPlayState();
                case AUTO_PLAYING_STATE_PARSE: {

                    PlayState playingState = (PlayState) intent.getSerializableExtra(KEY_DATA);

                    onPlayState(playingState);
                    break;
                }
                case AUTO_SOUND_INFO: {
                    SonaSound data = (SonaSound) intent.getSerializableExtra(KEY_DATA);
                    // Direct sound info is used only before any play state is known or while the
                    // source is dlna; other sources get their details from their own lookups.
                    if (data != null && (mCurrentPlayState == null || StringUtils.isEquals(mCurrentPlayState.getSource(), "dlna"))) {
                        onSoundInfo(data);
                    }
                    break;
                }
                case AUTO_PLAY_TIME: {
                    // Falls through to default, which only breaks.
                    int pt = intent.getIntExtra(KEY_DATA, 0);
                    onPlaytime(pt);
                }
                default:
                    break;
            }

        }
    };

    /**
     * Receives the error codes from onUserAddPlaySounds; it does nothing in this class.
     */
    protected void onError(int error) {

    }

    /**
     * <p>继承提供数据接口</p>
     */

    protected void onInputMode() {

    }

    /**
     * Applies one device report in order: source and input-mode bookkeeping, the play-time ticker,
     * sound details, volume, then the bottom bar's playback flag, duration and queue index.
     */
    protected void onPlayState(PlayState playingState) {
        if (playingState == null) {
            return;
        }

        // An empty source leaves GlobalBase unchanged. A differing source notifies the listener
        // before GlobalBase is updated, because the comparison needs the old value.
        if (!StringUtils.isEmpty(playingState.getSource())) {
            if (!StringUtils.isEquals(playingState.getSource(), GlobalBase.getSource())) {
                if (sourceChangeListener != null) {
                    sourceChangeListener.onSourceChange(playingState.getSource());
                    sourceChangeListener = null;
                }
            }
            GlobalBase.setSource(playingState.getSource());
        }


        if (!StringUtils.isEmpty(playingState.getInputMode())) {
            mCurrentInputMode = playingState.getInputMode();
            GlobalBase.setInputMode(mCurrentInputMode);
            onInputMode();
        }
        if (!ListUtils.isEmpty(playingState.getInputModes())) {
            mInputModes = playingState.getInputModes();
        }

        // Example: with syncTime 30 and a report of 12, TimeService syncs to 30; with syncTime -1
        // it syncs to 12. Either way the override is cleared.
        int playtime = syncTime == -1 ? playingState.getPlaytime() : syncTime;
        syncTime = -1;
        TimeService.sync(playtime);

        // The ticker follows the reported playing flag, so a paused report stops it counting even
        // right after a user play.
        if (playingState.isPlaying()) {
            TimeService.resume();
        } else {
            TimeService.pause();
        }

        getSoundDetail(playingState);
        VolumeUtils.syncVolumeFromDevice(playingState.getVolume()); // the volume keys step from the speaker's volume
        PlayBottomBar.updatePlayback(this, playingState.isPlaying());
        PlayBottomBar.updateDuration(this, playingState.getDuration());
        BroadcastManager.postRunlistIndex(this, playingState.getSindex());
    }

    protected void onPlaytime(int time) {

        // Auto-advance for DLNA: when the duration is known and the time comes within 5 of the
        // end, userPlayNext is sent. Example: with duration 240, time 235 gives 240 >= 240 and
        // advances, while time 234 does not.
        if (mCurrentPlayState != null && mCurrentPlayState.getDuration() > 0 && time + 5 >= mCurrentPlayState.getDuration() && StringUtils.isEquals("dlna", mCurrentPlayState.getSource())) {
            userPlayNext(this);
        }

        PlayBottomBar.updatePlaytime(this, time);
    }

    /**
     * Publishes a sound. A blank artist gets the placeholder name, written into the passed object
     * itself, and the bottom bar is refreshed on every non-null call. The stored copies change
     * only when SonaSound.isEq reports a different sound.
     */
    protected void onSoundInfo(SonaSound data) {
        if (data == null) {
            return;
        }
        if (StringUtils.isBlank(data.getArtistname())) {
            data.setArtistname("乐享生活");
        }
        PlayBottomBar.updateSound(this, data);
        if (!SonaSound.isEq(data, mCurrentSonaSound)) {
            mCurrentSonaSound = data;
            currentSound = data;
        }
    }

    /**
     * Shows the first sound and restarts the ticker at 0 before sending the command, so the bar
     * reflects the choice without waiting for a device report. Non-DLNA lists go to the speaker
     * whole.
     */
    protected void onUserAddPlaySounds(final List<SonaSound> data) {
        onSoundInfo(data.get(0));
        TimeService.sync(0);
        TimeService.resume();

        SonaSound sonaSound = data.get(0);
        if (sonaSound.getSource().equals("dlna")) {
            // DLNA sounds are pushed by numeric id; an id that does not parse becomes -1 and
            // nothing is pushed.
            int id = Utils.string2Int(sonaSound.getId(), -1);
            if (id != -1) {
                // Results of -1 and -2 map to the two error codes; any other result raises none.
                int returnCode = DlnaTools.getInstance().pushAndPlayMusic(id);
                if (returnCode == -1) {
                    onError(ERROR_DLNA_DMR_OFFLINE);
                } else if (returnCode == -2) {
                    onError(ERROR_NOT_CONNECT_DEVICE);
                }

            }
            // DLNA lists stop here: only the first sound is pushed, and the rest are not sent to
            // the speaker.
            return;
        }

        if (ProtocolVersion.isHttpDevice()) {
            PlayControl.addAndPlaySounds(mDeviceIp, data);
        } else {
            SPlayPlayerManager.instance().addAndPlaySounds(mDeviceIp, data);
        }

    }

    /**
     * Appends to the device queue without touching the ticker or the shown sound.
     */
    protected void onUserAddSounds(final List<SonaSound> data) {
        if (data == null || data.size() == 0) {
            return;
        }

        if (ProtocolVersion.isHttpDevice()) {
            PlayControl.addSounds(mDeviceIp, data);
        } else {
            SPlayPlayerManager.instance().addSounds(mDeviceIp, data);
        }


    }

    /**
     * Volume always goes to the speaker, even while the source is dlna.
     */
    protected void onUserChangeVolume(int vol) {

        if (ProtocolVersion.isHttpDevice()) {
            PlayControl.setVolume(mDeviceIp, vol);
        } else {
            SPlayPlayerManager.instance().setVolume(mDeviceIp, vol);
        }
    }

    protected void onUserClickPlayBottomBar() {

    }

    protected void onUserClickSoundMore(SonaSound sound) {

    }

    protected void onUserClickSoundMoreInAlbum(SonaSound sound) {

    }

    protected void onUserClickSoundMoreInArtist(SonaSound sound) {

    }

    protected void onUserClickSoundMoreInPlay(SonaSound sound) {

    }

    /**
     * Restarts the ticker at 0. For dlna, the next media is converted and sent back through
     * userAddPlaySound, so it arrives as a new broadcast and is played by onUserAddPlaySounds; a
     * null media does nothing beyond the ticker reset.
     */
    protected void onUserNext() {
        TimeService.sync(0);
        TimeService.resume();

        if (mCurrentPlayState != null && StringUtils.isEquals("dlna", mCurrentPlayState.getSource())) {
            Media media = DlnaTools.getInstance().getNextMedia();
            if (media != null) {
                userAddPlaySound(this, Media.covertSonaSound(media));
            }
        } else {
            if (ProtocolVersion.isHttpDevice()) {
                PlayControl.next(mDeviceIp);
            } else {
                SPlayPlayerManager.instance().next(mDeviceIp);
            }
        }

    }

    /**
     * Stops the ticker first, then pauses DLNA or the speaker.
     */
    protected void onUserPause() {
        TimeService.pause();
        // When a state is known, a null source is treated as not dlna.
        if (mCurrentPlayState != null && StringUtils.isEquals("dlna", mCurrentPlayState.getSource())) {
            DlnaTools.getInstance().pause();
        } else {
            if (ProtocolVersion.isHttpDevice()) {
                PlayControl.pause(mDeviceIp);
            } else {
                SPlayPlayerManager.instance().pause(mDeviceIp);
            }
        }

    }

    /**
     * Resumes the ticker before sending; the next device report corrects it if playback did not
     * start.
     */
    protected void onUserPlay() {
        TimeService.resume();
        if (mCurrentPlayState != null && StringUtils.isEquals("dlna", mCurrentPlayState.getSource())) {
            DlnaTools.getInstance().play();
        } else {
            if (ProtocolVersion.isHttpDevice()) {
                PlayControl.resume(mDeviceIp);
            } else {
                SPlayPlayerManager.instance().resume(mDeviceIp);
            }
        }

    }

    /**
     * Mirrors onUserNext, taking the previous media for dlna or sending previous to the speaker.
     */
    protected void onUserPrevious() {
        TimeService.sync(0);
        TimeService.resume();
        if (mCurrentPlayState != null && StringUtils.isEquals("dlna", mCurrentPlayState.getSource())) {
            Media media = DlnaTools.getInstance().getPreviousMedia();
            if (media != null) {
                userAddPlaySound(this, Media.covertSonaSound(media));
            }
        } else {
            if (ProtocolVersion.isHttpDevice()) {
                PlayControl.previous(mDeviceIp);

            } else {
                SPlayPlayerManager.instance().previous(mDeviceIp);
            }
        }

    }

    /**
     * Unlike onUserAddPlaySounds, this has no dlna branch: replacement always targets the speaker.
     */
    protected void onUserReplacePlaySounds(final List<SonaSound> data) {
        if (data == null || data.size() == 0) {
            return;
        }
        onSoundInfo(data.get(0));
        TimeService.sync(0);
        TimeService.resume();

        if (ProtocolVersion.isHttpDevice()) {
            PlayControl.replacePlaySounds(mDeviceIp, data);
        } else {
            SPlayPlayerManager.instance().replacePlaySounds(mDeviceIp, data);
        }

    }

    /**
     * The ticker is stopped, but for dlna the player is only paused, because that branch calls
     * pause.
     */
    protected void onUserStop() {
        TimeService.stop();
        if (mCurrentPlayState != null && StringUtils.isEquals("dlna", mCurrentPlayState.getSource())) {
            DlnaTools.getInstance().pause();
        } else {
            if (ProtocolVersion.isHttpDevice()) {
                PlayControl.stop(mDeviceIp);
            } else {
                SPlayPlayerManager.instance().stop(mDeviceIp);
            }
        }

    }

    /**
     * New-protocol query: builds a PlayState from the player info's runtime and adds the runlist's
     * selected index. Without a runtime, an empty PlayState is passed on; a null response or null
     * args passes nothing.
     */
    public void getDataByNewProtocol() {
        SPlayPlayerManager.instance().getPlayerInfo(mDeviceIp, new CCallBack<PlayerInfo>() {
            @Override
            public void onFailure(int status, String message) {
                logger.d("onFailure() called with: errorCode = [" + status + "], errorMsg = [" + message + "]");
            }

            @Override
            public void onFinish(PlayerInfo data) {

                logger.e("PlayerInfo" + data);
                if (data != null && data.getArgs() != null) {
                    PlayState playState = new PlayState();
                    if (data.getArgs().getRuntime() != null) {
                        playState = data.getArgs().getRuntime().getPlayState();
                        if (data.getArgs().getRunlist() != null) {
                            int sindex = data.getArgs().getRunlist().getSindex();
                            // The index is turned into text by concatenation, so 3 becomes "3".
                            playState.setSindex("" + sindex);
                        }

                    }

                    onPlayState(playState);

                }
            }
        });


    }

    /**
     * Old-protocol query: the runtime task already returns a PlayState, which is forwarded
     * unchanged; failures are ignored.
     */
    public void getDataByOldProtocol() {
        RuntimeTask.getRuntimeInfo(mDeviceIp, new CCallBack<PlayState>() {
            @Override
            public void onFailure(int status, String message) {

            }

            @Override
            public void onFinish(PlayState playingState) {
                onPlayState(playingState);


            }
        });
    }

    /**
     * Stores the state before dispatching, so the control hooks' dlna checks and getSoundDetail's
     * comparison see it. It then posts a sound-change broadcast and picks a lookup by source
     * string; a null or unrecognised source triggers no lookup.
     */
    public void getSoundFromSource(PlayState playingState) {
        mCurrentPlayState = playingState;
        BroadcastManager.postSoundChange(this);
        logger.e("getSoundFromSource" + playingState.getSource());
        String source = playingState.getSource();
        String fmid = playingState.getFmid();
        String albumid = playingState.getAlbumid();
        String sid = playingState.getSid();
        String ssid = playingState.getSsid();
        String url = playingState.getUrl();
        if (null != source) {
            switch (source) {

                case "usbs":
                    getUdiskSongDetail(sid);
                    break;
                // dlna sound details are taken through AUTO_SOUND_INFO instead of a source lookup.
                case "dlna":
                    getDlnaSongDetail(sid);
                    break;
                case "sdc":
                    getSdcSongDetail(sid);
                    break;
                // qingting prefers the song id and falls back to the radio id, while ximalaya
                // below prefers the radio id whenever fmid is set.
                case "qingting":
                    if (sid != null) {
                        getQingtingSongDetail(sid);
                    } else if (fmid != null) {
                        getQingtingRadioDetail(fmid);
                    }
                    break;
                case "ximalaya":
                    if (fmid != null) {
                        getXimalayaRadioDetail(fmid);
                    } else {
                        getXimalayaSongDetail(sid);
                    }
                    break;

                case "xiami":
                    getXiamiSongDetail(sid);
                    break;

                case "douban":
                    getDoubanSongDetail(albumid, ssid);
                    break;
                case "spotify":
                    getSpotifySongDetail(sid);
                    break;

                // chameleon is matched by album id and the played URL, migu by the URL alone, and
                // mixradio has no lookup.
                case "chameleon":
                    getChameleon(albumid, url);

                    break;
                case "mixradio":

                    break;
                case "migu":

                    getMiguSongDetail(url);
                    break;
            }
        }

    }
}
