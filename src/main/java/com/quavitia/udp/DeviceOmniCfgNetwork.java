/*
 * Process-wide singleton that runs a Wi-Fi configuration attempt through a sender object from a
 * library and reports when every device is configured. searchDevice applies static library
 * settings, creates the sender if needed and passes it the SSID and password. It also starts a
 * timer thread that calls timeout after the given time unless a newer search has started.
 * stopSearch and timeout tear the sender down and clear the field, so the next search builds a new
 * one. Of the library callbacks, only onConfigAllDevicesSuccess does anything: it forwards to the
 * single registered listener.
 */
package com.quavitia.udp;

import android.app.Activity;
import android.content.Context;

import com.montage.omnicfgprivatelib.b.a;
import com.montage.omnicfgprivatelib.d.b;
import com.montage.omnicfgprivatelib.d.c;

import java.util.ArrayList;

public class DeviceOmniCfgNetwork implements a {


    OnConfigAllSuccessListener onConfigAllSuccessListener;

    private c omniCfgSender = null;
    private Activity activity;
    private static DeviceOmniCfgNetwork deviceOmniCfgNetwork;
    /**
     * Raised by each searchDevice call. A timer thread times out only when its id still equals
     * this value, so a timer left from an earlier search does nothing.
     */
    private int searchId = 0;

    /**
     * Get instance of DeviceOmniCfgNetwork.
     */
    public static DeviceOmniCfgNetwork getInstance() {
        if (deviceOmniCfgNetwork == null) {
            deviceOmniCfgNetwork = new DeviceOmniCfgNetwork();
        }
        return deviceOmniCfgNetwork;
    }


    /**Search devices and send the WIFI info through the omnicfg sender.
     *
     * @param context Context
     * @param ssid WIFI SSID
     * @param pwd user's pwd
     * @param total how long to send, in milliseconds
     */
    public synchronized void searchDevice(Context context, String ssid, String pwd, int total) {
        // The context must be an Activity or the cast throws ClassCastException; it is kept for
        // the teardown calls.
        this.activity = (Activity) context;
        com.montage.omnicfgprivatelib.a.b.a(3);
        com.montage.omnicfgprivatelib.a.b.c(true);
        com.montage.omnicfgprivatelib.a.b.a(false);
        com.montage.omnicfgprivatelib.a.b.b(false);
        // An existing sender is reused across searches until stopSearch or timeout clears it.
        if(omniCfgSender == null){
            omniCfgSender = new c(activity, this);
        }

        omniCfgSender.a(ssid, pwd);

        final int id = ++searchId;
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(total);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The check and the timeout run under the instance lock. timeout is synchronized
                // as well, which works because Java monitors are reentrant.
                synchronized (DeviceOmniCfgNetwork.this) {
                    if (id == searchId) {
                        timeout();
                    }
                }

            }
        }).start();
    }


    /**
     * Differs from timeout only in passing false instead of true to the sender's first call. An
     * exception from the last call is printed, so the field is still cleared.
     */
    public synchronized void stopSearch() {
        if (omniCfgSender != null) {
            //stopSearch by user
            omniCfgSender.a(false);
            omniCfgSender.c();
            try {
                omniCfgSender.a(this.activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            omniCfgSender = null;
        }
    }

    /**
     * Called by the timer of the latest search or directly; does nothing once the sender is gone.
     */
    public synchronized void timeout() {
        if (omniCfgSender != null) {
            //stopSearch by timeout
            omniCfgSender.a(true);
            omniCfgSender.c();
            try {
                omniCfgSender.a(this.activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            omniCfgSender = null;
        }
    }

    /**
     * Makes the same a(activity) call as the teardown methods but keeps the sender; before the
     * first search it does nothing.
     */
    public void unRegister() {
        if (omniCfgSender != null && activity != null) {
            omniCfgSender.a(activity);
        }
    }

    /**
     * Only one listener is held, so a new one replaces the old and null removes it.
     */
    public void addOnConfigAllSuccessListener(OnConfigAllSuccessListener listener) {
        this.onConfigAllSuccessListener = listener;
    }

    /**
     * 清除上一次建立的网络信息
     */
    public void clearNetworkId() {
        if (omniCfgSender != null) {
            omniCfgSender.c();
        }
    }

    /**Called when all devices have been configured.
     *
     */
    public interface OnConfigAllSuccessListener {
        void onSuccess();
    }

    @Override
    public void onGetProbeInfoFailed() {

    }

    @Override
    public void onGetProbeInfoSuccess(ArrayList<b> list) {

    }

    @Override
    public void onAuthDevicePassSuccess() {

    }

    @Override
    public void onAuthDevicePassFailed(boolean paramBoolean) {

    }

    @Override
    public void onConfigAllDevicesFailed() {

    }

    @Override
    public void onConfigAllDevicesSuccess() {
        // Forwards only when a listener is registered; otherwise the event is dropped.
        if (onConfigAllSuccessListener != null) {
            onConfigAllSuccessListener.onSuccess();
        }
    }

    @Override
    public void onConfigDeviceSuccess(b deviceId) {

    }

    @Override
    public void onGetDeviceAddressFailed() {

    }

    @Override
    public void onGetDeviceAddressSuccess(String address) {

    }

    @Override
    public void onGetDeviceStatusFailed() {

    }

    @Override
    public void onGetDeviceStatusSuccess(String value) {

    }

    @Override
    public void onSetChangePassSuccess() {

    }

    @Override
    public void onSetDevicePassSuccess() {

    }

    @Override
    public void onApplyWifiConfigFailed() {

    }

    @Override
    public void onApplyWifiConfigSuccess() {

    }

    @Override
    public void onUpdateProbeInfo(ArrayList<b> list) {

    }

    @Override
    public void onChangeDevicePassFailed() {

    }

    @Override
    public void onChangeDevicePassSuccess() {

    }

    @Override
    public void onShowApplyFailMessage(int paramInt, String paramString) {

    }

    @Override
    public void onSetNonceSuccess(int nonce, boolean encrypt) {

    }

    @Override
    public void onSetWifiInfoSuccess() {

    }
}
