package com.quavitia.splay.entity;

import arn.utils.baseB4.Base64;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Holds a serial-transfer message whose "args.msg" carries its text Base64-encoded. getMsg decodes
 * the stored value on each call. setMsg stores its argument as given, so callers pass text that is
 * already encoded. Both classes are Serializable, so the encoded form is what gets stored.
 */
public class SerialTrans implements Serializable{
    @SerializedName("args")
    @Expose
    private ArgsBean args;

    public ArgsBean getArgs() {
        return args;
    }

    @Override
    public String toString() {
        return "SerialTrans{" +
                "args=" + args +
                '}';
    }

    public static class ArgsBean implements Serializable {

        // Base64 encoded payload
        @SerializedName("msg")
        @Expose
        private String msg;

        /**
         * Decodes on every call. toString also calls this, so logging an instance decodes the
         * payload too.
         */
        public String getMsg() {
            return Base64.decode(msg);
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        @Override
        public String toString() {
            return "ArgsBean{" +
                    "msg='" + getMsg() + '\'' +
                    '}';
        }
    }
}
