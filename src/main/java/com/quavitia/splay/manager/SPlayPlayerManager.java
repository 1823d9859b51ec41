/*
 * Sends playback commands to a speaker over the SPlay socket link. Each static helper builds a
 * JSON body, usually a "runtime" object and for song lists also a "runlist" object, and hands it
 * to setPlayer. setPlayer wraps the body in a "player" CONF request and passes it to
 * SPlaySocketManager.sendRequest for the given device IP. Most helpers pass the shared cCallBack,
 * which only logs the outcome, while the query methods take a caller's listener whose type decides
 * what the reply is parsed into. Nothing is kept here between calls, so the socket manager's link
 * state decides whether a command is actually sent.
 */
package com.quavitia.splay.manager;

import arn.utils.Logger;

import com.quavitia.GlobalBase;
import com.quavitia.db.entity.SonaSound;
import com.quavitia.deviceapi.enums.PlayMode;
import com.quavitia.deviceapi.enums.SPlayAction;
import com.quavitia.interfaces.CCallBack;
import com.quavitia.splay.callback.Packetlistener;
import com.quavitia.splay.entity.PlayerInfo;
import com.quavitia.splay.entity.PlayerRunlist;
import com.quavitia.splay.entity.PlayerRuntime;
import com.quavitia.splay.protocol.ReqMsg;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SPlayPlayerManager extends SPlayManager
{
    private static Logger logger = Logger.getLogger();

    private static SPlayPlayerManager inst = new SPlayPlayerManager();
    /**
     * Shared socket manager singleton; every request from this class goes through its sendRequest,
     * which first links to the target IP if no link to it is open.
     */
    private SPlaySocketManager imSocketManager = SPlaySocketManager.instance();

    public static void addAndPlaySounds(String deviceIp, List<SonaSound> sounds)
    {
        // The four list helpers differ only in the action handed to PlayerRunlist.generateRunList:
        // add here, append for addSounds, del for removeSounds and playnew for replacePlaySounds.
        playSounds(deviceIp, sounds, SPlayAction.add);
    }

    public static void addSounds(String deviceIp, List<SonaSound> sounds)
    {
        playSounds(deviceIp, sounds, SPlayAction.append);
    }

    public static void changeInputMode(String deviceIp, String mode)
    {
        // Sends {"runtime":{"input_mode":mode}} with mode as given, unchecked; if building the
        // JSON throws, the exception is only printed and the partly built body is still sent.
        JSONObject root = new JSONObject();
        JSONObject listObj = new JSONObject();
        try
        {
            listObj.put("input_mode", mode);
            root.put("runtime", listObj);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        instance().setPlayer(deviceIp, root, cCallBack);
    }


    /**
     * Same body as the overload above, but the reply or failure goes to the caller's callback
     * instead of the logging one; setPlayer takes it as a Packetlistener<String>.
     */
    public static void changeInputMode(String deviceIp, String mode, CCallBack<String> packetlistener)
    {
        JSONObject root = new JSONObject();
        JSONObject listObj = new JSONObject();
        try
        {
            listObj.put("input_mode", mode);
            root.put("runtime", listObj);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        instance().setPlayer(deviceIp, root, packetlistener);
    }


    public static void changeMode(String deviceIp, PlayMode mode)
    {
        JSONObject root = new JSONObject();
        JSONObject listObj = new JSONObject();
        try
        {
            // The enum's toString() is the exact text the device receives as play_mode.
            listObj.put("play_mode", mode.toString());
            root.put("runtime", listObj);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        instance().setPlayer(deviceIp, root, cCallBack);
    }

    /**
     * Default reply handler for the fire-and-forget helpers: it only logs, so their callers never
     * learn whether the device accepted the command.
     */
    private static final CCallBack<String> cCallBack = new CCallBack<String>()
    {
        @Override
        public void onFailure(int errcode, String msg)
        {
            logger.d("onFailure() called with: errorCode = [" + errcode + "], errorMsg = [" + msg + "]");
        }

        @Override
        public void onFinish(String p)
        {
            logger.d("onFinish() called with: s = [" + p + "]");
        }
    };

    public static SPlayPlayerManager instance()
    {
        return inst;
    }

    public static void next(String deviceIp)
    {
        JSONObject root = new JSONObject();
        JSONObject listObj = new JSONObject();
        try
        {
            listObj.put("action", SPlayAction.next);
            // The current global input mode is sent along with the next action; previous does the
            // same.
            listObj.put("input_mode", GlobalBase.getInputMode());
            root.put("runtime", listObj);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        instance().setPlayer(deviceIp, root, cCallBack);
    }

    public static void pause(String deviceIp)
    {
        JSONObject root = new JSONObject();
        JSONObject listObj = new JSONObject();
        try
        {
            listObj.put("action", SPlayAction.pause);
            root.put("runtime", listObj);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        instance().setPlayer(deviceIp, root, cCallBack);
    }

    public static void playSongList(String deviceIp, int playlistID, int playIndex)
    {
        JSONObject root = new JSONObject();
        JSONObject listObj = new JSONObject();
        JSONObject runListObj = new JSONObject();
        try
        {
            // Starts a stored playlist at playIndex with play_mode fixed to shuffle, whatever mode
            // was set before; playlistID and playIndex are sent without checks.
            listObj.put("action", SPlayAction.playnew);
            listObj.put("play_mode", "shuffle");
            listObj.put("input_mode", GlobalBase.getInputMode());
            runListObj.put("tokens", "[]");
            runListObj.put("running", playIndex);
            runListObj.put("playlist_id", playlistID);
            root.put("runtime", listObj);
            root.put("runlist", runListObj);

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        instance().setPlayer(deviceIp, root, cCallBack);
    }

    public static void playSounds(String deviceIp, List<SonaSound> playSounds, SPlayAction action)
    {
        try
        {
            // generateRunList builds the whole body from the sounds and the action; a null result
            // means nothing is sent and no callback fires.
            JSONObject root = PlayerRunlist.generateRunList(playSounds, action);
            if (root != null)
            {
                instance().setPlayer(deviceIp, root, cCallBack);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public static void previous(String deviceIp)
    {
        JSONObject root = new JSONObject();
        JSONObject listObj = new JSONObject();
        try
        {
            listObj.put("action", SPlayAction.previous);
            listObj.put("input_mode", GlobalBase.getInputMode());
            root.put("runtime", listObj);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        instance().setPlayer(deviceIp, root, cCallBack);
    }

    public static void removeSounds(String deviceIp, List<SonaSound> sounds)
    {
        playSounds(deviceIp, sounds, SPlayAction.del);
    }

    public static void replacePlaySounds(String deviceIp, List<SonaSound> sounds)
    {
        playSounds(deviceIp, sounds, SPlayAction.playnew);
    }

    public static void resume(String deviceIp)
    {
        JSONObject root = new JSONObject();
        JSONObject listObj = new JSONObject();
        try
        {
            listObj.put("action", SPlayAction.play);
            root.put("runtime", listObj);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        instance().setPlayer(deviceIp, root, cCallBack);
    }

    public static void seek(String deviceIp, int seekTime)
    {
        JSONObject root = new JSONObject();
        JSONObject runtime = new JSONObject();
        try
        {
            // seekTime goes out as playtime unchanged; no range check is made here.
            runtime.put("playtime", seekTime);
            root.put("runtime", runtime);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        instance().setPlayer(deviceIp, root, cCallBack);
    }

    public static void setVolume(String deviceIp, int volume)
    {
        // Only 0 to 100 inclusive is sent: for example 100 goes out, while 101 or -1 returns
        // silently with no request and no callback.
        if (volume >= 0 && volume <= 100)
        {
            JSONObject root = new JSONObject();
            JSONObject runtime = new JSONObject();
            try
            {
                runtime.put("volume", volume);
                root.put("runtime", runtime);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            instance().setPlayer(deviceIp, root, cCallBack);
        }
    }

    public static void stop(String deviceIp)
    {
        JSONObject root = new JSONObject();
        JSONObject listObj = new JSONObject();
        try
        {
            listObj.put("action", SPlayAction.pause);
            root.put("runtime", listObj);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        instance().setPlayer(deviceIp, root, cCallBack);
    }

    @Override
    public void doOnStart()
    {

    }

    /**
     * Queries the "player" resource; packetDispatch parses the reply into PlayerInfo only when the
     * listener's class has a parameterized direct superclass, as an anonymous subclass of a
     * generic class does, and otherwise passes the body as a String.
     */
    public void getPlayerInfo(String deviceIp, Packetlistener<PlayerInfo> packetlistener)
    {
        ReqMsg msg = new ReqMsg("player", ReqMsg.ReqMethod.QUERY);
        imSocketManager.sendRequest(deviceIp, msg, packetlistener);
    }

    public void getPlayerRunlist(String deviceIp, Packetlistener<PlayerRunlist> packetlistener)
    {
        // Same query path as getPlayerInfo for the "player.runlist" sub-resource; getPlayerRuntime
        // below queries "player.runtime".
        ReqMsg msg = new ReqMsg("player.runlist", ReqMsg.ReqMethod.QUERY);
        imSocketManager.sendRequest(deviceIp, msg, packetlistener);
    }

    public void getPlayerRuntime(String deviceIp, Packetlistener<PlayerRuntime> packetlistener)
    {
        ReqMsg msg = new ReqMsg("player.runtime", ReqMsg.ReqMethod.QUERY);
        imSocketManager.sendRequest(deviceIp, msg, packetlistener);
    }

    @Override
    public void reset()
    {

    }

    public void setPlayer(String deviceIp, JSONObject json, Packetlistener<String> packetlistener)
    {
        // Every command in this class ends here as a CONF request on the "player" resource
        // carrying the given JSON; it is only sent if SPlaySocketManager has or can make a link to
        // deviceIp.
        ReqMsg msg = new ReqMsg("player", ReqMsg.ReqMethod.CONF, json);
        imSocketManager.sendRequest(deviceIp, msg, packetlistener);
    }

}
