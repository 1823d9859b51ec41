/*
 * Gson-mapped firmware version response: an errno string, an errmsg int, and a data object with
 * fw_id, fmversion, type and firmware_prefix. It only holds values and does no checking.
 */
package com.quavitia.deviceapi.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FirmwareAvaibleVersion implements Serializable{

    @Expose
    @SerializedName("data")
    public DataBean data;

    @Expose
    @SerializedName("errmsg")
    public int errmsg;

    @Expose
    @SerializedName("errno")
    public String errno;

    public static class DataBean implements Serializable{

        @Expose
        @SerializedName("fw_id")
        public int fwId;

        @Expose
        @SerializedName("fmversion")
        public String fmversion;

        @Expose
        @SerializedName("type")
        public String type;

        @Expose
        @SerializedName("firmware_prefix")
        public String firmwarePrefix;


    }
}
