/*
 * Holds one song record (ids, names, logos, lyric link, duration) and converts song, album and
 * radio data into SonaSound objects. Every converter returns null when its id is null or empty.
 * Otherwise it fills a new SonaSound with a hardcoded source, a type code and an sn of the form
 * source_type_id. The track converters differ only in the source they set and how many fields they
 * copy; the album and radio converters take bare ids instead of an ActSong.
 */
package sona.source.xiami.entity;

import com.quavitia.db.entity.SonaSound;

import java.io.Serializable;

public class ActSong implements Serializable {

	/**
	 * Sets type 1 and a fixed artist name; album "42" becomes sn "xiami_1_42". No cover or
	 * duration is set.
	 */
	public static SonaSound covertAlbumXiami(String albumId, String title) {
		if (albumId == null || albumId.isEmpty()) {
			return null;
		} else {
			SonaSound prsonSound = new SonaSound();
			prsonSound.setSource("xiami");
			prsonSound.setId(albumId);
			prsonSound.setSn("xiami_1_" + albumId);
			prsonSound.setName(title);
			prsonSound.setArtistname("虾米电台");
			prsonSound.setType(1);
			return prsonSound;
		}
	}

	/**
	 * Copies id, name, artist, cover and duration only; track id "7" gives sn "qingting_0_7".
	 */
	public static SonaSound covertQingTingTrack(ActSong track) {
		if (track == null) {
			return null;
		} else {
			String id = track.getId();
			String title = track.getSongname();
			String artistName = track.getArtistname();
			String cover = track.getLogo();
			// A null or empty logo falls back to the album logo; if both are missing, the cover is
			// passed on as it is.
			if (cover == null || cover.isEmpty()) {
				cover = track.getAlbumlogo();
			}
			int duration = track.getDuration();
			if (id == null || id.isEmpty()) {
				return null;
			} else {
				SonaSound prsonSound = new SonaSound();
				prsonSound.setSource("qingting");
				prsonSound.setId(id);
				prsonSound.setSn("qingting_0_" + id);
				prsonSound.setType(0);
				prsonSound.setName(title);
				prsonSound.setArtistname(artistName);
				prsonSound.setCover(cover);
				prsonSound.setDuration(duration);
				return prsonSound;
			}
		}
	}

	/**
	 * Sets only source, id, sn and type 2; radio "5" gives sn "xiami_2_5".
	 */
	public static SonaSound covertRadioXiami(String radioId) {
		if (radioId == null || (radioId == null || radioId.isEmpty())) {
			return null;
		} else {
			SonaSound prsonSound = new SonaSound();
			prsonSound.setSource("xiami");
			prsonSound.setId(radioId);
			prsonSound.setSn("xiami_2_" + radioId);
			prsonSound.setType(2);
			return prsonSound;
		}
	}

	/**
	 * Copies the same fields as covertQingTingTrack but with source "sdc", so id "7" gives sn
	 * "sdc_0_7".
	 */
	public static SonaSound covertTrackSdc(ActSong track) {
		if (track == null) {
			return null;
		} else {
			String id = track.getId();
			String title = track.getSongname();
			String artistName = track.getArtistname();
			String cover = track.getLogo();
			if (cover == null || cover.isEmpty()) {
				cover = track.getAlbumlogo();
			}
			int duration = track.getDuration();
			if (id == null || id.isEmpty()) {
				return null;
			} else {
				SonaSound prsonSound = new SonaSound();
				prsonSound.setSource("sdc");
				prsonSound.setId(id);
				prsonSound.setSn("sdc_0_" + id);
				prsonSound.setType(0);
				prsonSound.setName(title);
				prsonSound.setArtistname(artistName);
				prsonSound.setCover(cover);
				prsonSound.setDuration(duration);
				return prsonSound;
			}
		}
	}

	/**
	 * The fullest conversion: besides the common fields it carries the artist id, the album id and
	 * name, and lc as the lyric link.
	 */
	public static SonaSound covertTrackXiami(ActSong track) {
		if (track == null) {
			return null;
		} else {
			String id = track.getId();
			String title = track.getSongname();
			String artistName = track.getArtistname();
			String cover = track.getLogo();
			String artistId = track.getArtistid();

			String belongAlbumId = track.getAlbumid();
			String belongAlbumName = track.getAlbumname();
			if (cover == null || cover.isEmpty()) {
				cover = track.getAlbumlogo();
			}
			int duration = track.getDuration();
			if (id == null || id.isEmpty()) {
				return null;
			} else {
				SonaSound prsonSound = new SonaSound();
				prsonSound.setSource("xiami");
				prsonSound.setId(id);
				prsonSound.setSn("xiami_0_" + id);
				prsonSound.setType(0);
				prsonSound.setName(title);
				prsonSound.setArtistid(artistId);
				prsonSound.setArtistname(artistName);
				prsonSound.setBelongalbumname(belongAlbumName);
				prsonSound.setBelongalbumid(belongAlbumId);
				prsonSound.setCover(cover);
				prsonSound.setDuration(duration);
				prsonSound.setLrclink(track.getLc());
				return prsonSound;
			}
		}
	}

	/**
	 * Serialized instances stay readable only while this value is unchanged; altering it makes
	 * earlier serialized data fail to load.
	 */
	private static final long serialVersionUID = -4016519032892945669L;

	private String albumid;
	private String albumlogo;
	private String albumname;
	private String artistid;
	private String artistname;
	private int duration;
	private String id;
	private String lc;
	private String link;
	private String logo;
	private String parentname;
	private String songname;
	/**
	 * Defaults to "xiami" until set. No converter reads it; each writes its own source string.
	 */
	private String source = "xiami";

	public String getAlbumid() {
		return albumid;
	}

	public String getAlbumlogo() {
		return albumlogo;
	}

	public String getAlbumname() {
		return albumname;
	}

	public String getArtistid() {
		return artistid;
	}

	public String getArtistname() {
		return artistname;
	}

	public int getDuration() {
		return duration;
	}

	public String getId() {
		return id;
	}

	public String getLc() {
		return lc;
	}

	public String getLink() {
		return link;
	}

	public String getLogo() {
		return logo;
	}

	public String getParentname() {
		return parentname;
	}

	public String getSongname() {
		return songname;
	}

	public String getSource() {
		return source;
	}

	public void setAlbumid(String albumid) {
		this.albumid = albumid;
	}

	public void setAlbumlogo(String albumlogo) {
		this.albumlogo = albumlogo;
	}

	public void setAlbumname(String albumname) {
		this.albumname = albumname;
	}

	public void setArtistid(String artistid) {
		this.artistid = artistid;
	}

	public void setArtistname(String artistname) {
		this.artistname = artistname;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLc(String lc) {
		this.lc = lc;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setParentname(String parentname) {
		this.parentname = parentname;
	}

	public void setSongname(String songname) {
		this.songname = songname;
	}

	public void setSource(String source) {
		this.source = source;
	}

	@Override
	public String toString() {
		// Lists every field inside braces, for logs.
		return "{id=" + id + ", artistid=" + artistid + ", albumid=" + albumid + ", songname=" + songname
				+ ", artistname=" + artistname + ", albumname=" + albumname + ", albumlogo=" + albumlogo
				+ ", parentname=" + parentname + ", source=" + source + ", logo=" + logo + ", lc=" + lc + ", link="
				+ link + ", duration=" + duration + " }";
	}

}
