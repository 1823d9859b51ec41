/*
 * Gson-mapped response for an app update check. It carries the status fields inherited from BaseSv
 * plus a dataObj holding version, download and package details. Each field is filled from the JSON
 * key named in @SerializedName, and @Expose includes it when Gson is set to honor expose
 * annotations.
 */
package com.quavitia.server.entity;

import arn.utils.BeanBase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppUpdate extends BaseSv {

	@SerializedName("dataObj")
	@Expose
	public DataObjBean dataObj;

    public static class DataObjBean extends BeanBase {
        /**
         * Numeric version value, mapped as an int, unlike the other fields, which stay strings.
         */
        @SerializedName("versioncode")
        @Expose
        public int versioncode;
        @SerializedName("versionname")
        @Expose
        public String versionname;
        @SerializedName("fileurl")
        @Expose
        public String fileurl;
        @SerializedName("releasetime")
        @Expose
        public String releasetime;
        @SerializedName("size")
        @Expose
        public String size;
        @SerializedName("md5")
        @Expose
        public String md5;
        @SerializedName("note")
        @Expose
        public String note;
        /**
         * The JSON key "package" is a Java keyword, so the field takes another name while the
         * serialized key stays "package".
         */
        @SerializedName("package")
        @Expose
        public String packageX;
        //区分app运行的系统
        @SerializedName("app_system")
        @Expose
        public String appSystem;
    }
}
