/*
 * Protocol name and version strings, and a message timeout value of 6 * 1000, that is 6000.
 */
package com.quavitia.splay.config;

public class Constants {
    public static final String SPLAY_PROTOCOL_NAME = "splay";
    public static final String SPLAY_PROTOCOL_VERSION = "1.0";

    public static final int MSG_TIME_OUT = 6 * 1000;

}
