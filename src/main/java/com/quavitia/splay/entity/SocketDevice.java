package com.quavitia.splay.entity;

import com.quavitia.splay.network.SocketThread;

import java.io.Serializable;

/**
 * Describes one discovered device: its ip and port, its uuid and name, when it was found, the
 * SocketThread attached to it and a reconnect counter. Every field except reconnCount can be read
 * and replaced through a getter and setter. reconnCount only grows through addReconnCount and has
 * no reset, so it counts every attempt made on this instance. The class has no Gson annotations
 * and is built with its constructor.
 */
public class SocketDevice implements Serializable {

    private String ip;
    private int port;
    private String uuid;
    private String deviceName;
    private long findTime;
    /**
     * Null until setSocketThread is called. The constructor does not attach a thread.
     */
    private SocketThread socketThread;
    /**
     * Starts at 0 for each new instance and changes only through addReconnCount.
     */
    private int reconnCount;

    public SocketDevice(String ip, int port, String uuid, String deviceName, long findTime) {
        this.ip = ip;
        this.port = port;
        this.uuid = uuid;
        this.deviceName = deviceName;
        this.findTime = findTime;
    }

    /**
     * Adds exactly one per call. Callers compare getReconnCount against their own limit.
     */
    public void addReconnCount(){
        reconnCount++;
    }
    public int getReconnCount() {
        return reconnCount;
    }
    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public long getFindTime() {
        return findTime;
    }

    public void setFindTime(long findTime) {
        this.findTime = findTime;
    }

    public SocketThread getSocketThread() {
        return socketThread;
    }

    public void setSocketThread(SocketThread socketThread) {
        this.socketThread = socketThread;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }


    @Override
    public String toString() {
        // Includes socketThread's own toString, or "null" when no thread is attached.
        return "SocketDevice{" +
                "ip='" + ip + '\'' +
                ", port=" + port +
                ", uuid='" + uuid + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", findTime=" + findTime +
                ", socketThread=" + socketThread +
                ", reconnCount=" + reconnCount +
                '}';
    }
}
