package com.quavitia.utils;

import arn.utils.Logger;

import java.util.Date;

/**
 * Keeps the last known volume, and the time it was last set, in static fields shared by the whole
 * process.
 */
public class VolumeUtils {
    private static int volume;
    private static long lastTimeTurnVolume;
    private static Logger logger = Logger.getLogger();

    public static int getVolume() {
        return volume;
    }

    public static void setLocalVolume(int volume) {
        logger.d("setLocalVolume() called with: volume = [" + volume + "]");
        VolumeUtils.volume = volume;
        // The timestamp is in milliseconds since the epoch.
        lastTimeTurnVolume = new Date().getTime();
    }

    /**
     * 用设备上报的音量更新本地音量。
     *
     * @param volume 音量
     */
    public static void syncVolumeFromDevice(int volume) {
        logger.d("syncVolumeFromDevice() called with: volume = [" + volume + "]");
        // Device reports go through setLocalVolume, so they also refresh the last-set timestamp.
        setLocalVolume(volume);
    }


}
