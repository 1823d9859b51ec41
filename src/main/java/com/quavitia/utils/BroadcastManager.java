/*
 * Offers a register and post pair for each of three in-process events: device alive, run-list
 * index and sound change. Each onEvent method builds a receiver, registers it on the given
 * LocalBroadcastManager for its action, and returns it so the caller can unregister it later. Each
 * post method sends a broadcast on that action through the LocalBroadcastManager for the context.
 * Receivers hand the payload, if any, to CCallBack.onFinish.
 */
package com.quavitia.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.quavitia.interfaces.CCallBack;
import com.quavitia.splay.entity.SplayDevice;

public class BroadcastManager {
    private static final String ACTION_DEVICE_ALIVE = "sona.utils.Broadcast.devicealive";

    private static final String ACTION_SoundChange = "sona.utils.Broadcast.soundchange";
    private static final String ACTION_RUNLIST_INDEX = "sona.utils.Broadcast.runlistindex";

    public static BroadcastReceiver onEventDevice(LocalBroadcastManager lbm, final CCallBack<SplayDevice> cCallBack) {
        BroadcastReceiver mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The "device" key must match postDevice; a broadcast without it yields null.
                SplayDevice device = (SplayDevice) intent.getSerializableExtra("device");
                cCallBack.onFinish(device);
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_DEVICE_ALIVE);
        lbm.registerReceiver(mReceiver, filter);
        return mReceiver;
    }

    public static BroadcastReceiver onEventRunlistIndex(LocalBroadcastManager lbm, final CCallBack<Integer> cCallBack) {
        BroadcastReceiver mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // The "sindex" key must match postRunlistIndex; -1 is passed when it is missing.
                int index = intent.getIntExtra("sindex", -1);
                cCallBack.onFinish(index);
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_RUNLIST_INDEX);
        lbm.registerReceiver(mReceiver, filter);
        return mReceiver;
    }

    /**
     * The callback always gets null; the event carries no data, only the fact that it happened.
     */
    public static BroadcastReceiver onEventSoundChange(LocalBroadcastManager lbm, final CCallBack cCallBack) {
        BroadcastReceiver mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                cCallBack.onFinish(null);
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_SoundChange);
        lbm.registerReceiver(mReceiver, filter);
        return mReceiver;
    }

    public static void postDevice(Context context, SplayDevice device) {
        final Intent intent = new Intent();
        intent.setAction(ACTION_DEVICE_ALIVE);
        intent.putExtra("device", device);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(intent);
    }

    public static void postRunlistIndex(Context context, int index) {
        final Intent intent = new Intent();
        intent.setAction(ACTION_RUNLIST_INDEX);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        intent.putExtra("sindex", index);
        lbm.sendBroadcast(intent);
    }

    public static void postSoundChange(Context context) {
        final Intent intent = new Intent();
        intent.setAction(ACTION_SoundChange);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(intent);
    }

}
