/*
 * Carries one page of collected curated collections as StandardCollect entries, with next and
 * previous page numbers and a total count; the accessors store and return values without checks.
 */
package com.taobao.api.domain;

import com.taobao.api.TaobaoObject;
import com.taobao.api.internal.mapping.ApiField;
import com.taobao.api.internal.mapping.ApiListField;

import java.util.List;

/**
 * 精选集收藏结果
 */
public class LibraryCollectsResult extends TaobaoObject {

	private static final long serialVersionUID = 5195638212958636219L;

	/**
	 * collects
	 */
	@ApiField("standard_collect")
	@ApiListField("collects")
	private List<StandardCollect> collects;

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

	/**
	 * The list is stored and returned as is, with no paging applied here, so its size and
	 * totalNumber are independent values that nothing here reconciles.
	 */
	public List<StandardCollect> getCollects() {
		return this.collects;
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
	public void setCollects(List<StandardCollect> collects) {
		this.collects = collects;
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
