package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for the location SDK's client (called members only). start() delivers one network fix
 * to the registered listeners on the main thread (again every scanSpan ms when that is ≥ 1000).
 * The phone's position comes from settings: {@code location.city} (city name), {@code location.citycode}
 * (its weather city code), {@code
 * location.latlng} ("lat,lng").
 */
public class LocationClient {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        main.post(fix);
    }

    public void stop() {
        started = false;
        main.removeCallbacks(fix);
    }

    private final Runnable fix = new Runnable() {
        @Override
        public void run() {
            if (!started) return;
            BDLocation l = new BDLocation();
            String[] ll = System.getProperty("location.latlng", "39.915,116.404").split(",");
            l.city = System.getProperty("location.city", "北京市");
            l.cityCode = System.getProperty("location.citycode", "101010100");
            l.locType = BDLocation.TypeNetWorkLocation;
            l.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            l.latitude = Double.parseDouble(ll[0].trim());
            l.longitude = Double.parseDouble(ll[1].trim());
            l.radius = 40f;
            l.addr = option.needAddress ? l.city : null;
            for (BDLocationListener each : new ArrayList<>(listeners)) each.onReceiveLocation(l);
            if (started && option.scanSpan >= 1000) main.postDelayed(this, option.scanSpan);
        }
    };
}
