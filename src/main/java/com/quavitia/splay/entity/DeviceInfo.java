/*
 * Gson model of a device information reply. args holds a name, a type, a uuid and a nested
 * firmware block with a TCP port, a protocol version and an app version. The JSON keys tcp_port,
 * protocol_version and app_version map onto camel-case fields through SerializedName. Only uuid
 * and firmware have setters, so name and type come from parsing alone.
 */
package com.quavitia.splay.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quavitia.splay.protocol.RspMsg;

public class DeviceInfo extends RspMsg {
    /**
     * Static holder for the args object of the reply; each of the four fields stays null when its
     * key is absent.
     */
    public static class ArgsBean {

        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("type")
        @Expose
        private String type;
        @SerializedName("uuid")
        @Expose
        private String uuid;
        @SerializedName("firmware")
        @Expose
        private FirmwareBean firmware;

        public FirmwareBean getFirmware() {
            return firmware;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getUuid() {
            return uuid;
        }

        public void setFirmware(FirmwareBean firmware) {
            this.firmware = firmware;
        }

        /**
         * Lets a caller set or replace the uuid after parsing.
         */
        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        @Override
        public String toString() {
            return "ArgsBean{" +
                    "name='" + name + '\'' +
                    ", type='" + type + '\'' +
                    ", uuid='" + uuid + '\'' +
                    ", firmware=" + firmware +
                    '}';
        }

        /**
         * The firmware block nested in args. tcpPort is an int and is 0 if tcp_port is missing,
         * while the two version strings stay null.
         */
        public static class FirmwareBean {
            @SerializedName("tcp_port")
            @Expose
            private int tcpPort;
            @SerializedName("protocol_version")
            @Expose
            private String protocolVersion;

            @SerializedName("app_version")
            @Expose
            private String appVersion;

            public String getAppVersion() {
                return appVersion;
            }

            public String getProtocolVersion() {
                return protocolVersion;
            }

            public int getTcpPort() {
                return tcpPort;
            }

            @Override
            public String toString() {
                return "FirmwareBean{" +
                        "appVersion='" + appVersion + '\'' +
                        ", protocolVersion='" + protocolVersion + '\'' +
                        ", tcpPort=" + tcpPort +
                        '}';
            }


        }
    }

    /**
     * Filled from the args key; getArgs returns null when the reply has none.
     */
    @SerializedName("args")
    @Expose
    private ArgsBean args;

    public ArgsBean getArgs() {
        return args;
    }

    @Override
    public String toString() {
        return "DeviceInfo{" +
                "args =" + args +
                '}';
    }
}
