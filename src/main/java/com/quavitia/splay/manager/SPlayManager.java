/*
 * Base for the singleton managers. onStartIMManager stores the Android Context and throws on null
 * before doOnStart runs, so subclasses can rely on ctx inside doOnStart.
 */
package com.quavitia.splay.manager;

import android.content.Context;

public abstract class SPlayManager {

    protected Context ctx;

    public void onStartIMManager(Context ctx) {
        this.setContext(ctx);
        this.doOnStart();
    }

    public abstract void doOnStart();


    public abstract void reset();


    protected void setContext(Context ctx) {
        if(ctx==null){
            throw new RuntimeException("context is null");
        }
        this.ctx = ctx;
    }
}
