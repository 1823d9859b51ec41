/*
 * Carries one page of a user's collected albums as StandardAlbum entries, plus paging data: a more
 * flag, next and previous page numbers and a total count. Values are only stored and returned; no
 * paging arithmetic happens here.
 */
package com.taobao.api.domain;

import com.taobao.api.TaobaoObject;
import com.taobao.api.internal.mapping.ApiField;
import com.taobao.api.internal.mapping.ApiListField;

import java.util.List;

/**
 * 专辑收藏接口结果
 */
public class LibraryAlbumsResult extends TaobaoObject {

	private static final long serialVersionUID = 4475159579664284481L;

	/**
	 * 专辑列表
	 */
	@ApiField("standard_album")
	@ApiListField("albums")
	private List<StandardAlbum> albums;

	/**
	 * 更多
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
	 * 总记录数（条）
	 */
	@ApiField("total_number")
	private Long totalNumber;

	public List<StandardAlbum> getAlbums() {
		return this.albums;
	}
	/**
	 * more is a Boolean, so it can be null as well as true or false, and if (getMore()) throws
	 * NullPointerException when it was never set.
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
	public Long getTotalNumber() {
		return this.totalNumber;
	}
	public void setAlbums(List<StandardAlbum> albums) {
		this.albums = albums;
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
	public void setTotalNumber(Long totalNumber) {
		this.totalNumber = totalNumber;
	}
}
