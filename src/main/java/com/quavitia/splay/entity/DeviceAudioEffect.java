/*
 * Gson model of an audio effect reply whose args holds one AudioEffect.Sam5704Bean under the
 * sam5704 key, read back through getArgs and then getSam5704.
 */
package com.quavitia.splay.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quavitia.deviceapi.entity.AudioEffect;

import java.io.Serializable;

public class DeviceAudioEffect implements Serializable {
    /**
     * A static nested class, so it can be built without a DeviceAudioEffect instance.
     */
    public static class ArgsBean {
        @SerializedName("sam5704")
        @Expose
        public AudioEffect.Sam5704Bean sam5704;

        public AudioEffect.Sam5704Bean getSam5704() {
            return sam5704;
        }
    }

    @SerializedName("args")
    @Expose
    private ArgsBean args;

    public ArgsBean getArgs() {
        return args;
    }

    @Override
    public String toString() {
        return "DeviceAudioEffect{" +
                "args =" + args +
                '}';
    }


}
