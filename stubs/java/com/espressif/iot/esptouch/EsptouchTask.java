package com.espressif.iot.esptouch;

import android.content.Context;

import stubs.hosts.purifier.PurifierLan;

/**
 * Stand-in for the EspTouch (SmartConfig) Wi-Fi provisioning library's task: where the library
 * encodes the SSID and password into broadcast packets for a device in set-up mode, this hands them
 * to the purifier stand-in's LAN ({@link PurifierLan#provision}); a purifier in set-up mode joins
 * when they are the network's. {@link #executeForResult()} blocks, as the library's does, until a
 * device joined, the time-out passed or {@link #interrupt()} was called.
 */
public class EsptouchTask {
    private final String ssid, bssid, password;
    private final int timeoutMillis;
    private boolean interrupted;

    public EsptouchTask(String apSsid, String apBssid, String apPassword, boolean isSsidHidden,
                        int timeoutMillisecond, Context context) {
        this.ssid = apSsid;
        this.bssid = apBssid;
        this.password = apPassword;
        this.timeoutMillis = timeoutMillisecond;
    }

    public IEsptouchResult executeForResult() {
        final String joined = PurifierLan.provision(ssid, password);
        if (joined == null) {
            long end = System.currentTimeMillis() + timeoutMillis;
            synchronized (this) {
                while (!interrupted && System.currentTimeMillis() < end) {
                    try {
                        wait(Math.max(1, end - System.currentTimeMillis()));
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        }
        return new IEsptouchResult() {
            @Override
            public String toString() {
                return joined == null ? "no device joined " + ssid : joined + " joined " + ssid + " (" + bssid + ")";
            }
        };
    }

    public synchronized void interrupt() {
        interrupted = true;
        notifyAll();
    }
}
