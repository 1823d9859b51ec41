package com.quavitia.dlna.db.entity;

/**
 * A folder holding tracks (table folder). filter marks a folder left out of the last scan;
 * checked is the tick of the scan screen and is not stored.
 */
public class Folder {
	private String path;
	private String pathmd5;
	private String name;
	private boolean filter;
	public boolean checked;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPathmd5() {
		return pathmd5;
	}

	public void setPathmd5(String pathmd5) {
		this.pathmd5 = pathmd5;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean getFilter() {
		return filter;
	}

	public void setFilter(boolean filter) {
		this.filter = filter;
	}

	@Override
	public String toString() {
		return "Folder{path='" + path + "', pathmd5='" + pathmd5 + "', name='" + name + "', filter=" + filter + "}";
	}
}
