/*
 * Holds one machine's record, parsed from a short-key JSON object into name, address, location,
 * password, version and upgrade fields. machineWithJson reads each key with an empty-string
 * default and joins the id from "uc" and the password into machineID16. It then reassigns
 * machineID12 and password from the JSON, so they match it even when the joined id is shorter than
 * 16. setMachineID16 works the other way: given an id of 16 or more characters, it splits the
 * first 12 off as machineID12 and the next 4 as password. The parser leaves model, machineState,
 * isBind and vUpdateTime untouched, so they stay at their defaults.
 */
package com.galneto.haiermofang.entities;

import com.galneto.haiermofang.util.MachineUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Machine implements Serializable {

private String iconName;

	private String name;//名字
	private String machineID16; //UUID
	private String ip;
	private String password; //密码
	private boolean isBind;
	private String machineState; // 设备状态
	private String wifiVer;
	private String icVer;
	private String lastWifiVer;
	private String lastIcVer;
	private String upState;
	private String upType;
	private String location;
	private String model	;
	/**
	 * 本次服务器版本更新时间
	 */
	private String vUpdateTime;
	/**
	 * 12个字节的UUID
	 */
	private String machineID12;

	/**
	 * 读取的键：uc（机柜id）, o, n（别名）, ip, loca, pw（授权密码）,
	 * wifiVer, upType, icVer, upState, lastWifiVer, lastIcVer
	 * @param jsonObject
	 * @return
	 * @throws JSONException 
	 */
	public static Machine machineWithJson(JSONObject jsonObject) throws JSONException{
          Machine machine = null;
		if(jsonObject != null){
			
			String machineID12 = "";
			String name = "";
			
			String ip = "";
			String location = "";
			String password = "";
			String lastWifiVer = "";
			String lastIcVer = "";
 		    String icVer = "";
            String wifiVer = "";
          String upState ="";
          String upType ="";
        		
			
			
			if(!jsonObject.isNull("uc")) {
				machineID12 = jsonObject.getString("uc");
			}
			if(!jsonObject.isNull("o")) {
				jsonObject.getBoolean("o");
			}
			if(!jsonObject.isNull("n")) {
				name = jsonObject.getString("n");
			}
			if(!jsonObject.isNull("ip")) {
				ip = jsonObject.getString("ip");
			}
			if(!jsonObject.isNull("loca")) {
				location = jsonObject.getString("loca");
			}
			if(!jsonObject.isNull("pw")) {
				password = jsonObject.getString("pw");
			}
			if(!jsonObject.isNull("wifiVer")) {
				wifiVer = jsonObject.getString("wifiVer");
			}
			if(!jsonObject.isNull("upType")) {
				upType = jsonObject.getString("upType");
			}
			if(!jsonObject.isNull("icVer")) {
				icVer = jsonObject.getString("icVer");
			}
			if(!jsonObject.isNull("upState")) {
				upState = jsonObject.getString("upState");
			}
			if(!jsonObject.isNull("lastWifiVer")) {
				lastWifiVer = jsonObject.getString("lastWifiVer");
				
			}
			if(!jsonObject.isNull("lastIcVer")) {
				lastIcVer = jsonObject.getString("lastIcVer");
				
			}
			
          machine = new Machine();
			// With uc "ABCDEFGHIJKL" and pw "123456", the joined id is 18 characters, so the split
			// sets password to "1234"; the setPassword call below then restores "123456".
			machine.setMachineID16(machineID12+password);//machineID12加授权密码拼成machineID16
			// Assigned directly after the split because a joined id under 16 characters, e.g. a
			// 10-character uc with a 4-character pw, skips the split and would otherwise leave
			// machineID12 null.
			machine.machineID12 = machineID12;
			machine.setName(name);
			machine.setIp(ip);  
			// Every parsed machine starts with the icon name MachineUtils.getIconName returns for
			// argument 0.
			machine.setIconName(MachineUtils.getIconName(0));
			machine.setLocation(location);
			// Must come after setMachineID16, which may have overwritten password with only the
			// four characters after position 12.
			machine.setPassword(password);
			
			machine.setLastIcVer(lastIcVer);
			machine.setLastWifiVer(lastWifiVer);
			
			String str = "wifiVer" + wifiVer + "  upState="+upState + " icVer="+icVer + " upState="+upState;
			System.out.println(str);

			machine.setWifiVer(wifiVer);
			machine.setUpType(upType);
			machine.setIcVer(icVer);
			machine.setUpState(upState);
		
		}
		return machine;
	}
	public String getIcVer() {
		return icVer;
	}

	public String getIconName() {
		return iconName;
	}

	public String getIp() {
		return ip;
	}

	

	public String getLastIcVer() {
		return lastIcVer;
	}

	public String getLastWifiVer() {
		return lastWifiVer;
	}

	public String getLocation() {
		return location;
	}

	public String getMachineID12() {
		return machineID12;
	}

	public String getMachineID16() {
		return machineID16;
	}

	public String getMachineState() {
		return machineState;
	}

	public String getModel() {
		return model;
	}

	public String getName() {
		return name;
	}

	public String getPassword() {
		return password;
	}

	
	public String getUpState() {
		return upState;
	}

	

	public String getWifiVer() {
		return wifiVer;
	}

	public String getvUpdateTime() {
		return vUpdateTime;
	}
	   

	public boolean isBind() {
		return isBind;
	}


	

	public void setBind(boolean isBind) {
		this.isBind = isBind;
	}

	

	public void setIcVer(String icVer) {
		this.icVer = icVer;
	}
    
	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}



	public void setLastIcVer(String lastIcVer) {
		this.lastIcVer = lastIcVer;
	}

	public void setLastWifiVer(String lastWifiVer) {
		this.lastWifiVer = lastWifiVer;
	}

	public void setLocation(String location) {
		this.location = location;
	}
    /**
     * 从16个字节的UUID里提取12个字节的machineID和4个字节的密码
     * @param machineID16
     */
	public void setMachineID16(String machineID16) {
		this.machineID16 = machineID16;
		// Shorter or null ids are still stored in machineID16 but leave machineID12 and password
		// unchanged; for "ABCDEFGHIJKL9876XY" the result is machineID12 "ABCDEFGHIJKL" and
		// password "9876", ignoring the trailing "XY".
		if(machineID16!=null && machineID16.length()>=16)
		{
			machineID12 = machineID16.substring(0, 12);
			password = machineID16.substring(12, 16);
		}
	}

	public void setMachineState(String machineState) {
		this.machineState = machineState;
	}

	public void setModel(String model) {
		this.model = model;
	}
    
	public void setName(String name) {
		this.name = name;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setUpState(String upState) {
		this.upState = upState;
	}

	public String getUpType() {
		return upType;
	}

	public void setUpType(String upType) {
		this.upType = upType;
	}

	
	public void setWifiVer(String wifiVer) {
		this.wifiVer = wifiVer;
	}

	public void setvUpdateTime(String vUpdateTime) {
		this.vUpdateTime = vUpdateTime;
	}

}
