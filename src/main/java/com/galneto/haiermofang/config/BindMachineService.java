/*
 * Binds a machine to a user account on the region server by sending user, machine, location, name,
 * type and password as query parameters. The constructors store these values, and BuildParams
 * joins them into rawReq_. ParseResult takes the returned d.a object and turns it into a Machine
 * for getMachine. run calls the inherited Perform.
 */
package com.galneto.haiermofang.config;

import android.content.Context;
import android.net.Uri;

import com.galneto.haiermofang.MainApplication;
import com.galneto.haiermofang.entities.Machine;
import com.pelmelio.webInterface.InterfaceBase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定机器与网关（路由）
 */
public class BindMachineService extends InterfaceBase {

	private Machine machine;
	private String userId;
	private String machineId;
	private String userToken;
	private String machineName;
	private String location;
	private String machineType;
	private String password;

	/**
	 * 机器绑定函数
	 * 
	 * @param userId
	 *            用户ID
	 * @param machineId
	 *            机器MAC
	 * @param location
	 *            安装地址
	 * @param listener
	 *            回调函数
	 */
	public BindMachineService(Context ctx, String userId, String machineId,
			String location, OnServiceListener listener) {
		// The short form passes empty strings for name, type and password. This means BuildParams
		// still sends the keys n=, t= and p=, each with an empty value.
		this(ctx, userId, machineId, location, "", "", "", listener);
	}

	/**
	 * 机器绑定函数
	 * 
	 * @param userId
	 *            用户ID
	 * @param machineId
	 *            机器MAC
	 * @param location
	 *            安装地址
	 * @param machineName
	 *            设备名称
	 * @param machineType
	 *            设备型号
	 * @param onImeiSet
	 *            密码 离线取厂令 在线为12为机器id 或 16位
	 * @param listener
	 *            回调函数
	 */
	public BindMachineService(Context ctx, String userId, String machineId,
			String location, String machineName, String machineType,
			String onImeiSet, OnServiceListener listener) {
		super(ctx);
		this.serviceTag = "BindMachineService";
		this.onServiceListener = listener;
		// The application context must be a MainApplication, or this cast throws. Its getRegion()
		// supplies the server base that the endpoint path is appended to.
		this.hostUrl_ = ((MainApplication) ctx.getApplicationContext())
				.getRegion() + "/basekqjhq/user/addApparatus.do?";
		this.userId = userId;
		this.machineId = machineId;
		this.machineName = machineName;
		try {
			// Location is encoded once, here, with URLEncoder, and BuildParams appends it
			// unchanged. URLEncoder turns a space into "+", while Uri.encode used for name and
			// type turns it into "%20". Example: "A B" is sent as "A+B" for location but as
			// "A%20B" for n. If encoding fails, the raw text is kept.
			this.location = URLEncoder.encode(location, "utf-8");
		} catch (UnsupportedEncodingException e) {
			this.location = location;
			e.printStackTrace();
		}
		this.machineType = machineType;
		this.password = onImeiSet;
	}

	@Override
	protected void BuildParams() {
		StringBuilder sb = new StringBuilder();

		// userId, machineId and password are appended exactly as given. Only the location, name
		// and type values are encoded.
		sb.append("u=").append(userId).append("&").append("a=")
				.append(machineId).append("&").append("location=")
				.append(location).append("&").append("n=").append(Uri.encode(machineName))
				.append("&").append("t=").append(Uri.encode(machineType)).append("&")
				.append("p=").append(password);

		this.rawReq_ = sb.toString();
	}

	@Override
	protected void ParseResult(String data, JSONObject jobj) {
		// The expected shape is {"d":{"a":{...}}}. If either level is missing, machine stays null.
		if (jobj == null || jobj.isNull("d"))
			return;

		JSONObject result = null;

		try {
			result = jobj.getJSONObject("d");
			if (result == null || result.isNull("a")) {
				return;
			}
			result = result.getJSONObject("a");

			machine = Machine.machineWithJson(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public Machine getMachine() {
		return machine;
	}

	@Override
	public void run() {

		Perform();
	}

}
