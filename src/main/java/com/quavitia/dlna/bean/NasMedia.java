package com.quavitia.dlna.bean;

/**
 * One DIDL-Lite container or item of a NAS listing, as FilePullParseService reads it.
 */
public class NasMedia {
	public String id;
	public String parentID;
	public String restricted;
	public String childCount;
	public String fileType;
	public String upnp_class;
	public String dc_title;
	public String artist;
	public String genre;
	public String album;
	public String creator;
	public String albumArtURI;
	public Res res;

	public static class Res {
		public String duration;
		public String res;
	}
}
