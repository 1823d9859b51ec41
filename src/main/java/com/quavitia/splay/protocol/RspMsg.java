/*
 * Gson-mapped response body holding only the request name and the error_code value; any other JSON
 * keys are skipped when parsed.
 */
package com.quavitia.splay.protocol;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RspMsg implements Serializable {

    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("error_code")
    private String errorCode;

    public String getErrorCode() {
        return errorCode;
    }

    public String getName() {
        return name;
    }
}
