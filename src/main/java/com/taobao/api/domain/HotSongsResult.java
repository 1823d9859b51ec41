/*
 * Wraps a list of StandardSong entries for a popular-songs result; the setter stores and the
 * getter returns that same list reference, without copying or null checks.
 */
package com.taobao.api.domain;

import com.taobao.api.TaobaoObject;
import com.taobao.api.internal.mapping.ApiField;
import com.taobao.api.internal.mapping.ApiListField;

import java.util.List;

/**
 * 热门单曲
 */
public class HotSongsResult extends TaobaoObject {

	private static final long serialVersionUID = 4322435423543338695L;

	/**
	 * 歌曲列表
	 */
	@ApiField("standard_song")
	@ApiListField("songs")
	private List<StandardSong> songs;

	public List<StandardSong> getSongs() {
		return this.songs;
	}
	public void setSongs(List<StandardSong> songs) {
		this.songs = songs;
	}
}
