/*
 * Stand-in for the Baidu map SDK (old v1/v2 API, com.baidu.mapapi), which no registry serves;
 * only what com.pelmelio.tools.MapUtil calls. Reverse geocoding through Android's Geocoder on a worker thread;
 * the result reaches onGetAddrResult on the main thread (null and error 100 when nothing is found).
 */
package com.baidu.mapapi;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

public class MKSearch {
    private static final int ERROR_NOT_FOUND = 100;
    private BMapManager manager;
    private MKSearchListener listener;

    public boolean init(BMapManager manager, MKSearchListener listener) {
        this.manager = manager;
        this.listener = listener;
        return manager != null;
    }

    /** 0 when the search was sent, -1 without init. */
    public int reverseGeocode(final GeoPoint point) {
        if (manager == null || listener == null) {
            return -1;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                MKAddrInfo info = null;
                try {
                    List<Address> found = new Geocoder(manager.getContext(), Locale.getDefault())
                            .getFromLocation(point.getLatitudeE6() / 1e6, point.getLongitudeE6() / 1e6, 1);
                    if (found != null && !found.isEmpty()) {
                        Address a = found.get(0);
                        info = new MKAddrInfo();
                        info.geoPt = point;
                        info.addressComponents = new MKGeocoderAddressComponent();
                        info.addressComponents.province = a.getAdminArea();
                        info.addressComponents.city = a.getLocality();
                        info.addressComponents.district = a.getSubLocality();
                        info.addressComponents.street = a.getThoroughfare();
                        info.strAddr = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : a.getLocality();
                    }
                } catch (Exception e) {
                    // no geocoder service or no network: nothing found
                }
                final MKAddrInfo result = info;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onGetAddrResult(result, result == null ? ERROR_NOT_FOUND : 0);
                    }
                });
            }
        }, "MKSearch").start();
        return 0;
    }
}
