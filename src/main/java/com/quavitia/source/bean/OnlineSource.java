/*
 * Holds one search hit as read from JSON and turns it into a SonaSound keyed by its sn. The hit's
 * own source string goes into the sn unchanged, and logo stays on the hit and is not copied.
 */
package com.quavitia.source.bean;

import arn.utils.StringUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quavitia.db.entity.SonaSound;

/**
 * Data Bean - Sona search result.
 */
public class OnlineSource {


    public static class Sound {
        @Expose
        @SerializedName("artistName")
        public String artistName;

        @Expose
        @SerializedName("songName")
        public String songName;

        @Expose
        @SerializedName("songID")
        public String songID;

        @Expose
        @SerializedName("type")
        public String type;

        @Expose
        @SerializedName("source")
        public String source;

        @Expose
        @SerializedName("logo")
        public String logo;
    }


    /**
     * only keeps sn, artist & name
     */
    public static SonaSound convertToSonaSound(Sound sound) {
        SonaSound sonaSound = null;
        if (sound == null) {
            return sonaSound;
        }
        sonaSound = new SonaSound();
        // The type text picks the middle value of the sn: "radio" gives 2, "album" gives 1 and any
        // other value gives 0, so a hit of type "song" becomes sn(source, 0, songID).
        int type = StringUtils.isEquals("radio", sound.type) ?
                2 : (StringUtils.isEquals("album", sound.type) ?
                1 : 0);
        sonaSound.setSn(sound.source, type, sound.songID);
        sonaSound.setArtistname(sound.artistName);
        sonaSound.setName(sound.songName);
        return sonaSound;
    }
}
