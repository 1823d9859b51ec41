/*
 * Plain data holder for one song inside a curated collection, carrying song, album and artist ids,
 * display names, image and audio file addresses, lyrics and play statistics. Each private field
 * carries an @ApiField key, and filling the fields is left to TaobaoObject and the mapping layer.
 * The getters and setters only read and write the fields, with no checks, defaults or conversions,
 * so any field left unset reads back as null.
 */
package com.taobao.api.domain;

import com.taobao.api.TaobaoObject;
import com.taobao.api.internal.mapping.ApiField;

/**
 * 精选集单曲
 */
public class CollectSong extends TaobaoObject {

	/**
	 * Fixed version id for Java serialization; if instances are serialized, changing it stops
	 * earlier serialized forms from being read back into this class.
	 */
	private static final long serialVersionUID = 3832689335476119125L;

	/**
	 * 专辑id
	 */
	@ApiField("album_id")
	private Long albumId;

	/**
	 * 专辑logo地址
	 */
	@ApiField("album_logo")
	private String albumLogo;

	/**
	 * 专辑名称
	 */
	@ApiField("album_name")
	private String albumName;

	/**
	 * 艺人id
	 */
	@ApiField("artist_id")
	private Long artistId;

	/**
	 * 艺人logo地址
	 */
	@ApiField("artist_logo")
	private String artistLogo;

	/**
	 * 艺人名称
	 */
	@ApiField("artist_name")
	private String artistName;

	/**
	 * 精选集推荐理由
	 */
	@ApiField("collect_description")
	private String collectDescription;

	/**
	 * 是否有马甲歌曲（mp3 url）
	 */
	@ApiField("demo")
	private Long demo;

	/**
	 * 歌曲长度（毫秒秒）
	 */
	@ApiField("length")
	private Long length;

	/**
	 * 试听文件（MP3 url）要求长度为30S
	 */
	@ApiField("listen_file")
	private String listenFile;

	/**
	 * logo地址
	 */
	@ApiField("logo")
	private String logo;

	/**
	 * 歌词
	 */
	@ApiField("lyric")
	private String lyric;

	/**
	 * 歌词文件地址(LRC)
	 */
	@ApiField("lyric_file")
	private String lyricFile;

	/**
	 * 歌词字符串，仅限单曲插入接口使用
	 */
	@ApiField("lyric_text")
	private String lyricText;

	/**
	 * 收录歌曲名称
	 */
	@ApiField("name")
	private String name;

	/**
	 * 播放量
	 */
	@ApiField("play_counts")
	private Long playCounts;

	/**
	 * 播放时长（单位：毫秒）
	 */
	@ApiField("play_seconds")
	private Long playSeconds;

	/**
	 * 推荐数量
	 */
	@ApiField("recommends")
	private Long recommends;

	/**
	 * 歌手 (多歌手以“，”区分)
	 */
	@ApiField("singers")
	private String singers;

	/**
	 * 歌曲id
	 */
	@ApiField("song_id")
	private Long songId;

	/**
	 * 歌曲名称 (有书名号)
	 */
	@ApiField("song_name")
	private String songName;

	/**
	 * 收录歌曲标题
	 */
	@ApiField("title")
	private String title;

	/**
	 * Every getter returns the boxed field as stored, so a value that was never set comes back
	 * null, and unboxing it into a primitive long throws NullPointerException.
	 */
	public Long getAlbumId() {
		return this.albumId;
	}
	public String getAlbumLogo() {
		return this.albumLogo;
	}
	public String getAlbumName() {
		return this.albumName;
	}
	public Long getArtistId() {
		return this.artistId;
	}
	public String getArtistLogo() {
		return this.artistLogo;
	}
	public String getArtistName() {
		return this.artistName;
	}
	public String getCollectDescription() {
		return this.collectDescription;
	}
	/**
	 * The flag is held as a Long rather than a Boolean, so callers compare numbers; nothing here
	 * limits it to particular values.
	 */
	public Long getDemo() {
		return this.demo;
	}
	/**
	 * The getter does no unit conversion; reading the value as milliseconds, as the field comment
	 * does, 240000 stays 240000 and a caller wanting seconds divides by 1000 to get 240.
	 */
	public Long getLength() {
		return this.length;
	}
	public String getListenFile() {
		return this.listenFile;
	}
	public String getLogo() {
		return this.logo;
	}
	public String getLyric() {
		return this.lyric;
	}
	public String getLyricFile() {
		return this.lyricFile;
	}
	/**
	 * lyricText, lyric and lyricFile are set independently, and the class does not keep them in
	 * step or derive one from another.
	 */
	public String getLyricText() {
		return this.lyricText;
	}
	public String getName() {
		return this.name;
	}
	public Long getPlayCounts() {
		return this.playCounts;
	}
	/**
	 * Held separately from length and never computed from it, so the two values can differ; read
	 * as milliseconds, 90000 means 90 seconds.
	 */
	public Long getPlaySeconds() {
		return this.playSeconds;
	}
	public Long getRecommends() {
		return this.recommends;
	}
	/**
	 * Several singers stay in one string with their separator, so splitting it into separate names
	 * is left to the caller.
	 */
	public String getSingers() {
		return this.singers;
	}
	public Long getSongId() {
		return this.songId;
	}
	public String getSongName() {
		return this.songName;
	}
	public String getTitle() {
		return this.title;
	}
	/**
	 * Setters store the argument as given, null included, with no validation or trimming.
	 */
	public void setAlbumId(Long albumId) {
		this.albumId = albumId;
	}
	public void setAlbumLogo(String albumLogo) {
		this.albumLogo = albumLogo;
	}
	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}
	public void setArtistId(Long artistId) {
		this.artistId = artistId;
	}
	public void setArtistLogo(String artistLogo) {
		this.artistLogo = artistLogo;
	}
	public void setArtistName(String artistName) {
		this.artistName = artistName;
	}
	public void setCollectDescription(String collectDescription) {
		this.collectDescription = collectDescription;
	}
	public void setDemo(Long demo) {
		this.demo = demo;
	}
	public void setLength(Long length) {
		this.length = length;
	}
	public void setListenFile(String listenFile) {
		this.listenFile = listenFile;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public void setLyric(String lyric) {
		this.lyric = lyric;
	}
	public void setLyricFile(String lyricFile) {
		this.lyricFile = lyricFile;
	}
	public void setLyricText(String lyricText) {
		this.lyricText = lyricText;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPlayCounts(Long playCounts) {
		this.playCounts = playCounts;
	}
	public void setPlaySeconds(Long playSeconds) {
		this.playSeconds = playSeconds;
	}
	public void setRecommends(Long recommends) {
		this.recommends = recommends;
	}
	public void setSingers(String singers) {
		this.singers = singers;
	}
	public void setSongId(Long songId) {
		this.songId = songId;
	}
	public void setSongName(String songName) {
		this.songName = songName;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
