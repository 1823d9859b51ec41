package com.montage.omnicfgprivatelib.d;

/**
 * Stand-in for the device record of the Wi-Fi provisioning SDK com.montage.omnicfgprivatelib: a
 * device that took the Wi-Fi settings, as it answered (its id and address).
 */
public class b {
    public final String id;
    public final String address;

    public b(String id, String address) {
        this.id = id;
        this.address = address;
    }
}
