package com.quavitia.utils;

/**
 * Holds a process-wide flag for the current device's protocol, starting as SPLAY until switched;
 * callers test it with isHttpDevice.
 */
public class ProtocolVersion {
    public static final int PROTOCOL_HTTP = 1;
    public static final int PROTOCOL_SPLAY = 2;

    private static int currentProtocl = PROTOCOL_SPLAY;

    public static boolean isHttpDevice() {
        return currentProtocl == PROTOCOL_HTTP;
    }

    public static void setCurrentDeviceProtocolHttp() {
        currentProtocl = PROTOCOL_HTTP;
    }

    public static void setCurrentDeviceProtocolSplay() {
        currentProtocl = PROTOCOL_SPLAY;
    }

}
