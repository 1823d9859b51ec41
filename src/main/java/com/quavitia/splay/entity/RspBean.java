/*
 * Holds a reply's "name" and "error_code", both kept as strings. The getters and setters let it be
 * parsed from JSON or filled in by code. Unlike the reply types that extend RspMsg, it stands on
 * its own.
 */
package com.quavitia.splay.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RspBean {
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("error_code")
    @Expose
    private String error_code;

    public String getError_code() {
        return error_code;
    }

    public String getName() {
        return name;
    }


    public void setError_code(String error_code) {
        this.error_code = error_code;
    }

    public void setName(String name) {
        this.name = name;
    }


    @Override
    public String toString() {
        return "RspBean{" +
                "name =" + name +
                '\'' +
                ", error_code =" + error_code +
                '}';
    }

}
