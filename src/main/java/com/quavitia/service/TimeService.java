/*
 * Started service that counts playback seconds. A worker thread wakes every second, adds one to a
 * shared counter while playback is flagged as playing, and reports the counter to
 * PoxyService.autoPlayingTime. Static calls elsewhere flip the flag or overwrite the counter:
 * pause and stop only clear the flag, and sync replaces the count with a known position.
 */
package com.quavitia.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import arn.utils.Logger;

public class TimeService extends Service {
    private static Logger logger = Logger.getLogger();
    /**
     * Elapsed seconds; every read and write takes the TimeService.class lock.
     */
    private static int playingtime = 0;
    /**
     * Volatile, so a flag set from another thread is seen by the worker on its next tick.
     */
    private static volatile boolean isPlaying = false;
    private Thread worker;

    public static void init(Context context){
        context.startService(new Intent(context, TimeService.class));
    }

    public static void pause(){
        isPlaying = false;
    }

    public static void resume(){
        isPlaying = true;
    }

    public static void stop(){
        isPlaying = false;
    }

    /**
     * Example: if the counter shows 40 and sync(35) arrives, the next playing tick reports 36.
     */
    public static void sync(int playingtime){
        logger.d("sync() called with: playingtime = [" + playingtime + "]");
        synchronized (TimeService.class) {
            TimeService.playingtime = playingtime;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it is used only through startService.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true){
                    try {
                        Thread.sleep(1 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                    int current;
                    // The increment and the read share the lock with sync, so a sync between them
                    // is not lost. Example: counter 10 while playing reports 11; while paused, it
                    // reports 10 every second.
                    synchronized (TimeService.class) {
                        if (isPlaying)
                            playingtime ++;
                        current = playingtime;
                    }

                    // Called outside the lock so a slow report does not block sync.
                    PoxyService.autoPlayingTime(TimeService.this, current);

                }
            }
        });
        worker.start();
    }

    @Override
    public void onDestroy() {
        if (worker != null)
            worker.interrupt();
        super.onDestroy();
    }
}
