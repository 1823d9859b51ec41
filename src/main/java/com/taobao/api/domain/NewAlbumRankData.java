/*
 * Carries one page of newly released albums as AlbumNoSong entries, with the current, next and
 * previous page numbers and a total count. The class only holds these values; it computes no
 * paging.
 */
package com.taobao.api.domain;

import com.taobao.api.TaobaoObject;
import com.taobao.api.internal.mapping.ApiField;
import com.taobao.api.internal.mapping.ApiListField;

import java.util.List;

/**
 * 新碟上架
 */
public class NewAlbumRankData extends TaobaoObject {

	private static final long serialVersionUID = 2371988155547455555L;

	/**
	 * 专辑列表
	 */
	@ApiField("album_no_song")
	@ApiListField("albums")
	private List<AlbumNoSong> albums;

	/**
	 * 下一页
	 */
	@ApiField("next")
	private Long next;

	/**
	 * 当前页
	 */
	@ApiField("page_number")
	private Long pageNumber;

	/**
	 * 上一页
	 */
	@ApiField("previous")
	private Long previous;

	/**
	 * 总记录数（条）
	 */
	@ApiField("total_number")
	private Long totalNumber;

	/**
	 * Returns the list given to setAlbums, not a copy, so changes made through it show up here;
	 * null if it was never set.
	 */
	public List<AlbumNoSong> getAlbums() {
		return this.albums;
	}
	public Long getNext() {
		return this.next;
	}
	/**
	 * Stored independently of next and previous; the class does not check that the three page
	 * numbers agree.
	 */
	public Long getPageNumber() {
		return this.pageNumber;
	}
	public Long getPrevious() {
		return this.previous;
	}
	public Long getTotalNumber() {
		return this.totalNumber;
	}
	public void setAlbums(List<AlbumNoSong> albums) {
		this.albums = albums;
	}
	public void setNext(Long next) {
		this.next = next;
	}
	public void setPageNumber(Long pageNumber) {
		this.pageNumber = pageNumber;
	}
	public void setPrevious(Long previous) {
		this.previous = previous;
	}
	public void setTotalNumber(Long totalNumber) {
		this.totalNumber = totalNumber;
	}
}
