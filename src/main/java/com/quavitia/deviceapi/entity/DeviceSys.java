/*
 * Parses a newline-separated block of key=value text into ten string fields that have no setters.
 * The constructor does all the work, and the getters only return what it found.
 */
package com.quavitia.deviceapi.entity;

import java.io.Serializable;

public class DeviceSys implements Serializable {

     /**
      * Each field stays null unless a matching line appears, and a later line with the same key
      * overwrites an earlier one.
      */
     private String  manufacture ,
             product ,
             module,
             manufactureid,
             fmversion,
             buildtime,
             runtime,
             deviceid,
             devicename,
             sdcenable;


    // Parses "key=value" lines of the device system info
    public DeviceSys(String sysinfo) {
        // A null sysinfo leaves every field null.
        if (sysinfo != null) {
            sysinfo = sysinfo.trim();
            String[] sysInfos = sysinfo.split("\n");
            for (String sysinfoSingle : sysInfos) {
                // The value is everything after the first '='; for example, "product=X1" stores
                // "X1". A line without '=' gives index -1, so the whole trimmed line becomes the
                // value.
                int index = sysinfoSingle.trim().indexOf("=");
                String value = sysinfoSingle.trim().substring(index + 1);
                // Keys are matched by prefix on the untrimmed line, so a line with leading spaces
                // matches no key. Unknown keys are ignored.
                if (sysinfoSingle.startsWith("product")) {
                    product = value;
                } else if (sysinfoSingle.startsWith("module")) {
                    module = value;
                }else if (sysinfoSingle.startsWith("manufactureid")) {
                    manufactureid = value;
                }else if (sysinfoSingle.startsWith("manufacture")) {
                    manufacture = value;
                }else if (sysinfoSingle.startsWith("fmversion")) {
                    fmversion = value;
                }else if (sysinfoSingle.startsWith("buildtime")) {
                    buildtime = value;
                }else if (sysinfoSingle.startsWith("runtime")) {
                    runtime = value;
                }else if (sysinfoSingle.startsWith("deviceid")) {
                    deviceid = value;
                }else if (sysinfoSingle.startsWith("devicename")) {
                    devicename = value;
                }else if (sysinfoSingle.startsWith("sdcenable")) {
                    sdcenable = value;
                }
            }
        }


    }

    public String getBuildtime() {
        return buildtime;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public String getDevicename() {
        return devicename;
    }

    public String getFmversion() {
        return fmversion;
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

    @Override
    public String toString() {
        return "DeviceSys{" +
                "manufacture='" + manufacture + '\'' +
                ", product='" + product + '\'' +
                ", module='" + module + '\'' +
                ", manufactureid='" + manufactureid + '\'' +
                ", fmversion='" + fmversion + '\'' +
                ", buildtime='" + buildtime + '\'' +
                ", runtime='" + runtime + '\'' +
                ", deviceid='" + deviceid + '\'' +
                ", devicename='" + devicename + '\'' +
                ", sdcenable='" + sdcenable + '\'' +
                '}';
    }
}
