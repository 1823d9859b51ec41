/*
 * Hosts the sound-player screen: on creation it starts three background services and then swaps a
 * set of pages inside one container by hiding the shown page and showing the requested one. One
 * boolean per page tracks which page is shown. setHideFragment hides every flagged page and clears
 * its flag, and each replace method then sets its own flag, so after any replace that runs at most
 * one flag is true. Player data lives in static fields that pages read directly. Local broadcasts,
 * sent through the static helpers, reach mReceiver, which copies the latest state from PlayService
 * and asks the visible page to refresh, or falls back to the device list on errors.
 */
package com.quavitia.sound.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galneto.haiermofang.R;
import com.galneto.haiermofang.util.app.AppStateUtil;
import com.quavitia.db.entity.SonaSound;
import com.quavitia.deviceapi.entity.DeviceFavoriteList;
import com.quavitia.interfaces.CCallBack;
import com.quavitia.sound.entity.Player;
import com.quavitia.sound.service.AliveService;
import com.quavitia.sound.service.PlayService;
import com.quavitia.splay.entity.DeviceFavorite;
import com.quavitia.splay.entity.RunlistInfo;
import com.quavitia.splay.manager.SPlayPlayListManager;
import com.quavitia.splay.service.SPlayService;
import com.quavitia.udp.bean.PlayState;

import sona.source.xiami.ui.XiamiMain;
import sona.source.ximalaya.ui.XimalayaMain;

public class SonaMainActivity extends AppCompatActivity {
    private static final String TAG = SonaMainActivity.class.getSimpleName();
    /**
     * Fully qualified name given to AppStateUtil.isActivityRunning, so that error broadcasts
     * switch pages only while this activity is running.
     */
    private static final String CLASS_NAME = SonaMainActivity.class.getName();
    /**
     * Actions of the local broadcasts handled by mReceiver; playStatus, playError, playSocketError
     * and updataPlayFavoriteList each send one of these.
     */
    public static final String ACTION_PLAYER = "sona.song.ACTION_PLAYER";
    private static final String ACTION_PLAY_ERROR = "sona.play.ACTION_ERROR";
    public static final String ACTION_SOCKET_ERROR = "sona.play.ACTION_SOCKET_ERROR";
    private static final String ACTION_UPDATE_FAVORITE_LIST = "sona.song.ACTION_UPDATE_FAVORITE_LIST";
    private static final String ACTION_STATUS = "sona.song.ACTION_STATUS";

    /**
     * True while the function page or the device list is shown; in that state back and the back
     * button leave the activity instead of returning to the function page.
     */
    private boolean isMain = true;

    private Intent aliveService;
    private Intent playService;
    private Intent splayService;

    private Fragment likeListFragment;
    private Fragment runListFragment;
    private Fragment sonaFunctionFragment;
    private Fragment sonaDeviceListFragment;
    private Fragment sonaDeviceControlFragment;
    private Fragment activityFragment;

    private Fragment ximalayaFragment;
    private Fragment xiamiFragment;

    /**
     * Each flag marks its page as the shown one; setHideFragment reads and resets them, and
     * sendMSGForFragment uses them to pick the page to refresh.
     */
    private boolean isXimalaya = false;
    private boolean isXiami = false;
    private boolean isRunlist = false;
    private boolean isFunction = false;
    private boolean isDeviceList = false;
    private boolean isLikeList = false;
    private boolean isDeviceControl = false;

    /**
     * Player data shared with the pages (the run-list page reads mRunlist); getDeviceFavoriteList
     * and mReceiver fill it, and playDataClear empties it.
     */
    public static DeviceFavoriteList mDeviceFavoriteList;
    public static RunlistInfo mRunlist;
    public static SonaSound sound;
    public static PlayState state;
    public static Player mPlayer;

    private ViewGroup navView;
    private Button backButton;
    private TextView titleText;

    private LocalBroadcastManager mLocalBroadcastManager;

    private boolean sonaADDximalaya = true;
    private boolean sonaADDfun = true;

    /**
     * Asks the selected player, addressed by its ip, for its favourites and stores the converted
     * list when the callback finishes; it does nothing when no player is selected, and a failure
     * only logs, keeping the previous list.
     */
    public static void getDeviceFavoriteList(){
        if(mPlayer != null){
            SPlayPlayListManager.instance().getFavorite(mPlayer.ip, new CCallBack<DeviceFavorite>() {
                @Override
                public void onFailure(int i, String s) {
                    Log.w(TAG,"mDeviceFavoriteList : "+s);
                }

                @Override
                public void onFinish(DeviceFavorite deviceFavorite) {
                    mDeviceFavoriteList = deviceFavorite.toDeviceFavoriteList();
                }
            });
        }
    }

    /**
     * Acts only when a player is selected; the refresh itself is left to
     * PlayService.updataSonaSoundStatus, called with null.
     */
    public static void getRunList(){
        if(mPlayer != null){
            PlayService.updataSonaSoundStatus(null);
        }
    }

    /**
     * Must run after setContentView, because it looks the views up in the inflated layout; the
     * back button gets backOnClick here.
     */
    private void initView(){
        navView = (ViewGroup) findViewById(R.id.sona_nav_title);
        backButton = (Button) findViewById(R.id.left_btn);
        titleText = (TextView) findViewById(R.id.title_text);
        backButton.setOnClickListener(backOnClick);
    }

    public Fragment getActivityFragment() {
        return activityFragment;
    }

    /**
     * Resets all five static player fields, so pages reading them see no player until new data
     * arrives.
     */
    public static void playDataClear(){
        mPlayer = null;
        mDeviceFavoriteList = null;
        mRunlist = null;
        sound = null;
        state = null;
    }

    /**
     * Each sender posts through the LocalBroadcastManager of the given context; mReceiver gets it
     * only while registered, between onCreate and onDestroy.
     */
    public static void playError(Context context){
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        localBroadcastManager.sendBroadcast(new Intent(ACTION_PLAY_ERROR));
    }

    public static void playSocketError(Context context){
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        localBroadcastManager.sendBroadcast(new Intent(ACTION_SOCKET_ERROR));
    }

    public static void playStatus(Context context){
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        localBroadcastManager.sendBroadcast(new Intent(ACTION_PLAYER));
    }

    public static void updataPlayFavoriteList(Context context){
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        localBroadcastManager.sendBroadcast(new Intent(ACTION_UPDATE_FAVORITE_LIST));
    }

    /**
     * Hides the shown page, then adds the favourites page to fl_content on first use and shows it
     * in the same transaction; with isMain false, back returns to the function page.
     */
    public void replaceLikeListFragment() {
        isMain = false;
        setTitleView("我的收藏");
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        setHideFragment(fragmentTransaction);
        // Set after setHideFragment, which resets every flag; if set earlier, this page would be
        // hidden again in the same transaction.
        isLikeList = true;
        // Adding a fragment that is already added throws, so later visits only show it.
        if(!likeListFragment.isAdded()){
            fragmentTransaction.add(R.id.fl_content, likeListFragment);
        }
        fragmentTransaction.show(likeListFragment);
        fragmentTransaction.commit();
    }

    /**
     * Slides the control page in with the push-up animation and leaves the title text as it was.
     */
    public void replaceDeviceControlFragment(){
        isMain = false;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.sona_push_up_in,0);
        setHideFragment(fragmentTransaction);
        isDeviceControl = true;
        if(!sonaDeviceControlFragment.isAdded()){
            fragmentTransaction.add(R.id.fl_content, sonaDeviceControlFragment);
        }
        fragmentTransaction.show(sonaDeviceControlFragment);
        fragmentTransaction.commit();
    }

    public void replaceRunListFragment(){
        isMain = false;
        setTitleView("最近播放");
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        setHideFragment(fragmentTransaction);
        isRunlist = true;

        if(!runListFragment.isAdded()){
            fragmentTransaction.add(R.id.fl_content, runListFragment);
        }

        fragmentTransaction.show(runListFragment);
        fragmentTransaction.commit();
    }

    /**
     * Same as replaceFunctionFragment, but plays push-up-out as the exit animation of the page
     * being hidden; mPlayer must be set, because its name becomes the title.
     */
    public void replaceFunctionFragmentAnimation(){
        isMain = true;
        setTitleView(mPlayer.name);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(0,R.anim.sona_push_up_out);
        setHideFragment(fragmentTransaction);
        isFunction = true;
        if(!sonaFunctionFragment.isAdded()){
            fragmentTransaction.add(R.id.fl_content, sonaFunctionFragment);
        }
        fragmentTransaction.show(sonaFunctionFragment);
        fragmentTransaction.commit();
    }

    /**
     * Shows the main page of the selected player; isMain becomes true, so a further back leaves
     * the activity. Every back from a non-main page ends here.
     */
    public void replaceFunctionFragment(){
        isMain = true;
        setTitleView(mPlayer.name);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        setHideFragment(fragmentTransaction);
        isFunction = true;
        if(!sonaFunctionFragment.isAdded()){
            fragmentTransaction.add(R.id.fl_content, sonaFunctionFragment);
        }
        fragmentTransaction.show(sonaFunctionFragment);
        fragmentTransaction.commit();
    }

    /**
     * Skipped when the page last registered through setActivityFragment is already the device
     * list. commitAllowingStateLoss lets this run from mReceiver, which stays registered in the
     * background, without throwing after the activity state was saved.
     */
    public void replaceDeviceListFragment(){
        if(!(activityFragment instanceof SonaDeviceListFragment)){
            isMain = true;
            setTitleView("搜索音响");
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            setHideFragment(fragmentTransaction);
            isDeviceList = true;
            if(!sonaDeviceListFragment.isAdded()){
                fragmentTransaction.add(R.id.fl_content, sonaDeviceListFragment);
            }
            fragmentTransaction.show(sonaDeviceListFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    public void replaceXiamiFragment(){
        isMain = false;
        setTitleView("虾米音乐");
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        setHideFragment(fragmentTransaction);
        isXiami = true;

        if(!xiamiFragment.isAdded()){
            fragmentTransaction.add(R.id.fl_content, xiamiFragment);
        }

        fragmentTransaction.show(xiamiFragment);
        fragmentTransaction.commit();
    }

    public void replaceXimalayaFragment(){
        setTitleView("喜马拉雅");
        isMain = false;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        setHideFragment(fragmentTransaction);
        isXimalaya = true;

        if(!ximalayaFragment.isAdded()){
            fragmentTransaction.add(R.id.fl_content, ximalayaFragment);
        }

        fragmentTransaction.show(ximalayaFragment);
        fragmentTransaction.commit();
    }

    /**
     * Only queues hide operations on the caller's transaction; nothing changes on screen until the
     * caller commits. Clearing each flag leaves the caller free to set exactly one.
     */
    private void setHideFragment(FragmentTransaction fragmentTransaction){
        if(isXimalaya){
            fragmentTransaction.hide(ximalayaFragment);
            isXimalaya = false;
        }

        if(isXiami){
            fragmentTransaction.hide(xiamiFragment);
            isXiami = false;
        }

        if(isRunlist){
            fragmentTransaction.hide(runListFragment);
            isRunlist = false;
        }

        if(isFunction){
            fragmentTransaction.hide(sonaFunctionFragment);
            isFunction = false;
        }

        if(isDeviceList){
            fragmentTransaction.hide(sonaDeviceListFragment);
            isDeviceList = false;
        }

        if(isLikeList){
            fragmentTransaction.hide(likeListFragment);
            isLikeList = false;
        }

        if(isDeviceControl){
            fragmentTransaction.hide(sonaDeviceControlFragment);
            isDeviceControl = false;
        }
    }

    /**
     * A null title, such as a player with no name, is shown as a single space.
     */
    private void setTitleView(String text) {
        if(text == null){
            titleText.setText(" ");
        }else{
            titleText.setText(text);
        }
    }

    /**
     * For ACTION_PLAYER it keeps the previous state or sound when PlayService has none, then
     * refreshes the visible page. Both error actions return to the device list only while this
     * activity is running. A socket error first restarts AliveService if it is not running; the
     * check uses the explicit class name set on aliveService in onCreate.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(ACTION_PLAYER)){
                if(PlayService.mPlayState != null){
                    state = PlayService.mPlayState;
                }
                if(PlayService.mSonaSound != null){
                    sound = PlayService.mSonaSound;
                }
                sendMSGForFragment();
            }else if(intent.getAction().equals(ACTION_PLAY_ERROR)){
                if(AppStateUtil.isActivityRunning(context,CLASS_NAME)) {
                    replaceDeviceListFragment();
                }
            }else if(intent.getAction().equals(ACTION_SOCKET_ERROR)){
                if(!AppStateUtil.isServiceRunning(context,aliveService.getComponent().getClassName())){
                    startService(aliveService);
                }
                if(AppStateUtil.isActivityRunning(context,CLASS_NAME)) {
                    replaceDeviceListFragment();
                }
            }else if(intent.getAction().equals(ACTION_UPDATE_FAVORITE_LIST)){
                getDeviceFavoriteList();
            }
        }
    };

    /**
     * Notifies only the page whose flag is set, so pages in this chain must implement
     * BroadcastManager. While the Ximalaya or Xiami page is shown, no page is notified.
     */
    private void sendMSGForFragment(){
        if(isRunlist){
            if(runListFragment != null){
                ((BroadcastManager)runListFragment).broadcastMSG();
            }
        }else if(isFunction){
            if(sonaFunctionFragment != null){
                ((BroadcastManager)sonaFunctionFragment).broadcastMSG();
            }
        }else if(isDeviceList){
            if(sonaDeviceListFragment != null){
                ((BroadcastManager)sonaDeviceListFragment).broadcastMSG();
            }
        }else if(isDeviceControl){
            if(sonaDeviceControlFragment != null){
                ((BroadcastManager)sonaDeviceControlFragment).broadcastMSG();
            }
        }else if(isLikeList){
            if(likeListFragment != null){
                ((BroadcastManager)likeListFragment).broadcastMSG();
            }
        }
    }

    /**
     * Pages call this to record themselves as current (the run-list page does so in
     * onViewCreated); replaceDeviceListFragment checks the value.
     */
    public void setActivityFragment(Fragment fragment) {
        activityFragment = fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved fragment state is not restored; every page is added afresh below.
        super.onCreate(null);
        setContentView(R.layout.sona_activity_main);

        // Receivers are registered before the services are started, so broadcasts the services
        // send right away find a receiver. All four actions share mReceiver.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        mLocalBroadcastManager.registerReceiver(mReceiver,new IntentFilter(ACTION_PLAYER));
        mLocalBroadcastManager.registerReceiver(mReceiver,new IntentFilter(ACTION_PLAY_ERROR));
        mLocalBroadcastManager.registerReceiver(mReceiver,new IntentFilter(ACTION_SOCKET_ERROR));
        mLocalBroadcastManager.registerReceiver(mReceiver,new IntentFilter(ACTION_UPDATE_FAVORITE_LIST));

        initView();

        aliveService = new Intent(this,AliveService.class);
        playService = new Intent(this,PlayService.class);
        splayService = new Intent(this,SPlayService.class);

        startService(splayService);
        startService(aliveService);
        startService(playService);

        // Both calls return at once while mPlayer is null, so this only has an effect when player
        // data remains in the static fields.
        updateSonaDataList();

        // Fragments must exist before replaceDeviceListFragment below dereferences them. The Sona
        // ones are static singletons, so a recreated activity gets the same instances back, except
        // the control and favourites pages, which are dropped when destroyed.
        sonaDeviceListFragment = SonaDeviceListFragment.getInstance();
        sonaFunctionFragment = SonaFunctionFragment.getInstance();
        sonaDeviceControlFragment = SonaDeviceControlFragment.getInstance();
        runListFragment = SonaRunListFragment.getInstance();
        likeListFragment = SonaLikeListFragment.getInstance();
        // These two pages are created anew by class name on every onCreate, unlike the pages taken
        // from getInstance.
        ximalayaFragment = Fragment.instantiate(this, XimalayaMain.class.getName());
        xiamiFragment = Fragment.instantiate(this,XiamiMain.class.getName());

        // activityFragment is still null here, so the instanceof check fails and the device list
        // is always the first page shown.
        replaceDeviceListFragment();
    }

    public static void updateSonaDataList(){
        getDeviceFavoriteList();
        getRunList();
    }

    /**
     * Stops the services started in onCreate; a single unregisterReceiver call removes mReceiver
     * from all four filters it was registered with.
     */
    @Override
    protected void onDestroy() {
        if (aliveService != null) {
            stopService(aliveService);
        }
        if (playService != null) {
            stopService(playService);
        }
        if(splayService != null){
            stopService(splayService);
        }
        mLocalBroadcastManager.unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * Pages are hidden and shown rather than put on a back stack, so back from any non-main page
     * returns to the function page.
     */
    @Override
    public void onBackPressed() {
        if(isMain){
            super.onBackPressed();
        }else{
            replaceFunctionFragment();
        }
    }

    /**
     * Lets pages show or hide the title bar that holds the back button and title.
     */
    public void navVisible(){
        navView.setVisibility(View.VISIBLE);
    }

    public void navGone(){
        navView.setVisibility(View.GONE);
    }

    public void updateSonaSoundStatus(){
    }

    private Handler mHandle = new Handler();

    /**
     * Makes the same choice as onBackPressed, but on a main page it finishes the activity
     * directly.
     */
    private View.OnClickListener backOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(isMain){
               finish();
            }else{
                replaceFunctionFragment();
            }
        }
    };

    /**
     * Refresh hook that sendMSGForFragment calls on the visible page after ACTION_PLAYER.
     */
    public interface BroadcastManager{
        public void broadcastMSG();
    }

    /**
     * Favourite type codes pair with the names below: "0" with song, "1" with album, "2" with
     * radio.
     */
    public static class Consts{
        public static final String NO_PLAY = "pausing";
        public static final String PLAYING = "playing";
        public static final String MODE_ALLREPEAT = "allrepeat";
        public static final String MODE_REPEATONCE = "repeatonce";
        public static final String MODE_SHUFFLE = "shuffle";
        public static final String FAVORITE_SONGS = "0";
        public static final String FAVORITE_ALBUM = "1";
        public static final String FAVORITE_RADIO = "2";
        public static final String FAVORITE_SONGS_STRING = "song";
        public static final String FAVORITE_ALBUM_STRING = "album";
        public static final String FAVORITE_RADIO_STRING = "radio";
    }
}
