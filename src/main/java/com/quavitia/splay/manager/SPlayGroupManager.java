/*
 * Reads and writes a device's group membership through the shared socket manager. getGroup sends a
 * bodiless QUERY on the group topic. setGroup sends a CONF on the same topic carrying enable,
 * group_id, group_name and type. Both pass the caller's listener through unchanged.
 */
package com.quavitia.splay.manager;

import arn.utils.Logger;

import com.quavitia.splay.callback.Packetlistener;
import com.quavitia.splay.entity.Group;
import com.quavitia.splay.protocol.ReqMsg;

import org.json.JSONException;
import org.json.JSONObject;

public class SPlayGroupManager extends SPlayManager {

    static private SPlayGroupManager inst = new SPlayGroupManager();
    private Logger logger = Logger.getLogger();

    private SPlaySocketManager imSocketManager = SPlaySocketManager.instance();

    public SPlayGroupManager() {

    }

    public static SPlayGroupManager instance() {
        return inst;
    }

    @Override
    public void doOnStart() {

    }

    @Override
    public void reset() {

    }


    /**--------------------------------------------------- get request ---------------------------------------------------**/
    public void getGroup(String targetAddress, Packetlistener<Group> packetlistener) {
        imSocketManager.sendRequest(targetAddress, new ReqMsg("group", ReqMsg.ReqMethod.QUERY), packetlistener);
    }

    /**--------------------------------------------------- conf request ---------------------------------------------------**/
    public void setGroup(String targetAddress, boolean enable, String group_id, String group_name, String type, Packetlistener<String> packetlistener) {

        // No field is checked here. With org.json, a null group_id, group_name or type removes
        // that key, so the device receives the object without it.
        JSONObject root = new JSONObject();
        try {
            root.put("enable",enable);
            root.put("group_id",group_id);
            root.put("group_name",group_name);
            root.put("type",type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        imSocketManager.sendRequest(targetAddress, new ReqMsg("group", ReqMsg.ReqMethod.CONF,root), packetlistener);

    }
}
