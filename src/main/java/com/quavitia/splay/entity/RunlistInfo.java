/*
 * Holds the runlist shared by PlayerInfo and PlayerRunlist replies: the running flag, the current
 * index and the queued single lists. PlayerRunlist.toPlayState reads sindex from here. sindex has
 * no setter, so only deserialization changes it.
 */
package com.quavitia.splay.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RunlistInfo {
    @SerializedName("running")
    @Expose
    private int running;
    /**
     * A reply without "sindex" leaves it at 0, which then reads as the first position.
     */
    @SerializedName("sindex")
    @Expose
    private int sindex;
    @SerializedName("list")
    @Expose
    private ArrayList<PlayerRunlist.SingleList> list;

    public ArrayList<PlayerRunlist.SingleList> getList() {
        return list;
    }

    public int getRunning() {
        return running;
    }

    public int getSindex() {
        return sindex;
    }

    public void setList(ArrayList<PlayerRunlist.SingleList> list) {
        this.list = list;
    }

    public void setRunning(int running) {
        this.running = running;
    }

    @Override
    public String toString() {
        return "RunlistInfo{" +
                "running ='" + running + '\'' +
                ", sindex ='" + sindex + '\'' +
                ", list =" + list +
                '}';
    }
}
