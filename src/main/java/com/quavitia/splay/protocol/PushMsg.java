/*
 * Gson-mapped body of a pushed message with the JSON keys name, args and error_code, each read as
 * a string.
 */
package com.quavitia.splay.protocol;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PushMsg implements Serializable {
    @Expose
    @SerializedName("args")
    public String args;

    @Expose
    @SerializedName("error_code")
    public String errorCode;

    @Expose
    @SerializedName("name")
    public String name;


}
