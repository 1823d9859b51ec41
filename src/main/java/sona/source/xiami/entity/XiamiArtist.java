/*
 * Plain bean for one artist: an int id, a name, a keys string and a logo link, each null or zero
 * until its setter runs.
 */
package sona.source.xiami.entity;

public class XiamiArtist {
	private int artistid;
	private String artistname;
	private String keys;
	private String logo;

	public int getArtistid() {
		return artistid;
	}

	public String getArtistname() {
		return artistname;
	}

	public String getKeys() {
		return keys;
	}

	public String getLogo() {
		return logo;
	}

	public void setArtistid(int artistid) {
		this.artistid = artistid;
	}

	public void setArtistname(String artistname) {
		this.artistname = artistname;
	}

	public void setKeys(String keys) {
		this.keys = keys;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

}
