/*
 * Applies a CustomStyle's theme color through SkinManager and keeps that style in a separate
 * ACache store so it can be applied again later. Applying a given style saves it first; applying
 * with no style falls back to the stored one; with nothing stored, the default theme is restored.
 * Clearing restores the default theme and stores null. getThemeColor reads the skin's theme color
 * and falls back to a resource color when it is 0.
 */
package com.quavitia.custom;

import android.content.Context;

import arn.lib.R;
import arn.skin.config.SkinConfig;
import arn.skin.listener.ILoaderListener;
import arn.skin.loader.SkinManager;
import arn.utils.ACache;

import com.quavitia.interfaces.CCallBack;
import com.quavitia.server.entity.CustomStyle;

public class CustomConfig {

    /**
     * The suffix is part of the cache name, so changing it reads a different store and leaves
     * styles saved under the old name unread.
     */
    private final static  String ACACHE_VERSION = "_v20160421";
    private final static  String CACHE_NAME = "sona.custom" + ACACHE_VERSION;
    private final static String AK_CUSTOM_STYLE = "custom_style";

    /**
     * cCallBack is called only when a stored style is being loaded; when none is stored, the
     * default theme is restored and no callback is made.
     */
    public static void applyCustomStyle(Context context, final CCallBack cCallBack) {

        CustomStyle style = getCustomStyle(context);

        if ( style != null ) {
            SkinManager.getInstance().load( style.dataObj.themecolor ,new ILoaderListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess() {
                    cCallBack.onFinish(null);
                }

                @Override
                public void onFailed() {
                    // Both applyCustomStyle variants report a failed load with the same fixed code
                    // and an empty message.
                    cCallBack.onFailure(-80000004,"");
                }
            } );

        }
        else {
            SkinManager.getInstance().restoreDefaultTheme();
        }


    }

    public static void applyCustomStyle(Context context,final  CustomStyle style,final CCallBack cCallBack) {

        if ( style == null ) {
            applyCustomStyle(context,cCallBack);
        }
        else {
            // The style is saved before loading, so it stays stored even when the skin load then
            // fails.
            saveCustomStyle(context,style);

            SkinManager.getInstance().load( style.dataObj.themecolor ,new ILoaderListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess() {
                    cCallBack.onFinish(null);
                }

                @Override
                public void onFailed() {
                    cCallBack.onFailure(-80000004,"");
                }
            } );

        }

    }

    public static void clearCustomStyle(Context context) {

        SkinManager.getInstance().restoreDefaultTheme();
        saveCustomStyle(context,null);



    }

    public static boolean isAlreadyCustomized(Context context) {
        return (getCustomStyle(context) != null);
    }

    public static CustomStyle getCustomStyle(Context context) {
        // Both reads and writes open the cache under CACHE_NAME, so they share one store separate
        // from the default cache.
        ACache ac = ACache.get(context,CACHE_NAME);

        CustomStyle style = (CustomStyle) ac.getAsObject(AK_CUSTOM_STYLE);
        return style;
    }

    private static void saveCustomStyle(Context context,CustomStyle style) {
        ACache ac = ACache.get(context,CACHE_NAME);
        ac.put(AK_CUSTOM_STYLE,style);
    }



    public static  int getThemeColor(Context context) {

        int color =  SkinConfig.getThemeColor(context);
        // A value of 0 from SkinConfig is treated as no theme color set, and the sona_theme_color
        // resource is used instead.
        if ( color == 0 ) {
            color = context.getResources().getColor(R.color.sona_theme_color );
        }

        return color;
    }
}
