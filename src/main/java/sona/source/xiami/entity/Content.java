/*
 * Serializable holder for one block of Xiami content: five lists (albums, artists, channels,
 * collections, songs) plus count, description, detail, index and type. Any field not set stays
 * null or zero. Getters return the stored lists themselves, so a caller that edits them changes
 * this object.
 */
package sona.source.xiami.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class Content implements Serializable {
	/**
	 * Serialized Content stays compatible only while this value does not change.
	 */
	private static final long serialVersionUID = 2841915405428529524L;
	private ArrayList<XiamiAlbum> albums;
	private ArrayList<XiamiArtist> artists;
	private ArrayList<XiamiChannel> channels;
	private ArrayList<XiamiCollection> collections;
	private int count;
	private String description;
	private String detail;
	private int index;
	/**
	 * The songs are ActSong records, which ActSong's converters turn into SonaSound objects.
	 */
	private ArrayList<ActSong> songs;
	private int type;

	public ArrayList<XiamiAlbum> getAlbums() {
		return albums;
	}

	public ArrayList<XiamiArtist> getArtists() {
		return artists;
	}

	public ArrayList<XiamiChannel> getChannels() {
		return channels;
	}

	public ArrayList<XiamiCollection> getCollections() {
		return collections;
	}

	public int getCount() {
		return count;
	}

	public String getDescription() {
		return description;
	}

	public String getDetail() {
		return detail;
	}

	public int getIndex() {
		return index;
	}

	public ArrayList<ActSong> getSongs() {
		return songs;
	}

	public int getType() {
		return type;
	}

	public void setAlbums(ArrayList<XiamiAlbum> albums) {
		this.albums = albums;
	}

	public void setArtists(ArrayList<XiamiArtist> artists) {
		this.artists = artists;
	}

	public void setChannels(ArrayList<XiamiChannel> channels) {
		this.channels = channels;
	}

	public void setCollections(ArrayList<XiamiCollection> collections) {
		this.collections = collections;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setSongs(ArrayList<ActSong> songs) {
		this.songs = songs;
	}

	public void setType(int type) {
		this.type = type;
	}

}
