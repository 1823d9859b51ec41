/*
 * Looks up a song's details from its play URL through SourceTask. The reply is cached under
 * "migu", keyed by the request URL.
 */
package com.quavitia.source.task;

import android.content.Context;

import arn.utils.JsonParse;

import com.quavitia.db.entity.SonaSound;
import com.quavitia.interfaces.CCallBack;
import com.quavitia.source.bean.MiguBean;

/**
 * 咪咕音乐: 由播放地址查询歌曲信息
 */
public class GetMiguSongInfo {
	private static final String API = System.getProperty("migu.api", "http://migu.example/music");

	public static void getMiguSongInfo(Context context, String url, CCallBack<SonaSound> cCallBack) {
		// The whole play URL is encoded into the query, so its own ? and & do not split this
		// request's parameters.
		new SourceTask<SonaSound>(context, "migu", API + "/song?url=" + SourceTask.enc(url), cCallBack) {
			@Override
			protected SonaSound parse(String json) {
				return MiguBean.MiguSong.convert2SonaTrack(JsonParse.parse(json, MiguBean.MiguSong.class));
			}
		}.start();
	}
}
