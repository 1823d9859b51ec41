/*
 * Maps one song item from the JSON replies and turns it into a SonaSound entity: convertTrack
 * builds a track entry, and convertAlbum builds an album entry keyed by the same songId. Two link
 * helpers rewrite numbered suffixes in image links. Both converters return null for null input.
 */
package com.quavitia.source.bean.xiami;

import arn.utils.BeanBase;
import arn.utils.StringUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quavitia.db.entity.SonaSound;

public class XiamiSong extends BeanBase {

    @Expose
    @SerializedName("album_id")
    public String albumId;

    @Expose
    @SerializedName("album_logo")
    public String albumLogo;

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
    @SerializedName("cd_serial")
    public int cdSerial;

    @Expose
    @SerializedName("default_resource_id")
    public int defaultResourceId;

    @Expose
    @SerializedName("demo")
    public int demo;

    @Expose
    @SerializedName("encode_rate")
    public int encodeRate;

    @Expose
    @SerializedName("flag")
    public int flag;

    @Expose
    @SerializedName("hash")
    public String hash;

    @Expose
    @SerializedName("is_check")
    public int isCheck;

    @Expose
    @SerializedName("length")
    public int length;

    @Expose
    @SerializedName("listen_file")
    public String listenFile;

    @Expose
    @SerializedName("logo")
    public String logo;

    @Expose
    @SerializedName("lyric")
    public String lyric;

    @Expose
    @SerializedName("lyric_file")
    public String lyricFile;

    @Expose
    @SerializedName("music_type")
    public int musicType;

    @Expose
    @SerializedName("mv_id")
    public String mvId;

    @Expose
    @SerializedName("name")
    public String name;

    @Expose
    @SerializedName("play_counts")
    public int playCounts;

    @Expose
    @SerializedName("play_seconds")
    public int playSeconds;

    @Expose
    @SerializedName("recommends")
    public int recommends;

    @Expose
    @SerializedName("res_id")
    public int resId;

    @Expose
    @SerializedName("singers")
    public String singers;

    @Expose
    @SerializedName("song_id")
    public String songId;

    @Expose
    @SerializedName("song_name")
    public String songName;

    @Expose
    @SerializedName("reason")
    public String reason;

    @Expose
    @SerializedName("rec_note")
    public String recNote;

    @Expose
    @SerializedName("title")
    public String title;

    /**
     * Copies song fields into a new SonaSound. The cover prefers logo, falls back to albumLogo
     * when StringUtils.isEmpty reports logo empty, and then goes through covertLogoLinkLarge. The
     * name falls back from name to songName the same way. E.g. an empty logo with albumLogo
     * "a_1.jpg" gives the cover "a_4.jpg".
     */
    public static SonaSound convertTrack(XiamiSong s) {
        SonaSound item = null;
        if (s != null) {
            item = new SonaSound();
            // 0 marks a track
            item.setSn("xiami", 0, s.songId);
            item.setCover(covertLogoLinkLarge(StringUtils.isEmpty(s.logo)? s.albumLogo:s.logo));
            item.setName(StringUtils.isEmpty(s.name)? s.songName:s.name);
            item.setDuration(s.length);
            item.setArtistname(s.artistName);
            item.setArtistid(s.artistId);
            item.setBelongalbumid(s.albumId);
            item.setBelongalbumname(s.albumName);
            item.setBelongalbumlogo(s.albumLogo);
            item.setLrclink(s.lyricFile);
        }

        return item;
    }

    /**
     * Unlike convertTrack, the cover is logo unmodified with no albumLogo fallback, and neither a
     * name nor a lyric link is set, so those keep whatever SonaSound starts with. The id passed to
     * setSn is still songId.
     */
    public static SonaSound convertAlbum(XiamiSong s) {
        SonaSound item = null;
        if (s != null) {
            item = new SonaSound();
            // 1 marks an album
            item.setSn("xiami", 1, s.songId);
            item.setCover(s.logo);
            item.setDuration(s.length);
            item.setArtistname(s.artistName);
            item.setArtistid(s.artistId);
            item.setBelongalbumid(s.albumId);
            item.setBelongalbumname(s.albumName);
            item.setBelongalbumlogo(s.albumLogo);
        }

        return item;
    }

    /**
     * Rewrites every "_1.", "_2." and "_3." to "_4.", e.g. "x_2.jpg" becomes "x_4.jpg". The order
     * of the three calls doesn't matter, since "_4." matches none of them. Null comes back as
     * null, and a link without these marks comes back unchanged.
     */
    public static String covertLogoLinkLarge(String link) {
        if (link != null) {
            link = link.replace("_1.", "_4.");
            link = link.replace("_2.", "_4.");
            link = link.replace("_3.", "_4.");
        }
        return link;
    }

    /**
     * Only "_1." becomes "_2."; a link ending in "_3." or "_4.", e.g. "x_4.jpg", comes back as it
     * was.
     */
    public static String covertLogoLinkMiddle(String link) {
        if (link != null)
            link = link.replace("_1.", "_2.");
        return link;
    }

}
