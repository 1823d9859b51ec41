/*
 * Groups radio stations under a category: a list of Radio entries plus the category id and name,
 * all set and read directly.
 */
package com.taobao.api.domain;

import com.taobao.api.TaobaoObject;
import com.taobao.api.internal.mapping.ApiField;
import com.taobao.api.internal.mapping.ApiListField;

import java.util.List;

/**
 * 电台分类信息
 */
public class RadioTypeInfo extends TaobaoObject {

	private static final long serialVersionUID = 7263591164722436188L;

	/**
	 * 该分类下的电台列表
	 */
	@ApiField("radio")
	@ApiListField("radios")
	private List<Radio> radios;

	/**
	 * 电台分类id
	 */
	@ApiField("type_id")
	private Long typeId;

	/**
	 * 电台分类名
	 */
	@ApiField("type_name")
	private String typeName;

	/**
	 * Returns the list reference held by this object, not a copy; null when no list was set.
	 */
	public List<Radio> getRadios() {
		return this.radios;
	}
	public Long getTypeId() {
		return this.typeId;
	}
	public String getTypeName() {
		return this.typeName;
	}
	public void setRadios(List<Radio> radios) {
		this.radios = radios;
	}
	public void setTypeId(Long typeId) {
		this.typeId = typeId;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
}
