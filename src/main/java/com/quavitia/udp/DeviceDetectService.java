/*
 * Abstract Android service that finds devices on the local network over UDP and turns their
 * replies into callbacks. onStartCommand opens a socket on the phone port and starts two threads
 * that share the run flag: one sends a whois message to the broadcast address every detect period,
 * and the other blocks on receive. Each received datagram becomes a Packet posted to a Handler,
 * which sorts it by its text prefix and calls the abstract methods on the handler's thread.
 * Clearing run and closing the socket in onUnbind or onDestroy ends both loops.
 */
package com.quavitia.udp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.quavitia.udp.bean.PlayState;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Calendar;
import java.util.Locale;

/**与盒子通信消息分发器
 */
public abstract class DeviceDetectService extends Service {

    private static final String TAG = "DeviceDetectService_";

    /**
     * Port of the device that receives the detect message
     */
    private static final int DEVICE_PORT = 6754;

    /**
     * Local port of the phone
     */
    private static final int PHONE_PORT = Integer.getInteger("sona.detect.port", 16755); // a run on a shared machine takes a free port

    private DatagramSocket socket;
    private WifiManager.MulticastLock lock;

    /**
     * Created along with the service, so it delivers on the Looper of the thread that constructs
     * the service, normally the main thread. Every abstract callback runs there.
     */
    private Handler handler = new MyHandler(this);

    /**
     * Both worker threads use this as their loop condition; it is volatile so they see changes
     * made on the main thread.
     */
    private volatile boolean run = true;

    /**
     * Static, so one period in milliseconds applies to every instance, and the sender reads it
     * again at each sleep.
     */
    private static int sleepTime = 8000;

    public static void setDetectPeriod(final int time) {
        // Values below 200 ms are raised to 200, so 50 becomes 200 and the sender then pauses 20
        // ms per slice.
        if (time < 200) {
            sleepTime = 200;
        } else {
            sleepTime = time;
        }
    }

    //Handler发送消息基本运行类
    private static class MyHandler extends Handler {
        /**
         * Only a weak reference is held so that queued messages don't keep a destroyed service
         * reachable; each callback first checks that the service is still there.
         */
        WeakReference<DeviceDetectService> mWeak;

        MyHandler(DeviceDetectService service) {
            mWeak = new WeakReference<DeviceDetectService>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mWeak.get() == null) {
                return;
            }
            switch (msg.what) {
                case MSG_HANDLE_CONTENT:

                    Packet packet = (Packet) msg.obj;
                    String ip = packet.ip;
                    String info = packet.info;
                    // Prefix checks run in order and the first match wins; text with none of these
                    // prefixes is dropped.
                    if (info.startsWith("sona")) {
                        parseDevice(info, ip);
                    } else if (info.startsWith("MUSIC")) {
                        // A music-state reply both reports the play state and, if it carries a
                        // deviceid line, marks that device alive.
                        PlayState state = parseMusicState(info, ip);
                        parseDeviceFromMusicState(info, ip);
                        if (state != null) {
                            DeviceDetectService service = mWeak.get();
                            if (service != null) {
                                service.onPlayingStateChange(ip);
                                service.onPlayingState(state);
                            }
                        }
                    } else if (info.startsWith("BOX-ALIVE")) {
                        parseDeviceFromBox(info, ip);
                        PlayState playState = parseBoxData(info, ip);
                        DeviceDetectService service = mWeak.get();
                        if (service != null && playState != null) {
                            service.onPlayingState(playState);
                        }
                    } else if (info.startsWith("VENDOR-INFO")) {
                        DeviceDetectService service = mWeak.get();
                        if (service != null) {
                            service.onVendorMsg(ip, info);
                        }
                    } else if (info.startsWith("AUDIO-EFFECT")) {
                        DeviceDetectService service = mWeak.get();
                        if (service != null) {
                            service.onAudioEffect(ip,info);
                        }
                    }
                    break;
                // Posted from the worker threads when the socket can't be created, a send or
                // receive throws, or a sleep is interrupted.
                case MSG_HANDLE_SOCKET_ERROR:
                    DeviceDetectService service = mWeak.get();
                    if (service != null) {
                        service.onSocketError();
                    }
                    break;
            }
        }

        /**解析音乐盒子
         *
         * @param content
         * @param ip
         */
        private void parseDeviceFromBox(String content, String ip) {
            // The first line is the message header and is skipped. Each later line is split at its
            // first '=', so values may contain further '=' signs. A line with no '=' makes
            // substring throw, which leaves key empty so it matches no case. Example: the lines
            // BOX-ALIVE, deviceid=abc and devicename=Kitchen call onDeviceAlive with id abc, name
            // Kitchen and nulls for the rest.
            content = content.trim();
            String[] split = content.split("\n");
            String deviceId = null;
            String manufactureId = null;
            String deviceName = null;
            String boxsyncType = null;
            String boxsyncgid = null;
            String boxsyncenable = null;
            if (split.length >= 2) {
                for (int j = 1; j < split.length; j++) {
                    String key = "";
                    String value = "";
                    try {
                        key = split[j].substring(0, split[j].indexOf("=")).trim();
                        value = split[j].substring(split[j].indexOf("=") + 1).trim();
                    } catch (Exception e) {
                    }
                    switch (key) {
                        case "deviceid":
                            deviceId = value;
                            break;
                        case "manufactureid":
                            manufactureId = value;
                            break;
                        case "devicename":
                            deviceName = value;
                            break;
                        case "boxsynctype":
                            boxsyncType = value;
                            break;
                        case "boxsyncgid":
                            boxsyncgid = value;
                            break;
                        case "boxsyncenable":
                            boxsyncenable = value;
                            break;
                    }
                }
                DeviceDetectService service = mWeak.get();
                // Without a deviceid line nothing is reported, and a key seen twice keeps its last
                // value.
                if (service != null && deviceId != null) {
                    service.onDeviceAlive(ip, deviceId, manufactureId, deviceName, boxsyncType, boxsyncgid, boxsyncenable);
                }
            }
        }

        /**
         * Uses the same key=value parsing as parseDeviceFromBox, limited to id, manufacturer and
         * name; the three sync fields are passed as null.
         */
        private void parseDeviceFromMusicState(String content, String ip) {
            content = content.trim();
            String[] split = content.split("\n");
            String deviceId = null;
            String manufactureId = null;
            String deviceName = null;
            if (split.length >= 2) {
                for (int j = 1; j < split.length; j++) {
                    String key = "";
                    String value = "";
                    try {
                        key = split[j].substring(0, split[j].indexOf("=")).trim();
                        value = split[j].substring(split[j].indexOf("=") + 1).trim();
                    } catch (Exception e) {
                    }
                    switch (key) {
                        case "deviceid":
                            deviceId = value;
                            break;
                        case "manufactureid":
                            manufactureId = value;
                            break;
                        case "devicename":
                            deviceName = value;
                            break;
                    }
                }
                DeviceDetectService service = mWeak.get();
                if (service != null && deviceId != null) {
                    service.onDeviceAlive(ip, deviceId, manufactureId, deviceName, null, null, null);
                }

            }
        }

        /**
         * Takes the second colon-separated piece as the device id, so sona:1234 yields 1234; text
         * with no colon is ignored.
         */
        private void parseDevice(String content, String ip) {
            String[] split = content.split(":");
            if (split.length < 2) {
                return;
            }
            String deviceId = split[1];
            DeviceDetectService service = mWeak.get();
            if (service != null) {
                service.onDeviceAlive(ip, deviceId, null, null, null, null, null);
            }
        }

        private PlayState parseMusicState(String content, String ip) {
            // Assumes the text begins with MUSIC-STATE and drops those 11 characters before
            // handing the rest to Utils.getPlayingState.
            String substring = content.substring("MUSIC-STATE".length());
            PlayState playingState = Utils.getPlayingState(ip, substring);
            if (playingState != null) {
                // A non-null result is stamped with the sender's address; a null result is
                // returned as is.
                playingState.setIp(ip);
            }
            return playingState;
        }

        private PlayState parseBoxData(String content, String ip) {
            // Drops the 9-character BOX-ALIVE prefix and passes the rest to the same play-state
            // parser used for music-state replies.
            String substring = content.substring("BOX-ALIVE".length());
            PlayState playingState = Utils.getPlayingState(ip, substring);
            if (playingState != null) {
                playingState.setIp(ip);
            }
            return playingState;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        WifiManager wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
        // The lock is only created here. receiveData holds it around each blocking receive so that
        // Wi-Fi delivers multicast packets during that time.
        lock = wifiManager.createMulticastLock("UDPwifi");
    }

    //调用UDP
    private void excute() {
        // The socket and threads start only when no open socket exists, so repeated start commands
        // don't add more threads.
        if (socket == null || socket.isClosed()) {
            if (socket != null) {
                socket.close();
            }
            run = true;
            try {
                socket = new DatagramSocket(PHONE_PORT);
            } catch (Exception e) {
                run = false;
                Log.e(TAG, e.toString());
                Message msg = new Message();
                msg.what = MSG_HANDLE_SOCKET_ERROR;
                handler.sendMessage(msg);
            }
            
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while(run) {
                        InetAddress broadcastAddress = Utils.getInetAddress(DeviceDetectService.this);
                        if (broadcastAddress != null) {
                            sendData(broadcastAddress);
                        }
                        // The period is slept in ten slices, so with the default 8000 ms each
                        // slice is 800 ms. run is checked only after all ten slices, so stopping
                        // can take up to one full period to end this thread. An interrupted slice
                        // reports a socket error and the loop goes on.
                        for (int i = 0; i < 10; i++) {
                            try {
                                Thread.sleep(sleepTime/10);
                            } catch (InterruptedException e) {
                                Log.e(TAG, e.toString());
                                Message msg = new Message();
                                msg.what = MSG_HANDLE_SOCKET_ERROR;
                                handler.sendMessage(msg);
                            }
                        }
                    }
                }
            }).start();
            
            
            
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (run) {
                        DeviceDetectService.this.receiveData();
                    }

                }
            }).start();
        }

    }


    private static final int MSG_HANDLE_CONTENT = 1;
    private static final int MSG_HANDLE_SOCKET_ERROR = -1;

    //发送数据
    private void sendData(InetAddress broadcastAddress) {
        if (socket != null) {
            // The text is whois, CRLF, the current time in whole seconds, @, and the zone offset
            // in whole hours. At UTC+8, ZONE_OFFSET is 28800000 ms, giving 28800000 / 60 / 60 /
            // 1000 = 8; at UTC+5:30 the integer division gives 5. Daylight saving is left out,
            // since only ZONE_OFFSET is read.
            String msg = "whois\r\n" + (int) (System.currentTimeMillis() / 1000) + "@"
                    + (Calendar.getInstance(Locale.getDefault()).get(Calendar.ZONE_OFFSET) / 60 / 60 / 1000);
            byte[] buf = msg.getBytes();
            DatagramPacket dataPacket = new DatagramPacket(buf, buf.length,
                    broadcastAddress, DEVICE_PORT);
            try {
                socket.send(dataPacket);
            } catch (Exception e) {
                e.printStackTrace();
                Message message = new Message();
                message.what = MSG_HANDLE_SOCKET_ERROR;
                handler.sendMessage(message);
            }
        }
    }

    //接受数据
    private void receiveData() {
        if (socket != null) {
            // 64 KiB is more than the largest UDP payload, so no datagram is cut short.
            final byte[] inBuf = new byte[65536];
            DatagramPacket inPacket = new DatagramPacket(inBuf, inBuf.length);
            inPacket.setData(inBuf);
            try {
                // The multicast lock is held only while waiting in receive, and the finally block
                // releases it even when receive throws.
                lock.acquire();
                try {
                    socket.receive(inPacket);
                } finally {
                    lock.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Message message = new Message();
                message.what = MSG_HANDLE_SOCKET_ERROR;
                handler.sendMessage(message);
            }
            // This runs even after a failed receive. A packet that was never filled has no
            // address, so parseResponse then posts nothing.
            parseResponse(inPacket);
        }
    }

    //解析发回来的DatagramPacket
    private void parseResponse(DatagramPacket packet) {

        if (packet == null) {
            return;
        }
        // Decoded with the platform default charset and trimmed, so surrounding whitespace and
        // newlines don't affect prefix matching.
        String response = new String(packet.getData(), packet.getOffset(), packet.getLength()).trim();

        // get remote address
        InetAddress inetAddress = packet.getAddress();

        if (inetAddress != null) {
            String ip = inetAddress.toString();
            if (response.isEmpty()) {
                Log.e(TAG, "receive empty " + ip);
            } else {
                // InetAddress.toString puts any known host name before the slash. When no name is
                // known, the text starts with the slash, which is stripped here to leave the bare
                // address.
                if (ip.startsWith("/")) {
                    ip = ip.substring(1);
                }
                if (ip.equals("192.168.11.102")) {
                    String markedResponse = response + "1";
                }
                Log.d(TAG, "response = [" + response.replaceAll("\r\n", ",") + "]");
                Message message = new Message();
                message.what = MSG_HANDLE_CONTENT;
                // Hands the address and text to the handler thread, where handleMessage sorts the
                // reply by prefix.
                message.obj = new Packet(ip, response);
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Carries one reply's sender address and trimmed text from the receive thread to the handler.
     */
    private static class Packet implements Serializable {
        public String ip;
        public String info;

        public Packet(String ip, String info) {
            this.ip = ip;
            this.info = info;
        }
    }

    protected abstract void onPlayingState(PlayState playState);
    protected abstract void onDeviceAlive(String ip, String deviceid, String manufactureid, String name, String boxsyncType, String boxsyncgid, String boxsyncenable);
    protected abstract void onPlayingStateChange(String ip);
    protected abstract void onAudioEffect(String ip, String content);
    protected abstract void onVendorMsg(String ip, String content);
    protected abstract void onSocketError();

    @Override
    public IBinder onBind(Intent intent) {
        // Binding gives clients no interface; the UDP work starts only through onStartCommand.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        excute();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Closing the socket makes a blocking receive throw, so the receive thread leaves its loop
        // at once. The send thread leaves after its current period.
        run = false;
        if (socket != null) {
            socket.close();
            socket = null;
        }
        Log.i(TAG, "--->onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        // Repeats the onUnbind shutdown; the null check skips the close when onUnbind already
        // cleared the socket.
        run = false;
        if (socket != null) {
            socket.close();
            socket = null;
        }
        super.onDestroy();
    }

}
