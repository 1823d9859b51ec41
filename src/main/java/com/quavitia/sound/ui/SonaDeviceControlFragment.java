/*
 * Shows and controls playback on the selected network speaker: song name and artist, elapsed and
 * total time, a progress bar, volume, play mode, play/pause and a favourite toggle. initData
 * copies the sound and play state from PlayService's static fields. It runs when the view is
 * created and whenever the hosting SonaMainActivity calls broadcastMSG, and updateView then
 * redraws the controls from those copies. Button and seek-bar actions send commands to the device
 * at PoxyService.getDeviceIp() through SPlayPlayerManager and SPlayPlayListManager. Between
 * refreshes, a Handler-posted runnable advances the elapsed time once a second while playing.
 */
package com.quavitia.sound.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galneto.haiermofang.R;
import com.quavitia.db.entity.SonaSound;
import com.quavitia.deviceapi.entity.DeviceFavoriteList;
import com.quavitia.deviceapi.enums.PlayMode;
import com.quavitia.deviceapi.request.RuntimeTask;
import com.quavitia.interfaces.CCallBack;
import com.quavitia.service.PoxyService;
import com.quavitia.sound.service.PlayService;
import com.quavitia.splay.callback.Packetlistener;
import com.quavitia.splay.entity.PlayerInfo;
import com.quavitia.splay.entity.RspBean;
import com.quavitia.splay.manager.SPlayPlayListManager;
import com.quavitia.splay.manager.SPlayPlayerManager;
import com.quavitia.udp.bean.PlayState;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself with SonaMainActivity in onViewCreated, so the activity's broadcastMSG calls
 * reach this instance and trigger a redraw from PlayService.
 */
public class SonaDeviceControlFragment extends Fragment implements SonaMainActivity.BroadcastManager{

    private static final String TAG = SonaDeviceControlFragment.class.getSimpleName();

    /**
     * Cache shared by getInstance; onDestroy clears it only when the destroyed fragment is the
     * cached one.
     */
    private static SonaDeviceControlFragment fragment = null;

    /**
     * Last known device state and sound; initData replaces each only with a non-null value, so an
     * old value survives when PlayService has none.
     */
    private PlayState myState;

    private SonaSound mySound;

    private TextView nameView;

    private TextView autorView;

    private TextView currentView;

    private TextView endView;

    private SeekBar playProgressSeekBar;

    private SeekBar volumeSeekBar;

    private View backView;

    private ImageView modelView;            //播放模式

    private ImageView upperView;            //上一首

    private ImageView playView;             //播放

    private ImageView nextView;             //下一首

    private ImageView collectionView;       //收藏

    private boolean isPlaying = false;      //播放状态 (播放中/已暂停)

    private String playMode;

    /**
     * Elapsed seconds, set from the device state by setPlayProgressView, advanced by
     * playTimeRunnable and overwritten by a seek; playEndTime is the total in the same unit.
     */
    private int playTimer = 0;              //计时器

    private int playEndTime = 0;            //播放总时长

    /**
     * Carries the one-second ticker; onPause removes the runnable and onResume posts it again, so
     * it only runs while the fragment is resumed.
     */
    private Handler handler = new Handler();

    /**
     * Created lazily and then kept in a static field. Every caller gets the same instance until
     * it is destroyed.
     */
    public static Fragment getInstance(){
        if(null == fragment){
            fragment = new SonaDeviceControlFragment();
        }

        return fragment;
    }

    @Override
    public void broadcastMSG() {
        // Reloads the state from PlayService and redraws every control.
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sona_fragment_device_control, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Leaves the cache alone if getInstance already hands out a newer instance, so that one is
        // not lost.
        if(fragment == this){
            fragment = null;
        }
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hiding the control page shows the activity's navigation again; showing it hides the
        // navigation.
        if(hidden) {
            ((SonaMainActivity)getActivity()).navVisible();
        } else {
            ((SonaMainActivity)getActivity()).navGone();
        }

        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {

        // Stops the ticker so it does not keep rescheduling itself while the fragment is paused.
        handler.removeCallbacks(playTimeRunnable);

        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();

        ((SonaMainActivity)getActivity()).navGone();

        // The first tick comes one second after resume; after that the runnable reposts itself.
        handler.postDelayed(playTimeRunnable, 1000);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        ((SonaMainActivity)getActivity()).setActivityFragment(this);

        // Order matters: initView fills the view fields that setEvents and initData then use.
        initView();

        setEvents();

        initData();

        // Refreshes the favourite list and run list held by the activity; checkSongIsLike reads
        // that favourite list to pick the favourite icon.
        SonaMainActivity.getDeviceFavoriteList();

        SonaMainActivity.getRunList();

    }

    private void initData(){

        if(PlayService.mPlayState != null){
            myState = PlayService.mPlayState;
        }

        if(PlayService.mSonaSound != null){
            mySound = PlayService.mSonaSound;
        }

        updateView();
    }

    private void initView(){
        // Views are looked up through the activity, so each id is resolved in the activity's whole
        // view tree.
        backView = getActivity().findViewById(R.id.sona_control_close);
        nameView = (TextView) getActivity().findViewById(R.id.sona_sound_name);
        autorView = (TextView) getActivity().findViewById(R.id.sona_sound_author);
        currentView = (TextView) getActivity().findViewById(R.id.sona_play_progress_current);
        endView = (TextView) getActivity().findViewById(R.id.sona_play_progress_end);
        playProgressSeekBar = (SeekBar) getActivity().findViewById(R.id.sona_play_progress_seekbar);
        volumeSeekBar = (SeekBar)getActivity().findViewById(R.id.sona_sound_volume_seekbar);
        modelView = (ImageView) getActivity().findViewById(R.id.sona_sound_modle);
        upperView = (ImageView) getActivity().findViewById(R.id.sona_sound_upper);
        playView = (ImageView) getActivity().findViewById(R.id.sona_sound_play);
        nextView = (ImageView) getActivity().findViewById(R.id.sona_sound_next);
        collectionView = (ImageView) getActivity().findViewById(R.id.sona_sound_collection);

    }

    /**
     * 秒转换时间 分:秒
     */
    private String intToTimeString(int duration) {

        // Minutes are not wrapped into hours: 125 gives "02:05" and 3725 gives "62:05".
        int m = (duration / 60);
        int s = duration % 60;
        String mString = m < 10 ? "0" + String.valueOf(m) : String.valueOf(m);
        String sString = s < 10 ? "0" + String.valueOf(s) : String.valueOf(s);

        return (mString + ":" + sString);
    }

    private void modelViewOnClick(){
        // Cycles repeatonce, then allrepeat, then shuffle, then back to repeatonce. Any other mode
        // is sent nowhere and the icon is redrawn unchanged.
        if(playMode != null){
            if(playMode.equals("repeatonce")){
                SPlayPlayerManager.changeMode(PoxyService.getDeviceIp(), PlayMode.getMode("allrepeat"));
                playMode = "allrepeat";
            } else if(playMode.equals("allrepeat")){
                SPlayPlayerManager.changeMode(PoxyService.getDeviceIp(), PlayMode.getMode("shuffle"));
                playMode = "shuffle";
            } else if(playMode.equals("shuffle")){
                SPlayPlayerManager.changeMode(PoxyService.getDeviceIp(), PlayMode.getMode("repeatonce"));
                playMode = "repeatonce";
            }
            setModelView(playMode);
        }
    }

    private View.OnClickListener viewOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every branch sends its command to the device currently stored in PoxyService.
            switch (v.getId()){
                case R.id.sona_sound_modle:
                    modelViewOnClick();
                    break;
                case R.id.sona_sound_upper:
                    SPlayPlayerManager.previous(PoxyService.getDeviceIp());
                    // Asks PlayService to refresh its stored status after the track change.
                    PlayService.updataSonaSoundStatus(getContext());
                    break;
                case R.id.sona_sound_play:
                    // The flag and icon flip at once, without waiting for the device to confirm
                    // the pause or resume.
                    if(isPlaying){
                        isPlaying = false;
                        playView.setImageResource(R.drawable.bar_play);
                        SPlayPlayerManager.pause(PoxyService.getDeviceIp());
                    }else {
                        isPlaying = true;
                        playView.setImageResource(R.drawable.bar_pause);
                        SPlayPlayerManager.resume(PoxyService.getDeviceIp());
                    }
                    PlayService.updataSonaSoundStatus(getContext());
                    // Skips the updateView below, which would redraw the button from myState's
                    // older action and undo the flip just made.
                    return;
                case R.id.sona_sound_next:
                    SPlayPlayerManager.next(PoxyService.getDeviceIp());

                    // The new track's info arrives asynchronously. The callback only updates
                    // mySound and myState, so the screen shows them on the next updateView, not
                    // from this click.
                    SPlayPlayerManager.instance().getPlayerInfo(PoxyService.getDeviceIp(), new CCallBack<PlayerInfo>() {
                        @Override
                        public void onFailure(int errorCode, String errorMessage) {
                            Log.e(TAG, errorMessage);
                        }

                        @Override
                        public void onFinish(PlayerInfo info) {
                            SonaSound sonaSound = info.getArgs().getRuntime().getSong().getSonaSound();
                            if(sonaSound != null){
                                mySound = sonaSound;
                            }
                            PlayState playState = info.getArgs().getRuntime().getPlayState();
                            if(playState != null){
                                myState = playState;
                            }

                        }
                    });

                    PlayService.updataSonaSoundStatus(getContext());

                    break;
                case R.id.sona_sound_collection:
                    // checkSongIsLike decides against SonaMainActivity.state, while the sound sent
                    // to the device is mySound.
                    if(checkSongIsLike()){
                        List<SonaSound> lists = new ArrayList<>();
                        lists.add(mySound);
                        SPlayPlayListManager.instance().removeSongFromFavorite(PoxyService.getDeviceIp(), lists, new Packetlistener<String>() {
                            @Override
                            public void onFinish(String response) {
                                System.out.println("已从FAVORITE列表删除");
                                SonaMainActivity.getDeviceFavoriteList();
                                // 2 selects the not-favourited icon after the device confirms the
                                // removal, and the list is re-fetched so later checks see the
                                // change.
                                setCollectionView(2);
                            }

                            @Override
                            public void onFailure(int errorCode, String errorMessage) {
                                System.out.println("从FAVORITE列表删除失败 :" + errorMessage);
                            }
                        });

                    }else {
                        List<SonaSound> lists = new ArrayList<>();
                        lists.add(mySound);
                        SPlayPlayListManager.instance().addSoundToFavorite(PoxyService.getDeviceIp(), lists, new Packetlistener<RspBean>() {
                            @Override
                            public void onFinish(RspBean response) {
                                System.out.println("已添加至FAVORITE列表");
                                SonaMainActivity.getDeviceFavoriteList();
                                // 1 selects the favourited icon once the add succeeds.
                                setCollectionView(1);
                            }

                            @Override
                            public void onFailure(int errorCode, String errorMessage) {
                                System.out.println("从FAVORITE列表添加失败 :" + errorMessage);
                            }
                        });
                    }
                    break;
                // Asks the activity to swap this page out with its animation.
                case R.id.sona_control_close:

                    ((SonaMainActivity)getActivity()).replaceFunctionFragmentAnimation();

                    break;
            }
            // Runs after every click except play/pause, including close, and redraws from the
            // stored sound and state.
            updateView();
        }
    };

    private SeekBar.OnSeekBarChangeListener playProgressListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            // The bar runs from 0 to 100 as a percentage: 50 on a 240-second track seeks to 120
            // seconds, and playTimer jumps there at once.
            int currentTime = seekBar.getProgress();
            playTimer = currentTime * playEndTime / 100;

            SPlayPlayerManager.seek(PoxyService.getDeviceIp(), playTimer);
        }
    };

    private SeekBar.OnSeekBarChangeListener volumeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Sent only when the finger lifts. The bar position goes to the device unchanged as
            // the volume.
            int volume = seekBar.getProgress();
            SPlayPlayerManager.setVolume(PoxyService.getDeviceIp(), volume);

        }
    };

    private Runnable playTimeRunnable = new Runnable() {
        @Override
        public void run() {

            // Counts locally only while playing and below the total: playTimer 239 of 240 becomes
            // 240 and then stops. Either branch reposts, so the ticker keeps checking until
            // onPause.
            if(playTimer < playEndTime && isPlaying) {
                playTimer ++;

                currentView.setText(intToTimeString(playTimer));
                setPlayProgressSeekBarView(playTimer, playEndTime);

                handler.postDelayed(this, 1000);
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    private void setEvents(){
        backView.setOnClickListener(viewOnClick);
        modelView.setOnClickListener(viewOnClick);
        upperView.setOnClickListener(viewOnClick);
        playView.setOnClickListener(viewOnClick);
        nextView.setOnClickListener(viewOnClick);
        collectionView.setOnClickListener(viewOnClick);
        playProgressSeekBar.setOnSeekBarChangeListener(playProgressListener);
        volumeSeekBar.setOnSeekBarChangeListener(volumeListener);
    }

    /**
     * Each part is skipped when its source is null, so a missing state leaves those controls as
     * they were.
     */
    private void updateView(){
        if(mySound != null){
            nameView.setText(mySound.getName());
            autorView.setText(mySound.getArtistname());
        }
        if(myState != null){
            setPlayProgressView(myState.getPlaytime(), myState.getDuration());

            volumeSeekBar.setProgress(myState.getVolume());

            setModelView(myState.getMode());

            setPlayView(myState.getAction());

            // Called for its side effect of setting the favourite icon; the returned value is not
            // used here.
            checkSongIsLike();
        }
    }

    // 設置播放模式
    private void setModelView(String playMode){
        // Stores the mode even if it is null or unknown; only the three known modes change the
        // icon.
        this.playMode = playMode;
        if(this.playMode != null){
            if(this.playMode.equals("allrepeat")){
                modelView.setImageResource(R.drawable.mode_order);
            } else if(this.playMode.equals("repeatonce")){
                modelView.setImageResource(R.drawable.mode_repeatonce);
            } else if(this.playMode.equals("shuffle")){
                modelView.setImageResource(R.drawable.mode_shuffle);
            }
        }
    }

    // 設置播放時間 當前/總數
    private void setPlayProgressView(int curentTime, int endTime){
        // Resets the local counter to the device's position. The elapsed text and bar are next
        // drawn by the ticker.
        playTimer = curentTime;
        playEndTime = endTime;
        endView.setText(intToTimeString(endTime));
    }

    // 設置播放進度(進度條)
    private void setPlayProgressSeekBarView(int curentTime, int endTime){
        // Integer percentage, truncated: 30 of 240 seconds gives 12. A zero total or a position
        // beyond the end leaves the bar unchanged.
        if((curentTime >= 0) && (endTime != 0) && (endTime >= curentTime)){
            int progress = curentTime * 100 / endTime;
            playProgressSeekBar.setProgress(progress);
        }
    }

    // 設置播放狀態
    private void setPlayView(String action){
        // "playing"/"pausing" (SPlay: "play"/"pause"); any other action string leaves both the
        // flag and the icon as they are.
        if(action != null){
            if(action.equals("playing") || action.equals("play")){
                isPlaying = true;
                playView.setImageResource(R.drawable.bar_pause);
            } else if(action.equals("pausing") || action.equals("pause")){
                isPlaying = false;
                playView.setImageResource(R.drawable.bar_play);
            }
        }
    }

    // 設置收藏View狀態
    private void setCollectionView(int state){
        // 1 means favourited and 2 means not; any other value leaves the icon alone.
        if(state == 1){
            collectionView.setImageResource(R.drawable.favoer);
        } else if(state == 2){
            collectionView.setImageResource(R.drawable.favorite_icon);
        }
    }

    // 判斷該音樂是否已被收藏
    private boolean checkSongIsLike(){
        // Returns false and leaves the icon untouched unless the activity has a play state, a
        // favourite list with at least one playlist, and a non-empty sid.
        boolean isLike = false;
        if(SonaMainActivity.state != null && SonaMainActivity.mDeviceFavoriteList != null){
            String sid = SonaMainActivity.state.getSid();
            String mUrl = SonaMainActivity.state.getUrl();
            if(sid != null && !"".equals(sid)){
                if(SonaMainActivity.mDeviceFavoriteList.playlist.size() >= 1) {
                    // Favourite playlists are picked by position, which is their id
                    // (DeviceFavorite): 0 for song, 1 for album, 2 for radio. An unknown idtype
                    // finds no match and shows the icon as not favourited.
                    if ("song".equals(SonaMainActivity.state.getIdtype())) {
                        for (DeviceFavoriteList.Song mSong : SonaMainActivity.mDeviceFavoriteList.playlist.get(0).getSongList()) {
                            // Each entry with a sid is matched by sid. Entries without one are
                            // matched by the state's url instead.
                            if (null != mSong.sid) {
                                if (sid.equals(mSong.sid)) {
                                    isLike = true;
                                    break;
                                }
                            } else {
                                // 对于收藏列表中的sound没有sid
                                if (mUrl.equals(mSong.url)) {
                                    isLike = true;
                                    break;
                                }
                            }
                        }
                    } else if ("radio".equals(SonaMainActivity.state.getIdtype())) {
                        for (DeviceFavoriteList.Song mRadio : SonaMainActivity.mDeviceFavoriteList.playlist.get(2).getSongList()) {
                            if (null != mRadio.sid) {
                                if (sid.equals(mRadio.sid)) {
                                    isLike = true;
                                    break;
                                }
                            } else {
                                if (mUrl.equals(mRadio.url)) {
                                    isLike = true;
                                    break;
                                }
                            }
                        }
                    } else if ("album".equals(SonaMainActivity.state.getIdtype())) {
                        for (DeviceFavoriteList.Song mAlbum : SonaMainActivity.mDeviceFavoriteList.playlist.get(1).getSongList()) {
                            if (null != mAlbum.sid) {
                                if (sid.equals(mAlbum.sid)) {
                                    isLike = true;
                                    break;
                                }
                            } else {
                                if (mUrl.equals(mAlbum.url)) {
                                    isLike = true;
                                    break;
                                }
                            }
                        }
                    }
                    // Redraws the icon only on this path, where a match was actually searched for.
                    if(isLike){
                        setCollectionView(1);
                    }else {
                        setCollectionView(2);
                    }
                }
            }
        }
        return isLike;
    }

    private void testInfo(){
        RuntimeTask.getRuntimeInfo(PoxyService.getDeviceIp(), new CCallBack<PlayState>() {
            @Override
            public void onFailure(int errorCode, String errorMessage) {

            }

            @Override
            public void onFinish(PlayState arg) {
                Log.i(TAG, arg.toString());
            }
        });
    }

}
