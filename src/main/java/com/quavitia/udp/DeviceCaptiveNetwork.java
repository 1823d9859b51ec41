/*
 * Sends a Wi-Fi name, password and security type to a device over UDP by encoding the payload into
 * a stream of multicast destination addresses. searchDevice looks up the security type of the
 * connected saved network and starts a sender thread running sendSSID. It also starts a timer
 * thread that clears the shared run flag after the given time. The sender loop runs only while run
 * is true, so stop, the timer, or getInstance replacing a running instance each end it.
 */
package com.quavitia.udp;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.List;

/**本地扫描，UDP 发送ssid信息给盒子
 */
public class DeviceCaptiveNetwork {
    private static final String TAG = "DeviceDiscoery_";
    private DatagramSocket socket;
    private String secType;
    /**
     * Shared by the caller, the sender thread and the timer thread; it is volatile so the sender
     * loop sees a cleared flag on its next pass.
     */
    private volatile boolean run = false;
    private static DeviceCaptiveNetwork deviceCaptiveNetwork;
    /**
     * Raised by each searchDevice call so a timer only clears run for the most recent call. For
     * calls with id 1 and then 2, the first timer wakes, sees 1 != 2 and leaves run set.
     */
    private int searchId = 0;

    public static DeviceCaptiveNetwork getInstance() {

        if (deviceCaptiveNetwork == null) {
            deviceCaptiveNetwork = new DeviceCaptiveNetwork();
        }
        // A running instance is told to stop and is then replaced. Its sender thread exits on its
        // next loop check, while the caller gets a fresh, idle instance.
        if(deviceCaptiveNetwork.run){
            deviceCaptiveNetwork.run = false;
            deviceCaptiveNetwork = new DeviceCaptiveNetwork();
        }
        return deviceCaptiveNetwork;
    }


    /** 扫描到盒子，并且发送信息告诉用户输入的wifi帐户密码
     * @param context Context
     * @param ssid ssid
     * @param pwd 密码
     * @param total 发送的有效时间 毫秒 total=45*1000 则发送45秒
     */
    public synchronized void searchDevice(Context context, final String ssid, final String pwd, final int total) {
        run = true;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        //获取所有已保存的wifi配置
        List<WifiConfiguration> cf = wifiManager.getConfiguredNetworks();
        if (cf != null) for (WifiConfiguration configuration : cf){
            // Quotes are removed from both names before they are compared, and a match also needs
            // the same network id. If nothing matches, secType keeps its previous value, which is
            // null on a new instance.
            String ssidConfiguration = configuration.SSID.replace("\"", "");
            //获取当前连接的wifi SSID
            String ssidWifi = wifiManager.getConnectionInfo().getSSID().replace("\"", "");
            //获取网卡状态
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (ssidWifi.equals(ssidConfiguration) && wifiInfo.getNetworkId() == configuration.networkId){
                secType = getSecurity(configuration);
                break;
            }
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                sendSSID(ssid, pwd);
            }

        }).start();

        final int id = ++searchId;
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(total);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                synchronized (DeviceCaptiveNetwork.this) {
                    if (id == searchId) {
                        run = false;
                    }
                }
            }
        }).start();
    }

    /**
     * Checks key management types in the order WPA-PSK, WPA-EAP, IEEE 802.1X. With none of them
     * set, the network is reported as WEP when its first WEP key is set, and as NONE otherwise.
     */
    private static String getSecurity(WifiConfiguration config) {
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return "WPA_PSK";
        }
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)) {
            return "WPA_EAP";
        }
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return "IEEE8021X";
        }
        return config.wepKeys[0] != null ? "WEP" : "NONE";
    }

    //UDP发送 ssid 和 password
    private void sendSSID(String ssid, String password) {
        if (socket != null) {
            Log.e(TAG, "socket close");
            socket.close();
            socket = null;
        }
        DatagramSocket sock;
        try {
            sock = socket = new DatagramSocket(Integer.getInteger("sona.captive.port", 8880)); // a run on a shared machine takes a free port
            Log.i(TAG, "new DatagramSocket");
        } catch (SocketException e) {
            e.printStackTrace();
            return;
        }
        // The first and last octets stay fixed while the loop rewrites the second and third. The
        // first octet is 239 unless the sona.captive.octet system property is set.
        int[] ipArray = {Integer.getInteger("sona.captive.octet", 239), 0, 0, 254};

        // 发送的内容集合
        String[] outbyte = {ssid, password, "coap.box.example"};
        String secType = this.secType + "\n"; // per send: the field keeps what the Wi-Fi settings gave
        // While secType is short enough, the security line plus the tail cut from the third entry
        // always has the third entry's total length. For example, WPA_PSK plus a newline takes 8
        // characters, so the last 8 characters of the 16-character entry follow it.
        String strOut = outbyte[0] + "\n" + outbyte[1] + "\n" + secType + outbyte[2].substring(secType.length());
        Log.i(TAG, "outbyter ssid " + ssid);

        // The packet is a 4-byte header followed by the text, and only the low byte of the total
        // length is stored, in the last header byte. For 20 bytes of text, len is 24 and the
        // header is 0, 0, 0, 24.
        int len = strOut.getBytes().length + ipArray.length;
        byte[] lenbyte = new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) len};

        byte[] bytedata = new byte[len];
        System.arraycopy(lenbyte, 0, bytedata, 0, lenbyte.length);
        System.arraycopy(strOut.getBytes(), 0, bytedata, lenbyte.length, strOut.getBytes().length);
        int isend = 0;
        DatagramPacket outPacket;
        InetAddress bdaddr;
        while (run && (ipArray[1] >= 0) && (ipArray[2] >= 0)) {
            String iptest = ipArray[0] + "." + ipArray[1] + "." + ipArray[2] + "." + ipArray[3];
            Log.i(TAG, "iptest = [" + iptest + "]");
            isend++;
            if (isend >= bytedata.length) {
                isend = 0;
            }
            ipArray[1] = isend;
            ipArray[2] = bytedata[isend];
            if (ipArray[2] < 0) {
                // Java bytes are signed, so a value such as -1 is shifted to 255 to form a valid
                // octet.
                ipArray[2] += 256;
            }
            try {
                bdaddr = InetAddress.getByName(iptest);
            } catch (UnknownHostException e) {
                e.printStackTrace();
                Log.e(TAG, "get InetAddress Error");
                bdaddr = null;
            }

            if (bdaddr != null) {
                outPacket = new DatagramPacket(bytedata, bytedata.length, bdaddr, 9957);
            } else {
                outPacket = null;
            }

            if (outPacket != null) {
                try {
                    Log.i(TAG, "send outPacket");
                    sock.send(outPacket);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                // The 20 ms pause paces the stream at about 50 addresses per second.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        sock.close();
        // The field is cleared only if it still holds this loop's socket, so a socket opened by a
        // later sender is not lost.
        if (socket == sock) {
            socket = null;
        }
    }


    private void sendSSID2(String ssid, String password) {
        if (socket != null) {
            socket.close();
            socket = null;
        }
        try {
            while (run) {
                String[] outbyte = {ssid, password, "coap.box.example"};
                secType += "\n";
                String strOut = outbyte[0] + "\n" + outbyte[1] + "\n" + secType + outbyte[2].substring(secType.length());
                MulticastSocket socket = new MulticastSocket(8880);
                InetAddress inetAddress = InetAddress.getByName("239,0,0,254");
                byte[] bytes = strOut.getBytes("utf-8");
                socket.joinGroup(inetAddress);
                socket.setTimeToLive(4);
                socket.send(new DatagramPacket(bytes, bytes.length, inetAddress, 8880));
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    public void stop() {
        // Clearing run ends the sender loop after its current pass. Closing the socket makes any
        // send in progress throw, and the loop catches that exception.
        run = false;
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }
}
