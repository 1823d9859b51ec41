/*
 * Starts a phone call to a number from any kind of context.
 */
package com.pelmelio.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class SystemUitl {

    /** Dials number straight away (needs CALL_PHONE). */
    public static void call(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        // NEW_TASK lets a non-activity context, such as a service, start the call screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
