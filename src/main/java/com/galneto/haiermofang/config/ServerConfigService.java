/*
 * Fetches server configuration strings for HTTP, TCP and advertising from a fixed configuration
 * host. No parameters are sent. ParseResult copies whichever of d.http_config, d.tcp_config and
 * d.ad_config are present into fields, and callers read them through the getters. The public
 * setters let callers change the same fields.
 */
package com.galneto.haiermofang.config;

import android.content.Context;
import android.util.Log;

import com.pelmelio.webInterface.InterfaceBase;

import org.json.JSONObject;

/**
 * 获取服务器配置信息
 */
public class ServerConfigService extends InterfaceBase {
    private static final String TAG = ServerConfigService.class.getSimpleName();
    private String httpConfig;
    private String tcpConfig;
    private String adConfig;

    public ServerConfigService(Context context, OnServiceListener onServiceListener) {
        super(context);
        this.onServiceListener = onServiceListener;
        this.hostUrl_ = "http://" + System.getProperty("purifier.config.host", "config.example:8111") + "/basekqjhq/user/getServerConfig.do?";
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
                if (d != null) {
                    // Each key is checked separately. A key that is absent or JSON null leaves its
                    // field at its previous value, which is null on a fresh instance.
                    if (!d.isNull("http_config")) {
                        setHttpConfig(d.getString("http_config"));
                    }
                    if (!d.isNull("tcp_config")) {
                        setTcpConfig(d.getString("tcp_config"));
                    }
                    if (!d.isNull("ad_config")) {
                        setAdConfig(d.getString("ad_config"));
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including a malformed "d", is only logged. Fields already set before
            // the failure keep their new values.
            Log.e(TAG, String.valueOf(e.getMessage()), e);
        }
    }

    public String getAdConfig() {
        return adConfig;
    }

    public void setAdConfig(String adConfig) {
        this.adConfig = adConfig;
    }

    public String getHttpConfig() {
        return httpConfig;
    }

    public void setHttpConfig(String httpConfig) {
        this.httpConfig = httpConfig;
    }

    public String getTcpConfig() {
        return tcpConfig;
    }

    public void setTcpConfig(String tcpConfig) {
        this.tcpConfig = tcpConfig;
    }

    @Override
    public void run() {
        super.Perform();
    }
}
