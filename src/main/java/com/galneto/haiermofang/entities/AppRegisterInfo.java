/*
 * Turns a short-key JSON object into a mutable record of one app-side registration, then exposes
 * each value through getters and setters. The static factory reads every key on its own, so a
 * missing or JSON-null key leaves that value at its default of empty string or false rather than
 * failing. A present key whose value the getter can't convert raises JSONException out of the
 * factory, and no object is returned. The factory never fills the list of bound machines; callers
 * must set it afterwards with setBindMachines.
 */
package com.galneto.haiermofang.entities;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppRegisterInfo {
	private String uuid; // 云UUID
	private String phoneId; // APP侧标识
	private boolean isOnline; // 是否在线
	private String firstAppLoginTime;// 首次APP登录时间
	private String firstAppLoginIP;// 第一次APP登录IP
	/**
	 * Stays null after appRegisterInfoWithJson, since only setBindMachines assigns it; toString
	 * then prints "bindMachines=null".
	 */
	private List<Machine> bindMachines;// 所绑定机器

	private String appPassword;// 密码
	private String appName; // 用户名
	private String appEmail;// 邮箱
	private String appOS; // 手机操作类型

	/**
	 * 读取的键：uuid, uc, o, ll, lli, pw, un, e, t；缺失或为null时取默认值
	 * 
	 * @param jsonObject
	 * @return
	 * @throws JSONException
	 */
	public static AppRegisterInfo appRegisterInfoWithJson(JSONObject jsonObject)
			throws JSONException {
		// Returned as null when the input object itself is null, so callers must check the result
		// before use.
		AppRegisterInfo registerInfo = null;

		if (jsonObject != null) {
			// Defaults are set up front so every string field ends non-null; for example
			// {"uuid":"a1"} yields uuid "a1", phoneId "", isOnline false and empty strings
			// elsewhere.
			String uuid = "";
			String phoneId = "";
			boolean isOnline = false;
			String firstAppLoginTime = "";
			String firstAppLoginIP = "";
			String appPassword = "";
			String appName = "";
			String appEmail = "";
			String appOS = "";

			if (!jsonObject.isNull("uuid")) {
				uuid = jsonObject.getString("uuid");
			}
			if (!jsonObject.isNull("uc")) {
				phoneId = jsonObject.getString("uc");
			}
			if (!jsonObject.isNull("o")) {
				// A value that getBoolean can't read as a boolean throws JSONException and aborts
				// the whole parse.
				isOnline = jsonObject.getBoolean("o");
			}
			if (!jsonObject.isNull("ll")) {
				firstAppLoginTime = jsonObject.getString("ll");
			}
			if (!jsonObject.isNull("lli")) {
				firstAppLoginIP = jsonObject.getString("lli");
			}
			if (!jsonObject.isNull("pw")) {
				appPassword = jsonObject.getString("pw");
			}
			if (!jsonObject.isNull("un")) {
				appName = jsonObject.getString("un");
			}
			if (!jsonObject.isNull("e")) {
				appEmail = jsonObject.getString("e");
			}
			if (!jsonObject.isNull("t")) {
				appOS = jsonObject.getString("t");
			}
			// The object is built only after all reads succeed, so a failed read never leaves a
			// half-filled instance behind.
			registerInfo = new AppRegisterInfo();
			registerInfo.setUuid(uuid);
			registerInfo.setPhoneId(phoneId);
			registerInfo.setOnline(isOnline);
			registerInfo.setFirstAppLoginTime(firstAppLoginTime);
			registerInfo.setFirstAppLoginIP(firstAppLoginIP);
			registerInfo.setAppPassword(appPassword);
			registerInfo.setAppName(appName);
			registerInfo.setAppEmail(appEmail);
			registerInfo.setAppOS(appOS);
		}
		return registerInfo;
	}

	public String getAppEmail() {
		return appEmail;
	}

	public String getAppName() {
		return appName;
	}

	public String getAppOS() {
		return appOS;
	}

	public String getAppPassword() {
		return appPassword;
	}

	public List<Machine> getBindMachines() {
		return bindMachines;
	}

	public String getFirstAppLoginIP() {
		return firstAppLoginIP;
	}

	public String getFirstAppLoginTime() {
		return firstAppLoginTime;
	}

	public String getPhoneId() {
		return phoneId;
	}

	public String getUuid() {
		return uuid;
	}

	public boolean isOnline() {
		return isOnline;
	}

	public void setAppEmail(String appEmail) {
		this.appEmail = appEmail;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setAppOS(String appOS) {
		this.appOS = appOS;
	}

	public void setAppPassword(String appPassword) {
		this.appPassword = appPassword;
	}

	public void setBindMachines(List<Machine> bindMachines) {
		this.bindMachines = bindMachines;
	}

	public void setFirstAppLoginIP(String firstAppLoginIP) {
		this.firstAppLoginIP = firstAppLoginIP;
	}

	public void setFirstAppLoginTime(String firstAppLoginTime) {
		this.firstAppLoginTime = firstAppLoginTime;
	}

	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}

	public void setPhoneId(String phoneId) {
		this.phoneId = phoneId;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	@Override
	public String toString() {
		return "AppRegisterInfo [uuid=" + uuid + ", phoneId=" + phoneId
				+ ", isOnline=" + isOnline + ", firstAppLoginTime="
				+ firstAppLoginTime + ", firstAppLoginIP=" + firstAppLoginIP
				+ ", bindMachines=" + bindMachines + ", appPassword="
				+ appPassword + ", appName=" + appName + ", appEmail="
				+ appEmail + ", appOS=" + appOS + "]";
	}

}
