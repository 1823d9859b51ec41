/*
 * Parses version and upgrade data into a bean and keeps the latest result in a single static field
 * shared by all callers. machineWithJson replaces that field on each non-null input and returns
 * it. getMachineVersion returns the field without parsing, so it yields null until a parse has
 * succeeded. Only upType is required: getInt throws JSONException when it is missing, null or not
 * readable as an int, and the shared value stays as it was.
 */
package com.galneto.haiermofang.entities;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MachineVersionBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String wifiVer;
	private String icVer;
	private String lastWifiVer;
	private String lastIcVer;
	private String upState;
	private int upType;
	private String loca;
	/**
	 * 本次服务器版本更新时间
	 */
	private String vUpdateTime;

	public String getLoca() {
		return loca;
	}

	public void setLoca(String loca) {
		this.loca = loca;
	}

	/**
	 * Written only by machineWithJson; holds the last successfully parsed instance, or null before
	 * the first.
	 */
	static MachineVersionBean machine = null;

	public static MachineVersionBean getMachineVersion() {

		return machine;
	}

	/**
	 * 解析版本信息并保存为当前实例；jsonObject为null时返回上一次的实例
	 */
	public static MachineVersionBean machineWithJson(JSONObject jsonObject)
			throws JSONException {

		if (jsonObject != null) {

			String wifiVer = "";
			String icVer = "";
			String upState = "";
			// Unlike the string fields it has no default, since getInt either returns a value or
			// throws.
			int upType;
			String lastWifiVer = "";
			String lastIcVer = "";
			String loca = "";

			if (!jsonObject.isNull("wifiVer")) {
				wifiVer = jsonObject.getString("wifiVer");
			}
			upType = jsonObject.getInt("upType");
			if (!jsonObject.isNull("icVer")) {
				icVer = jsonObject.getString("icVer");
			}

			if (!jsonObject.isNull("upState")) {
				upState = jsonObject.getString("upState");
			}
			if (!jsonObject.isNull("lastWifiVer")) {
				lastWifiVer = jsonObject.getString("lastWifiVer");

			}

			if (!jsonObject.isNull("lastIcVer")) {
				lastIcVer = jsonObject.getString("lastIcVer");

			}
			if (!jsonObject.isNull("loca")) {
				loca = jsonObject.getString("loca");

			}

			// Replaces the shared instance only after every read has passed, so a failed parse
			// never publishes a partial bean.
			machine = new MachineVersionBean();

			machine.setLastIcVer(lastIcVer);
			machine.setLastWifiVer(lastWifiVer);

			String str = "wifiVer" + wifiVer + "  upState=" + upState
					+ " icVer=" + icVer + " upState=" + upState;
			System.out.println(str);

			machine.setWifiVer(wifiVer);
			machine.setUpType(upType);
			machine.setIcVer(icVer);
			machine.setUpState(upState);
			machine.setLoca(loca);

		}
		return machine;
	}

	public String getIcVer() {
		return icVer;
	}

	public String getLastIcVer() {
		return lastIcVer;
	}

	public String getLastWifiVer() {
		return lastWifiVer;
	}

	public String getUpState() {
		return upState;
	}

	public int getUpType() {
		return upType;
	}

	public String getWifiVer() {
		return wifiVer;
	}

	public String getvUpdateTime() {
		return vUpdateTime;
	}

	public void setIcVer(String icVer) {
		this.icVer = icVer;
	}

	public void setLastIcVer(String lastIcVer) {
		this.lastIcVer = lastIcVer;
	}

	public void setLastWifiVer(String lastWifiVer) {
		this.lastWifiVer = lastWifiVer;
	}

	public void setUpState(String upState) {
		this.upState = upState;
	}

	public void setUpType(int upType) {
		this.upType = upType;
	}

	public void setWifiVer(String wifiVer) {
		this.wifiVer = wifiVer;
	}

	/**
	 * Only way vUpdateTime gets a value; machineWithJson leaves it null.
	 */
	public void setvUpdateTime(String vUpdateTime) {
		this.vUpdateTime = vUpdateTime;
	}

}
