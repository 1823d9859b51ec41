package com.quavitia.dlna.bean;

/**
 * One DIDL-Lite item of a media server, as PullParseService reads it.
 */
public class DmsMedia {
	public String id;
	public String parentID;
	public String restricted;
	public String upnp_class;
	public String dc_title;
	public Res res;

	public static class Res {
		public String duration;
		public String res;
	}

	@Override
	public String toString() {
		return id + ":" + dc_title;
	}
}
