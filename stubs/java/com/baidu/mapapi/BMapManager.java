/*
 * Stand-in for the Baidu map SDK (old v1/v2 API, com.baidu.mapapi), which no registry serves;
 * only what com.pelmelio.tools.MapUtil calls. Locations come from Android's LocationManager, addresses from
 * Android's Geocoder.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
    private final Context context;
    private final MKLocationManager locationManager;

    public BMapManager(Context context) {
        this.context = context.getApplicationContext();
        this.locationManager = new MKLocationManager(this.context);
    }

    /** False for a missing key. */
    public boolean init(String appId, MKGeneralListener listener) {
        return appId != null && appId.length() > 0;
    }

    /** Location updates reach the registered listeners from now on. */
    public boolean start() {
        locationManager.setActive(true);
        return true;
    }

    public boolean stop() {
        locationManager.setActive(false);
        return true;
    }

    public MKLocationManager getLocationManager() {
        return locationManager;
    }

    Context getContext() {
        return context;
    }
}
