/*
 * Stand-in for the Baidu map SDK (old v1/v2 API, com.baidu.mapapi), which no registry serves;
 * only what com.pelmelio.tools.MapUtil calls. Named only as a MKSearchListener parameter; the stand-in never sends one.
 */
package com.baidu.mapapi;

public class MKWalkingRouteResult {
}
