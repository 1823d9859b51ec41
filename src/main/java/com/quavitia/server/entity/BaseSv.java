/*
 * Common response envelope inherited by every entity here: a success flag, a status code and a
 * message, each mapped by Gson from the same-named JSON key.
 */
package com.quavitia.server.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable, so subclasses can go through Java serialization.
 */
public class BaseSv implements Serializable{

	@SerializedName("status")
	@Expose
	public boolean status;
	@SerializedName("statusCode")
	@Expose
	public String statusCode;
	@SerializedName("msg")
	@Expose
	public String msg;
}
