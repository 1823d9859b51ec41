package com.espressif.iot.esptouch;

/**
 * Stand-in for the EspTouch (SmartConfig) Wi-Fi provisioning library's result type: what
 * {@link EsptouchTask#executeForResult()} hands back. The app reads nothing from it.
 */
public interface IEsptouchResult {
}
