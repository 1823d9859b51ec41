/*
 * Carries one page of song comments as a list of Commentlist entries, together with the current,
 * next and previous page numbers and the total record count, each only stored and returned.
 */
package com.taobao.api.domain;

import com.taobao.api.TaobaoObject;
import com.taobao.api.internal.mapping.ApiField;
import com.taobao.api.internal.mapping.ApiListField;

import java.util.List;

/**
 * 歌曲评论数据
 */
public class GetSongComment extends TaobaoObject {

	private static final long serialVersionUID = 8876434696689736717L;

	/**
	 * 评论列表
	 */
	@ApiField("commentlist")
	@ApiListField("comment_list")
	private List<Commentlist> commentList;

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

	public List<Commentlist> getCommentList() {
		return this.commentList;
	}
	public Long getNext() {
		return this.next;
	}
	public Long getPageNumber() {
		return this.pageNumber;
	}
	public Long getPrevious() {
		return this.previous;
	}
	/**
	 * Nothing here relates totalNumber to the page numbers or to the list size.
	 */
	public Long getTotalNumber() {
		return this.totalNumber;
	}
	public void setCommentList(List<Commentlist> commentList) {
		this.commentList = commentList;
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
