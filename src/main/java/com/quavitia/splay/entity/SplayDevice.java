/*
 * Serializable copy of a speaker's ip, uuid and name, made only by covert from a SocketDevice so
 * it can be carried in broadcasts without the socket object. It has getters and no setters, so a
 * copy never changes after it is made.
 */
package com.quavitia.splay.entity;

import java.io.Serializable;

/**
 * A found speaker as it is handed around in broadcasts: address, uuid and name.
 */
public class SplayDevice implements Serializable {

    private String ip;
    private String uuid;
    private String name;

    /**
     * Reads the three values once; later changes on the SocketDevice do not reach this copy.
     */
    public static SplayDevice covert(SocketDevice device) {
        SplayDevice splayDevice = new SplayDevice();
        splayDevice.ip = device.getIp();
        splayDevice.uuid = device.getUuid();
        splayDevice.name = device.getDeviceName();
        return splayDevice;
    }

    public String getIp() {
        return ip;
    }

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "SplayDevice{" +
                "ip='" + ip + '\'' +
                ", uuid='" + uuid + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
