package com.baidu.location;

/**
 * Stand-in for the location SDK's fix (called members only). The client fills it from the phone's
 * settings; what the phone cannot know here (street, satellites, …) stays empty or zero.
 */
public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    int locType;
    String time = "", city, cityCode = "", country = "", countryCode = "", district = "", street = "", addr;
    double latitude, longitude;
    float radius;

    public int getLocType() { return locType; }
    public String getTime() { return time; }
    public String getLocTypeDescription() {
        return locType == TypeNetWorkLocation ? "NetWork location successful!" : "location failed";
    }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public float getRadius() { return radius; }
    public String getCountryCode() { return countryCode; }
    public String getCountry() { return country; }
    public String getCityCode() { return cityCode; }
    public String getCity() { return city; }
    public String getDistrict() { return district; }
    public String getStreet() { return street; }
    public String getAddrStr() { return addr; }
    public int getUserIndoorState() { return -1; }
    public float getDirection() { return -1; }
    public String getLocationDescribe() { return addr; }
    /**
     * Speed, satellite count, altitude, GPS accuracy and operator are fixed values in this stub,
     * unlike the SDK, which takes them from the fix itself.
     */
    public float getSpeed() { return 0; }
    public int getSatelliteNumber() { return 0; }
    public double getAltitude() { return 0; }
    public int getGpsAccuracyStatus() { return 0; }
    public boolean hasAltitude() { return false; }
    public int getOperators() { return 0; }
}
