package com.baidu.location;

/** Stand-in for the location SDK's listener interface (called members only). */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState);
}
