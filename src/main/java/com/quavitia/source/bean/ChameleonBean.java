package com.quavitia.source.bean;

import arn.utils.BeanBase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quavitia.db.entity.SonaSound;

import java.util.List;

/**
 * Data Bean - Chameleon music platform.
 */
public class ChameleonBean extends BeanBase {

    /**
     * Field names mirror the upper-case JSON keys; DATA.LIST holds the tracks.
     */
    public static class IndexData {


        @Expose
        @SerializedName("ERROR")
        public int ERROR;
        @Expose
        @SerializedName("INFO")
        public String INFO;
        @Expose
        @SerializedName("DATA")
        public DATAEntity DATA;

        public static class DATAEntity {
            @Expose
            @SerializedName("COUNT")
            public int COUNT;
            @Expose
            @SerializedName("BEGIN")
            public String BEGIN;
            @Expose
            @SerializedName("END")
            public String END;
            @Expose
            @SerializedName("TIME")
            public double TIME;
            @Expose
            @SerializedName("LIST")
            public List<LISTEntity> LIST;

            public static class LISTEntity {
                @Expose
                @SerializedName("size")
                public String size;
                @Expose
                @SerializedName("hash")
                public String hash;
                @Expose
                @SerializedName("file")
                public String file;
                @Expose
                @SerializedName("artist")
                public String artist;
                @Expose
                @SerializedName("title")
                public String title;
                @Expose
                @SerializedName("album")
                public String album;
                @Expose
                @SerializedName("cover")
                public String cover;
                @Expose
                @SerializedName("time")
                public double time;
                @Expose
                @SerializedName("avatar")
                public List<String> avatar;

            }
        }

    }

    /**
     * Covert to SonaSound object
     * @param key key used in the sn
     * @param entity Datum in the json response
     * @return SonaSound, null for null param
     */
    public static SonaSound covert(String key, IndexData.DATAEntity.LISTEntity entity) {
        // Returns null for a null entity. Only file, title, album, artist and cover are copied
        // besides the id, which comes from the hash; size and avatar are dropped.
        SonaSound track = null;
        if (entity != null) {
            track = new SonaSound();
            track.setType(1);
            track.setSource("chameleon");
            // The id is the entity's hash, so tracks with the same time keep distinct ids.
            track.setId(entity.hash);
            // The sn uses source "chameleon", type 1 and the given key; the type matches
            // setType(1) above.
            track.setSn("chameleon", 1, key);
            track.setLink(entity.file);
            track.setName(entity.title);
            track.setBelongalbumname(entity.album);
            track.setArtistname(entity.artist);
            track.setCover(entity.cover);
        }
        return track;
    }

    /**
     * The int key becomes its decimal text, so 7 becomes "7", and then follows the String
     * overload.
     */
    public static SonaSound covert(int key, IndexData.DATAEntity.LISTEntity entity) {
        return covert("" + key, entity);
    }


}
