/*
 * Parses an update notice (platform tag, version string, description and download path) from a
 * short-key JSON object. objectWithJson needs a Context because it prefixes the download path with
 * the region string from the MainApplication instance, so a path of "/a.apk" becomes getRegion() +
 * "/a.apk". A null JSON object returns null, and missing keys become empty strings.
 */
package com.galneto.haiermofang.entities;

import android.content.Context;

import com.galneto.haiermofang.MainApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerVersionInfo {
	
	private String os;      //系统类型
	private String versionCode;//当前版本
	private String description; //更新内容简单描述
	private String downloadPath; //下载路径
    /**
     *<pre>
     *  "t": "and", //代表安卓
        "v": "2.3.4",
        "m": "", //中文更新内容简单描述
        "u": "url" //下载路径
     * </pre>
     * @param ctx
     * @param jsonObject
     * @return
     * @throws JSONException 
     */
    public static ServerVersionInfo objectWithJson(Context ctx,JSONObject jsonObject) throws JSONException{
    	ServerVersionInfo versionInfo = null;
    	// A null jsonObject skips everything, including the Context lookup.
    	if(jsonObject != null){
    		String os = "";
    		String versionCode = "";
    		String description = "";
    		String downloadPath = "";
    		if(!jsonObject.isNull("t")) {
    			os = jsonObject.getString("t");
    		}
    		if(!jsonObject.isNull("v")) {
    			versionCode = jsonObject.getString("v");
    		}
    		if(!jsonObject.isNull("m")) {
    			description = jsonObject.getString("m");
    		}
    		if(!jsonObject.isNull("u")) {
    			downloadPath = jsonObject.getString("u");
    		}
    		// The cast throws ClassCastException when the application context isn't a
    		// MainApplication, and ctx must be non-null here.
    		MainApplication mainApplication=(MainApplication)ctx.getApplicationContext();
    		// The prefix is added even when "u" is absent, leaving just the region string as the
    		// path.
    		downloadPath = mainApplication.getRegion()+downloadPath;
    		versionInfo = new ServerVersionInfo();
    		versionInfo.setOs(os);
    		versionInfo.setVersionCode(versionCode);
    		versionInfo.setDescription(description);
    		versionInfo.setDownloadPath(downloadPath);
    	}
		return versionInfo;
    	
    }
    
    
	public String getDescription() {
		return description;
	}
	public String getDownloadPath() {
		return downloadPath;
	}
	public String getOs() {
		return os;
	}
	public String getVersionCode() {
		return versionCode;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	@Override
	public String toString() {
		return "ServerVersionInfo [os=" + os + ", versionCode=" + versionCode
				+ ", description=" + description + ", downloadPath="
				+ downloadPath + "]";
	}

}
