/*
 * Plain data holder for one collection record: a named list of songs with its owner's name, id and
 * avatar, cover logo, text fields, counters, two int time fields, a VIP flag and the song list
 * itself. Each field has one getter and one setter that read or write it directly, with no
 * validation. Nothing ties the fields together; callers fill the object through the setters and
 * read it back through the getters.
 */
package sona.source.xiami.entity;

import java.util.ArrayList;

public class XiamiCollection {
    private String authoravatar;
    private boolean avatardefault;
    private String collectname;
    private int comments;
    private String description;
    private int downloads;
    private int favorites;
    /**
     * Stored as a plain int; no conversion to a date type happens here, and gmtmodify is kept the
     * same way.
     */
    private int gmtcreate;
    private int gmtmodify;
    /**
     * Held as an int, not a boolean, so callers compare it to a value rather than test it; it
     * defaults to 0 until set.
     */
    private int isvip;
    private int listid;
    private String logo;
    private boolean logodefault;
    private int playcount;
    private String reason;
    private int recommends;
    /**
     * Separate from songs: nothing here keeps this count equal to songs.size(), so the two can
     * disagree.
     */
    private int songscount;
    private int userid;
    private String username;
    private int views;
    /**
     * Stays null until setSongs is called, like every other object field here; the int fields
     * default to 0 and the boolean ones to false.
     */
    private ArrayList<ActSong> songs;

    public String getAuthoravatar() {
        return authoravatar;
    }

    public void setAuthoravatar(String authoravatar) {
        this.authoravatar = authoravatar;
    }

    public boolean isAvatardefault() {
        return avatardefault;
    }

    public void setAvatardefault(boolean avatardefault) {
        this.avatardefault = avatardefault;
    }

    public String getCollectname() {
        return collectname;
    }

    public void setCollectname(String collectname) {
        this.collectname = collectname;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getDownloads() {
        return downloads;
    }

    public void setDownloads(int downloads) {
        this.downloads = downloads;
    }

    public int getFavorites() {
        return favorites;
    }

    public void setFavorites(int favorites) {
        this.favorites = favorites;
    }

    public int getGmtcreate() {
        return gmtcreate;
    }

    public void setGmtcreate(int gmtcreate) {
        this.gmtcreate = gmtcreate;
    }

    public int getGmtmodify() {
        return gmtmodify;
    }

    public void setGmtmodify(int gmtmodify) {
        this.gmtmodify = gmtmodify;
    }

    public int getIsvip() {
        return isvip;
    }

    public void setIsvip(int isvip) {
        this.isvip = isvip;
    }

    public int getListid() {
        return listid;
    }

    public void setListid(int listid) {
        this.listid = listid;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public boolean isLogodefault() {
        return logodefault;
    }

    public void setLogodefault(boolean logodefault) {
        this.logodefault = logodefault;
    }

    public int getPlaycount() {
        return playcount;
    }

    public void setPlaycount(int playcount) {
        this.playcount = playcount;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public int getRecommends() {
        return recommends;
    }

    public void setRecommends(int recommends) {
        this.recommends = recommends;
    }

    public int getSongscount() {
        return songscount;
    }

    public void setSongscount(int songscount) {
        this.songscount = songscount;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }


    /**
     * Returns the stored list itself, so adding to or removing from the result changes this
     * object's list.
     */
    public ArrayList<ActSong> getSongs() {
        return songs;
    }

    /**
     * Keeps the caller's list reference as is, so later changes the caller makes to that list show
     * up here.
     */
    public void setSongs(ArrayList<ActSong> songs) {
        this.songs = songs;
    }
}
