/*
 * Holds account fields (user length, password length, account, reserved) as a SocketData subclass,
 * so the base class can fill them from a message or write them into a fixed-width string by
 * reflection. It does this through the public get/set pairs whose names match the map keys.
 */
package com.galneto.haiermofang.su;

import java.text.ParseException;
import java.util.Map;

public class Account extends SocketData {
	private String userLength = "";
	private String passLength = "";
	private String account = "";
	/**
	 * Starts null, unlike the three fields above. toString writes a null as zeros, the same way it
	 * writes their empty defaults that are shorter than a slot.
	 */
	private String reserved;

	public Account(String msg, Map<Object, Object> map) throws ParseException {
		super(msg, map);
	}

	public Account(Map<Object, Object> map) {
		super(map);
	}

	public Account(Map<Object, Object> map, int length) {
		super(map, length);
	}

	public String getAccount() {
		return account;
	}

	public String getPassLength() {
		return passLength;
	}

	public String getReserved() {
		return reserved;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected <T extends SocketData> T getThis() {
		return (T) this;
	}

	public String getUserLength() {
		return userLength;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setPassLength(String passLength) {
		this.passLength = passLength;
	}

	public void setReserved(String reserved) {
		this.reserved = reserved;
	}

	public void setUserLength(String userLength) {
		this.userLength = userLength;
	}

	@Override
	public String toString() {
		return super.toString() + "\n";
	}

}
