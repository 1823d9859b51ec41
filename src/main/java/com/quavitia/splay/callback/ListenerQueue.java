/*
 * Matches replies to their waiting listeners by sequence number and expires listeners that wait
 * too long. push stores a listener with its start time and timeout, and the reply path takes it
 * out with pop. A daemon thread started by onStart sweeps the map every 200 ms, removing expired
 * listeners and calling their onTimeout. onDestory stops the sweep and drops every waiting
 * listener without notifying it.
 */
package com.quavitia.splay.callback;

import com.quavitia.splay.config.Constants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Listeners waiting for their reply, by request seqnum. A listener not popped within
 * Constants.MSG_TIME_OUT ms is removed by the scanner and told onTimeout.
 */
public class ListenerQueue {

    private static ListenerQueue inst = new ListenerQueue();

    private final ConcurrentMap<Long, Packetlistener> listeners = new ConcurrentHashMap<>();
    private volatile Thread scanner;

    public static ListenerQueue instance() {
        return inst;
    }

    private ListenerQueue() {
    }

    public void push(long seqnum, Packetlistener packetlistener) {
        if (packetlistener == null) {
            return;
        }
        packetlistener.setCreateTime(System.currentTimeMillis());
        packetlistener.setTimeOut(Constants.MSG_TIME_OUT);
        // A second push with the same seqnum replaces the first listener, which then gets neither
        // a reply nor a timeout.
        listeners.put(seqnum, packetlistener);
    }

    public Packetlistener pop(long seqnum) {
        // Returns null when the seqnum was never pushed, was already popped or has already
        // expired, so a late reply finds nothing.
        return listeners.remove(seqnum);
    }

    public synchronized void onStart() {
        // Calling onStart again while a scanner is running does nothing.
        if (scanner != null) {
            return;
        }
        scanner = new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop runs only while this thread is still the current scanner. After
                // onDestory, or onDestory followed by onStart, an old thread exits at its next
                // check.
                while (scanner == Thread.currentThread()) {
                    scan();
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "splay-listener-timeout");
        scanner.setDaemon(true);
        scanner.start();
    }

    public synchronized void onDestory() {
        Thread t = scanner;
        // Clearing the field first ends the old loop even if the interrupt arrives outside sleep.
        scanner = null;
        if (t != null) {
            t.interrupt();
        }
        listeners.clear();
    }

    private void scan() {
        long now = System.currentTimeMillis();
        List<Packetlistener> expired = new ArrayList<>();
        for (Iterator<Map.Entry<Long, Packetlistener>> it = listeners.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Long, Packetlistener> entry = it.next();
            Packetlistener listener = entry.getValue();
            // A listener created at 1000 with a timeout of 3000 expires at the first sweep at or
            // after 4000, up to about 200 ms late.
            if (now - listener.getCreateTime() >= listener.getTimeOut()
                    && listeners.remove(entry.getKey(), listener)) {
                expired.add(listener);
            }
        }
        for (Packetlistener listener : expired) {
            // onTimeout runs after the loop, on the scanner thread.
            listener.onTimeout();
        }
    }
}
