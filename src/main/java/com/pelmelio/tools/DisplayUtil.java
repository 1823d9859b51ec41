package com.pelmelio.tools;

import android.content.Context;

public class DisplayUtil {

    /** dp to pixels on this screen, rounded. */
    public static int dipToPx(Context context, int dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
