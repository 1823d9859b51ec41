/*
 * Holds one album object in JSON form, parsed by Gson straight into public fields. It serves as
 * the element type of RankNewAlbums' albums list. toString prints every field for logging or
 * debugging.
 */
package com.quavitia.source.bean.xiami;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class XiamiAlbum implements Serializable {


    /**
     * The album and artist ids are Strings here, while XiamiArtist holds artistId as an int, so
     * matching the two needs a parse or format step.
     */
    @Expose
    @SerializedName("album_id")
    public String albumId;

    @Expose
    @SerializedName("album_name")
    public String albumName;

    @Expose
    @SerializedName("artist_id")
    public String artistId;

    @Expose
    @SerializedName("artist_name")
    public String artistName;

    @Expose
    @SerializedName("category")
    public int category;

    @Expose
    @SerializedName("cd_count")
    public int cdCount;

    @Expose
    @SerializedName("collects")
    public int collects;

    @Expose
    @SerializedName("company")
    public String company;

    @Expose
    @SerializedName("description")
    public String description;

    /**
     * The value is an int, so a JSON number outside the int range or with a fraction makes Gson
     * fail the parse.
     */
    @Expose
    @SerializedName("gmt_publish")
    public int gmtPublish;

    /**
     * This is the only double in these beans. A JSON integer such as 8 parses here as 8.0.
     */
    @Expose
    @SerializedName("grade")
    public double grade;

    @Expose
    @SerializedName("is_check")
    public int isCheck;

    @Expose
    @SerializedName("is_exclusive")
    public int isExclusive;

    @Expose
    @SerializedName("is_play")
    public int isPlay;

    @Expose
    @SerializedName("language")
    public String language;

    @Expose
    @SerializedName("logo")
    public String logo;

    @Expose
    @SerializedName("play_count")
    public int playCount;

    @Expose
    @SerializedName("recommends")
    public int recommends;

    @Expose
    @SerializedName("song_count")
    public int songCount;

    @Expose
    @SerializedName("status")
    public int status;

    @Expose
    @SerializedName("sub_title")
    public String subTitle;

    /**
     * The output lists all 21 fields, with Strings wrapped in single quotes. A null albumName
     * prints as albumName='null', and numbers print unquoted, for example songCount=12.
     */
    @Override
    public String toString() {
        return "XiamiAlbum{" +
                "grade=" + grade +
                ", artistName='" + artistName + '\'' +
                ", albumId='" + albumId + '\'' +
                ", artistId='" + artistId + '\'' +
                ", description='" + description + '\'' +
                ", albumName='" + albumName + '\'' +
                ", songCount=" + songCount +
                ", language='" + language + '\'' +
                ", gmtPublish=" + gmtPublish +
                ", company='" + company + '\'' +
                ", subTitle='" + subTitle + '\'' +
                ", isCheck=" + isCheck +
                ", category=" + category +
                ", cdCount=" + cdCount +
                ", logo='" + logo + '\'' +
                ", isPlay=" + isPlay +
                ", recommends=" + recommends +
                ", collects=" + collects +
                ", status=" + status +
                ", isExclusive=" + isExclusive +
                ", playCount=" + playCount +
                '}';
    }
}
