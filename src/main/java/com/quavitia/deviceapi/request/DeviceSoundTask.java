/*
 * Fetches the list of audio files stored on a device's SD card or USB disk over HTTP and converts
 * them to SonaSound objects. getSdcSounds and getUdiskSounds choose the source by passing type 1
 * or 0 to getDeviceSounds, which builds the URL, parses the JSON and maps each song. The detail
 * methods fetch the whole list and return the entry whose id equals mediaId. An empty or
 * unparsable list is reported as failure -80000002, never as an empty list.
 */
package com.quavitia.deviceapi.request;

import arn.utils.JsonParse;

import com.quavitia.db.entity.SonaSound;
import com.quavitia.deviceapi.entity.DeviceSound;
import com.quavitia.interfaces.CCallBack;
import com.quavitia.utils.Task;

import java.util.ArrayList;
import java.util.List;

//用于管理 设备上的 音频列表 提供请求处理方法
public class DeviceSoundTask extends Task {

    //获取 SDC上的音频列表
    public static void getSdcSounds(String ip, CCallBack<List<SonaSound>> callback) {
        getDeviceSounds(ip, 1, callback);
    }
    //获取 usb上的音频列表
    public static void getUdiskSounds(String ip, CCallBack<List<SonaSound>> callback) {
        getDeviceSounds(ip, 0, callback);
    }

    /**
     * Linear scan over the full SD card list: the first entry with an equal id is returned, and no
     * match yields -80000002.
     */
    public static void getSdcSoundDetail(String ip, final String mediaId, final CCallBack<SonaSound> callback) {
        getSdcSounds(ip, new CCallBack<List<SonaSound>>() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // The underlying error code and message are replaced by -80000002 with an empty
                // message.
                callback.onFailure(-80000002,"");
            }

            @Override
            public void onFinish(List<SonaSound> sonaSounds) {
                if (sonaSounds != null) {
                    for (int i = 0; i < sonaSounds.size(); i++) {
                        SonaSound sonaSound = sonaSounds.get(i);
                        if (sonaSound.getId().equals(mediaId)) {
                            callback.onFinish(sonaSound);
                            return;
                        }
                    }
                    callback.onFailure(-80000002,"");

                } else {
                    callback.onFailure(-80000002,"");
                }
            }
        });
    }

    /**
     * Same lookup as getSdcSoundDetail but over the USB disk list; the first matching id wins, and
     * a miss or fetch failure gives -80000002.
     */
    public static void getUdiskSoundDetail(String ip, final String mediaId, final CCallBack<SonaSound> callback) {
        getUdiskSounds(ip, new CCallBack<List<SonaSound>>() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure(-80000002,"");
            }

            @Override
            public void onFinish(List<SonaSound> sonaSounds) {
                if (sonaSounds != null) {
                    for (int i = 0; i < sonaSounds.size(); i++) {
                        SonaSound sonaSound = sonaSounds.get(i);
                        if (sonaSound.getId().equals(mediaId)) {
                            callback.onFinish(sonaSound);
                            return;
                        }
                    }
                    callback.onFailure(-80000002,"");

                } else {
                    callback.onFailure(-80000002,"");
                }
            }
        });
    }

    /**
     * U盘/SD歌曲列表<媒体音频>
     */
    private static void getDeviceSounds(final String ip, final int type, final CCallBack<List<SonaSound>> callback) {
        String url = "http://" + ip + ":10240/ram/" + (type == 1 ? "sdcflist" : "usbflist") + ".json";
        Task.get(url, new CCallBack<String>() {

            @Override
            public void onFinish(String s) {
                logger.d("onResponse() called with: response = [" + s + "]");
                DeviceSound handler = JsonParse.parse(s, DeviceSound.class);
                // A missing reply, missing song list or zero songs are all reported as failure. As
                // a result, onFinish always receives at least one SonaSound.
                if (handler == null || handler.songs == null || handler.songs.size() == 0) {
                    callback.onFailure(-80000002,"");
                } else {
                    List<DeviceSound.SongsEntity> songs = handler.songs;
                    List<SonaSound> sonaSounds = new ArrayList<>(songs.size());
                    for (int i = 0; i < songs.size(); i++) {
                        DeviceSound.SongsEntity songsEntity = songs.get(i);
                        // The converter is chosen by the same type flag that chose the URL, so
                        // each entry is mapped with its source's rules.
                        sonaSounds.add(type == 1 ? DeviceSound.covertSdcToSonaSound(songsEntity) : DeviceSound.covertUsbsToSonaSound(songsEntity));
                    }
                    callback.onFinish(sonaSounds);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // Transport errors pass through unchanged here. The detail methods above replace
                // them with -80000002.
                callback.onFailure(errorCode,errorMsg);
            }
        });
    }

}
