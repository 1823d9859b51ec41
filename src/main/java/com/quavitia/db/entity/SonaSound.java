/*
 * Describes one media item with its source, links, artist and album details, and an sn key. The
 * type is stored as an Integer code drawn from the int constants, and getTypeString maps it to one
 * of two label sets chosen by the forSPlay flag. setSn(source, type, id) fills those three fields
 * and derives sn from them, while isEq compares two items by source, type, id and link rather than
 * by sn. The remaining members copy or return fields.
 */
package com.quavitia.db.entity;

import java.io.Serializable;
import java.util.Date;

public class SonaSound implements Serializable {

    /**
     * Labels returned by getTypeString(false); the song label here is the plural "songs".
     */
    public static final String TYPE_ALBUM = "album";
    public static final String TYPE_RADIO = "radio";
    public static final String TYPE_SONGS = "songs";

    /**
     * Numeric codes stored in type. getTypeString tests only 1 and 2, so TRACK, DLNA_TRACK and any
     * other code all map to the song label.
     */
    public static final int TRACK = 0;
    public static final int ALBUM = 1;
    public static final int RADIO = 2;
    public static final int DLNA_TRACK = 3;


    /**
     * Labels returned by getTypeString(true); album and radio match the plain labels, and only the
     * song label differs ("song" rather than "songs").
     */
    public static final String SPLAY_TYPE_ALBUM = "album";
    public static final String SPLAY_TYPE_SONG = "song";
    public static final String SPLAY_TYPE_RADIO = "radio";

    /**
     * Public flag outside the constructors, toString and isEq; it defaults to false.
     */
    public boolean check;
    /**
     * Composite key when built by setSn(source, type, id) as source_type_id; for example source
     * "x", type 1 and id "42" give "x_1_42".
     */
    private String sn;
    private String id;
    private Integer type;
    private String source;
    private String cover;
    private String name;
    private Integer duration;
    private String link;
    private String linkbase64;
    private String lrclink;
    private String artistid;
    private String artistname;
    private String artistavatar;
    private String belongalbumid;
    private String belongalbumname;
    private String belongalbumlogo;
    private String desc;
    private String token;
    private Date updatetime;

    public SonaSound() {
    }

    /**
     * Sets only sn; type stays null until set, and getTypeString treats null as 0.
     */
    public SonaSound(final String sn) {
        this.sn = sn;
    }

    public SonaSound(final String sn, final String id, final Integer type, final String source,
                     final String cover, final String name, final Integer duration, final String link,
                     final String linkbase64, final String lrclink, final String artistid,
                     final String artistname, final String artistavatar, final String belongalbumid,
                     final String belongalbumname, final String belongalbumlogo, final String desc,
                     final String token, final Date updatetime) {
        this.sn = sn;
        this.id = id;
        this.type = type;
        this.source = source;
        this.cover = cover;
        this.name = name;
        this.duration = duration;
        this.link = link;
        this.linkbase64 = linkbase64;
        this.lrclink = lrclink;
        this.artistid = artistid;
        this.artistname = artistname;
        this.artistavatar = artistavatar;
        this.belongalbumid = belongalbumid;
        this.belongalbumname = belongalbumname;
        this.belongalbumlogo = belongalbumlogo;
        this.desc = desc;
        this.token = token;
        this.updatetime = updatetime;
    }

    /**
     * Two nulls give true and exactly one null gives false; otherwise the four fields are joined
     * as text and compared, so sn, name and the other fields do not affect the result.
     */
    public static boolean isEq(SonaSound sonaSound, SonaSound sonaSound1) {
        if (sonaSound == null && sonaSound1 == null) {
            return true;
        } else {
            if (sonaSound == null || sonaSound1 == null) {
                return false;
            } else {
                // A null field contributes the text "null"; for example source "a", type 2, id "7"
                // and link null give "a27null".
                String s1 = sonaSound.getSource() + sonaSound.getType() + sonaSound.getId() + sonaSound.getLink();
                String s2 = sonaSound1.getSource() + sonaSound1.getType() + sonaSound1.getId() + sonaSound1.getLink();
                return s1.equals(s2);
            }
        }

    }

    public String getArtistavatar() {
        return artistavatar;
    }

    public String getArtistid() {
        return artistid;
    }

    public String getArtistname() {
        return artistname;
    }

    public String getBelongalbumid() {
        return belongalbumid;
    }

    public String getBelongalbumlogo() {
        return belongalbumlogo;
    }

    public String getBelongalbumname() {
        return belongalbumname;
    }

    public String getCover() {
        return cover;
    }

    public String getDesc() {
        return desc;
    }

    public Integer getDuration() {
        return duration;
    }

    public String getId() {
        return id;
    }

    public String getLink() {
        return link;
    }

    public String getLinkbase64() {
        return linkbase64;
    }

    public String getLrclink() {
        return lrclink;
    }

    public String getName() {
        return name;
    }

    public String getSn() {
        return sn;
    }

    public String getSource() {
        return source;
    }

    public String getToken() {
        return token;
    }

    public Integer getType() {
        return type;
    }

    /**
     * Same as getTypeString(false), so it returns the plain labels.
     */
    public String getTypeString() {
        return getTypeString(false);
    }

    /**
     * Maps 1 to the album label, 2 to the radio label and every other code to the song label; for
     * example type 3 gives "song" with forSPlay true and "songs" with false.
     */
    public String getTypeString(boolean forSPlay) {
        String sPlayType;
        // Writes 0 into the field itself, so afterwards getType returns 0 rather than null; the
        // switch needs a non-null value, since unboxing null throws NullPointerException.
        if (type == null) {
            type = 0;
        }
        if (forSPlay) {
            switch (type) {
                case 1:
                    sPlayType = SPLAY_TYPE_ALBUM;
                    break;
                case 2:
                    sPlayType = SPLAY_TYPE_RADIO;
                    break;
                default:
                    sPlayType = SPLAY_TYPE_SONG;
            }
        } else {
            switch (type) {
                case 1:
                    sPlayType = TYPE_ALBUM;
                    break;
                case 2:
                    sPlayType = TYPE_RADIO;
                    break;
                default:
                    sPlayType = TYPE_SONGS;
            }
        }
        return sPlayType;
    }

    public Date getUpdatetime() {
        return updatetime;
    }

    public void setArtistavatar(String artistavatar) {
        this.artistavatar = artistavatar;
    }

    public void setArtistid(String artistid) {
        this.artistid = artistid;
    }

    public void setArtistname(String artistname) {
        this.artistname = artistname;
    }

    public void setBelongalbumid(String belongalbumid) {
        this.belongalbumid = belongalbumid;
    }

    public void setBelongalbumlogo(String belongalbumlogo) {
        this.belongalbumlogo = belongalbumlogo;
    }

    public void setBelongalbumname(String belongalbumname) {
        this.belongalbumname = belongalbumname;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setLinkbase64(String linkbase64) {
        this.linkbase64 = linkbase64;
    }

    public void setLrclink(String lrclink) {
        this.lrclink = lrclink;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    /**
     * Sets type, id and source first, then derives sn from the same arguments; the int type is
     * boxed into the Integer field, and a null source or id appears as "null" inside sn.
     */
    public void setSn(String source, int type, String id) {
        this.setType(type);
        this.setId(id);
        this.setSource(source);
        this.setSn(source + "_" + type + "_" + id);
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setUpdatetime(Date updatetime) {
        this.updatetime = updatetime;
    }

    /**
     * Leaves out sn, cover, lyrics link, artist, album, desc, token and update time.
     */
    @Override
    public String toString() {
        return "SonaSound{" +
                "id='" + id + '\'' +
                ", type=" + type +
                ", source='" + source + '\'' +
                ", link='" + link + '\'' +
                ", linkbase64='" + linkbase64 + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
