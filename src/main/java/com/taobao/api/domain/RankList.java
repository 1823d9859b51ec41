/*
 * Groups ranking entries under a category name: a category string and a list of Rank items, held
 * and returned by reference.
 */
package com.taobao.api.domain;

import com.taobao.api.TaobaoObject;
import com.taobao.api.internal.mapping.ApiField;
import com.taobao.api.internal.mapping.ApiListField;

import java.util.List;

/**
 * 各榜单信息
 */
public class RankList extends TaobaoObject {

	private static final long serialVersionUID = 8114592976158213861L;

	/**
	 * 分类
	 */
	@ApiField("category")
	private String category;

	/**
	 * 榜项
	 */
	@ApiField("rank")
	@ApiListField("items")
	private List<Rank> items;

	public String getCategory() {
		return this.category;
	}
	/**
	 * Returns the stored list, not a copy; it is null if setItems was never called.
	 */
	public List<Rank> getItems() {
		return this.items;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public void setItems(List<Rank> items) {
		this.items = items;
	}
}
