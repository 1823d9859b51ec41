/*
 * Builds the JSON body of a request from a name, a method word from ReqMethod and optional args
 * given as either a JSON array or a JSON object. encode turns it into the text sent over the
 * socket. The timeout value travels with the request object but is not part of the encoded text.
 */
package com.quavitia.splay.protocol;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReqMsg implements Serializable {
    private String name;
    private ReqMethod method;
    private JSONArray argsJsonArray; //  args - 用 array 格式
    private JSONObject argsJsonObject; //  args - 用 object 格式
    protected int timeout = 6000;

    public ReqMsg(String name, ReqMethod method) {
        this.method = method;
        this.name = name;

    }

    public ReqMsg(String name, ReqMethod method, JSONArray args) {
        this.argsJsonArray = args;
        this.method = method;
        this.name = name;
    }

    public ReqMsg(String name, ReqMethod method, JSONObject args) {
        this.name = name;
        this.method = method;
        this.argsJsonObject = args;
    }

    /**
     * TO STRING, FOR SENDING VIA SOCKET.
     */
    public String encode() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("name", name);
        obj.put("method", method.getReqMethod());

        // With no args the args key is left out entirely.
        if (argsJsonArray != null) {
            obj.put("args", argsJsonArray);
        } else if (argsJsonObject != null) {
            obj.put("args", argsJsonObject);
        }

        String msg = obj.toString();
        StringBuffer sb = new StringBuffer(msg);

        // drop the escaping backslash before the first '/'
        if (sb.indexOf("/") > 0) {
            int pos = sb.indexOf("/");
            if (sb.charAt(pos - 1) == '\\') {
                msg = sb.deleteCharAt(pos - 1).toString();
            }
        }
        // Two CRLFs end the body, leaving an empty line after it.
        return msg + "\r\n\r\n";
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public enum ReqMethod {
        QUERY("query"),
        CONF("conf"),
        TRANS("trans");

        private String reqMethod;

        private ReqMethod(String reqMethod) {
            this.reqMethod = reqMethod;
        }

        public String getReqMethod() {
            return reqMethod;
        }
    }

}
