/*
 * Android service that discovers devices on the local network and keeps the device and message
 * managers running. onCreate takes a wake lock and Wi-Fi locks for the service's life. Each start
 * command starts the socket and message managers and launches three threads: one sends a discovery
 * request to the group every second, one reads replies and registers devices with
 * SPlaySocketManager, and one posts the found devices as broadcasts every second. The volatile run
 * flag stops all three loops, onUnbind and onDestroy clear it and close the sockets, and clients
 * reach the managers through the binder.
 */
package com.quavitia.splay.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import arn.utils.JsonParse;
import arn.utils.Logger;

import com.quavitia.splay.entity.DeviceInfo;
import com.quavitia.splay.entity.SocketDevice;
import com.quavitia.splay.entity.SplayDevice;
import com.quavitia.splay.manager.SPlayDeviceManager;
import com.quavitia.splay.manager.SPlayMessageManager;
import com.quavitia.splay.manager.SPlaySocketManager;
import com.quavitia.utils.BroadcastManager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.Map;

public class SPlayService extends Service {
    /**
     * Can be overridden with the splay.discovery.address system property; requests go to this
     * address on MULICAST_PORT.
     */
    private static final String MULTICAST_ADDRESS = System.getProperty("splay.discovery.address", "239.255.255.250");
    private static final int MULICAST_PORT = 10800;
    private Logger logger = Logger.getLogger();

    private SPlayService.SPlayServiceBinder binder = new SPlayService.SPlayServiceBinder();
    private SPlaySocketManager socketMgr = SPlaySocketManager.instance();
    private SPlayMessageManager messageMgr = SPlayMessageManager.instance();
    private SPlayDeviceManager deviceManager = SPlayDeviceManager.instance();
    private WifiManager.MulticastLock mMulticastLock;
    private WifiManager.WifiLock mWifiLock;
    private PowerManager.WakeLock mWakeLock;
    /**
     * Written on the main thread and read by the worker loops, so volatile makes a stop visible to
     * them.
     */
    private volatile boolean run;
    private DatagramPacket mReqPacket;
    private InetAddress mGroup;
    private MulticastSocket mMulticastSocket;
    private byte[] mReq = "splay/1.0 SDP-REQ\r\n".getBytes();



    DatagramSocket datagramSocket;
    private ScreenStateReceiver screenBroadcastReceiver = null;


    @Override
    public void onCreate() {
        logger.i("SPlayService onCreate");
        super.onCreate();
        WifiManager manager = (WifiManager) getSystemService(WIFI_SERVICE);
        mMulticastLock = manager.createMulticastLock("multicast-device");
        mWifiLock = manager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "wifi-device");
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // Held from onCreate to onDestroy, with its one acquire matched by one release.
        mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, getClass().getCanonicalName());
        mWakeLock.acquire();
        mMulticastLock.acquire();
        mWifiLock.acquire();
        registerScreenBroadcastReceiver();
    }

    @Override
    public IBinder onBind(Intent intent) {
        logger.i("SPlayService onBind");
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logger.i("SPlayService onStartCommand");
        Context context = getApplicationContext();
        // onStartCommand can run many times for a sticky service; excute itself refuses to start a
        // second set of loops while the sockets are open.
        socketMgr.onStartIMManager(context);
        messageMgr.onStartIMManager(context);
        excute();
        postFoundDevices();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {

        logger.i("SPlayService onDestroy");

        if (mMulticastSocket != null) {
            mMulticastSocket.close();
            mMulticastSocket = null;
        }
        if (datagramSocket != null) datagramSocket.close();
        // Closing the socket makes a blocked receive call throw, so the receive loop can get back
        // to its run check and end.
        run = false;
        mWifiLock.release();
        mMulticastLock.release();
        mWakeLock.release();
        unregisterReceiver(screenBroadcastReceiver);
        // The receiver's locks are static, so they are released here as well as when the screen
        // turns on.
        ScreenStateReceiver.releaseLocks();

        super.onDestroy();

    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Loops and sockets stop when clients unbind, but the wake and Wi-Fi locks are kept until
        // onDestroy.
        run = false;
        if (mMulticastSocket != null) {
            mMulticastSocket.close();
            mMulticastSocket = null;
        }
        if (datagramSocket != null) datagramSocket.close();
        return super.onUnbind(intent);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        logger.d("SPlayService#onTaskRemoved");
        // stopSelf leads to onDestroy, and so to the lock releases, once no client is bound.
        stopSelf();
    }

    private void excute() {
        // Starts only when both sockets are absent or closed, so repeated start commands do not
        // add more loop threads.
        if ((mMulticastSocket == null || mMulticastSocket.isClosed())
                && (datagramSocket == null || datagramSocket.isClosed())) {

            if (mMulticastSocket != null) mMulticastSocket.close();
            if (datagramSocket != null) datagramSocket.close();
            // run is set before the threads start so their loops do not exit at once; a setup
            // failure clears it again.
            run = true;
            try {
                mMulticastSocket = new MulticastSocket(MULICAST_PORT);
                mGroup = InetAddress.getByName(MULTICAST_ADDRESS);
                if (mGroup.isMulticastAddress()) mMulticastSocket.joinGroup(mGroup); // a broadcast address needs no join
                datagramSocket = new DatagramSocket();
                datagramSocket.setBroadcast(true);
            } catch (Exception e) {
                run = false;
                logger.e(e.toString());
            }

            // After a failed setup both threads below see run false and end immediately.
            mReqPacket = new DatagramPacket(mReq, mReq.length, mGroup, MULICAST_PORT);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (run) {
                        send();
                    }
                }
            }).start();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (run) {
                        receive();
                    }
                }
            }).start();
        }
    }

    private void send() {
        // Reads the field once so a concurrent null assignment from onDestroy cannot land between
        // the check and the send.
        MulticastSocket socket = mMulticastSocket;
        if (socket == null) {
            logger.e("mMulticastSocket == null");
            return;
        }

        try {
            logger.i("send-start");
            socket.send(mReqPacket);
            logger.i("send-end");
        } catch (IOException e) {
            logger.e(e.toString());
        }
        try {
            // The sleep follows both success and failure, giving at most one request per second.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void receive() {
        MulticastSocket socket = mMulticastSocket;
        if (socket == null) {
            logger.e("mMulticastSocket == null");
            return;
        }

        // The socket cuts replies longer than 1024 bytes down to the buffer size.
        byte[] rev = new byte[1024];
        DatagramPacket revPacket = new DatagramPacket(rev, rev.length);
        revPacket.setData(rev);

        try {
            logger.i("receive-start");
            socket.receive(revPacket);
            logger.i("receive-end " + new String(revPacket.getData(), revPacket.getOffset(), revPacket.getLength()).trim());
        } catch (IOException e) {
            logger.e(e.toString());
        }

        // Using offset and length keeps only the bytes actually received, and trim also drops a
        // trailing CRLF.
        String resp = new String(revPacket.getData(), revPacket.getOffset(), revPacket.getLength()).trim();
        String ip = "";
        if (revPacket.getAddress() != null) ip = revPacket.getAddress().toString().replace("/", "").trim();

        Logger.getLogger().d("rev， " + resp); // for debug
        Logger.getLogger().d("ip: " + ip + ", " + resp.replace("\r", "#r").replace("\n", "#n"));

        // A reply counts only if it contains SDP-PUSH and splits on CRLF into exactly two parts, a
        // first line and a JSON body; "x SDP-PUSH\r\n{json}\r\n" trims to two parts, while a reply
        // with an extra line makes three and is dropped.
        if (resp.contains("SDP-PUSH")) {
            String[] respArr = resp.split("\r\n");
            if (respArr.length == 2) {
                DeviceInfo.ArgsBean argsBean = JsonParse.parse(respArr[1], DeviceInfo.ArgsBean.class);
                // A reply without firmware data is skipped, since the TCP port comes from it.
                if (argsBean != null && argsBean.getFirmware() != null) {
                    socketMgr.addSPlayDevice(ip, argsBean.getFirmware().getTcpPort(), argsBean.getUuid(), argsBean.getName());
                }
            }
        }
    }

    public SPlaySocketManager getSocketManager() {
        return socketMgr;
    }

    public SPlayMessageManager getMessageManager() {
        return messageMgr;
    }

    public SPlayDeviceManager getDeviceManager() {
        return deviceManager;
    }

    private void registerScreenBroadcastReceiver() {
        screenBroadcastReceiver = new ScreenStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenBroadcastReceiver, filter);

        Log.i("screenBR", "screenBroadcastReceiver注册了");
    }

    private void postFoundDevices() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (run) {
                    // Every round reposts all known devices, not only new ones, converting each to
                    // a SplayDevice first.
                    Map<String, SocketDevice> mSocketDevices = socketMgr.getFoundDevices();
                    if (mSocketDevices != null) {
                        for (SocketDevice device : mSocketDevices.values()) {
                            SplayDevice splayDevice = SplayDevice.covert(device);
                            BroadcastManager.postDevice(SPlayService.this, splayDevice);
                        }
                    }

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    private static class MyHandler extends Handler {

        /**
         * Weak so a queued message does not keep a destroyed service reachable.
         */
        WeakReference<SPlayService> mWeak;

        MyHandler(SPlayService service) {
            this.mWeak = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mWeak.get() == null) {
                return;
            }
            SPlayService service = mWeak.get();
        }
    }

    public class SPlayServiceBinder extends Binder {
        /**
         * Lets a client bound in the same process call the service and its manager getters
         * directly.
         */
        public SPlayService getService() {
            return SPlayService.this;
        }
    }
}
