/*
 * Maps a storage listing made of file name, song count, card status and songs. It turns each file
 * entry into a SonaSound, with one converter for the sdc case and one for the usbs case. Both
 * split the file name at its last dot into a name and an upper-case extension stored as desc.
 */
package com.quavitia.deviceapi.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quavitia.db.entity.SonaSound;

import java.io.Serializable;
import java.util.List;

public class DeviceSound implements Serializable {

    public static final int TYPE_UDISK = 0;
    public static final int TYPE_SDC = 1;

    @Expose
    @SerializedName("filename")
    public String filename;

    @Expose
    @SerializedName("song_count")
    public String songCount;

    @Expose
    @SerializedName("sdc_status")
    public String sdcStatus;

    @Expose
    @SerializedName("songs")
    public List<SongsEntity> songs;

    public static class SongsEntity implements Serializable {
        @Expose
        @SerializedName("file")
        public String file;

        @Expose
        @SerializedName("sid")
        public String sid;


    }

    /**
     * Sets id, type 0, source "sdc" and an sn of "sdc_0_" plus sid; fileSonaSound must be
     * non-null.
     */
    public static SonaSound covertSdcToSonaSound(SongsEntity fileSonaSound) {
        SonaSound sound = new SonaSound();
        sound.setId(fileSonaSound.sid);
        sound.setType(0);
        sound.setSource("sdc");
        sound.setSn("sdc_0_" + fileSonaSound.sid);

        String fileName = null;
        String desc = null;
        // For example, "track.mp3" gives name "track" and desc "MP3". A name that starts with its
        // only dot, like ".mp3", leaves both null, and a name without a dot never calls setName.
        if (fileSonaSound.file != null && fileSonaSound.file.contains(".")) {
            String file = fileSonaSound.file;
            int di = file.lastIndexOf(".");
            // Split the file name into base name and upper-case extension
            if (di > 0 && di < file.length()) {
                fileName = file.substring(0, di);
                desc = file.substring(di + 1).toUpperCase();
            }

            sound.setName(fileName);
            sound.setDesc(desc);
            sound.setDesc(desc);
        }
        sound.setArtistname("SD卡音乐");
        return sound;
    }

    public static SonaSound covertUsbsToSonaSound(SongsEntity fileSonaSound) {
        String fileName = null;
        String desc = null;
        SonaSound sound = new SonaSound();
        // Only the three-argument setSn is called; unlike the sdc converter, id, type and source
        // are not set here.
        sound.setSn("usbs", 0, fileSonaSound.sid);

        if (fileSonaSound.file != null && fileSonaSound.file.contains(".")) {
            String file = fileSonaSound.file;
            int di = file.lastIndexOf(".");



            if (di > 0 && di < file.length()) {
                fileName = file.substring(0, di);
                desc = file.substring(di + 1).toUpperCase();
            }


            sound.setName(fileName);
            sound.setDesc(desc);
        }

        sound.setArtistname("U盘音乐");
        return sound;

    }

}
