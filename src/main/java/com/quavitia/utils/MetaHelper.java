/*
 * Reads the "SONA-SDK" application meta-data value from the manifest and names the known values
 * callers compare it against.
 */
package com.quavitia.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class MetaHelper {
    /**
     * "SONA-SDK"从AndroidMainfest.xml读取数值用。
     */
    public static final String META_NAME = "SONA-SDK";

    public static final String SDK_NAME_UNIVERSAL = "universal";
    public static final String SDK_NAME_NUVO = "nuvo";
    public static final String SDK_NAME_SUPER_APP = "superapp";

    /**
     * 获取"SONA-SDK"从AndroidMainfest.xml读取数值。
     */
    public static String getSDK(Context context) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String sdk = appInfo.metaData.getString(META_NAME);
            return sdk;
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            return null;
        }
    }
}
