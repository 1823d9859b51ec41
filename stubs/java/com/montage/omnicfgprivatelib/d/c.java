package com.montage.omnicfgprivatelib.d;

import android.app.Activity;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the sender of the Wi-Fi provisioning SDK com.montage.omnicfgprivatelib (obfuscated,
 * served by no registry). Called members only. a(ssid, pwd) sends "OMNICFG" datagrams with the
 * settings to the provisioning port of unconfigured speakers (host "omnicfg.host", port
 * "omnicfg.port") until stopped; each speaker that takes them answers "OMNICFG-ACK" with its id, and
 * the listener hears of it on the activity's UI thread. Stopping by time-out ends the round with
 * onConfigAllDevicesSuccess when a speaker took the settings, else onConfigAllDevicesFailed.
 */
public class c {
    private Activity activity;
    private final com.montage.omnicfgprivatelib.b.a listener;
    private final Map<String, b> configured = new LinkedHashMap<String, b>();
    private volatile boolean sending;
    private DatagramSocket socket;

    public c(Activity activity, com.montage.omnicfgprivatelib.b.a listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** Starts sending the Wi-Fi settings. */
    public void a(final String ssid, final String pwd) {
        try {
            socket = new DatagramSocket();
            socket.setBroadcast(true);
            socket.setSoTimeout(100);
        } catch (Exception e) {
            post(new Runnable() {
                public void run() {
                    listener.onConfigAllDevicesFailed();
                }
            });
            return;
        }
        sending = true;
        final DatagramSocket s = socket;
        new Thread(new Runnable() {
            public void run() {
                byte[] data = ("OMNICFG\nssid=" + ssid + "\npwd=" + pwd + "\n").getBytes();
                byte[] in = new byte[512];
                while (sending) {
                    try {
                        InetAddress to = InetAddress.getByName(System.getProperty("omnicfg.host", "127.255.255.255"));
                        int port = Integer.getInteger("omnicfg.port", 9958);
                        for (int i = 0; i < com.montage.omnicfgprivatelib.a.b.copies(); i++) {
                            s.send(new DatagramPacket(data, data.length, to, port));
                        }
                        DatagramPacket p = new DatagramPacket(in, in.length);
                        s.receive(p);
                        onAnswer(new String(p.getData(), 0, p.getLength()), p.getAddress().getHostAddress());
                    } catch (SocketTimeoutException e) {
                        // no answer this round
                    } catch (Exception e) {
                        break;
                    }
                }
                s.close();
            }
        }).start();
    }

    private void onAnswer(String text, String address) {
        String[] lines = text.split("\n");
        if (lines.length < 2 || !lines[0].equals("OMNICFG-ACK") || !lines[1].startsWith("id=")) return;
        String id = lines[1].substring(3);
        synchronized (configured) {
            if (configured.containsKey(id)) return;
            final b device = new b(id, address);
            configured.put(id, device);
            post(new Runnable() {
                public void run() {
                    listener.onConfigDeviceSuccess(device);
                }
            });
        }
    }

    /** Stops sending; byTimeout ends the round and reports its result. */
    public void a(boolean byTimeout) {
        sending = false;
        if (!byTimeout) return;
        final boolean any;
        synchronized (configured) {
            any = !configured.isEmpty();
        }
        post(new Runnable() {
            public void run() {
                if (any) listener.onConfigAllDevicesSuccess();
                else listener.onConfigAllDevicesFailed();
            }
        });
    }

    /** Forgets the speakers configured in earlier rounds. */
    public void c() {
        synchronized (configured) {
            configured.clear();
        }
    }

    /** Detaches from the activity: no further callbacks. */
    public void a(Activity activity) {
        if (this.activity == activity) this.activity = null;
    }

    private void post(Runnable r) {
        Activity a = activity;
        if (a != null) a.runOnUiThread(r);
    }
}
