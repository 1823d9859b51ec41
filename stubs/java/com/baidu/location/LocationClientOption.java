package com.baidu.location;

/** Stand-in for the location SDK's request options (called members only); the client reads them. */
public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    LocationMode mode = LocationMode.Hight_Accuracy;
    String coorType = "gcj02";
    int scanSpan;
    boolean needAddress, needDescribe, needDirect, notify, ignoreKill, needPoi, ignoreCacheException, needAltitude;

    public void setLocationMode(LocationMode mode) { this.mode = mode; }
    /**
     * Stored, but the stub client never reads it, whereas the SDK converts each fix to this
     * coordinate system.
     */
    public void setCoorType(String coorType) { this.coorType = coorType; }
    public void setScanSpan(int millis) { this.scanSpan = millis; }
    public void setIsNeedAddress(boolean b) { needAddress = b; }
    public void setIsNeedLocationDescribe(boolean b) { needDescribe = b; }
    public void setNeedDeviceDirect(boolean b) { needDirect = b; }
    public void setLocationNotify(boolean b) { notify = b; }
    public void setIgnoreKillProcess(boolean b) { ignoreKill = b; }
    public void setIsNeedLocationPoiList(boolean b) { needPoi = b; }
    public void SetIgnoreCacheException(boolean b) { ignoreCacheException = b; }
    public void setIsNeedAltitude(boolean b) { needAltitude = b; }
}
