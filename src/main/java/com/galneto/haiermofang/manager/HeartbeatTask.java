/*
 * Sends the given heartbeat message through CommonUtils every five seconds, on whatever thread
 * runs it, for as long as running is true. startBeating must be called before run starts,
 * otherwise the loop exits at once. stopBeating ends the loop after the current sleep.
 */
package com.galneto.haiermofang.manager;

import android.util.Log;

import com.galneto.haiermofang.util.CommonUtils;

/**
 *
 * 描述：Socket心跳器
 *
 */
public class HeartbeatTask implements Runnable {
    private String message;

    /**
     * One flag per task, so a new task's startBeating cannot revive a stopped task's loop.
     */
    public volatile boolean running=false;

    public HeartbeatTask(String message){
        this.message = message;
    }

    public void startBeating() {
        running=true;
    }

    public void stopBeating() {
        running=false;
    }

    @Override
    public void run() {
        while(running) {
            CommonUtils.getInstance().sendHeartbeat(message);

            try {
                Thread.sleep(5000L);
            } catch (InterruptedException e) {
                Log.i("HeatSocket","InterruptedException="+e.getMessage());
            }
        }
    }
}
