package com.quavitia.interfaces;

import com.quavitia.splay.callback.Packetlistener;

/**
 * Result callback of the speaker module: a SPlay packet listener that may also be handed a cached
 * result before the fresh one, and told when a request is about to start.
 */
public abstract class CCallBack<T> extends Packetlistener<T> {

    /**
     * A cached copy of the result, delivered before onFinish; ignored unless overridden.
     */
    public void onCache(T data) {
    }

    /**
     * Called before the request starts; does nothing unless overridden.
     */
    public void onBefore() {
    }
}
