/*
 * Stand-in for the Baidu map SDK (old v1/v2 API, com.baidu.mapapi), which no registry serves;
 * only what com.pelmelio.tools.MapUtil calls. The address found for a point.
 */
package com.baidu.mapapi;

public class MKAddrInfo {
    public GeoPoint geoPt;
    public MKGeocoderAddressComponent addressComponents;
    public String strAddr;
}
