/*
 * Holds one artist object from JSON, with private fields that Gson fills by reflection and plain
 * getters and setters for other code. The setters are not used during parsing. The class
 * implements Serializable, and all its fields are Strings or primitives, so instances can go
 * through Java serialization as they are.
 */
package com.quavitia.source.bean.xiami;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class XiamiArtist implements Serializable {

    
    /**
     * Each int field is 0 when its key is absent, and that looks the same as an explicit 0 in the
     * JSON.
     */
    @Expose
    @SerializedName("albums_count")
    private int albumsCount;
    
    @Expose
    @SerializedName("area")
    private String area;
    
    /**
     * artistId is an int here, unlike the String artistId in XiamiAlbum. A JSON id too large for
     * an int, or given with a fraction, fails the whole parse.
     */
    @Expose
    @SerializedName("artist_id")
    private int artistId;
    
    @Expose
    @SerializedName("artist_name")
    private String artistName;
    
    @Expose
    @SerializedName("category")
    private int category;
    
    @Expose
    @SerializedName("company")
    private String company;
    
    @Expose
    @SerializedName("description")
    private String description;
    
    @Expose
    @SerializedName("english_name")
    private String englishName;
    
    /**
     * The value is kept as the raw JSON string. Nothing maps or checks its contents.
     */
    @Expose
    @SerializedName("gender")
    private String gender;
    
    /**
     * The field expects JSON true or false and is false when the key is missing. A numeric 0 or 1
     * makes the parse fail.
     */
    @Expose
    @SerializedName("is_musician")
    private boolean isMusician;
    
    @Expose
    @SerializedName("logo")
    private String logo;
    
    @Expose
    @SerializedName("play_count")
    private int playCount;
    
    @Expose
    @SerializedName("recommends")
    private int recommends;

    public int getAlbumsCount() {
        return albumsCount;
    }

    public void setAlbumsCount(int albumsCount) {
        this.albumsCount = albumsCount;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public int getArtistId() {
        return artistId;
    }

    public void setArtistId(int artistId) {
        this.artistId = artistId;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEnglishName() {
        return englishName;
    }

    public void setEnglishName(String englishName) {
        this.englishName = englishName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public boolean isIsMusician() {
        return isMusician;
    }

    /**
     * Other code may call this setter, but Gson never calls it when parsing.
     */
    public void setIsMusician(boolean isMusician) {
        this.isMusician = isMusician;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public int getRecommends() {
        return recommends;
    }

    /**
     * Like every other setter in this class, it stores the value as given, with no range or null
     * checks.
     */
    public void setRecommends(int recommends) {
        this.recommends = recommends;
    }
}
