/*
 * Holds the outcome of adding to a library: a numeric notif value and a status string, each set
 * and read directly.
 */
package com.taobao.api.domain;

import com.taobao.api.TaobaoObject;
import com.taobao.api.internal.mapping.ApiField;

/**
 * 歌单添加结果
 */
public class LibraryAddResult extends TaobaoObject {

	private static final long serialVersionUID = 7592216419157231587L;

	/**
	 * id
	 */
	@ApiField("notif")
	private Long notif;

	/**
	 * 操作码
	 */
	@ApiField("status")
	private String status;

	public Long getNotif() {
		return this.notif;
	}
	/**
	 * status is a String, so compare it with equals, not ==.
	 */
	public String getStatus() {
		return this.status;
	}
	public void setNotif(Long notif) {
		this.notif = notif;
	}
	public void setStatus(String status) {
		this.status = status;
	}
}
