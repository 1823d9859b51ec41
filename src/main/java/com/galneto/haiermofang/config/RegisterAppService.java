/*
 * Registers a client account on the region server with a user name, an optional password and the
 * fixed client type "android". BuildParams encodes these into rawReq_. ParseResult turns d.user
 * into an AppRegisterInfo, which getRegisterInfo returns. The result stays null when the response
 * lacks d or d.user.
 */
package com.galneto.haiermofang.config;

import android.content.Context;
import android.net.Uri;

import com.galneto.haiermofang.MainApplication;
import com.galneto.haiermofang.entities.AppRegisterInfo;
import com.pelmelio.webInterface.InterfaceBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户端注册
 */
public class RegisterAppService extends InterfaceBase {

	private AppRegisterInfo registerInfo;
	private String appType = "android";
	private String userName;
	private String password;

	/**
	 * 注册接口
	 * 
	 * @param ctx
	 *            上下文
	 * @param username
	 *            用户名 email 或 手机号
	 * @param password
	 *            密码
	 * @param onServiceListener
	 *            回调
	 */
	public RegisterAppService(Context ctx, String username, String password,
			OnServiceListener onServiceListener) {

		super(ctx);
		this.serviceTag = "RegisterAppService";
		this.onServiceListener = onServiceListener;
		this.hostUrl_ = ((MainApplication) ctx.getApplicationContext())
				.getRegion() + "/basekqjhq/user/reg.do?";

		this.userName = username;
		this.password = password;
	}

	@Override
	protected void BuildParams() {
		StringBuilder sb = new StringBuilder();

		sb.append("u=").append(Uri.encode(userName));

		// A null password leaves out the p parameter entirely. An empty password, however, still
		// sends "p=".
		if (password != null) {
			sb.append("&").append("p=").append(Uri.encode(password));
		}

		sb.append("&").append("t=").append(appType);

		this.rawReq_ = sb.toString();
	}

	@Override
	protected void ParseResult(String data, JSONObject jobj) {
		if (jobj == null || jobj.isNull("d"))
			return;

		JSONObject result = null;

		try {
			result = jobj.getJSONObject("d");
			// A missing user object leaves registerInfo null, and callers cannot tell this case
			// apart from a parse failure.
			if (result.isNull("user")) {
				return;
			}
			result = result.getJSONObject("user");

			registerInfo = AppRegisterInfo.appRegisterInfoWithJson(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public AppRegisterInfo getRegisterInfo() {
		return registerInfo;
	}

	@Override
	public void run() {
		Perform();
	}
}
