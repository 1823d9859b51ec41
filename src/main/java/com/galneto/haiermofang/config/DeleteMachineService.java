/*
 * Asks the region server to remove one machine from a user's account. The user and machine IDs are
 * sent as u and a, and run calls the inherited Perform. ParseResult keeps nothing, so callers get
 * no result object back from this class.
 */
package com.galneto.haiermofang.config;

import android.content.Context;
import android.util.Log;

import com.galneto.haiermofang.MainApplication;
import com.pelmelio.webInterface.InterfaceBase;

import org.json.JSONObject;

/**
 * 删除设备
 */
public class DeleteMachineService extends InterfaceBase {

    private String userId;
    private String machineId;

    public DeleteMachineService(Context ctx, String userId, String machineId,
                                OnServiceListener onServiceListener) {
        super(ctx);
        this.serviceTag = "DeleteMachineService";
        this.onServiceListener = onServiceListener;
        this.hostUrl_ = ((MainApplication) ctx.getApplicationContext())
                .getRegion() + "/basekqjhq/user/delApparatus.do?";
        this.userId = userId;
        this.machineId = machineId;
    }

    @Override
    protected void BuildParams() {
        StringBuilder sb = new StringBuilder();

        // Both IDs are appended as-is, without URL encoding.
        sb.append("u=").append(userId).append("&").append("a=")
                .append(machineId);

        this.rawReq_ = sb.toString();
    }

    @Override
    protected void ParseResult(String data, JSONObject jobj) {
        // The response is only written to the error log. Nothing is parsed or stored.
        Log.e("DeleteMachineService", "" + jobj.toString());
    }

    @Override
    public void run() {
        Perform();
    }
}
