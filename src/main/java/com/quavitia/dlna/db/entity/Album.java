/*
 * Holds one row of the album table: its id, its name with a pinyin sort key, its track count and
 * its artist. DBMediaInterface fills it from a cursor and writes it back with
 * deleteAllAndInsertAlbums.
 */
package com.quavitia.dlna.db.entity;

/**
 * An album of the DLNA media DB (table album), grouped by name.
 */
public class Album {
	private Integer albumid;
	private String album;
	private String albumpinyin;
	private Integer numberOfTracks;
	private String artist;

	public Integer getAlbumid() {
		return albumid;
	}

	public void setAlbumid(Integer albumid) {
		this.albumid = albumid;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public String getAlbumpinyin() {
		return albumpinyin;
	}

	public void setAlbumpinyin(String albumpinyin) {
		this.albumpinyin = albumpinyin;
	}

	public Integer getNumberOfTracks() {
		return numberOfTracks;
	}

	public void setNumberOfTracks(Integer numberOfTracks) {
		this.numberOfTracks = numberOfTracks;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	@Override
	public String toString() {
		// An album named "Blue" with 12 tracks shows as "Blue(12)"; an unset count shows as
		// "null".
		return album + "(" + numberOfTracks + ")";
	}
}
