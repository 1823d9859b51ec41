/*
 * Stand-in for the Baidu map SDK (old v1/v2 API, com.baidu.mapapi), which no registry serves;
 * only what com.pelmelio.tools.MapUtil calls. A point in micro-degrees.
 */
package com.baidu.mapapi;

public class GeoPoint {
    private final int latitudeE6;
    private final int longitudeE6;

    public GeoPoint(int latitudeE6, int longitudeE6) {
        this.latitudeE6 = latitudeE6;
        this.longitudeE6 = longitudeE6;
    }

    public int getLatitudeE6() {
        return latitudeE6;
    }

    public int getLongitudeE6() {
        return longitudeE6;
    }
}
