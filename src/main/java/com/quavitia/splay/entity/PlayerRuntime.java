/*
 * Holds a player-runtime reply. Under "args" it has only "runtime", parsed into RuntimeInfo with
 * playback state, mode, volume, play time, input mode and current song. It only has getters, and
 * args or runtime is null when its key is missing.
 */
package com.quavitia.splay.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quavitia.splay.protocol.RspMsg;

public class PlayerRuntime extends RspMsg {
    @SerializedName("args")
    @Expose
    private ArgsBean args;

    public ArgsBean getArgs() {
        return args;
    }

    @Override
    public String toString() {
        return "PlayerRuntime{" +
                "args =" + args +
                '}';
    }

    public static class ArgsBean {
        @SerializedName("runtime")
        @Expose
        private RuntimeInfo runtime;

        public RuntimeInfo getRuntime() {
            return runtime;
        }

        @Override
        public String toString() {
            return "ArgsBean{" +
                    " runtime =" + runtime +
                    '}';
        }
    }

}
