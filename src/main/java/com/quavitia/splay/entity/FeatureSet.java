/*
 * Holds a device's feature-set reply. Under "args", the JSON arrays "input_mode" and "media" are
 * parsed into string lists. It only has getters, so both lists come from deserialization and are
 * null when the key is missing.
 */
package com.quavitia.splay.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quavitia.splay.protocol.RspMsg;

import java.util.ArrayList;

public class FeatureSet extends RspMsg {

    @SerializedName("args")
    @Expose
    private ArgsBean args;

    public ArgsBean getArgs() {
        return args;
    }

    @Override
    public String toString() {
        return "FeatureSet{" +
                "args=" + args +
                '}';
    }

    public static class ArgsBean {

        /**
         * The JSON key is the singular "input_mode" while the field is a list. Changing the
         * annotation stops this array from being mapped.
         */
        @SerializedName("input_mode")
        @Expose
        private ArrayList<String> input_modes;
        @SerializedName("media")
        @Expose
        private ArrayList<String> media;

        public ArrayList<String> getInput_modes() {
            return input_modes;
        }

        public ArrayList<String> getMedia() {
            return media;
        }

        @Override
        public String toString() {
            return "ArgsBean{" +
                    "input_modes=" + input_modes +
                    "',media=" + media +
                    '\''+
                    '}';
        }
    }
}
