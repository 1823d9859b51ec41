/*
 * Keeps the device awake and its Wi-Fi up while the screen is off. On screen off it holds a
 * partial wake lock and starts a worker thread that waits one second, turns Wi-Fi back on if it is
 * disabled, and holds multicast and high-performance Wi-Fi locks. On screen on, or through
 * releaseLocks from SPlayService.onDestroy, all three locks are released. The locks are static, so
 * every receiver instance shares them, and other actions such as USER_PRESENT do nothing.
 */
package com.quavitia.splay.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.util.Log;

public class ScreenStateReceiver extends BroadcastReceiver {

    private static PowerManager.WakeLock wakeLock;
    /**
     * Volatile because the worker thread creates these while releaseLocks may read them on the
     * main thread.
     */
    private static volatile WifiManager.MulticastLock multicastLock;
    private static volatile WifiManager.WifiLock wifiLock;

    @Override
    public void onReceive(Context context,Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            Log.i("Check","Screen went OFF");
            PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            if (wakeLock == null) {
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"MyWakelockTag");
                // Not reference counted, so repeated screen-off events need only the one release
                // in releaseLocks.
                wakeLock.setReferenceCounted(false);
            }
            wakeLock.acquire();
            final WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try{
                        if(wifiManager.isWifiEnabled()){
                            Log.i("Check Wifi: ","Disabled");
                        }
                        Thread.sleep(1000);
                        // The multicast and Wi-Fi locks are taken only when Wi-Fi was disabled at
                        // the check after the wait; if it was on, only the wake lock is held.
                        if(!wifiManager.isWifiEnabled()){
                            wifiManager.setWifiEnabled(true);
                            if (multicastLock == null) {
                                multicastLock = wifiManager.createMulticastLock("lockWifiMulticast");
                                multicastLock.setReferenceCounted(false);
                            }
                            multicastLock.acquire();
                            if (wifiLock == null) {
                                wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF,"MyWifiLock");
                                wifiLock.setReferenceCounted(false);
                            }
                            wifiLock.acquire();
                            Log.i("Check Wifi: ","Enabled");
                        }
                    }catch(InterruptedException e){
                    }
                }
            }).start();
        }else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
            Log.i("Check","Screen went ON");
            releaseLocks();
        }
    }

    /** Also called when the service that registered this receiver is destroyed. */
    static void releaseLocks() {
        // The isHeld checks skip locks that were never created or were already released.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (multicastLock != null && multicastLock.isHeld()) {
            multicastLock.release();
        }
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
    }
}
