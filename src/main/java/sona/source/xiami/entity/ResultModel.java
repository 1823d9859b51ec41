/*
 * Result code and info pair; until a setter runs, they read "999" and "0".
 */
package sona.source.xiami.entity;

public class ResultModel {
	private String ResultCode = "999";
	private String Info = "0";

	public String getInfo() {
		return Info;
	}

	public String getResultCode() {
		return ResultCode;
	}

	public void setInfo(String info) {
		Info = info;
	}

	public void setResultCode(String resultCode) {
		ResultCode = resultCode;
	}

}
