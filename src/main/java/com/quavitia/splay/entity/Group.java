/*
 * Holds a device-group reply. Under "args" it has a group id, a group name, a type string and an
 * enable flag. ArgsBean has a setter for every field, so a group can be parsed from a reply or
 * filled in by code, for example to toggle enable before reuse.
 */
package com.quavitia.splay.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quavitia.splay.protocol.RspMsg;

public class Group extends RspMsg {

    @SerializedName("args")
    @Expose
    private ArgsBean args;

    public ArgsBean getArgs() {
        return args;
    }

    @Override
    public String toString() {
        return "DeviceInfo{" +
                "args=" + args +
                '}';
    }

    public static class ArgsBean {


        /**
         * The group id is kept as a string, not a number, so it is compared and passed on as text.
         */
        @SerializedName("group_id")
        @Expose
        private String group_id;
        @SerializedName("group_name")
        @Expose
        private String group_name;
        @SerializedName("type")
        @Expose
        private String type;

        /**
         * enable is a primitive boolean, so a reply without "enable" leaves it false rather than
         * null.
         */
        @SerializedName("enable")
        @Expose
        private boolean enable;

        public String getGroup_id() {
            return group_id;
        }

        public String getGroup_name() {
            return group_name;
        }

        public String getType() {
            return type;
        }

        public boolean isEnable() {
            return enable;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }

        public void setGroup_id(String group_id) {
            this.group_id = group_id;
        }

        public void setGroup_name(String group_name) {
            this.group_name = group_name;
        }

        public void setType(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return "ArgsBean{" +
                    "enable='"+enable+ '\''+
                    ", group_id ='" + group_id + '\'' +
                    ", group_name='" + group_name + '\'' +
                    ", type=" + type +
                    '}';
        }
    }
}
