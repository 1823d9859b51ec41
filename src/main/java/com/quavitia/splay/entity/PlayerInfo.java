/*
 * Holds a player's full state reply. Under "args", "runlist" is parsed into RunlistInfo (the
 * queued lists, running flag and current index) and "runtime" into RuntimeInfo (playback, mode,
 * volume, time and current song). Each getter returns null when its key is missing from the JSON.
 */
package com.quavitia.splay.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quavitia.splay.protocol.RspMsg;

public class PlayerInfo extends RspMsg {


    @SerializedName("args")
    @Expose
    private ArgsBean args;

    public ArgsBean getArgs() {
        return args;
    }

    @Override
    public String toString() {
        return "PlayerInfo{" +
                "args =" + args +
                '}';
    }

    public static class ArgsBean {
        @SerializedName("runlist")
        @Expose
        private RunlistInfo runlist;

        public RunlistInfo getRunlist() {
            return runlist;
        }

        @SerializedName("runtime")
        @Expose
        private RuntimeInfo runtime;

        public RuntimeInfo getRuntime() {
            return runtime;
        }

        @Override
        public String toString() {
            return "PlayerInfo{" +
                    "runtime =" + runtime +
                    ", runlist =" + runlist +
                    '}';
        }
    }
}
