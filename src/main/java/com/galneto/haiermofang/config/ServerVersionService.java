package com.galneto.haiermofang.config;

import android.content.Context;

import com.galneto.haiermofang.MainApplication;
import com.galneto.haiermofang.entities.ServerVersionInfo;
import com.pelmelio.webInterface.InterfaceBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取客户端版本信息
 */
public class ServerVersionService extends InterfaceBase {

	private Context context;
	private ServerVersionInfo versionInfo;
	private String appType = "benelife_android";

	/**
	 * 客户端版本升级接口
	 * 
	 * @param ctx
	 *            上下文
	 * @param listener
	 *            回调函数
	 */
	public ServerVersionService(Context ctx, OnServiceListener listener) {
		super(ctx);
		this.context = ctx;
		this.onServiceListener = listener;
		this.hostUrl_ = ((MainApplication) ctx.getApplicationContext())
				.getRegion() + "/basekqjhq/version/now.do?";
	}

	@Override
	protected void BuildParams() {
		StringBuilder sb = new StringBuilder();

		sb.append("type=").append(appType);

		this.rawReq_ = sb.toString();
	}

	@Override
	protected void ParseResult(String data, JSONObject jobj) {
		if (jobj == null || jobj.isNull("d"))
			return;

		JSONObject result = null;

		try {
			result = jobj.getJSONObject("d");
			if (result.isNull("now")) {
				return;
			}
			result = result.getJSONObject("now");

			versionInfo = ServerVersionInfo.objectWithJson(context, result);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public ServerVersionInfo getVersionInfo() {
		return versionInfo;
	}

	/**
	 * Starts executing the active part of the class' code. This method is called
	 * when a thread is started that has been created with a class which
	 * implements {@code Runnable}.
	 */
	@Override
	public void run() {
		Perform();
	}
}
