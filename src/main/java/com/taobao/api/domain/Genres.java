/*
 * Describes one music-genre category with Chinese and English names, an id and a list of Styles
 * sub-categories, all exposed through plain accessors that do no checking.
 */
package com.taobao.api.domain;

import com.taobao.api.TaobaoObject;
import com.taobao.api.internal.mapping.ApiField;
import com.taobao.api.internal.mapping.ApiListField;

import java.util.List;

/**
 * 曲风类别
 */
public class Genres extends TaobaoObject {

	private static final long serialVersionUID = 8895681396186432986L;

	/**
	 * 类别中文名
	 */
	@ApiField("cn_name")
	private String cnName;

	/**
	 * 类别英文名
	 */
	@ApiField("en_name")
	private String enName;

	/**
	 * 类别id
	 */
	@ApiField("id")
	private Long id;

	/**
	 * 子分类
	 */
	@ApiField("styles")
	@ApiListField("styles")
	private List<Styles> styles;

	public String getCnName() {
		return this.cnName;
	}
	public String getEnName() {
		return this.enName;
	}
	public Long getId() {
		return this.id;
	}
	/**
	 * Returns the stored list itself, not a copy, so adding to or removing from it changes this
	 * object; it is null until set.
	 */
	public List<Styles> getStyles() {
		return this.styles;
	}
	public void setCnName(String cnName) {
		this.cnName = cnName;
	}
	public void setEnName(String enName) {
		this.enName = enName;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public void setStyles(List<Styles> styles) {
		this.styles = styles;
	}
}
