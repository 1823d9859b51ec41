/*
 * Holds one discovered device record: its identity and network address, discovery time, selection
 * flags, manufacturer and firmware details, and three box-sync strings that decide its role in a
 * sync group. The setAsHost and setAsSlave helpers write those three strings together, and
 * isBoxHost and isEnableBox read them back by exact, case-sensitive comparison against "host" and
 * "on". Apart from those helpers and toString, every member is a plain field accessor or a
 * constructor that copies arguments into fields, and isSplayDevice changes only through its
 * setter.
 */
package com.quavitia.db.entity;

import java.io.Serializable;

/**
 * Implements Serializable, so any field added here must also be serializable; the current
 * reference fields are all String, Long or Boolean.
 */
public class SonaDevice implements Serializable {
    private Long id;
    private String deviceid;
    private String ip;
    /**
     * A primitive long, so it reads 0 until set, while the boxed fields read null until set.
     */
    private long discoverytime;
    private String groupname;
    /**
     * Boxed Boolean, so getSelected returns null when never set, and unboxing that result to
     * boolean throws NullPointerException.
     */
    private Boolean selected;
    private Boolean controlled;
    private String manufactureid;
    private String devicename;
    /**
     * Read by isBoxHost, which treats only the exact string "host" as host; setAsSlave writes
     * "slave" here.
     */
    private String boxsynctype;
    /**
     * Group id: setAsHost copies the device's own deviceid into it and setAsSlave(String) copies
     * the given id, so a host and the devices joined to it end up holding the same value.
     */
    private String boxsyncgid;
    /**
     * Only the exact string "on" counts as enabled in isEnableBox; both role setters write "on".
     */
    private String boxsyncenable;
    private String manufacture;
    private String product;
    private String module;
    private String fmversion;
    private String buildtime;
    private String runtime;
    private String sdcenable;
    /**
     * No constructor takes this value, so it stays false until setSplayDevice is called.
     */
    private boolean isSplayDevice;

    public String getBoxsyncenable() {
        return boxsyncenable;
    }

    public String getBoxsyncgid() {
        return boxsyncgid;
    }

    public String getBoxsynctype() {
        return boxsynctype;
    }

    public String getBuildtime() {
        return buildtime;
    }

    public Boolean getControlled() {
        return controlled;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public String getDevicename() {
        return devicename;
    }

    public long getDiscoverytime() {
        return discoverytime;
    }

    public String getFmversion() {
        return fmversion;
    }

    public String getGroupname() {
        return groupname;
    }

    public Long getId() {
        return id;
    }

    public String getIp() {
        return ip;
    }

    public String getManufacture() {
        return manufacture;
    }

    public String getManufactureid() {
        return manufactureid;
    }

    public String getModule() {
        return module;
    }

    public String getProduct() {
        return product;
    }

    public String getRuntime() {
        return runtime;
    }

    public String getSdcenable() {
        return sdcenable;
    }

    public Boolean getSelected() {
        return selected;
    }

    /**
     * Null-safe: a null type, or any text other than exactly "host" (for example "Host"), gives
     * false.
     */
    public boolean isBoxHost(){
        return (getBoxsynctype() != null && getBoxsynctype().equals("host"));
    }

    /**
     * Null-safe in the same way as isBoxHost: only the exact string "on" gives true.
     */
    public boolean isEnableBox(){
        return (getBoxsyncenable() != null && getBoxsyncenable().equals("on"));
    }

    /**
     * After this call isEnableBox and isBoxHost both return true and boxsyncgid equals deviceid;
     * if deviceid is still null, the group id becomes null as well.
     */
    public void setAsHost() {
        this.setBoxsyncenable("on");
        this.setBoxsynctype("host");
        this.setBoxsyncgid(this.getDeviceid());
    }

    /**
     * Leaves boxsyncgid untouched, so the device keeps whatever group id it already had; the
     * overload below assigns one.
     */
    public void setAsSlave() {
        this.setBoxsyncenable("on");
        this.setBoxsynctype("slave");
    }

    /**
     * For example, calling setAsSlave(h.getDeviceid()) after h.setAsHost() gives this device the
     * same boxsyncgid as h.
     */
    public void setAsSlave(String gid) {
        this.setBoxsyncenable("on");
        this.setBoxsynctype("slave");
        this.setBoxsyncgid(gid);
    }

    public void setBoxsyncenable(String boxsyncenable) {
        this.boxsyncenable = boxsyncenable;
    }

    public void setBoxsyncgid(String boxsyncgid) {
        this.boxsyncgid = boxsyncgid;
    }

    public void setBoxsynctype(String boxsynctype) {
        this.boxsynctype = boxsynctype;
    }

    public void setBuildtime(String buildtime) {
        this.buildtime = buildtime;
    }

    public void setControlled(Boolean controlled) {
        this.controlled = controlled;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public void setDevicename(String devicename) {
        this.devicename = devicename;
    }

    public void setDiscoverytime(long discoverytime) {
        this.discoverytime = discoverytime;
    }

    public void setFmversion(String fmversion) {
        this.fmversion = fmversion;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setManufacture(String manufacture) {
        this.manufacture = manufacture;
    }

    public void setManufactureid(String manufactureid) {
        this.manufactureid = manufactureid;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setRuntime(String runtime) {
        this.runtime = runtime;
    }

    public void setSdcenable(String sdcenable) {
        this.sdcenable = sdcenable;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public SonaDevice() {

    }

    /**
     * Sets only id; the other reference fields stay null, discoverytime stays 0 and isSplayDevice
     * stays false.
     */
    public SonaDevice(final Long id) {
        this.id = id;
    }

    public boolean isSplayDevice() {
        return isSplayDevice;
    }

    public void setSplayDevice(boolean splayDevice) {
        isSplayDevice = splayDevice;
    }

    /**
     * Copies each argument into the field of the same name; isSplayDevice is not a parameter and
     * stays false.
     */
    public SonaDevice(final Long id, final String deviceid, final String ip, final long discoverytime,
                      final String groupname, final Boolean selected,
                      final Boolean controlled, final String manufactureid, final String devicename,
                      final String boxsynctype, final String boxsyncgid,
                      final String boxsyncenable, final String manufacture, final String product,
                      final String module, final String fmversion, final String buildtime,
                      final String runtime, final String sdcenable) {
        this.id = id;
        this.deviceid = deviceid;
        this.ip = ip;
        this.discoverytime = discoverytime;
        this.groupname = groupname;
        this.selected = selected;
        this.controlled = controlled;
        this.manufactureid = manufactureid;
        this.devicename = devicename;
        this.boxsynctype = boxsynctype;
        this.boxsyncgid = boxsyncgid;
        this.boxsyncenable = boxsyncenable;
        this.manufacture = manufacture;
        this.product = product;
        this.module = module;
        this.fmversion = fmversion;
        this.buildtime = buildtime;
        this.runtime = runtime;
        this.sdcenable = sdcenable;
    }

    /**
     * Prints only the address, identity, controlled flag and box-sync fields; null values appear
     * as the text null.
     */
    @Override
    public String toString() {
        return "SonaDevice{" +
                "ip='" + ip + '\'' +
                ", deviceid='" + deviceid + '\'' +
                ", devicename='" + devicename + '\'' +
                ", controled='" + controlled + '\'' +
                ", boxsynctype='" + boxsynctype + '\'' +
                ", boxsyncgid='" + boxsyncgid + '\'' +
                ", boxsyncenable='" + boxsyncenable + '\'' +
                '}';
    }
}
