/*
 * Fetches the details of one FM channel through SourceTask. The reply is cached under "douban",
 * keyed by the request URL, and the parsed JSON is turned into a SonaSound.
 */
package com.quavitia.source.task;

import android.content.Context;

import arn.utils.JsonParse;

import com.quavitia.db.entity.SonaSound;
import com.quavitia.interfaces.CCallBack;
import com.quavitia.source.bean.DoubanBean;

/**
 * 豆瓣 FM 请求处理
 */
public class DoubanTask {
	private static final String API = System.getProperty("douban.api", "http://douban.example/fm");

	/*频道详情，转为 SonaSound(source "douban", type 1, 频道 id)*/
	public static void getDoubanChannel(Context context, String channelId, CCallBack<SonaSound> cCallBack) {
		new SourceTask<SonaSound>(context, "douban", API + "/channel_info?id=" + SourceTask.enc(channelId), cCallBack) {
			@Override
			protected SonaSound parse(String json) {
				// A null from here counts as no result, so SourceTask falls back to the cached
				// copy or reports failure.
				return DoubanBean.coverToSonaSound(JsonParse.parse(json, DoubanBean.ChannelDetail.class));
			}
		}.start();
	}
}
