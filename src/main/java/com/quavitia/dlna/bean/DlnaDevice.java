package com.quavitia.dlna.bean;

/**
 * One line of the native renderer or media-server list, "uuid&&&udn".
 */
public class DlnaDevice {
	public String uuid;
	public String udn;

	@Override
	public String toString() {
		return uuid + "&&&" + udn;
	}
}
