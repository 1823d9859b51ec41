/*
 * Filters raw text messages from a device and passes player runtime pushes, as PlayState objects,
 * to one push listener held in a static field. onRecvMessage runs a quick text check on the keys
 * "name" and "error_code" before any JSON parsing, so other messages are dropped without being
 * parsed.
 */
package com.quavitia.splay.manager;

import arn.utils.JsonParse;
import arn.utils.Logger;

import com.quavitia.service.DeviceStateService;
import com.quavitia.service.PoxyService;
import com.quavitia.splay.entity.PlayerRuntime;
import com.quavitia.udp.bean.PlayState;

public class SPlayMessageManager extends SPlayManager {

    /**
     * Created eagerly and returned by instance().
     */
    private static SPlayMessageManager inst = new SPlayMessageManager();
    private Logger logger = Logger.getLogger();
    private SPlaySocketManager imSocketManager;

    /**
     * Static, so it is shared by every instance. Pushes are dropped until setOnPushListener
     * supplies a listener.
     */
    private static DeviceStateService.OnPushListener listener;

    public static SPlayMessageManager instance() {
        return inst;
    }

    public static void setOnPushListener(DeviceStateService.OnPushListener listener) {
        SPlayMessageManager.listener = listener;
    }

    public SPlayMessageManager() {
        imSocketManager = SPlaySocketManager.instance();
    }

    @Override
    public void doOnStart() {

    }

    @Override
    public void reset() {

    }

    public void onRecvMessage(String ip, String msg) {
        int indexName = msg.indexOf("name");
        int indexErrorCode = msg.indexOf("error_code");

        // Both keys must be present, with "name" first, or the message is ignored. For example,
        // the text between them in {"name":"player.x","error_code":0} is name":"player.x", which
        // contains "player".
        if (indexName == -1 || indexErrorCode == -1 || indexErrorCode <= indexName) return;

        // only player runtime pushes are forwarded to the listener
        String player = msg.substring(indexName, indexErrorCode);
        if (player.contains("player")) {
            PlayerRuntime runtime = JsonParse.parse(msg, PlayerRuntime.class);

            // The method returns without notifying if there is no listener or the parse gives an
            // incomplete runtime.
            if (listener == null || runtime == null || runtime.getArgs() == null || runtime.getArgs().getRuntime() == null)
                return;

            PlayState playState = runtime.getArgs().getRuntime().getPlayState();
            // The IP comes from PoxyService.getDeviceIp(), not from the ip argument.
            playState.setIp(PoxyService.getDeviceIp());
            listener.onPush(playState);
        }
    }
}
