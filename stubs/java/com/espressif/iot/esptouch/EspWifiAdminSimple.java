package com.espressif.iot.esptouch;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Stand-in for the EspTouch Wi-Fi provisioning library's Wi-Fi helper: the BSSID of the access
 * point the phone is connected to, from Android's WifiManager.
 */
public class EspWifiAdminSimple {
    private final Context context;

    public EspWifiAdminSimple(Context context) {
        this.context = context;
    }

    /** The connected access point's BSSID, or null when the phone is on no Wi-Fi network. */
    public String getWifiConnectedBssid() {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        return info == null || info.getNetworkId() == -1 ? null : info.getBSSID();
    }
}
