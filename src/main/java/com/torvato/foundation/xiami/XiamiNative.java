/*
 * Declares the native functions behind XiamiClient. The static block loads the "xiami" library
 * when the class is first initialized, and a missing library raises UnsatisfiedLinkError at that
 * point.
 */
package com.torvato.foundation.xiami;

import arn.utils.NotProguard;

@NotProguard
public class XiamiNative {
    static { System.loadLibrary("xiami"); }

    public static native long createXiami();
    public static native int init(String cfg_file,String business_file);
    public static native void destroyXiami(long handle);
    public static native int httpRequest(long handle, String url,
                                                String[] keys,
                                                String[] values,
                                                String[] result);
}
