/*
 * Holds one comment record: who wrote it and when, its text, the collection and the goods or song
 * it is attached to, its parent, and the details of a quoted comment it forwards. Fields are bound
 * to keys by @ApiField and are read and written only through plain getters and setters that do no
 * checking, so every unset value reads as null.
 */
package com.taobao.api.domain;

import com.taobao.api.TaobaoObject;
import com.taobao.api.internal.mapping.ApiField;

/**
 * 评论列表
 */
public class Commentlist extends TaobaoObject {

	/**
	 * Serialization version id; keep it unchanged unless stored serialized instances are meant to
	 * stop matching this class.
	 */
	private static final long serialVersionUID = 7867236124191378434L;

	/**
	 * 发表时间
	 */
	@ApiField("gmt_create")
	private Long gmtCreate;

	/**
	 * 0表示非vip用户，1表示vip用户
	 */
	@ApiField("is_vip")
	private Long isVip;

	/**
	 * 精选集id
	 */
	@ApiField("list_id")
	private Long listId;

	/**
	 * 评论内容
	 */
	@ApiField("message")
	private String message;

	/**
	 * 商品id或歌曲id
	 */
	@ApiField("object_id")
	private Long objectId;

	/**
	 * 01 商品 02歌曲
	 */
	@ApiField("object_type")
	private Long objectType;

	/**
	 * 父id
	 */
	@ApiField("parent_id")
	private Long parentId;

	/**
	 * 被转发评论id
	 */
	@ApiField("quote_id")
	private Long quoteId;

	/**
	 * 转发评论内容
	 */
	@ApiField("quote_message")
	private String quoteMessage;

	/**
	 * 被转发评论用户头像
	 */
	@ApiField("quote_user_avatar")
	private String quoteUserAvatar;

	/**
	 * 被转发评论用户id
	 */
	@ApiField("quote_user_id")
	private String quoteUserId;

	/**
	 * 被转发评论用户名
	 */
	@ApiField("quote_user_name")
	private String quoteUserName;

	/**
	 * relids
	 */
	@ApiField("relids")
	private String relids;

	/**
	 * 评论人头像
	 */
	@ApiField("user_avatar")
	private String userAvatar;

	/**
	 * 用户id
	 */
	@ApiField("user_id")
	private Long userId;

	/**
	 * 用户名
	 */
	@ApiField("user_name")
	private String userName;

	public Long getGmtCreate() {
		return this.gmtCreate;
	}
	/**
	 * The field comment documents 0 or 1, but the type admits any Long and nothing here enforces
	 * that range; compare with equals or longValue, since == on two Long objects compares
	 * references.
	 */
	public Long getIsVip() {
		return this.isVip;
	}
	public Long getListId() {
		return this.listId;
	}
	public String getMessage() {
		return this.message;
	}
	public Long getObjectId() {
		return this.objectId;
	}
	/**
	 * Because the value is a Long, the documented codes 01 and 02 arrive as 1 for goods and 2 for
	 * songs; the leading zero is not kept.
	 */
	public Long getObjectType() {
		return this.objectType;
	}
	/**
	 * parentId and quoteId are separate links; a comment may carry one, both or neither, and this
	 * class does not check that they point to existing comments.
	 */
	public Long getParentId() {
		return this.parentId;
	}
	public Long getQuoteId() {
		return this.quoteId;
	}
	public String getQuoteMessage() {
		return this.quoteMessage;
	}
	public String getQuoteUserAvatar() {
		return this.quoteUserAvatar;
	}
	/**
	 * Unlike getUserId, the quoted user's id is a String, so matching a quote to its author needs
	 * a conversion such as Long.parseLong, which throws NumberFormatException on non-numeric text.
	 */
	public String getQuoteUserId() {
		return this.quoteUserId;
	}
	public String getQuoteUserName() {
		return this.quoteUserName;
	}
	public String getRelids() {
		return this.relids;
	}
	public String getUserAvatar() {
		return this.userAvatar;
	}
	public Long getUserId() {
		return this.userId;
	}
	public String getUserName() {
		return this.userName;
	}
	public void setGmtCreate(Long gmtCreate) {
		this.gmtCreate = gmtCreate;
	}
	public void setIsVip(Long isVip) {
		this.isVip = isVip;
	}
	public void setListId(Long listId) {
		this.listId = listId;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public void setObjectId(Long objectId) {
		this.objectId = objectId;
	}
	public void setObjectType(Long objectType) {
		this.objectType = objectType;
	}
	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}
	public void setQuoteId(Long quoteId) {
		this.quoteId = quoteId;
	}
	public void setQuoteMessage(String quoteMessage) {
		this.quoteMessage = quoteMessage;
	}
	public void setQuoteUserAvatar(String quoteUserAvatar) {
		this.quoteUserAvatar = quoteUserAvatar;
	}
	public void setQuoteUserId(String quoteUserId) {
		this.quoteUserId = quoteUserId;
	}
	public void setQuoteUserName(String quoteUserName) {
		this.quoteUserName = quoteUserName;
	}
	public void setRelids(String relids) {
		this.relids = relids;
	}
	public void setUserAvatar(String userAvatar) {
		this.userAvatar = userAvatar;
	}
	public void setUserId(Long userId) {
		this.userId = userId;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
}
