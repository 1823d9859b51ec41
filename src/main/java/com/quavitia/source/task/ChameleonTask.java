/*
 * Fetches the song list of one FM album through SourceTask. The reply is cached under "chameleon",
 * keyed by the request URL, and its JSON is parsed into ChameleonBean.IndexData.
 */
package com.quavitia.source.task;

import android.content.Context;

import arn.utils.JsonParse;

import com.quavitia.interfaces.CCallBack;
import com.quavitia.source.bean.ChameleonBean;

/**
 * 变色龙音乐平台 FM 请求处理
 */
public class ChameleonTask {
	private static final String API = System.getProperty("chameleon.api", "http://chameleon.example/fm");

	/*专辑(FM)的歌曲列表*/
	public static void getChameleonFMSongs(Context context, String albumId, CCallBack<ChameleonBean.IndexData> cCallBack) {
		// enc encodes the album id; a null id becomes the text "null".
		new SourceTask<ChameleonBean.IndexData>(context, "chameleon", API + "/list?album=" + SourceTask.enc(albumId), cCallBack) {
			@Override
			protected ChameleonBean.IndexData parse(String json) {
				return JsonParse.parse(json, ChameleonBean.IndexData.class);
			}
		}.start();
	}
}
