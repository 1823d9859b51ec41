/*
 * Keeps the shared list of discovered devices. Each alive report from DeviceStateService either
 * finds the Player with the same deviceId or adds a new one. When an SPlay report matches the
 * selected device IP, it marks the SPlay protocol and starts the socket, then notifies the device
 * list UI.
 */
package com.quavitia.sound.service;

import android.util.Log;

import arn.utils.StringUtils;

import com.quavitia.service.DeviceStateService;
import com.quavitia.sound.entity.Player;
import com.quavitia.sound.ui.SonaDeviceListFragment;
import com.quavitia.sound.ui.SonaMainActivity;
import com.quavitia.sound.utils.Global;
import com.quavitia.splay.manager.SPlaySocketManager;
import com.quavitia.utils.ProtocolVersion;

import java.util.Vector;

public class AliveService extends DeviceStateService {
    private static final String TAG = AliveService.class.getSimpleName();
    /**
     * Static and shared across components; Vector synchronizes single calls, but iterating it
     * while another thread adds is not covered.
     */
    public static Vector<Player> mPlayers = new Vector<>();

    public static void playClear() {
        // Recreates the list if it was set to null elsewhere; otherwise it is emptied in place, so
        // existing references see it empty.
        if (mPlayers == null) {
            mPlayers = new Vector<>();
        } else {
            mPlayers.clear();
        }
    }

    @Override
    protected void onDeviceAlive(String ip, String deviceId, String config, String name, String playingSong, String uuid, String t) {
        Player player = null;
        // Linear match on deviceId; the first match wins.
        for (Player existedPlayer : mPlayers) {
            if (existedPlayer.deviceId.equals(deviceId)) {
                player = existedPlayer;
                break;
            }
        }

        if (ip.startsWith("splay|")) {
            ip = ip.substring(6);
            // 连接 socket
            if (StringUtils.isEquals(ip, Global.getmDeviceIp())) {
                ProtocolVersion.setCurrentDeviceProtocolSplay();
                if (!SPlaySocketManager.instance().isSocketConnect()) {
                    SPlaySocketManager.instance().setSelectDevice(ip);
                }
            }
        }
        // New players take the stripped IP; an existing player keeps its stored IP, but a non-null
        // name still replaces its name.
        if (player == null) {
            player = new Player();
            player.ip = ip;
            player.deviceId = deviceId;
            player.name = name;
            mPlayers.add(player);
        }
        if (name != null) {
            player.name = name;
        }
        // The list UI is notified on every report, including repeats for a known device.
        SonaDeviceListFragment.playerAlive(this);
    }

    @Override
    protected void onSocketError() {
        SonaMainActivity.playSocketError(this);
        Log.e(TAG, "socketError");
    }
}
