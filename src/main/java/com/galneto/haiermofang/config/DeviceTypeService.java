/*
 * Downloads the device-type table from the region server and keeps it as a string-to-string map.
 * No parameters are sent. ParseResult copies every key/value pair of d.map into a new HashMap, and
 * getDeviceTypes returns it. The map is null until a response containing d.map has been parsed.
 */
package com.galneto.haiermofang.config;

import android.content.Context;
import android.util.Log;

import com.galneto.haiermofang.MainApplication;
import com.pelmelio.webInterface.InterfaceBase;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 获取设备类型
 */
public class DeviceTypeService extends InterfaceBase {
    private static final String TAG = DeviceTypeService.class.getSimpleName();
    private Map<String, String> deviceTypes;

    public DeviceTypeService(Context context, OnServiceListener onServiceListener) {
        super(context);
        this.onServiceListener = onServiceListener;

        // As in the other region services, the application context must be a MainApplication.
        this.hostUrl_ = ((MainApplication) context.getApplicationContext())
                .getRegion() + "/basekqjhq/user/getDeviceTypeTable.do?";
    }


    @Override
    protected void BuildParams() {
        this.rawReq_ = "";
    }

    @Override
    protected void ParseResult(String s, JSONObject jobj) {
        try {
            if (jobj != null && !jobj.isNull("d")) {
                JSONObject d = jobj.getJSONObject("d");
                if (d != null && !d.isNull("map")) {
                    JSONObject map = d.getJSONObject("map");
                    // The field is replaced before the loop runs. So if an entry fails partway
                    // through, the map keeps the pairs copied so far.
                    deviceTypes = new HashMap<>();
                    Iterator<String> iterator = map.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        // Each value must be a JSON string. A number or object causes a
                        // ClassCastException, which the catch below logs and which ends the
                        // copying.
                        String value = (String) map.get(key);
                        deviceTypes.put(key, value);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()), e);
        }
    }

    public Map<String, String> getDeviceTypes() {
        return this.deviceTypes;
    }

    @Override
    public void run() {
        super.Perform();
    }
}
