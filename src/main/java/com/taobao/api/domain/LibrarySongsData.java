/*
 * Holds a page of collected songs as RankSong entries, with a more flag, next and previous page
 * numbers and a total count. Each value is set and read directly, and none is derived from
 * another.
 */
package com.taobao.api.domain;

import com.taobao.api.TaobaoObject;
import com.taobao.api.internal.mapping.ApiField;
import com.taobao.api.internal.mapping.ApiListField;

import java.util.List;

/**
 * 收藏的单曲数据
 */
public class LibrarySongsData extends TaobaoObject {

	private static final long serialVersionUID = 6441711726314253443L;

	/**
	 * 是否有更多
	 */
	@ApiField("more")
	private Boolean more;

	/**
	 * 下一页
	 */
	@ApiField("next")
	private Long next;

	/**
	 * 上一页
	 */
	@ApiField("previous")
	private Long previous;

	/**
	 * 单曲收藏
	 */
	@ApiField("rank_song")
	@ApiListField("songs")
	private List<RankSong> songs;

	/**
	 * 总记录数（条）
	 */
	@ApiField("total_number")
	private Long totalNumber;

	/**
	 * more is a Boolean with three states, true, false and null; using it directly in a condition
	 * throws NullPointerException when it was never set.
	 */
	public Boolean getMore() {
		return this.more;
	}
	public Long getNext() {
		return this.next;
	}
	public Long getPrevious() {
		return this.previous;
	}
	/**
	 * Returns the stored list reference, not a copy, so edits by a caller change this object; null
	 * until setSongs is called.
	 */
	public List<RankSong> getSongs() {
		return this.songs;
	}
	public Long getTotalNumber() {
		return this.totalNumber;
	}
	public void setMore(Boolean more) {
		this.more = more;
	}
	public void setNext(Long next) {
		this.next = next;
	}
	public void setPrevious(Long previous) {
		this.previous = previous;
	}
	public void setSongs(List<RankSong> songs) {
		this.songs = songs;
	}
	public void setTotalNumber(Long totalNumber) {
		this.totalNumber = totalNumber;
	}
}
