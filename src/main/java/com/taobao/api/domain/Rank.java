/*
 * One entry of a ranking list: a count, logo addresses in two sizes, an object id, a
 * recommendation share type, a title, a content type and an update date. All are set and read
 * through accessors that do no checking.
 */
package com.taobao.api.domain;

import com.taobao.api.TaobaoObject;
import com.taobao.api.internal.mapping.ApiField;

/**
 * 榜项
 */
public class Rank extends TaobaoObject {

	private static final long serialVersionUID = 1329663928172795335L;

	/**
	 * 该专辑的收藏记录或包含的音乐数
	 */
	@ApiField("cont")
	private Long cont;

	/**
	 * 专辑logo
	 */
	@ApiField("logo")
	private String logo;

	/**
	 * 中等logo
	 */
	@ApiField("logo_middle")
	private String logoMiddle;

	/**
	 * 标志该专辑的id,为type==search时，没有object_id
	 */
	@ApiField("object_id")
	private Long objectId;

	/**
	 * 推荐类型(album_rec 推荐专辑，song_rec 推荐单曲，artist_rec 推荐艺人， radio_rec 推荐电台，collect_rec 推荐精选集）
	 */
	@ApiField("share_type")
	private String shareType;

	/**
	 * 专辑名称
	 */
	@ApiField("title")
	private String title;

	/**
	 * 榜单内容类型(album 专辑，song 单曲，artist艺人，playable 已播目录，playing 正在播放，collect 精选集)
	 */
	@ApiField("type")
	private String type;

	/**
	 * 该title的某种类型的更新时间
	 */
	@ApiField("update_date")
	private String updateDate;

	/**
	 * Per the field comment this counts either collection records or contained tracks; as a Long
	 * it is null when absent.
	 */
	public Long getCont() {
		return this.cont;
	}
	public String getLogo() {
		return this.logo;
	}
	public String getLogoMiddle() {
		return this.logoMiddle;
	}
	/**
	 * Per the field comment, entries whose type is search have no object_id, so this returns null
	 * for them; check before unboxing.
	 */
	public Long getObjectId() {
		return this.objectId;
	}
	public String getShareType() {
		return this.shareType;
	}
	public String getTitle() {
		return this.title;
	}
	/**
	 * type and shareType are free-form Strings; the documented values such as album or song_rec
	 * are not enforced here, so compare with equals.
	 */
	public String getType() {
		return this.type;
	}
	/**
	 * The update date is kept as raw text and never parsed here, so any format check falls to the
	 * caller.
	 */
	public String getUpdateDate() {
		return this.updateDate;
	}
	public void setCont(Long cont) {
		this.cont = cont;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public void setLogoMiddle(String logoMiddle) {
		this.logoMiddle = logoMiddle;
	}
	public void setObjectId(Long objectId) {
		this.objectId = objectId;
	}
	public void setShareType(String shareType) {
		this.shareType = shareType;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}
}
