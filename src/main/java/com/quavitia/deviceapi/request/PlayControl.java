/*
 * Sends playback commands to a device over HTTP on port 10240. Song-list commands are built by
 * Runlist.generateRunList from the list and a PlayAction. The other runlist commands are small
 * JSON objects with id "runlist" plus an action or a mode. Both kinds go through post, which POSTs
 * the string to the runlist path. Volume uses a separate form POST. Every call is fire-and-forget:
 * callbacks only log, so callers never learn whether the device accepted a command.
 */
package com.quavitia.deviceapi.request;

import okhttp3.Call;
import okhttp3.Request;
import arn.http.okhttp3.utils.okhttp.OkHttpUtils;
import arn.http.okhttp3.utils.okhttp.callback.StringCallback;
import arn.utils.Logger;

import com.google.gson.JsonObject;
import com.quavitia.db.entity.SonaSound;
import com.quavitia.deviceapi.entity.Runlist;
import com.quavitia.deviceapi.enums.PlayAction;
import com.quavitia.deviceapi.enums.PlayMode;

import java.util.ArrayList;
import java.util.List;

public class PlayControl {
	private final static String ACTION_PLAY = ":10240/rom/private/music/runlist";
	private static Logger logger = Logger.getLogger();
	
	
	/** 添加并播放歌曲 */
	public static void addAndPlaySounds(String ip,List<SonaSound> songList){
		
		// The list-based methods differ only in the PlayAction passed on; the JSON shape comes
		// from Runlist.generateRunList.
		playSounds(ip,songList, PlayAction.play);
	}
	/** 添加歌曲 */
	public static void addSounds(String ip,List<SonaSound> songList){
		
		playSounds(ip,songList, PlayAction.addlist);
	}
	/** change play mode*/
	public static void changeMode(String ip,PlayMode playMode) {
		JsonObject play = new JsonObject();
		play.addProperty("id", "runlist");
		// Only id and mode are sent, with no action key; the mode value is playMode's string form.
		play.addProperty("mode",playMode.toString());
		String post = play.toString();
		post(ip,post);	
	}
	
	
	/** 播放下一首歌 */
	public static void next(String ip) {
		JsonObject play = new JsonObject();
		play.addProperty("id", "runlist");
		play.addProperty("action", "next");
		String post = play.toString();
		post(ip,post);	
	}
	/** 暂停 */
	public static void pause(String ip) {
		JsonObject play = new JsonObject();
		play.addProperty("id", "runlist");
		play.addProperty("action", "pause");
		String post = play.toString();
		post(ip,post);	
	}
	
	/** 播放songList */
	public static void playSongList(String ip, int songListId,int startIndex) {
		
		 // Built by concatenation, so the numbers arrive as JSON strings: songListId 12 and
		 // startIndex 3 give "running":"3","playlist_id":"12", alongside an empty token array.
		 String post = "{"
         + "\"id\":\"runlist\","
         + "\"action\":\"playnew\","
         + "\"mode\":\"allreapeat\","
         + "\"token\":[],"
         + "\"running\":\""+startIndex+"\","
         + "\"playlist_id\":\""+songListId+"\""
         + "}";	 
		 post(ip,post);
	}
	
	
	
	/** 按指定动作发送歌曲列表 */
	private static void playSounds(String ip,List<SonaSound> songList,PlayAction action) {
		String generateRunList = Runlist.generateRunList(songList,action);
		// When generateRunList returns null, no request is sent and the call ends silently.
		if(generateRunList!=null){
			PlayControl.post(ip,generateRunList);
		}
	}
	
	private static void post(String ip,String post) {
		// A null body produces no request, so nothing is logged for it either.
		if(post!=null){
			logger.d("post() called with: post = [" + post + "]");
			String url = "http://"+ip+ACTION_PLAY;
			// Each callback only logs the request, error or response; nothing is reported back to
			// the caller.
			OkHttpUtils
			.postString()
			.url(url)
			.content(post)
			.build()
			.execute(new StringCallback() {
				@Override
				public void onBefore(Request request) {
					super.onBefore(request);
					logger.d("onBefore() called with: request = [" + request + "]");
				}

				@Override
				public void onError(Call call, Exception e) {
					logger.e("onError() called with: call = [" + call + "], e = [" + e + "]");
				}

				@Override
				public void onResponse(String response) {
					logger.d("onResponse() called with: response = [" + response + "]");
				}
			});
		}
	}
	
	/** 播放上一首歌 */
	public static void previous(String ip) {
		JsonObject play = new JsonObject();
		play.addProperty("id", "runlist");
		play.addProperty("action", "previous");
		String post = play.toString();
		post(ip,post);	
	}
	/** 删除歌曲*/
	public static void removeSound(String ip,SonaSound sona) {
		// Wraps the single sound in a one-element list so it reuses the del path of removeSounds.
		List<SonaSound> songList=new ArrayList<>();
		songList.add(sona);
		removeSounds(ip,songList);
	}
	/** 删除歌曲 */
	public static void removeSounds(String ip,List<SonaSound> songList) {
		playSounds(ip,songList, PlayAction.del);
	}
	/** 替换添加并播放歌曲 */
	public static void replacePlaySounds(String ip,List<SonaSound> songList){
		playSounds(ip,songList, PlayAction.playnew);
	}
	/** 从暂停到播放 */
	public static void resume(String ip) {
		JsonObject play = new JsonObject();
		play.addProperty("id", "runlist");
		play.addProperty("action", "play");
		String post = play.toString();
		post(ip,post);
	}
	/** set volume*/
	public static void setVolume(String ip,final int volume) {
		// Only 0 to 100 inclusive is sent; any other value returns without a request or log.
		if(volume>=0 && volume<=100) {
			
			String url = "http://"+ip+":10240/rom/debug/volume";
			// Sent as a form parameter to a debug path rather than as JSON; errors are swallowed,
			// and success only logs the volume.
			OkHttpUtils
			.post()
			.url(url)
			.addParams("volume",""+volume)
			.build()
			.execute(new StringCallback() {
				@Override
				public void onError(Call call, Exception e) {
				}

				@Override
				public void onResponse(String response) {
					logger.d("volume = " + volume);
				}
			});
		}
	}
	
	/** stop play*/
	public static void stop(String ip) {
		JsonObject play = new JsonObject();
		play.addProperty("id", "runlist");
		play.addProperty("action", "stop");

		String post = play.toString();
		post(ip,post);
	}
}
