package com.quavitia.splay.manager;

import arn.utils.Logger;
import arn.utils.StringUtils;
import arn.utils.Utils;

import com.quavitia.db.entity.SonaSound;
import com.quavitia.deviceapi.entity.AutoPlay;
import com.quavitia.interfaces.CCallBack;
import com.quavitia.splay.callback.Packetlistener;
import com.quavitia.splay.entity.AutoPlayBean;
import com.quavitia.splay.entity.AutoStopBean;
import com.quavitia.splay.entity.RspBean;
import com.quavitia.splay.protocol.ReqMsg;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton manager for the "timer.autoplay" and "timer.autostop" device requests. Every setter
 * checks its arguments and throws before any request is sent, so the listener is never called for
 * bad input.
 */
public class SPlayAutoPlayManager extends SPlayManager{

	private final String INSERT = "insert";
	private final String EDIT = "edit";
	private final String DEL = "del";

	/**
	 * Value sent as "state" for every newly added item, and the only state value for which
	 * autostop sends a delay and an action.
	 */
	public final String ON = "open";
	public final String OFF = "close";
	/**
	 * Created eagerly when the class loads; instance() always returns this same object.
	 */
	static private SPlayAutoPlayManager inst = new SPlayAutoPlayManager();
	private Logger logger = Logger.getLogger();

	/**
	 * Looked up once, when this manager is constructed, and reused for every request.
	 */
	private SPlaySocketManager imSocketManager = SPlaySocketManager.instance();

	public SPlayAutoPlayManager() {
	}

	public static SPlayAutoPlayManager instance() {
		return inst;
	}

	@Override
	public void doOnStart() {

	}

	@Override
	public void reset() {

	}


	/**--------------------------------------------------- get request ---------------------------------------------------**/
	public void getAutoPlay(String ip, Packetlistener<AutoPlayBean> packetlistener) {
		imSocketManager.sendRequest(ip, new ReqMsg("timer.autoplay", ReqMsg.ReqMethod.QUERY), packetlistener);
	}

	public void getAutoStop(String ip, Packetlistener<AutoStopBean> packetlistener) {
		imSocketManager.sendRequest(ip, new ReqMsg("timer.autostop", ReqMsg.ReqMethod.QUERY), packetlistener);
	}


	/**
	 * add auto play data
	 *
	 * @param ip         ip
	 * @param name       name of the autoplay item
	 * @param action     action of the autoplay item
	 * @param mode       play mode
	 * @param timeStart  max to 86400, min to 0.
	 * @param timeStop   max to 86400, min to -1 (never); must be later than timeStart unless -1.
	 * @param period     0 - 127
	 * @param volume     volume value, 0 - 100
	 * @param playlist   the playlist of current autoplay
	 * @param packetlistener Packet listener
	 * @throws IllegalArgumentException if a param is out of range or the listener is null
	 */
	public void addAutoPlay(String ip, String name, String action, final String mode,
							final int timeStart, final int timeStop, final int period, final int volume, final List<SonaSound> playlist, final Packetlistener<String> packetlistener) {
		// Validation happens on the calling thread. An IllegalArgumentException here means nothing
		// was sent.
		if(!Utils.isIpv4(ip)){
			throw new IllegalArgumentException("ip error");
		}
		if(timeStart < 0 || timeStart > 86400){
			throw new IllegalArgumentException("time must be in 0 to 86400");
		}
		// timeStop may be -1, which is the "never" value from the Javadoc.
		if(timeStop < -1 || timeStop > 86400){
			throw new IllegalArgumentException("time must be in 0 to 86400");
		}
		// The order check is skipped only for -1. Equal times are rejected: start 3600 with stop
		// 3600 throws, while start 3600 with stop 3601 passes.
		if(timeStop != -1 && timeStart >= timeStop){
			throw new IllegalArgumentException("start time must be early then stop time");
		}
		// The accepted range 0..127 is the range of an unsigned 7-bit value.
		if(period < 0 || period > 127){
			throw new IllegalArgumentException("period must be in 0 to 127");
		}
		if(volume < 0 || volume > 100){
			throw new IllegalArgumentException("volume must be in 0 to 100");
		}

		// The null check is needed because both the query result and the add result are delivered
		// to this listener.
		if(packetlistener == null){
			throw new  IllegalArgumentException("packetlistener is null");
		}

		// Adding takes two requests. The current list is read first, and the insert is sent only
		// from inside that query's success callback.
		getAutoPlay(ip, new CCallBack<AutoPlayBean>() {
			@Override
			public void onFinish(AutoPlayBean data) {
				// A missing list or missing entries are treated as an empty schedule, so a device
				// with no items can still accept one.
				AutoPlay autoPlay = data.toAutoPlay();
				if (autoPlay == null){
					autoPlay = new AutoPlay();
				}
				if(autoPlay.autoplay == null){
					autoPlay.autoplay = new ArrayList<>();
				}
				// count the new item before checking the limit of 8 entries
				AutoPlay.AutoplayEntity newAutoPlay = new AutoPlay.AutoplayEntity();
				// This placeholder only bumps the count for the limit check. The request body is
				// built separately from the arguments.
				autoPlay.autoplay.add(newAutoPlay);
				// With 7 existing items plus the placeholder the size is 8, so the add is sent.
				// With 8 existing the size is 9, so the add fails with the fixed code and an empty
				// message.
				if(autoPlay.autoplay.size() > 8){
					packetlistener.onFailure(-8_0000_007,"");
				}else{
					JSONObject root = generateAddAutoPlayJson(  name,  action, mode,timeStart,timeStop,period,volume,playlist);
					imSocketManager.sendRequest(ip, new ReqMsg("timer.autoplay", ReqMsg.ReqMethod.CONF, root), packetlistener);
				}
			}


			@Override
			public void onFailure(int code, String msg) {
				// Any query failure is reported with one fixed code. The device's own code and
				// message are dropped.
				packetlistener.onFailure(-8_0000_002,"");
			}
		});

	}


	/**
	 * edit auto play data
	 *
	 * @param ip         ip
	 * @param id         the id of the autoplay item
	 * @param name       name of the autoplay item
	 * @param timeStart  max to 86400, min to 0.
	 * @param timeStop   max to 86400, min to -1 (never); must be later than timeStart unless -1.
	 * @param state      state of the autoplay item
	 * @param period     0 - 127
	 * @param volume     volume value, 0 - 100
	 * @param playlist   the playlist of current autoplay
	 * @param packetlistener Packet listener
	 * @throws IllegalArgumentException if a param is out of range or the listener is null
	 */
	public void editAutoPlay(String ip, final int id, String name, final int timeStart,  final int timeStop, String state,
							 final int period, final int volume, final List<SonaSound> playlist, final Packetlistener<String> packetlistener) {
		if(!Utils.isIpv4(ip)){
			throw new IllegalArgumentException("ip error");
		}
		if(timeStart < 0 || timeStart > 86400){
			throw new IllegalArgumentException("time must be in 0 to 86400");
		}
		if(timeStop < -1 || timeStop > 86400){
			throw new IllegalArgumentException("time must be in 0 to 86400");
		}
		if(timeStop != -1 && timeStart >= timeStop){
			throw new IllegalArgumentException("start time must be early then stop time");
		}
		if(period < 0 || period > 127){
			throw new IllegalArgumentException("period must be in 0 to 127");
		}
		if(volume < 0 || volume > 100){
			throw new IllegalArgumentException("volume must be in 0 to 100");
		}
		if(packetlistener == null){
			throw new  IllegalArgumentException("callback is null");
		}
		// Unlike add, edit sends straight away without reading the current list, so no item-count
		// limit applies.
		JSONObject root = generateEditAutoPlayJson(id, name, timeStart, timeStop, period, volume, state,playlist);
		imSocketManager.sendRequest(ip, new ReqMsg("timer.autoplay", ReqMsg.ReqMethod.CONF, root), packetlistener);
	}

	/**
	 * turn on or turn off the autoplay
	 * @param ip ip
	 * @param id the id of the autoplay item
	 * @param state state
	 * @param packetlistener packetlistener
	 */
	public void turnAutoPlay(String ip, int id, String state, Packetlistener<String> packetlistener) {
		if(!Utils.isIpv4(ip)){
			throw new IllegalArgumentException("ip is error");
		}
		if(packetlistener == null){
			throw new IllegalArgumentException("callback is null");
		}

		// Sends an edit that carries only the id and the state, so the item's other fields are not
		// part of the request.
		JSONObject root = generateTurnAutoPlayJson(id,state);
		imSocketManager.sendRequest(ip, new ReqMsg("timer.autoplay", ReqMsg.ReqMethod.CONF, root), packetlistener);
	}


	/**
	 * delete the autoplay
	 * @param ip ip
	 * @param id the id of the autoplay item
	 * @throws IllegalArgumentException
	 */

	public void deleteAutoPlay(String ip, int id, Packetlistener<RspBean> packetlistener) {
		if(!Utils.isIpv4(ip)){
			throw new IllegalArgumentException("ip error");
		}
		if(packetlistener == null){
			throw new IllegalArgumentException("callback is null");
		}
		JSONObject root = generateDeleteAutoPlayJson(id);
		imSocketManager.sendRequest(ip, new ReqMsg("timer.autoplay", ReqMsg.ReqMethod.CONF, root), packetlistener);
	}

	/**
	 * turn on or turn off the autostop
	 * @param ip ip
	 * @param state On and Off
	 * @param delay delay time, sent only with state ON
	 * @param action action, sent only with state ON
	 * @throws IllegalArgumentException
	 */
	public void turnAutoStop(String ip, String state, int delay, String action, Packetlistener<String> packetlistener) {
		if(!Utils.isIpv4(ip)){
			throw new IllegalArgumentException("ip error");
		}

		// With state ON the request carries delay and action. Any other state, including OFF,
		// sends the state alone.
		JSONObject root = generateTurnAutoStopJson(state,delay,action);
		imSocketManager.sendRequest(ip, new ReqMsg("timer.autostop", ReqMsg.ReqMethod.CONF, root), packetlistener);
	}



	/**
	 * generate Add Auto Play Json
	 * @param name name
	 * @param action action
	 * @param mode mode
	 * @param timeStart Start time
	 * @param timeStop Stop time
	 * @param period the num of period
	 * @param volume int
	 * @param playlist the playing list of SonaSound
	 * @return JSONObject
	 */
	private JSONObject generateAddAutoPlayJson(String name, String action, String mode, int timeStart, int timeStop, int period, int volume, List<SonaSound> playlist) {
		// Builds {"operation":"insert","autoplay":[item]}. A new item always starts in state ON,
		// with input_mode "wifi".
		JSONObject root = new JSONObject();
		try {
			JSONArray autoplayList = new JSONArray();
			JSONArray songList = new JSONArray();
			JSONObject item = new JSONObject();
			JSONObject song = new JSONObject();
			item.put("name",name);
			item.put("state",ON);
			item.put("action",action);
			item.put("starttime",timeStart);
			item.put("endtime",timeStop);
			item.put("period",period);
			item.put("volume",volume);
			item.put("play_mode",mode);
			item.put("input_mode","wifi");
			// playlist must not be null. An empty list still sends "song" as an empty object.
			if(playlist.size() > 0){
				// The type comes from the first entry only. A type other than 0, 1 or 2 leaves
				// "type" out.
				if(playlist.get(0).getType() == 0){
					song.put("type","song");
				}else if(playlist.get(0).getType() == 1){
					song.put("type","album");
				}else if(playlist.get(0).getType() == 2){
					song.put("type","radio");
				}
				for(SonaSound s : playlist) {
					JSONObject songs = new JSONObject();
					songs.put("source",s.getSource());
					songs.put("name",s.getName());
					songs.put("artist",s.getArtistname());
					// Each song carries either "url", when it has a non-blank link, or "id", never
					// both.
					if(StringUtils.isBlank(s.getLink())){
						songs.put("id",s.getId());
					}else{
						songs.put("url",s.getLink());
					}
					songList.put(songs);
				}
				song.put("song_list",songList);
			}

			item.put("song",song);
			autoplayList.put(item);
			root.put("operation",INSERT);
			root.put("autoplay",autoplayList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return root;
	}

	/**
	 * generate Edit Auto Play Json
	 * @param id the id of the playing item
	 * @param name name
	 * @param timeStart Start time
	 * @param timeStop Stop time
	 * @param period the num of period
	 * @param volume int
	 * @param state state
	 * @param playlist the playing list of SonaSound
	 * @return JSONObject
	 */
	private JSONObject generateEditAutoPlayJson(int id, String name, int timeStart, int timeStop, int period, int volume, String state, List<SonaSound> playlist) {
		// Like the add body, but it carries "id" and the caller's state, with no action, play_mode
		// or input_mode.
		JSONObject root = new JSONObject();
		try {
			JSONArray autoplayList = new JSONArray();
			JSONArray songList = new JSONArray();
			JSONObject item = new JSONObject();
			JSONObject song = new JSONObject();
			item.put("id",id);
			item.put("name",name);
			item.put("state",state);
			item.put("starttime",timeStart);
			item.put("endtime",timeStop);
			item.put("period",period);
			item.put("volume",volume);
			if(playlist.size() > 0){
				if(playlist.get(0).getType() == 0){
					song.put("type","song");
				}else if(playlist.get(0).getType() == 1){
					song.put("type","album");
				}else if(playlist.get(0).getType() == 2){
					song.put("type","radio");
				}
				for(SonaSound s : playlist) {
					JSONObject songs = new JSONObject();
					songs.put("source",s.getSource());
					songs.put("name",s.getName());
					songs.put("artist",s.getArtistname());
					if(StringUtils.isBlank(s.getLink())){
						songs.put("id",s.getId());
					}else{
						songs.put("url",s.getLink());
					}
					songList.put(songs);
				}

				song.put("song_list",songList);
			}
			item.put("song",song);
			autoplayList.put(item);
			root.put("operation",EDIT);
			root.put("autoplay",autoplayList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return root;
	}


	/**
	 * generate Delete Auto Play Json
	 * @param id the id of the playing item
	 * @return JSONObject
	 */
	private JSONObject generateDeleteAutoPlayJson(int id) {
		JSONObject root = new JSONObject();
		try {
			JSONArray autoplayList = new JSONArray();
			JSONObject item = new JSONObject();
			item.put("id",id);
			autoplayList.put(item);
			root.put("operation",DEL);
			root.put("autoplay",autoplayList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return root;
	}

	/**
	 * generate Turn Auto Play Json
	 * @param id the id of the playing item
	 * @param state state
	 * @return JSONObject
	 */
	private JSONObject generateTurnAutoPlayJson(int id,String state) {
		JSONObject root = new JSONObject();
		try {
			JSONArray autoplayList = new JSONArray();
			JSONObject item = new JSONObject();
			item.put("id",id);
			item.put("state",state);
			autoplayList.put(item);
			root.put("operation",EDIT);
			root.put("autoplay",autoplayList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return root;
	}

	/**
	 * generate Turn Auto Stop Json
	 * @param state state
	 * @param delay delay time
	 * @param action action
	 * @return JSONObject
	 */
	private JSONObject generateTurnAutoStopJson(String state, int delay, String action) {
		// ON.equals is case-sensitive and handles a null state, which is sent without delay and
		// action.
		JSONObject root = new JSONObject();
		try {
			JSONObject autostop = new JSONObject();
			autostop.put("state",state);
			if(ON.equals(state)) {
				autostop.put("delay", delay);
				autostop.put("action", action);
			}
			root.put("autostop",autostop);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return root;
	}

}
