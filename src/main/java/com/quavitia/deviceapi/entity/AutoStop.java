/*
 * Gson-mapped auto-stop setting made of an on/off state and a delay, both held as strings, with
 * int and boolean accessors. toJsonString writes the request JSON by hand.
 */
package com.quavitia.deviceapi.entity;

import arn.utils.Utils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AutoStop implements Serializable {

    @Expose
    @SerializedName("id")
    public String id;

    @Expose
    @SerializedName("autostop")
    public AutostopEntity autostop;

    public static class AutostopEntity implements Serializable {

        @Expose
        @SerializedName("state")
        public String state;

        @Expose
        @SerializedName("delay")
        public String delay;

        @Expose
        @SerializedName("action")
        public String action;

        public int getDelay() {

            return Utils.string2Int(delay, 0);
        }

        public void setDelay(int delay) {

            this.delay = delay + "";
        }

        public boolean getState() {
            return (state != null) && (state.equals("open"));
        }

        public void setState(boolean state) {
            this.state = state ? "open" : "close";
        }
    }

    public String toJsonString() {
        // id and action are fixed as "autoplan" and "stop", whatever the fields hold. state and
        // delay are copied as stored, so a null one appears as the text "null".
        String jsonResult = "{\"id\":\"autoplan\",\"autostop\":{\"state\":\""+autostop.state+"\",\"delay\":\""+autostop.delay+"\",\"action\":\"stop\"}}";
        return jsonResult;
    }

}
