/*
 * Stand-in for the Baidu map SDK (old v1/v2 API, com.baidu.mapapi), which no registry serves;
 * only what com.pelmelio.tools.MapUtil calls. Hands on Android's location updates (network and GPS) while the
 * BMapManager is started.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MKLocationManager {
    private final LocationManager system;
    private final List<LocationListener> listeners = new ArrayList<LocationListener>();
    private boolean active;

    private final android.location.LocationListener relay = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            for (LocationListener l : new ArrayList<LocationListener>(listeners)) {
                l.onLocationChanged(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    MKLocationManager(Context context) {
        system = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void requestLocationUpdates(LocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        update();
    }

    public void removeUpdates(LocationListener listener) {
        listeners.remove(listener);
        update();
    }

    void setActive(boolean active) {
        this.active = active;
        update();
    }

    private void update() {
        if (system == null) {
            return;
        }
        system.removeUpdates(relay);
        if (active && !listeners.isEmpty()) {
            try {
                for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
                    if (system.getAllProviders().contains(provider)) {
                        system.requestLocationUpdates(provider, 1000L, 0f, relay, Looper.getMainLooper());
                    }
                }
            } catch (SecurityException e) {
                // no location permission: no updates
            }
        }
    }
}
