/*
 * Plain bean for one album: ids, names, counts, publishing fields, grade, logo and a song list. No
 * field is derived from another, and every getter returns what the matching setter stored, or 0 or
 * null before that. Unlike ActSong, the album and artist ids here are ints.
 */
package sona.source.xiami.entity;

import java.util.ArrayList;

public class XiamiAlbum {
	/**
	 * An int here, while ActSong.albumid is a String, so linking songs to albums needs a
	 * conversion between the two.
	 */
	private int albumid;
	private String albumname;
	private int artistid;
	private String artistname;
	private int category;
	private int cdcount;
	private int collects;
	private String company;
	private int count;
	private String description;
	/**
	 * A double kept apart from the String publishtime; neither is computed from the other here.
	 */
	private double gmtpublish;
	private float grade;
	private int ischeck;
	private String language;
	private String logo;
	private String publishtime;
	private int recommends;
	/**
	 * Stored as given and not checked against the size of songs.
	 */
	private int songcount;
	/**
	 * Songs are ActSong records, so each can go through ActSong.covertTrackXiami; null until set.
	 */
	private ArrayList<ActSong> songs;
	private String subtitle;

	public int getAlbumid() {
		return albumid;
	}

	public String getAlbumname() {
		return albumname;
	}

	public int getArtistid() {
		return artistid;
	}

	public String getArtistname() {
		return artistname;
	}

	public int getCategory() {
		return category;
	}

	public int getCdcount() {
		return cdcount;
	}

	public int getCollects() {
		return collects;
	}

	public String getCompany() {
		return company;
	}

	public int getCount() {
		return count;
	}

	public String getDescription() {
		return description;
	}

	public double getGmtpublish() {
		return gmtpublish;
	}

	public float getGrade() {
		return grade;
	}

	public int getIscheck() {
		return ischeck;
	}

	public String getLanguage() {
		return language;
	}

	public String getLogo() {
		return logo;
	}

	public String getPublishtime() {
		return publishtime;
	}

	public int getRecommends() {
		return recommends;
	}

	public int getSongcount() {
		return songcount;
	}

	public ArrayList<ActSong> getSongs() {
		// Returns the stored list, not a copy, so the caller's edits change this album.
		return songs;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setAlbumid(int albumid) {
		this.albumid = albumid;
	}

	public void setAlbumname(String albumname) {
		this.albumname = albumname;
	}

	public void setArtistid(int artistid) {
		this.artistid = artistid;
	}

	public void setArtistname(String artistname) {
		this.artistname = artistname;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public void setCdcount(int cdcount) {
		this.cdcount = cdcount;
	}

	public void setCollects(int collects) {
		this.collects = collects;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setGmtpublish(double gmtpublish) {
		this.gmtpublish = gmtpublish;
	}

	public void setGrade(float grade) {
		this.grade = grade;
	}

	public void setIscheck(int ischeck) {
		this.ischeck = ischeck;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setPublishtime(String publishtime) {
		this.publishtime = publishtime;
	}

	public void setRecommends(int recommends) {
		this.recommends = recommends;
	}

	public void setSongcount(int songcount) {
		this.songcount = songcount;
	}

	public void setSongs(ArrayList<ActSong> songs) {
		this.songs = songs;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

}
