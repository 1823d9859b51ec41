/*
 * Stand-in for the Baidu map SDK (old v1/v2 API, com.baidu.mapapi), which no registry serves;
 * only what com.pelmelio.tools.MapUtil calls.
 */
package com.baidu.mapapi;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
