/*
 * Plain bean for one billboard entry: title, category, type, share type, update date, two logo
 * links and a song summary. All are strings except the int objectid, and getters return the stored
 * values unchanged.
 */
package sona.source.xiami.entity;

public class XiamiBillboard {
	private String category;
	private String cont;
	private String logo;
	/**
	 * Kept beside logo with no fallback between the two, unlike ActSong's cover choice.
	 */
	private String logomiddle;
	private int objectid;
	private String sharetype;
	private String title;
	/**
	 * Held as a single String; nothing here splits it into separate songs.
	 */
	private String topsongs;
	private String type;
	private String updatedate;

	public String getCategory() {
		return category;
	}

	public String getCont() {
		return cont;
	}

	public String getLogo() {
		return logo;
	}

	public String getLogomiddle() {
		return logomiddle;
	}

	public int getObjectid() {
		return objectid;
	}

	public String getSharetype() {
		return sharetype;
	}

	public String getTitle() {
		return title;
	}

	public String getTopsongs() {
		return topsongs;
	}

	public String getType() {
		return type;
	}

	public String getUpdatedate() {
		return updatedate;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setCont(String cont) {
		this.cont = cont;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setLogomiddle(String logomiddle) {
		this.logomiddle = logomiddle;
	}

	public void setObjectid(int objectid) {
		this.objectid = objectid;
	}

	public void setSharetype(String sharetype) {
		this.sharetype = sharetype;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTopsongs(String topsongs) {
		this.topsongs = topsongs;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUpdatedate(String updatedate) {
		this.updatedate = updatedate;
	}

}
