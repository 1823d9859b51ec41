/*
 * Queries and manages media on a device's SD card or USB disk through the shared socket manager.
 * Every public method picks its topic from mKey: only the exact string sdc selects the media.sdc
 * topics, and any other value, including null, selects media.udisk. Listing calls send QUERY
 * requests, and only songs carries a paging body. File operations send CONF requests whose body
 * names an operation and, for most of them, a params object with path or url. The manager keeps no
 * state between calls.
 */
package com.quavitia.splay.manager;

import arn.utils.Logger;

import com.quavitia.splay.callback.Packetlistener;
import com.quavitia.splay.entity.DeviceMediaAlbum;
import com.quavitia.splay.entity.DeviceMediaArtist;
import com.quavitia.splay.entity.DeviceMediaDir;
import com.quavitia.splay.entity.DeviceMediaGenre;
import com.quavitia.splay.entity.DeviceMusic;
import com.quavitia.splay.protocol.ReqMsg;

import org.json.JSONException;
import org.json.JSONObject;

public class SPlayMediaManager extends SPlayManager {

    /**
     * Eagerly created instance returned by instance(). Its imSocketManager field is taken from
     * SPlaySocketManager.instance() when it is constructed.
     */
    static private SPlayMediaManager inst = new SPlayMediaManager();
    private Logger logger = Logger.getLogger();

    private SPlaySocketManager imSocketManager = SPlaySocketManager.instance();

    public SPlayMediaManager() {
    }

    public static SPlayMediaManager instance() {
        return inst;
    }

    /**
     *
     * @param limitedKey limited key
     * @param limitedValue limited value
     * @param count int
     * @param lastId int
     */

    private JSONObject generateDeviceMusicsJson(String limitedKey, String limitedValue,int count,int lastId) {
        // count and lastId are sent unchecked. A failed put only prints its trace, so the returned
        // object may lack the keys after the failing one.
        JSONObject root = new JSONObject();
        try {
            JSONObject songs = new JSONObject();
            songs.put("limited_key",limitedKey);
            songs.put("limited_value",limitedValue);
            songs.put("count",count);
            songs.put("last_id",lastId);
            root.put("songs",songs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root;
    }

    /**
     * Only TYPE_SDC is tested. udisk is reached as the else branch, so passing TYPE_UDISK and
     * passing an unrecognised key behave the same.
     */
    public static final String TYPE_SDC = "sdc";
    public static final String TYPE_UDISK = "udisk";


    /**
     * These operation names are written to the operation key of CONF bodies. They can be passed to
     * operateDeviceBy, which forwards any string as it is.
     */
    public static final String OPERATION_MKDIR = "mkdir";
    public static final String OPERATION_DEL = "del";
    public static final String OPERATION_REINDEXING = "re-indexing";
    public static final String OPERATION_WGET = "wget";

    @Override
    public void doOnStart() {

    }

    @Override
    public void reset() {

    }

    /**--------------------------------------------------- get request ---------------------------------------------------**/
    public void getDeviceMusics(String targetAddress,String mKey, String limitedKey, String limitedValue, int count, int lastId, Packetlistener<DeviceMusic> packetlistener) {
        // The body is built before the branch, so both storage topics receive the same paging
        // JSON.
        JSONObject root = generateDeviceMusicsJson(limitedKey, limitedValue,count,lastId);
        // Matching is case-sensitive: for example, mKey SDC goes to media.udisk.songs, and so does
        // null, because equals is called on the constant.
        if(TYPE_SDC.equals(mKey)){
            imSocketManager.sendRequest(targetAddress, new ReqMsg("media.sdc.songs", ReqMsg.ReqMethod.QUERY,root), packetlistener);
        }else{
            imSocketManager.sendRequest(targetAddress, new ReqMsg("media.udisk.songs", ReqMsg.ReqMethod.QUERY,root), packetlistener);
        }

    }

    /**--------------------------------------------------- get request ---------------------------------------------------**/
    public void getDeviceAlbums(String targetAddress,String mKey,  Packetlistener<DeviceMediaAlbum> packetlistener) {
        if(TYPE_SDC.equals(mKey)){
            // The albums, artists, dirs and genres requests carry no body, so unlike songs they
            // take no paging fields.
            imSocketManager.sendRequest(targetAddress, new ReqMsg("media.sdc.albums", ReqMsg.ReqMethod.QUERY), packetlistener);
        }else{
            imSocketManager.sendRequest(targetAddress, new ReqMsg("media.udisk.albums", ReqMsg.ReqMethod.QUERY), packetlistener);
        }
    }

    /**--------------------------------------------------- get request ---------------------------------------------------**/
    public void getDeviceArtists(String targetAddress,String mKey,  Packetlistener<DeviceMediaArtist> packetlistener) {
        if(TYPE_SDC.equals(mKey)){
            imSocketManager.sendRequest(targetAddress, new ReqMsg("media.sdc.artists", ReqMsg.ReqMethod.QUERY), packetlistener);
        }else{
            imSocketManager.sendRequest(targetAddress, new ReqMsg("media.udisk.artists", ReqMsg.ReqMethod.QUERY), packetlistener);
        }

    }


    /**--------------------------------------------------- get request ---------------------------------------------------**/
    public void getDeviceDirs(String targetAddress,String mKey, Packetlistener<DeviceMediaDir> packetlistener) {
        if(TYPE_SDC.equals(mKey)){
            imSocketManager.sendRequest(targetAddress, new ReqMsg("media.sdc.dirs", ReqMsg.ReqMethod.QUERY), packetlistener);
        }else{
            imSocketManager.sendRequest(targetAddress, new ReqMsg("media.udisk.dirs", ReqMsg.ReqMethod.QUERY), packetlistener);
        }
    }

    /**--------------------------------------------------- get request ---------------------------------------------------**/
    public void getDeviceGenres(String targetAddress,String mKey,  Packetlistener<DeviceMediaGenre> packetlistener) {
        if(TYPE_SDC.equals(mKey)){
            imSocketManager.sendRequest(targetAddress, new ReqMsg("media.sdc.genres", ReqMsg.ReqMethod.QUERY), packetlistener);
        }else{
            imSocketManager.sendRequest(targetAddress, new ReqMsg("media.udisk.genres", ReqMsg.ReqMethod.QUERY), packetlistener);
        }
    }


    /**
     * @param path name of dir or file
     */
    public void makeDir(String targetAddress,String mKey, String path, Packetlistener<String> packetlistener) {
        // The mkdir body nests path inside params. path is not checked, so an empty value is sent
        // as given, and a null value drops the key.
        JSONObject root = new JSONObject();
        JSONObject params = new JSONObject();
        try {
            root.put("operation","mkdir");
            params.put("path",path);
            root.put("params",params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(TYPE_SDC.equals(mKey)){
            // mkdir, wget, del and bare operations all go to the plain media.sdc or media.udisk
            // topic. The operation key, not the topic, tells them apart.
            imSocketManager.sendRequest(targetAddress, new ReqMsg("media.sdc", ReqMsg.ReqMethod.CONF,root), packetlistener);
        }else{
            imSocketManager.sendRequest(targetAddress, new ReqMsg("media.udisk", ReqMsg.ReqMethod.CONF,root), packetlistener);
        }
    }

    /**
     * @param url  the url of the file.
     * @param path the dir you want to put the file
     */
    public void downloadFile(String targetAddress,String mKey, String url, String path, Packetlistener<String> packetlistener) {
        // The wget body carries only url and path inside params, with no file contents. Neither
        // value is validated before sending.
        JSONObject root = new JSONObject();
        JSONObject params = new JSONObject();
        try {
            root.put("operation","wget");
            params.put("url",url);
            params.put("path",path);
            root.put("params",params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(TYPE_SDC.equals(mKey)){
            imSocketManager.sendRequest(targetAddress, new ReqMsg("media.sdc", ReqMsg.ReqMethod.CONF,root), packetlistener);
        }else{
            imSocketManager.sendRequest(targetAddress, new ReqMsg("media.udisk", ReqMsg.ReqMethod.CONF,root), packetlistener);
        }
    }

    /**
     * @param path name of dir or file
     */
    public void delDir(String targetAddress,String mKey,  String path, Packetlistener<String> packetlistener) {
        JSONObject root = new JSONObject();
        JSONObject params = new JSONObject();
        try {
            // Same body shape as makeDir; only the operation value differs.
            root.put("operation",OPERATION_DEL);
            params.put("path",path);
            root.put("params",params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(TYPE_SDC.equals(mKey)){
            imSocketManager.sendRequest(targetAddress, new ReqMsg("media.sdc", ReqMsg.ReqMethod.CONF,root), packetlistener);
        }else{
            imSocketManager.sendRequest(targetAddress, new ReqMsg("media.udisk", ReqMsg.ReqMethod.CONF,root), packetlistener);
        }
    }

    /**
     * Sends a body holding only operation, with no params, so it suits operations that need no
     * path, such as re-indexing. ops is not checked against the OPERATION_ constants.
     */
    public void operateDeviceBy(String targetAddress,String mKey, String ops, Packetlistener<String> packetlistener) {
        JSONObject root = new JSONObject();
        try {
            root.put("operation",ops);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(TYPE_SDC.equals(mKey)){
            imSocketManager.sendRequest(targetAddress, new ReqMsg("media.sdc", ReqMsg.ReqMethod.CONF,root), packetlistener);
        }else{
            imSocketManager.sendRequest(targetAddress, new ReqMsg("media.udisk", ReqMsg.ReqMethod.CONF,root), packetlistener);
        }
    }
}
