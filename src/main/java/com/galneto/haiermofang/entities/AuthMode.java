/*
 * Plain holder pairing an authentication mode byte with a string.
 */
package com.galneto.haiermofang.entities;

public class AuthMode {
	public byte mAuthMode; // 认证模式
	public String mAuthString;
}
