/*
 * Device-detection service base that feeds SPlay events into the shared device and playback
 * callbacks. onCreate first runs the parent setup, then registers a local broadcast receiver for
 * discovered SPlay devices and installs a static push listener on SPlayMessageManager. Discovered
 * devices reach onDeviceAlive, and pushed states reach onPlayingState, which forwards them to
 * PoxyService.autoPlayingState. onDestroy detaches both before calling the parent teardown.
 */
package com.quavitia.service;

import android.content.BroadcastReceiver;
import android.support.v4.content.LocalBroadcastManager;

import arn.utils.Logger;

import com.quavitia.interfaces.CCallBack;
import com.quavitia.splay.entity.SplayDevice;
import com.quavitia.splay.manager.SPlayMessageManager;
import com.quavitia.udp.DeviceDetectService;
import com.quavitia.udp.bean.PlayState;
import com.quavitia.utils.BroadcastManager;

public abstract class DeviceStateService extends DeviceDetectService {

    protected static Logger logger = Logger.getLogger();
    private BroadcastReceiver broadcastReceiver;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Static, so the listener reference outlives the instance until onDestroy clears it.
     */
    private static OnPushListener listener;

    @Override
    public void onCreate() {
        super.onCreate();

        // The manager is kept so onDestroy can unregister the same receiver.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        //添加发现设备 的事件
        broadcastReceiver = BroadcastManager.onEventDevice(localBroadcastManager, new CCallBack<SplayDevice>() {
            @Override
            public void onFinish(SplayDevice device) {
                // The address gets a "splay|" prefix to mark it as an SPlay device; AliveService
                // strips those 6 characters again. The device uuid serves as the deviceId, and the
                // config, song, uuid and t arguments are null.
                onDeviceAlive("splay|" + device.getIp(), device.getUuid(), null, device.getName(), null, null, null);
                logger.d("findnewdevice: sonaDevice = [" + device + "]");
            }

            @Override
            public void onFailure(int code, String message) {

            }
        });

        //SPlay 推送状态
        listener = new OnPushListener() {
            @Override
            public void onPush(PlayState playState) {
                onPlayingState(playState);
            }
        };
        // Pushes reach this service only after this call; a later setOnPushListener replaces it.
        SPlayMessageManager.setOnPushListener(listener);
    }

    @Override
    protected void onVendorMsg(String ip, String msg) {

    }

    @Override
    protected void onAudioEffect(String deviceId, String audioEffect) {

    }

    @Override
    public void onDestroy() {
        //注销设备监听
        localBroadcastManager.unregisterReceiver(broadcastReceiver);
        broadcastReceiver = null;
        //注销推送监听
        SPlayMessageManager.setOnPushListener(null);
        listener = null;

        // The parent teardown runs last, after this class's own receivers are released.
        super.onDestroy();
    }

    /**
     * 当前播放信息
     */
    @Override
    protected void onPlayingState(PlayState playingState) {
        // Null states are skipped so only real states are logged and forwarded.
        if (playingState != null){
            logger.d("onPlayingState() called with: playingState = [" + playingState + "]");
            PoxyService.autoPlayingState(this, playingState);
        }
    }

    @Override
    protected void onPlayingStateChange(String playingState) {
        // The string form is forwarded as is, without a null check.
        PoxyService.autoPlayingState(this, playingState);
    }


    public interface OnPushListener {
        void onPush(PlayState playState);
    }
}
