/*
 * Stand-in for the Baidu map SDK (old v1/v2 API, com.baidu.mapapi), which no registry serves;
 * only what com.pelmelio.tools.MapUtil calls. Passed to BMapManager.init; the stand-in reports nothing through it.
 */
package com.baidu.mapapi;

public interface MKGeneralListener {
}
