/*
 * Holds one row of the artist table: its id, its name with a pinyin sort key, and its track and
 * album counts. DBMediaInterface fills it from a cursor and writes it back with
 * deleteAllAndInsertArtists.
 */
package com.quavitia.dlna.db.entity;

/**
 * An artist of the DLNA media DB (table artist), grouped by artist id.
 */
public class Artist {
	private Integer artistid;
	private String artist;
	private String artistpinyin;
	private Integer numberOfTracks;
	private Integer numberOfAlbums;

	public Integer getArtistid() {
		return artistid;
	}

	public void setArtistid(Integer artistid) {
		this.artistid = artistid;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getArtistpinyin() {
		return artistpinyin;
	}

	public void setArtistpinyin(String artistpinyin) {
		this.artistpinyin = artistpinyin;
	}

	public Integer getNumberOfTracks() {
		return numberOfTracks;
	}

	public void setNumberOfTracks(Integer numberOfTracks) {
		this.numberOfTracks = numberOfTracks;
	}

	public Integer getNumberOfAlbums() {
		return numberOfAlbums;
	}

	public void setNumberOfAlbums(Integer numberOfAlbums) {
		this.numberOfAlbums = numberOfAlbums;
	}

	@Override
	public String toString() {
		// Artist "Adele" with 25 tracks shows as "Adele(25)"; the album count is not shown.
		return artist + "(" + numberOfTracks + ")";
	}
}
