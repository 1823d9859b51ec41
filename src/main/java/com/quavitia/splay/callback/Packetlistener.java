/*
 * Base listener that stores a creation time and a timeout for a pending request, and turns a
 * timeout into a failure.
 */
package com.quavitia.splay.callback;

public abstract class Packetlistener<T> implements SPlayListener<T>{
    protected long timeOut;
    protected long createTime;


    public long getCreateTime() {
        return createTime;
    }

    public long getTimeOut() {
        return timeOut;
    }

    @Override
    public void onTimeout() {
        // Reports a timeout through onFailure with this fixed code.
        onFailure(-80000006,"msg time out");
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setTimeOut(long timeOut) {
        this.timeOut = timeOut;
    }


}
