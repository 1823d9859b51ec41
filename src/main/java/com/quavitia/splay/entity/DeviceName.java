/*
 * Gson model of a device name reply holding an error code and a name. Both are plain strings under
 * the keys error_code and name, each with a getter and a setter.
 */
package com.quavitia.splay.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeviceName implements Serializable{

    /**
     * error_code is kept as a string, not a number, and is returned by getErrorCode.
     */
    @SerializedName("error_code")
    @Expose
    private  String error_code;
    @SerializedName("name")
    @Expose
    private String name;

    public String getErrorCode() {
        return error_code;
    }

    public void setError_code(String error_code) {
        this.error_code = error_code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "DeviceName{" +
                "error_code='" + error_code + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
