/*
 * Reads playback state from a device over HTTP on port 10240 and sends seek commands. getRunlist
 * and getRuntimeInfo deliver parsed results through a CCallBack. getCurrentMusic reads from
 * PoxyService without a request, and seekTime ignores its outcome. getRuntimeInfo parses a
 * plain-text page, pulling out the play state and the input modes.
 */
package com.quavitia.deviceapi.request;

import okhttp3.Call;
import okhttp3.Response;
import arn.http.okhttp3.utils.okhttp.OkHttpUtils;
import arn.http.okhttp3.utils.okhttp.callback.Callback;
import arn.http.okhttp3.utils.okhttp.callback.StringCallback;
import arn.utils.JsonParse;
import arn.utils.StringUtils;

import com.quavitia.db.entity.SonaSound;
import com.quavitia.deviceapi.entity.Runlist;
import com.quavitia.interfaces.CCallBack;
import com.quavitia.service.PoxyService;
import com.quavitia.udp.Utils;
import com.quavitia.udp.bean.PlayState;
import com.quavitia.utils.Task;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RuntimeTask extends Task{
	private static final String ACTION_GET_PLAY_LIST = ":10240/ram/runlist.json";
	
	/** 获取当前正在播放的歌曲 */
	public static SonaSound getCurrentMusic() {
		return PoxyService.getCurrentSound();
	}
	
	public static void getRunlist(String ip,final CCallBack<Runlist> callBack){
		String action = ACTION_GET_PLAY_LIST;
		String url = "http://"+ip+action;
		OkHttpUtils
		.get()
		.url(url)
		.build()
		.execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				logger.e("onError() called with: call = [" + call + "], e = [" + e + "]");
				// getWeakCallBack may yield null, and then the result is dropped; failures pass
				// code 0 with the exception text.
				CCallBack<Runlist> weakCallBack = getWeakCallBack(callBack);
				if (weakCallBack != null) {
					weakCallBack.onFailure(0,e.toString());
				}
			}
			@Override
			public void onResponse(String response) {
				logger.d("onResponse() called with: response = [" + response + "]");
				CCallBack<Runlist> weakCallBack = getWeakCallBack(callBack);
				if (weakCallBack != null) {
					weakCallBack.onFinish(JsonParse.parse(response,Runlist.class));
				}
			}
		});
	}
	
	/** 获取正在播放歌曲的详细信息（进度） */
	public static void getRuntimeInfo(final String ip, final CCallBack<PlayState> cCallBack) {
		String action="/rom/private/music.asp";
		String url ="http://"+ip+":10240"+action;	
		OkHttpUtils
		.get()
		.url(url)
		.build()
		.execute(new Callback<PlayState>() {
			@Override
			public PlayState parseNetworkResponse(Response response) throws IOException {
				String resString = response.body().string();
				// A body without "playnow=" yields null, which onResponse reports as -80000003.
				int begin = resString.indexOf("playnow=");
				if (begin < 0) {
					return null;
				}
				// Everything after "playnow=" up to the end of the body, later lines included,
				// goes to Utils.getPlayingState.
				String playnow = resString.substring(begin + "playnow=".length());
				PlayState playState = Utils.getPlayingState(ip, playnow);
				List<String> inputModes = new ArrayList<>();
				String curInputMode = null;
				// Only the first line starting with "inputmode=" is read, since the loop breaks
				// after it; if there is none, the current mode stays null and the list stays
				// empty.
				String[] dataStr = resString.trim().split("\n");
				for (String data : dataStr) {
					if(!data.startsWith("inputmode=")){
						continue;
					}
					data = data.substring("inputmode=".length());
					// Each piece contributes the text after the first "=" in its tag, the part
					// before ">". For "inputmode=<option value=aux>AUX<option selected
					// value=bt>BT" the pieces give "" (skipped as blank), "aux" and "bt", and "bt"
					// becomes current because its tag contains "selected". A tag without "="
					// yields the whole tag.
					dataStr = data.split("<");
					for (String mode : dataStr) {
						String tag = mode.split(">")[0];
						mode = tag.substring(tag.indexOf("=")+1);
						if(!StringUtils.isBlank(mode)){
							if(tag.contains("selected")){
								curInputMode = mode;
							}
							inputModes.add(mode);
						}
					}
					break;
				}
				playState.setInputMode(curInputMode);
				playState.setInputModes(inputModes);
				return playState;
			}

			@Override
			public void onError(Call call, Exception e) {
				// Transport errors report -80000002, while an unrecognised page reports -80000003
				// with empty text.
				cCallBack.onFailure(-80000002, e.toString());
			}

			@Override
			public void onResponse(PlayState response) {
				if (response == null) {
					cCallBack.onFailure(-80000003, "");
				} else {
					cCallBack.onFinish(response);
				}
			}
		});
		
	}
	
	
	/** 拖动进度条到seek指定进度 */
	public static void seekTime(String ip, int seek) {
		
		// The seek value goes as a form parameter; both callbacks are empty, so failures are
		// silent.
		String action="/rom/private/control/control";
		String url ="http://"+ip+":10240"+action;	
		OkHttpUtils
		.post()
		.url(url)
		.addParams("seek", ""+seek)
		.build()
		.execute(new StringCallback() {

			@Override
			public void onError(Call call, Exception e) {
				
			}

			@Override
			public void onResponse(String response) {
				
			}
			
		});
		
	}
	
}
