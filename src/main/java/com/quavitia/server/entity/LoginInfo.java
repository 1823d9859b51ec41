/*
 * Gson-mapped login response: the shared status fields plus a dataObj carrying the session token
 * and the user's uuid from the JSON keys "token" and "useruuid".
 */
package com.quavitia.server.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LoginInfo extends BaseSv {

	@SerializedName("dataObj")
	@Expose
	public DataObjBean dataObj;

    public static class DataObjBean implements Serializable {
        @SerializedName("token")
        @Expose
        public String token;
        @SerializedName("useruuid")
        @Expose
        public String useruuid;
    }
}
