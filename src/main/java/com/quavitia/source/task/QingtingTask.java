/*
 * Fetches program details and radio station details through SourceTask, each cached under
 * "qingting" and keyed by its request URL. Both calls turn the reply into a SonaSound and differ
 * only in the path and in how the reply is parsed.
 */
package com.quavitia.source.task;

import android.content.Context;

import arn.utils.JsonParse;

import com.quavitia.db.entity.SonaSound;
import com.quavitia.interfaces.CCallBack;
import com.quavitia.source.bean.QingtingBean;

/**
 * 蜻蜓 FM 请求处理
 */
public class QingtingTask {
	private static final String API = System.getProperty("qingting.api", "http://qingting.example/media");

	/*节目详情*/
	public static void getSongDetail(Context context, String id, CCallBack<SonaSound> cCallBack) {
		new SourceTask<SonaSound>(context, "qingting", API + "/programs/" + SourceTask.enc(id), cCallBack) {
			@Override
			protected SonaSound parse(String json) {
				return QingtingBean.covertToSonaSound(JsonParse.parse(json, QingtingBean.SongDetail.class));
			}
		}.start();
	}

	/*电台详情，转为 SonaSound(source "qingting", type 2, 电台 id)，频率作为副标题*/
	public static void getRadioDetail(Context context, String id, CCallBack<SonaSound> cCallBack) {
		new SourceTask<SonaSound>(context, "qingting", API + "/channels/" + SourceTask.enc(id), cCallBack) {
			@Override
			protected SonaSound parse(String json) {
				QingtingBean.RadioDetail radio = JsonParse.parse(json, QingtingBean.RadioDetail.class);
				// A reply without data yields null, which SourceTask treats as no result: it falls
				// back to the cache or calls onFailure.
				if (radio == null || radio.data == null) return null;
				SonaSound sound = new SonaSound();
				// The id is stored as text, so station 386 gives "386".
				sound.setSn("qingting", 2, "" + radio.data.id);
				sound.setName(radio.data.name);
				sound.setCover(radio.data.pic);
				// The artist field is reused to carry the station's frequency.
				sound.setArtistname(radio.data.frequency);
				return sound;
			}
		}.start();
	}
}
