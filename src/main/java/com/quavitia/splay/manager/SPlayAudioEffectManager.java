/*
 * Builds JSON configuration payloads for a device's audio effects and sends them to a device
 * through a shared socket manager. The effects covered are master output volume and mute, music
 * volume, tone, EQ and band-pass, and microphone volume, tone, effects, magic sound and EQ. Many
 * static setters first clamp a level into range, or reject an out-of-range id or a wrong-length
 * gain array. Each setter then asks the singleton's matching generate method for a nested
 * JSONObject and passes it to setSam5704, which wraps it in a CONF request for "audio_effect". Two
 * query methods send a QUERY for the same resource. The generators read only constants and keep no
 * state, so they can be called in any order.
 */
package com.quavitia.splay.manager;

import arn.utils.Logger;

import com.quavitia.deviceapi.entity.MicroEffect;
import com.quavitia.interfaces.CCallBack;
import com.quavitia.splay.callback.Packetlistener;
import com.quavitia.splay.entity.DeviceAudioEffect;
import com.quavitia.splay.protocol.ReqMsg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h1>效果声音控制。</h1>
 */

public class SPlayAudioEffectManager extends SPlayManager
{
	private static Logger logger = Logger.getLogger();
	
	/**
	 * 音量最小值（0）
	 */
	public static final int VOLUME_MIN = 0;
	
	/**
	 * 音量最大值（100）
	 */
	public static final int VOLUME_MAX = 100;
	
	/**
	 * 音乐EQ音效编号
	 */
	public static final int MUSIC_EQ_0 = 0;

	/**
	 * Ids 0 to 7 are the same range that setSam5704MusicEq checks; any id outside it makes that
	 * setter throw before anything is sent.
	 */
	public static final int MUSIC_EQ_1 = 1;

	public static final int MUSIC_EQ_2 = 2;

	public static final int MUSIC_EQ_3 = 3;

	public static final int MUSIC_EQ_4 = 4;

	public static final int MUSIC_EQ_5 = 5;

	public static final int MUSIC_EQ_6 = 6;

	public static final int MUSIC_EQ_7 = 7;

	/**
	 * 麦克风音效编号
	 */
	public static final int MIC_EFFECT_0 = 0;

	/**
	 * The mic effect selectors and setSam5704MicMagicsound accept only ids in this 0 to 7 range.
	 */
	public static final int MIC_EFFECT_1 = 1;

	public static final int MIC_EFFECT_2 = 2;

	public static final int MIC_EFFECT_3 = 3;

	public static final int MIC_EFFECT_4 = 4;

	public static final int MIC_EFFECT_5 = 5;

	public static final int MIC_EFFECT_6 = 6;

	public static final int MIC_EFFECT_7 = 7;

	/**
	 * EQ音效中各频带的频率
	 */
	public static final int[] MUSIC_EFFECT_FREQUENCYS = { 62, 250,
			1000, 4000, 16000 };
	/**
	 * 音乐音量最小值
	 */
	public static final int MUSIC_VOLUME_MIN = 0;
	
	/**
	 * 音乐音量最大值
	 */
	public static final int MUSIC_VOLUME_MAX = 100;
	
	/**
	 * 音乐音调最小值
	 */
	public static final int MUSIC_TONE_MIN = -12;
	
	/**
	 * 音乐音调最大值
	 */
	public static final int MUSIC_TONE_MAX = 12;
	
	/**
	 * 麦克风音量最小值
	 */
	public static final int MIC_VOLUME_MIN = 0;
	
	/**
	 * 麦克风音量最大值
	 */
	public static final int MIC_VOLUME_MAX = 100;
	
	/**
	 * 麦克风音调最小值
	 */
	public static final int MIC_TONE_MIN = -12;
	
	/**
	 * 麦克风音调最大值
	 */
	public static final int MIC_TONE_MAX = 12;
	
	/**
	 * Per-band gain bounds used to clamp each music EQ band; type and q are copied unchanged into
	 * every band entry, for the mic EQ builder too.
	 */
	public static final int MUSIC_EFFECT_GAIN_MIN = -12;
	public static final int MUSIC_EFFECT_GAIN_MAX = 12;
	public static final int MUSIC_EFFECT_TYPE = 12;
	public static final int MUSIC_EFFECT_Q = 1;
	
	public static final int MIC_EFFECT_VOLUME_MIN = 0;
	public static final int MIC_EFFECT_VOLUME_MAX = 100;
	/**
	 * These gain bounds clamp the bands in generateSam5704MicEqCustomJson; the mic curve still
	 * uses the music frequencies, q and type.
	 */
	public static final int MIC_EFFECT_GAIN_MIN = -12;
	public static final int MIC_EFFECT_GAIN_MAX = 12;
	
	
	/**
	 * Created when the class loads; every static setter goes through this one instance, so all of
	 * them share the same socket manager.
	 */
	private static SPlayAudioEffectManager inst = new SPlayAudioEffectManager();
	
	/**
	 * Fetched once when the singleton is built; both the CONF path and the two QUERY methods send
	 * through it.
	 */
	private SPlaySocketManager imSocketManager = SPlaySocketManager.instance();
	
	/**
	 * 获取实例
	 * @return 单例
	 */
	public static SPlayAudioEffectManager instance()
	{
		return inst;
	}
	
	@Override
	public void doOnStart()
	{
		
	}

	@Override
	public void reset()
	{
		
	}
	
	
	/**
	 * Common send path for every static setter: the payload goes into a CONF request on
	 * "audio_effect" for the given device, and the listener receives the reply as a String.
	 */
	public void setSam5704(String deviceId, JSONObject data,
			Packetlistener<String> callBack)
	{
		ReqMsg reqMsg = new ReqMsg("audio_effect", ReqMsg.ReqMethod.CONF, data);
		imSocketManager.sendRequest(deviceId, reqMsg, callBack);
	}
	
	
	

	/**
	 * 5704：麦克风音效开关
	 * 
	 * @param deviceId 设备ID
	 * @param enable 是否开启
	 * @param callBack 回调
	 */

	public static void setSam5704MicEffect(String deviceId, boolean enable,
			CCallBack<String> callBack)
	{

		// Payload path is mic.effect.enable, with "mic" as the top-level key and no sam5704 level.
		JSONObject data = instance().generateSam5704MicEffect(enable);

		instance().setSam5704(deviceId, data, callBack);
	}

	/**
	 * 5704：选择麦克风音效
	 * 
	 * @param deviceId 设备ID
	 * @param effectId 音效编号（0~7）
	 * @param callBack 回调
	 */

	public static void  setSam5704MicEffectArgs(String deviceId,
			int effectId, CCallBack<String> callBack)
	{
		// Ids outside 0..7 throw before a payload is built, so nothing is sent; 7 passes, 8 fails.
		if (effectId < 0 || effectId > 7)
		{
			throw new IllegalArgumentException("eq is wrong");
		}
		// Writes mic.effect.enable_id at the top level, while setSam5704MicEffect(int) nests the
		// same path under sam5704.
		JSONObject data = instance().generateSam5704MicEffectArgsJson(effectId);

		instance().setSam5704(deviceId, data, callBack);
	}

	/**
	 * 5704：选择麦克风音效
	 * 
	 * @param deviceId 设备ID
	 * @param effectId 音效编号（0~7）
	 * @param callBack 回调
	 */

	public static void setSam5704MicEffect(String deviceId, int effectId,
			CCallBack<String> callBack)
	{
		if (effectId < 0 || effectId > 7)
		{
			throw new IllegalArgumentException("eq is wrong");
		}

		// Payload path is sam5704.mic.effect.enable_id.
		JSONObject data = instance().generateSam5704MicEffectJson(effectId);

		instance().setSam5704(deviceId, data, callBack);
	}

	@Deprecated
	public static void setSam5704MicEffectCustom(String deviceId, int id,
			String name, int time, int feedback, int level, int type, int size,
			CCallBack<String> callBack)
	{
		// Time, feedback and level must each lie in 0..100, or the method throws before sending;
		// id, name, type and size are passed through as given.
		if (time < VOLUME_MIN || time > VOLUME_MAX)
		{
			throw new NullPointerException("echoTime is wrong");
		}
		if (feedback < VOLUME_MIN || feedback > VOLUME_MAX)
		{
			throw new NullPointerException("echoFeedback is wrong");
		}

		if (level < VOLUME_MIN || level > VOLUME_MAX)
		{
			throw new NullPointerException("echoLevel is wrong");
		}
		// The preset goes into a one-element effect_array marked writeable, and enable_id is set
		// to the same id, so one request carries the preset and selects it.
		JSONObject data = instance().generateSam5704MicEffectCustomJson(id,
				name, time, feedback, level, type, size);

		instance().setSam5704(deviceId, data, callBack);
	}

	/** 5704：麦克风效果音量 */
	public static void setSam5704MicEffectVolume(String deviceId, int effectVol,
			CCallBack<String> callBack)
	{
		// Out-of-range values are clamped, not rejected: -5 becomes 0 and 150 becomes 100.
		if (effectVol < VOLUME_MIN)
		{
			effectVol = VOLUME_MIN;
		}
		if (effectVol > VOLUME_MAX)
		{
			effectVol = VOLUME_MAX;
		}
		// Payload path is sam5704.mic.volume.effect_vol.
		JSONObject data = instance().generateSam5704MicEffectVolumeJson(
				effectVol);

		instance().setSam5704(deviceId, data, callBack);
	}

	/** 5704：麦克风EQ开关 */
	public static void setSam5704MicEqEnable(String deviceId, boolean enable,
			CCallBack<String> callBack)
	{
		// Writes sam5704.mic.eq.enable; setSam5704EqualizerEffect writes mic.eq.enable without the
		// sam5704 level.
		JSONObject data = instance().generateSam5704MicEqEnableJson(enable);

		instance().setSam5704(deviceId, data, callBack);
	}

	/** 5704:麦克风音量 */
	public static void setSam5704MicVolume(String deviceId, int vol,
			CCallBack<String> callBack)
	{
		// Clamped to 0..100 like the main volume, then sent as sam5704.mic.volume.mic_vol, a
		// sibling of effect_vol.
		if (vol < VOLUME_MIN)
		{
			vol = VOLUME_MIN;
		}
		if (vol > VOLUME_MAX)
		{
			vol = VOLUME_MAX;
		}
		JSONObject data = instance().generateSam5704MicVolumeJson(vol);

		instance().setSam5704(deviceId, data, callBack);
	}
	
	
	/** 5704:麦克风魔幻音效 */
	public static void setSam5704MicMagicsound(String deviceId, int id,
			CCallBack<String> callBack)
	{
		// After the 0..7 check, the id is sent as the top-level mic.magic_sound.enable_id.
		if (id < 0 || id > 7)
		{
			throw new IllegalArgumentException("eq is wrong");
		}
		JSONObject data = instance().generateSam5704MicMagicsoundJson(id);

		instance().setSam5704(deviceId, data, callBack);
	}
	
	/** 5704：麦克风自定义EQ */
	public static void setSam5704MicEqCustom(String deviceId, int[] gains,
			CCallBack<String> callBack)
	{
		// Both checks run before building because the generator reads MUSIC_EFFECT_FREQUENCYS[i]
		// for each gain. The array must therefore hold exactly one gain per band, five in all.
		if (gains == null)
			throw new NullPointerException("gains is null");

		if (gains.length != MUSIC_EFFECT_FREQUENCYS.length)
			throw new IllegalArgumentException("eq is wrong");

		// The generator clamps each gain to -12..12 and also puts enable true beside the curve in
		// the same request.
		JSONObject data = instance().generateSam5704MicEqCustomJson(gains);

		instance().setSam5704(deviceId, data, callBack);
	}
	

	/** 5704：麦克风音调 */
	public static void setSam5704MicTone(String deviceId, int freq,
			CCallBack<String> callBack)
	{
		// Clamped to the mic tone range: 20 becomes 12 and -20 becomes -12.
		if (freq < MIC_TONE_MIN)
		{
			freq = MIC_TONE_MIN;
		}
		if (freq > MIC_TONE_MAX)
		{
			freq = MIC_TONE_MAX;
		}
		JSONObject data = instance().generateSam5704MicToneJson(freq);

		instance().setSam5704(deviceId, data, callBack);
	}
	
	/** 5704：音乐音量 */
	public static void setSam5704MusicVolume(String deviceId, int vol,
			CCallBack<String> callBack)
	{
		// Clamped to 0..100, then sent as sam5704.music.volume.
		if (vol < MUSIC_VOLUME_MIN)
		{
			vol = MUSIC_VOLUME_MIN;
		}
		if (vol > MUSIC_VOLUME_MAX)
		{
			vol = MUSIC_VOLUME_MAX;
		}
		JSONObject data = instance().generateSam5704MusicVolumeJson(vol);

		instance().setSam5704(deviceId, data, callBack);
	}
	
	
	/** 5704：音乐音调 */
	public static void setSam5704MusicTone(String deviceId, int freq,
			CCallBack<String> callBack)
	{
		// Clamped to -12..12, then sent as sam5704.music.tone, a sibling of the volume key that
		// setSam5704MusicVolume sets.
		if (freq < MUSIC_TONE_MIN)
		{
			freq = MUSIC_TONE_MIN;
		}
		if (freq > MUSIC_TONE_MAX)
		{
			freq = MUSIC_TONE_MAX;
		}
		JSONObject data = instance().generateSam5704MusicToneJson(freq);

		instance().setSam5704(deviceId, data, callBack);
	}

	
	/** 5704:音乐音效 */
	public static void setSam5704MusicEq(String deviceId, int id,
			CCallBack<String> callBack)
	{
		// Selects a preset by id; payload path is sam5704.music.eq.enable_id.
		if (id < 0 || id > 7)
		{
			throw new IllegalArgumentException("eq is wrong");
		}
		JSONObject data = instance().generateSam5704MusicEqJson(id);

		instance().setSam5704(deviceId, data, callBack);
	}

	/** 5704:自定义音乐音效 */
	public static void setSam5704MusicEqCustom(String deviceId, int index,
			String name, int[] gains, CCallBack<String> callBack)
	{
		// Same length rule as the mic curve: one gain per entry of MUSIC_EFFECT_FREQUENCYS.
		if (gains == null)
			throw new NullPointerException("gains is null");

		if (gains.length != MUSIC_EFFECT_FREQUENCYS.length)
			throw new IllegalArgumentException("eq is wrong");

		// The index is not range-checked; it becomes both the preset id and eq.enable_id.
		JSONObject data = instance().generateSam5704MusicEqCustomJson(index,
				name, gains);

		instance().setSam5704(deviceId, data, callBack);
	}

	/** 5704:自定义音效 */
	public static void setSam5704MusicEqCustomArgs(String deviceId,
			int index, String name, int[] gains, CCallBack<String> callBack)
	{
		// Gains are checked exactly as in setSam5704MusicEqCustom; the difference lies only in the
		// payload shape its generator builds.
		if (gains == null)
			throw new NullPointerException("gains is null");

		if (gains.length != MUSIC_EFFECT_FREQUENCYS.length)
			throw new IllegalArgumentException("eq is wrong");

		JSONObject data = instance().generateSam5704MusicEqCustomJsonArgs(
				index, name, gains);

		instance().setSam5704(deviceId, data, callBack);
	}
	
	/** 5704：静音 */
	public static void setSam5704Mute(String deviceId, boolean mute,
			CCallBack<String> callBack)
	{

		// Payload path is sam5704.sound_output.mute, beside the volume key that setSam5704Volume
		// writes.
		JSONObject data = instance().generateSam5704MuteJson(mute);

		instance().setSam5704(deviceId, data, callBack);
	}
	
	/** 5704:音乐带通滤波器 */
	public static void setSam5704MusicBandPass(String deviceId,
			boolean enable, CCallBack<String> callBack)
	{

		// Payload path is the top-level music.bandpass_filter.enable.
		JSONObject data = instance().generateSam5704MusicBandpass(enable);

		instance().setSam5704(deviceId, data, callBack);
	}
	
	/** 5704:魔幻音效开关 */
	public static void setSam5704MagicEffect(String deviceId, boolean enable,
			CCallBack<String> callBack)
	{

		// Writes mic.magic_sound.enable, the same object that setSam5704MicMagicsound fills with
		// enable_id.
		JSONObject data = instance().generateSam5704MagicEffect(enable);

		instance().setSam5704(deviceId, data, callBack);
	}

	/** 5704:EQ开关 */
	public static void setSam5704EqualizerEffect(String deviceId,
			boolean enable, CCallBack<String> callBack)
	{

		// Payload path is the top-level mic.eq.enable.
		JSONObject data = instance().generateSam5704EqualizerEffect(enable);

		instance().setSam5704(deviceId, data, callBack);
	}
	
	/** 5704：主音量 */
	public static void setSam5704Volume(String deviceId, int vol,
			CCallBack<String> callBack)
	{
		if (vol < VOLUME_MIN)
		{
			vol = VOLUME_MIN;
		}
		if (vol > VOLUME_MAX)
		{
			vol = VOLUME_MAX;
		}
		// Clamped to 0..100 and sent as sam5704.sound_output.volume.
		JSONObject data = instance().generateSam5704VolumeJson(vol);

		instance().setSam5704(deviceId, data, callBack);
	}

	/**
	 * 获取麦克风音效
	 * 
	 * @param deviceId 设备ID
	 * @param callBack 回调
	 */
	public void getMicroEffect(String deviceId,
			Packetlistener<MicroEffect> callBack)
	{
		// Sends a QUERY with no payload; getAudioEffect sends the same request and differs only in
		// the listener's declared result type.
		ReqMsg successPacket = new ReqMsg("audio_effect",
				ReqMsg.ReqMethod.QUERY);
		imSocketManager.sendRequest(deviceId, successPacket, callBack);
	}
	

	/**
	 * 获取音效
	 * 
	 * @param deviceId 设备ID
	 * @param callBack 回调
	 */
	public void getAudioEffect(String deviceId,
			Packetlistener<DeviceAudioEffect> callBack)
	{
		ReqMsg successPacket = new ReqMsg("audio_effect", ReqMsg.ReqMethod.QUERY);
		imSocketManager.sendRequest(deviceId, successPacket, callBack);
	}

	/**
	 * Each generator builds the innermost object first and wraps it outward. On a JSONException
	 * the stack trace is printed and the partly filled, possibly empty, object is returned, which
	 * the calling setter still sends.
	 */
	public JSONObject generateSam5704VolumeJson(int value)
	{

		JSONObject json = new JSONObject();
		try
		{
			// 主音量
			JSONObject outputAudio = new JSONObject();
			outputAudio.put("volume", value);
			// 音效
			JSONObject conf = new JSONObject();
			conf.put("sound_output", outputAudio);
			json.put("sam5704", conf);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return json;
	}
	
	public JSONObject generateSam5704MuteJson(boolean mute)
	{
		JSONObject json = new JSONObject();
		try
		{
			// 输出静音
			JSONObject outputAudio = new JSONObject();
			outputAudio.put("mute", mute);
			// 音效
			JSONObject conf = new JSONObject();
			conf.put("sound_output", outputAudio);
			json.put("sam5704", conf);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Builds sam5704.music.eq with a one-element eq_array holding the named, writeable preset, and
	 * sets enable_id to the same index.
	 */
	public JSONObject generateSam5704MusicEqCustomJson(int index,
			String name, int[] gains)
	{

		JSONObject json = new JSONObject();
		try
		{

			// 音乐音效
			JSONArray persnaly = new JSONArray();

			// Each gain is clamped and paired with the frequency at the same index. For example,
			// gains -20, 0, 5, 15, 3 become bands 62/-12, 250/0, 1000/5, 4000/12 and 16000/3, each
			// with q 1 and type 12.
			for (int i = 0; i < gains.length; i++)
			{
				int g = gains[i];
				if (g < MUSIC_EFFECT_GAIN_MIN)
					g = MUSIC_EFFECT_GAIN_MIN;

				if (g > MUSIC_EFFECT_GAIN_MAX)
					g = MUSIC_EFFECT_GAIN_MAX;

				JSONObject j = new JSONObject();
				// A gains array longer than the frequency table throws an index exception here,
				// which the JSONException catch does not handle.
				j.put("frequency", MUSIC_EFFECT_FREQUENCYS[i]);
				j.put("gain", g);
				j.put("q", MUSIC_EFFECT_Q);
				j.put("type", MUSIC_EFFECT_TYPE);

				persnaly.put(j);
			}

			JSONObject p = new JSONObject();
			p.put("param", persnaly);
			p.put("name", name);
			p.put("id", index);
			p.put("writeable", true);

			JSONArray persnalyParams = new JSONArray();
			persnalyParams.put(p);

			// enable_id repeats the preset id, so the stored preset is also the one selected.
			JSONObject eqParams = new JSONObject();
			eqParams.put("eq_array", persnalyParams);
			eqParams.put("enable_id", index);

			// 音效
			JSONObject conf = new JSONObject();
			conf.put("eq", eqParams);

			JSONObject conf2 = new JSONObject();
			conf2.put("music", conf);

			json.put("sam5704", conf2);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Builds the same band list and preset as generateSam5704MusicEqCustomJson, but with a
	 * different wrapper.
	 */
	public JSONObject generateSam5704MusicEqCustomJsonArgs(int index,
			String name, int[] gains)
	{

		JSONObject json = new JSONObject();
		try
		{

			// 音乐音效
			JSONArray persnaly = new JSONArray();

			for (int i = 0; i < gains.length; i++)
			{
				int g = gains[i];
				if (g < MUSIC_EFFECT_GAIN_MIN)
					g = MUSIC_EFFECT_GAIN_MIN;

				if (g > MUSIC_EFFECT_GAIN_MAX)
					g = MUSIC_EFFECT_GAIN_MAX;

				JSONObject j = new JSONObject();
				j.put("frequency", MUSIC_EFFECT_FREQUENCYS[i]);
				j.put("gain", g);
				j.put("q", MUSIC_EFFECT_Q);
				j.put("type", MUSIC_EFFECT_TYPE);

				persnaly.put(j);
			}

			JSONObject p = new JSONObject();
			p.put("param", persnaly);
			p.put("name", name);
			p.put("id", index);
			p.put("writeable", true);

			JSONArray persnalyParams = new JSONArray();
			persnalyParams.put(p);

			JSONObject eqParams = new JSONObject();
			// Here the preset list is keyed "array" rather than "eq_array", and enable true is
			// added beside enable_id.
			eqParams.put("array", persnalyParams);
			eqParams.put("enable", true);
			eqParams.put("enable_id", index);

			// 音效
			JSONObject conf = new JSONObject();
			conf.put("eq", eqParams);

			// "mic" is the top-level key and there is no sam5704 level.
			json.put("mic", conf);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return json;
	}

	public JSONObject generateSam5704MusicEqJson(int id)
	{
		JSONObject json = new JSONObject();
		try
		{
			// 音乐音效
			JSONObject eqAudio = new JSONObject();
			// Only the preset id is written; the bands already stored under that id are not sent.
			eqAudio.put("enable_id", id);

			// 音乐
			JSONObject conf3 = new JSONObject();
			conf3.put("eq", eqAudio);

			JSONObject conf = new JSONObject();
			conf.put("music", conf3);

			json.put("sam5704", conf);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return json;
	}

	public JSONObject generateSam5704MusicToneJson(int tone)
	{
		JSONObject json = new JSONObject();
		try
		{

			JSONObject toneAudio = new JSONObject();
			toneAudio.put("tone", tone);

			// 音乐
			JSONObject conf3 = new JSONObject();
			// A tone key here and a volume key from generateSam5704MusicVolumeJson both sit
			// directly under sam5704.music.
			conf3.put("music", toneAudio);

			json.put("sam5704", conf3);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return json;
	}

	public JSONObject generateSam5704MusicVolumeJson(int value)
	{
		JSONObject json = new JSONObject();
		try
		{

			JSONObject volume = new JSONObject();
			volume.put("volume", value);

			// 音乐
			JSONObject conf3 = new JSONObject();
			conf3.put("music", volume);

			json.put("sam5704", conf3);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return json;
	}

	public JSONObject generateSam5704MusicBandpass(boolean enable)
	{
		JSONObject json = new JSONObject();
		try
		{
			JSONObject bandpass = new JSONObject();
			bandpass.put("enable", enable);

			JSONObject effect = new JSONObject();
			effect.put("bandpass_filter", bandpass);

			json.put("music", effect);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return json;
	}

	public JSONObject generateSam5704MagicEffect(boolean enable)
	{
		JSONObject json = new JSONObject();
		try
		{
			JSONObject double_eq = new JSONObject();
			double_eq.put("enable", enable);

			JSONObject effect = new JSONObject();
			effect.put("magic_sound", double_eq);

			json.put("mic", effect);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return json;
	}
	
	
	public JSONObject generateSam5704EqualizerEffect(boolean enable)
	{
		JSONObject json = new JSONObject();
		try
		{
			JSONObject double_eq = new JSONObject();
			double_eq.put("enable", enable);

			JSONObject effect = new JSONObject();
			effect.put("eq", double_eq);

			json.put("mic", effect);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return json;
	}

	public JSONObject generateSam5704MicEffect(boolean enable)
	{
		JSONObject json = new JSONObject();
		try
		{
			JSONObject double_eq = new JSONObject();
			double_eq.put("enable", enable);

			JSONObject effect = new JSONObject();
			effect.put("effect", double_eq);

			json.put("mic", effect);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Same mic.effect.enable_id object as generateSam5704MicEffectJson, with "mic" as the
	 * top-level key and no sam5704 level.
	 */
	public JSONObject generateSam5704MicEffectArgsJson(int id)
	{
		JSONObject json = new JSONObject();
		try
		{
			JSONObject double_eq = new JSONObject();
			double_eq.put("enable_id", id);

			JSONObject effect = new JSONObject();
			effect.put("effect", double_eq);

			json.put("mic", effect);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return json;
	}

	public JSONObject generateSam5704MicEffectJson(int id)
	{
		JSONObject json = new JSONObject();
		try
		{
			JSONObject double_eq = new JSONObject();
			double_eq.put("enable_id", id);

			JSONObject effect = new JSONObject();
			effect.put("effect", double_eq);

			JSONObject conf = new JSONObject();
			conf.put("mic", effect);
			json.put("sam5704", conf);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return json;
	}

	public JSONObject generateSam5704MicEffectCustomJson(int id, String name,
			int time, int feedback, int level, int type, int size)
	{
		JSONObject json = new JSONObject();
		try
		{
			JSONObject param = new JSONObject();
			// The echo time, feedback and level keys take the values checked against 0..100 by the
			// setter; rev_type and rev_size are copied as given.
			param.put("echo_time", time);
			param.put("echo_feedback", feedback);
			param.put("echo_level", level);
			param.put("rev_type", type);
			param.put("rev_size", size);


			JSONObject effect = new JSONObject();
			effect.put("param", param);
			effect.put("writeable", true);
			effect.put("name", name);
			effect.put("id", id);

			JSONArray effectArray = new JSONArray();
			effectArray.put(effect);

			JSONObject array = new JSONObject();
			array.put("effect_array", effectArray);
			array.put("enable_id", id);

			JSONObject double_eq = new JSONObject();
			double_eq.put("effect", array);

			JSONObject conf = new JSONObject();
			conf.put("mic", double_eq);
			json.put("sam5704", conf);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return json;
	}

	public JSONObject generateSam5704MicEffectVolumeJson(int volume)
	{
		JSONObject json = new JSONObject();
		try
		{
			JSONObject sub_eq = new JSONObject();
			sub_eq.put("effect_vol", volume);

			JSONObject effect = new JSONObject();
			effect.put("volume", sub_eq);

			JSONObject conf = new JSONObject();
			conf.put("mic", effect);

			json.put("sam5704", conf);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return json;
	}

	public JSONObject generateSam5704MicEqEnableJson(boolean enable)
	{
		JSONObject json = new JSONObject();
		try
		{
			JSONObject eq = new JSONObject();
			eq.put("enable", enable);

			JSONObject conf3 = new JSONObject();
			conf3.put("eq", eq);

			JSONObject conf = new JSONObject();
			conf.put("mic", conf3);
			json.put("sam5704", conf);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return json;
	}
	
	public JSONObject generateSam5704MicVolumeJson(int value)
	{
		JSONObject json = new JSONObject();
		try
		{
			// 麦克音量
			JSONObject micAudio = new JSONObject();
			micAudio.put("mic_vol", value);

			JSONObject conf = new JSONObject();
			conf.put("volume", micAudio);

			JSONObject conf3 = new JSONObject();
			conf3.put("mic", conf);

			json.put("sam5704", conf3);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return json;
	}
	
	public JSONObject generateSam5704MicMagicsoundJson(int eq)
	{
		JSONObject json = new JSONObject();
		try
		{

			// 麦克魔幻音效
			JSONObject eqAudio = new JSONObject();
			eqAudio.put("enable_id", eq);

			JSONObject eqAudio2 = new JSONObject();
			eqAudio2.put("magic_sound", eqAudio);

			json.put("mic", eqAudio2);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return json;
	}
	
	
	/**
	 * No preset id or name here: the clamped band list goes straight into mic.eq.param, and enable
	 * is set true in the same object.
	 */
	public JSONObject generateSam5704MicEqCustomJson(int[] gains)
	{

		JSONObject json = new JSONObject();
		try
		{
			// EQ配置写入
			JSONArray persnaly = new JSONArray();

			// Clamped with the mic gain bounds: a gain of 30 becomes 12 and -30 becomes -12, each
			// on the band at the same index.
			for (int i = 0; i < gains.length; i++)
			{
				int g = gains[i];
				if (g < MIC_EFFECT_GAIN_MIN)
					g = MIC_EFFECT_GAIN_MIN;

				if (g > MIC_EFFECT_GAIN_MAX)
					g = MIC_EFFECT_GAIN_MAX;

				JSONObject j = new JSONObject();
				j.put("frequency", MUSIC_EFFECT_FREQUENCYS[i]);
				j.put("gain", g);
				j.put("q", MUSIC_EFFECT_Q);
				j.put("type", MUSIC_EFFECT_TYPE);

				persnaly.put(j);
			}

			JSONObject eqParams = new JSONObject();
			eqParams.put("param", persnaly);

			eqParams.put("enable", true);

			// 音效
			JSONObject conf = new JSONObject();
			conf.put("eq", eqParams);

			// 麦克音效
			JSONObject conf3 = new JSONObject();
			conf3.put("mic", conf);

			// 麦克EQ
			json.put("sam5704", conf3);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return json;
	}

	public JSONObject generateSam5704MicToneJson(int value)
	{
		JSONObject json = new JSONObject();
		try
		{
			JSONObject micAudio = new JSONObject();
			// Payload path is sam5704.mic.tone; the setter has already clamped the value to
			// -12..12.
			micAudio.put("tone", value);

			JSONObject conf3 = new JSONObject();
			conf3.put("mic", micAudio);

			json.put("sam5704", conf3);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return json;
	}

	
}
