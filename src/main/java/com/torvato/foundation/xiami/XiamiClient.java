/*
 * Owns one native instance: the constructor creates it, request forwards calls with the stored
 * handle, and close destroys it once.
 */
package com.torvato.foundation.xiami;

import arn.utils.NotProguard;

@NotProguard
public class XiamiClient {

    /**
     * A value of 0 marks a closed client; close resets it to 0, so further close calls do nothing.
     */
    private long handle = 0;

    public XiamiClient() {
        handle = XiamiNative.createXiami();
    }

    public int request(String url, String[] keys, String[] values, String[] result) {
        return XiamiNative.httpRequest(handle, url, keys, values, result);
    }

    public void close() {
        if(handle != 0) {
            XiamiNative.destroyXiami(handle);
            handle = 0;
        }
    }
}
