/*
 * Describes one radio station: its logo address, id, name and a list of Song entries, each held
 * and returned by plain accessors with no checks.
 */
package com.taobao.api.domain;

import com.taobao.api.TaobaoObject;
import com.taobao.api.internal.mapping.ApiField;
import com.taobao.api.internal.mapping.ApiListField;

import java.util.List;

/**
 * 电台信息
 */
public class RadioInfo extends TaobaoObject {

	private static final long serialVersionUID = 4137321495513635117L;

	/**
	 * 电台logo地址
	 */
	@ApiField("logo")
	private String logo;

	/**
	 * 电台id
	 */
	@ApiField("radio_id")
	private Long radioId;

	/**
	 * 电台名字
	 */
	@ApiField("radio_name")
	private String radioName;

	/**
	 * 单曲
	 */
	@ApiField("song")
	@ApiListField("songs")
	private List<Song> songs;

	public String getLogo() {
		return this.logo;
	}
	public Long getRadioId() {
		return this.radioId;
	}
	public String getRadioName() {
		return this.radioName;
	}
	/**
	 * Returns the stored list itself, so adding or removing songs through it changes this object;
	 * it is null until set.
	 */
	public List<Song> getSongs() {
		return this.songs;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public void setRadioId(Long radioId) {
		this.radioId = radioId;
	}
	public void setRadioName(String radioName) {
		this.radioName = radioName;
	}
	public void setSongs(List<Song> songs) {
		this.songs = songs;
	}
}
