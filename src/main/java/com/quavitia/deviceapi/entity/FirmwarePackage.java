/*
 * Gson-mapped response for a firmware lookup. The outer object carries the "errno" and "errmsg"
 * status values and a "data" object describing one firmware package: its version, size, file path,
 * checksum, release time and related text. Each field uses @SerializedName to map its JSON key and
 * @Expose so that a Gson built with excludeFieldsWithoutExposeAnnotation still includes it. Both
 * classes implement Serializable and override toString for logging.
 */
package com.quavitia.deviceapi.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FirmwarePackage implements Serializable {


    /**
     * errno is read as text, while errmsg below is a primitive int that stays 0 when its key is
     * absent.
     */
    @Expose
    @SerializedName("errno")
    public String errno;
    @Expose
    @SerializedName("data")
    public DataEntity data;
    @Expose
    @SerializedName("errmsg")
    public int errmsg;

    @Override
    public String toString() {
        return "FirmwarePackage{" +
                "errno='" + errno + '\'' +
                ", data=" + data +
                ", errmsg=" + errmsg +
                '}';
    }

    /**
     * A static nested class, so Gson can create it without an enclosing FirmwarePackage instance.
     */
    public static class DataEntity implements Serializable {

        @Expose
        @SerializedName("notes")
        public String notes;
        @Expose
        @SerializedName("size")
        public String size;
        @Expose
        @SerializedName("filepath")
        public String filepath;
        @Expose
        @SerializedName("author")
        public String author;
        @Expose
        @SerializedName("fmversion")
        public String fmversion;
        @Expose
        @SerializedName("type")
        public String type;
        /**
         * fw_id is the only numeric field here; size and release_time stay as text and are never
         * converted.
         */
        @Expose
        @SerializedName("fw_id")
        public int fwId;
        @Expose
        @SerializedName("version")
        public String version;
        @Expose
        @SerializedName("firmware_prefix")
        public String firmwarePrefix;
        @Expose
        @SerializedName("md5")
        public String md5;
        @Expose
        @SerializedName("release_time")
        public String releaseTime;

        @Override
        public String toString() {
            return "DataEntity{" +
                    "notes='" + notes + '\'' +
                    ", size='" + size + '\'' +
                    ", filepath='" + filepath + '\'' +
                    ", author='" + author + '\'' +
                    ", fmversion='" + fmversion + '\'' +
                    ", type='" + type + '\'' +
                    ", fwId=" + fwId +
                    ", version='" + version + '\'' +
                    ", firmwarePrefix='" + firmwarePrefix + '\'' +
                    ", md5='" + md5 + '\'' +
                    ", releaseTime='" + releaseTime + '\'' +
                    '}';
        }
    }
}
