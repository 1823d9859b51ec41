/*
 * Sends device-level requests to a speaker at a given address: it queries device info and
 * serial-transmission data, renames the device and pushes serial data. Each public method builds a
 * ReqMsg naming a topic with QUERY or CONF. When configuring, it attaches a JSON body from a
 * private generator. It then hands the request and the caller's listener to the shared socket
 * manager. No state is kept between calls.
 */
package com.quavitia.splay.manager;

import arn.utils.Logger;
import arn.utils.StringUtils;
import arn.utils.baseB4.Base64;

import com.quavitia.splay.callback.Packetlistener;
import com.quavitia.splay.entity.DeviceInfo;
import com.quavitia.splay.entity.DeviceName;
import com.quavitia.splay.entity.SerialTrans;
import com.quavitia.splay.protocol.ReqMsg;

import org.json.JSONException;
import org.json.JSONObject;

public class SPlayDeviceManager extends SPlayManager {
    /**
     * Created eagerly when the class loads and returned by instance(). The public constructor can
     * still make separate instances, each with its own fields.
     */
    static private SPlayDeviceManager inst = new SPlayDeviceManager();
    private Logger logger = Logger.getLogger();
    private SPlaySocketManager imSocketManager = SPlaySocketManager.instance();

    public SPlayDeviceManager() {
    }

    public static SPlayDeviceManager instance() {
        return inst;
    }

    @Override
    public void doOnStart() {

    }

    @Override
    public void reset() {

    }

    public void getSerialTransmissionData(String targetAddress, Packetlistener<SerialTrans> packetlistener) {
        imSocketManager.sendRequest(targetAddress, new ReqMsg("uart.msg", ReqMsg.ReqMethod.QUERY), packetlistener);
    }

    public void setSerialTransmissionData(String targetAddress, String mData, Packetlistener<String> packetlistener) {
        // A blank payload is dropped without sending anything, so the listener is never called
        // back in that case.
        if(StringUtils.isBlank(mData)){
            return;
        }

        JSONObject root = generateSTData(mData);
        imSocketManager.sendRequest(targetAddress, new ReqMsg("uart", ReqMsg.ReqMethod.CONF, root), packetlistener);

    }

    //Rename
    public void setDeviceName(String targetAddress, String param, Packetlistener<DeviceName> packetlistener) {
        // Same early return as for serial data: a blank name sends no request and leaves the
        // listener uncalled.
        if(StringUtils.isBlank(param)){
            return;
        }

        JSONObject root = generateRename(param);
        imSocketManager.sendRequest(targetAddress, new ReqMsg("device", ReqMsg.ReqMethod.CONF, root), packetlistener);

    }


    /**--------------------------------------------------- get request ---------------------------------------------------**/
    public void getDeviceInfo(String targetAddress, Packetlistener<DeviceInfo> packetlistener) {
        imSocketManager.sendRequest(targetAddress, new ReqMsg("device", ReqMsg.ReqMethod.QUERY), packetlistener);
    }

    /**
     * generate Rename Json
     * @param name name
     * @return JSONObject
     */
    private JSONObject generateRename(String name) {
        JSONObject root = new JSONObject();
        try {
            root.put("name",name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root;
    }

    /**
     * generate ST Data Json
     * @param mData data, sent Base64 encoded
     * @return JSONObject
     */
    private JSONObject generateSTData(String mData) {
        JSONObject root = new JSONObject();
        // The payload goes out as the result of Base64.encode, not as the raw string, under the
        // single key msg.
        String msg = Base64.encode(mData);
        try {
            root.put("msg",msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root;
    }
}
