/*
 * Holds one row of the media table: a track's ids, its title with a pinyin sort key, its album,
 * artist and duration, its file path, and its folder with that folder's hash. DBMediaInterface
 * fills and stores these rows, and covertSonaSound turns one into the SonaSound the rest of the
 * player uses.
 */
package com.quavitia.dlna.db.entity;

import com.quavitia.db.entity.SonaSound;

/**
 * A local track of the DLNA media DB (table media). Duration is in milliseconds, as MediaStore
 * gives it.
 */
public class Media {
	private Integer mediaid;
	private String title;
	private String titlepinyin;
	private Integer albumid;
	private String album;
	private Integer artistid;
	private String artist;
	private Integer duration;
	private String path;
	private String folder;
	private String foldermd5;

	/**
	 * A "dlna" sound whose id is the media id as text; the duration stays in milliseconds.
	 */
	public static SonaSound covertSonaSound(Media media) {
		SonaSound sound = new SonaSound();
		// The sound is marked as coming from the local DLNA library, with SonaSound's track type.
		sound.setSource("dlna");
		sound.setType(SonaSound.DLNA_TRACK);
		// Media id 42 gives "42"; String.valueOf on a null id gives the text "null", not a null
		// id.
		sound.setId(String.valueOf(media.getMediaid()));
		sound.setName(media.getTitle());
		sound.setArtistname(media.getArtist());
		sound.setBelongalbumname(media.getAlbum());
		// The value is passed through unchanged, so a 3:05 track stays 185000. Path and folder are
		// not copied into the sound.
		sound.setDuration(media.getDuration());
		return sound;
	}

	public Integer getMediaid() {
		return mediaid;
	}

	public void setMediaid(Integer mediaid) {
		this.mediaid = mediaid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitlepinyin() {
		return titlepinyin;
	}

	public void setTitlepinyin(String titlepinyin) {
		this.titlepinyin = titlepinyin;
	}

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

	public Integer getDuration() {
		return duration;
	}

	public void setDuration(Integer duration) {
		this.duration = duration;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getFolder() {
		return folder;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public String getFoldermd5() {
		return foldermd5;
	}

	public void setFoldermd5(String foldermd5) {
		this.foldermd5 = foldermd5;
	}

	@Override
	public String toString() {
		// Shows as "42:Hello" for id 42 and title Hello.
		return mediaid + ":" + title;
	}
}
