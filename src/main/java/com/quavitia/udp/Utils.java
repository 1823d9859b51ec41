/*
 * Works out the UDP broadcast address of the current Wi-Fi network, or a host named by a system
 * property, and turns a device's newline-separated key=value text reply into a PlayState tagged
 * with the sender's IP. The two methods share no state. getInetAddress needs a Context that can
 * supply the Wi-Fi system service. getPlayingState needs a non-null response string.
 */
package com.quavitia.udp;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.quavitia.udp.bean.PlayState;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class Utils {

    public static InetAddress getInetAddress(Context context) {
        InetAddress address = null;
        String setting = System.getProperty("sona.detect.broadcast"); // unset on a phone: the Wi-Fi broadcast below
        // A property set to a name that will not resolve makes the method return null; it does not
        // fall back to the Wi-Fi address.
        if (setting != null) try { return InetAddress.getByName(setting); } catch (UnknownHostException e) { return null; }
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int ipAddress;
        DhcpInfo info = wm.getDhcpInfo();
        if (info == null)
            Log.e("getInetAddress", "Could not get broadcast address");
        else {
            // broadcast address of the current Wi-Fi network, little-endian byte order
            ipAddress = (info.ipAddress & info.netmask) | ~info.netmask;

            byte[] quads = new byte[4];
            // Takes the lowest byte first, so the first octet of the DHCP integer lands in
            // quads[0] and the array is in network order for getByAddress.
            for (int k = 0; k < 4; k++) {
                quads[k] = (byte) ((ipAddress >> k * 8) & 0xFF);
            }
            try {
                address = InetAddress.getByAddress(quads);
            } catch (UnknownHostException e) {
                Log.e("getInetAddress", e.toString());
                address = null;
            }
        }

        return address;
    }

    /**
     * Returns null when the trimmed reply has fewer than two lines. Unknown keys are ignored, and
     * for a repeated key the last line wins. For example, "action=play\nvolume=30" gives action
     * "play" and volume "30", while a one-line reply gives null.
     */
    public static PlayState getPlayingState(String ip, String response) {
        PlayState playingState = null;
        String[] lines = response.trim().split("\n");
        if (lines.length >= 2) {
            playingState = new PlayState();
            // each line has the form key=value
            for (String line : lines) {
                String key = "";
                String value = null;
                try {
                    // A line without '=' makes indexOf return -1, so substring throws and the
                    // catch leaves key as "" and value as null. Such a line matches no case and
                    // changes nothing.
                    key = line.substring(0, line.indexOf("=")).trim();
                    value = line.substring(line.indexOf("=") + 1).trim();
                } catch (Exception e) {
                }

                // "", "null" and "(null)" become real nulls, so the numeric getters on PlayState
                // fall back to their defaults for them.
                if (value != null && (value.equals("") || value.equals("null") || value.equals("(null)"))) {
                    value = null;
                }

                switch (key) {
                    case "source":
                        playingState.setSource(value);
                        break;
                    case "action":
                        playingState.setAction(value);
                        break;
                    case "mode":
                        playingState.setMode(value);
                        break;
                    case "playtime":
                        playingState.setPlaytime(value);
                        break;
                    case "duration":
                        playingState.setDuration(value);
                        break;
                    case "volume":
                        playingState.setVolume(value);
                        break;
                    case "idtype":
                        playingState.setIdtype(value);
                        break;
                    case "sid":
                        playingState.setSid(value);
                        break;
                    case "url":
                        playingState.setUrl(value);
                        break;
                    case "next_sid":
                        playingState.setNextsid(value);
                        break;
                    case "albumid":
                        playingState.setAlbumid(value);
                        break;
                    case "fmid":
                        playingState.setFmid(value);
                        break;
                    case "ssid":
                        playingState.setSsid(value);
                        break;
                    case "sindex":
                        playingState.setSindex(value);
                        break;
                    case "inputmode":
                        playingState.setInputMode(value);
                        break;
                }
            }
            // The sender address is attached whatever the reply contained, because no key sets it.
            playingState.setIp(ip);
        }
        return playingState;
    }

}
