/*
 * Builds JSON commands for an audio DSP on a networked device and posts them to a fixed port and
 * path on that device's IPv4 address. Each setter clamps or checks its arguments, nests them under
 * the sam5704 key and then under a section such as mic, music or sound_output, and hands the body
 * and the caller's callback to the inherited post. getEqConfig is the one read path: it posts a
 * query and parses the reply into an AudioEffect. Every method calls getEqUrl, so an address that
 * is not IPv4 throws before any request is made. Each request carries one setting, and nothing is
 * stored between calls.
 */
package com.quavitia.deviceapi.request;

import arn.utils.JsonParse;
import arn.utils.Utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quavitia.deviceapi.entity.AudioEffect;
import com.quavitia.interfaces.CCallBack;
import com.quavitia.utils.Task;

/**
 * Every member is static. Requests leave through post from Task, and each setter passes the
 * caller's callback to it unchanged, so success and failure are whatever post reports.
 */
public class EqTask extends Task {
    /**
     * getEqUrl appends this port and path to the device address; the leading colon means the
     * address must be a bare host with no port of its own.
     */
    private static final String EQ_URL = ":10240/music/audioeffect";
    /**
     * Top-level key under which every setter nests its body.
     */
    private static final String DSP = "sam5704";
    /**
     * Range used by setSam5704Volume, which clamps a value into it rather than rejecting it.
     */
    public static final int VOLUME_MIN = 0;//播放音量调整::0-100
    public static final int VOLUME_MAX = 100;//播放音量调整::0-100
    /**
     * Bounds used by setSam5704MusicVolume to clamp the music volume.
     */
    public static final int MUSIC_VOLUME_MIN = 0;
    public static final int MUSIC_VOLUME_MAX = 100;
    /**
     * Bounds used by setSam5704MusicTone to clamp the tone value.
     */
    public static final int MUSIC_TONE_MIN = -12;
    public static final int MUSIC_TONE_MAX = 12;
    /**
     * The only ids setSam5704MusicEq accepts; any other value throws IllegalArgumentException.
     */
    public static final int MUSIC_EQ_0 = 0;
    public static final int MUSIC_EQ_1 = 1;
    public static final int MUSIC_EQ_2 = 2;
    public static final int MUSIC_EQ_3 = 3;
    public static final int MUSIC_EQ_4 = 4;
    public static final int MUSIC_EQ_5 = 5;
    public static final int MUSIC_EQ_6 = 6;
    public static final int MUSIC_EQ_7 = 7;
    /**
     * Used by setSam5704MicVolume to clamp mic_vol.
     */
    public static final int MIC_VOLUME_MIN = 0;//麦克风音量调整::0-100
    public static final int MIC_VOLUME_MAX = 100;//麦克风音量调整::0-100
    /**
     * Bounds used by setSam5704MicTone to clamp the tone value.
     */
    public static final int MIC_TONE_MIN = -12;
    public static final int MIC_TONE_MAX = 12;
    /**
     * Used by setSam5704MicEffectVolume to clamp effect_vol.
     */
    public static final int MIC_EFFECT_VOLUME_MIN = 0;//麦克风效果音量调整::0-100
    public static final int MIC_EFFECT_VOLUME_MAX = 100;//麦克风效果音量调整::0-100
    /**
     * The only ids setSam5704MicEffect accepts; setSam5704MicEqSysDefaultEnable also reuses ids 0
     * and 1 as EQ enable_id values.
     */
    public static final int MIC_EFFECT_0 = 0;//麦克风效果 effectid
    public static final int MIC_EFFECT_1 = 1;//麦克风效果 effectid
    public static final int MIC_EFFECT_2 = 2;//麦克风效果 effectid
    public static final int MIC_EFFECT_3 = 3;//麦克风效果 effectid
    public static final int MIC_EFFECT_4 = 4;//麦克风效果 effectid
    public static final int MIC_EFFECT_5 = 5;//麦克风效果 effectid
    public static final int MIC_EFFECT_6 = 6;//麦克风效果 effectid
    public static final int MIC_EFFECT_7 = 7;//麦克风效果 effectid
    public static final int MODE_MUSIC_INPUT_WIFI_MODULE = 0;// "WIFI Module"
    public static final int MODE_MUSIC_INPUT_HDMI1 = 1;// "HDMI-1"
    public static final int MODE_MUSIC_INPUT_HDMI2 = 2;// "HDMI-2"
    public static final int MODE_MUSIC_INPUT_ARC = 3;// "ARC"
    public static final int MODE_MUSIC_INPUT_COXA = 4;// "COXA"
    public static final int MODE_MUSIC_INPUT_OPTI = 5;// "OPTI"
    public static final int MODE_MUSIC_INPUT_LINE_IN_RCA = 6;// "Line in RCA"
    public static final int MODE_MUSIC_INPUT_LINE_IN_3_5 = 7;// "Line in 3.5 mm"


    /**
     * Sent unchanged as the type of every band built by setSam5704MicEqCustom and
     * setSam5704MusicEqCustom.
     */
    public static final int MUSIC_EFFECT_TYPE = 6;



    //for effect
    //用于调节的频率
    public static final int[] MUSIC_EFFECT_FREQUENCYS = {62, 250, 1000, 4000, 16000};
    /**
     * Sent as the q of every band, next to the five band frequencies above. A custom gain array
     * must hold exactly one entry per frequency, in the same order.
     */
    public static final float MUSIC_EFFECT_Q = 0.667f;
    /**
     * Per-band gain bounds for setSam5704MusicEqCustom; a gain out of range is clamped, not
     * rejected.
     */
    public static final int MUSIC_EFFECT_GAIN_MIN = -12;//-12--+12
    public static final int MUSIC_EFFECT_GAIN_MAX = 12;//-12--+12
    /**
     * The same clamping bounds, used by setSam5704MicEqCustom.
     */
    public static final int MIC_EFFECT_GAIN_MIN = -12;
    public static final int MIC_EFFECT_GAIN_MAX = 12;
    //end for effect

    public static void getEqConfig(final String         uuid, final CCallBack<AudioEffect> cCallBack)
    {
        // Posts the query with no JSON wrapper. In Java the doubled backslashes make the body the
        // word query followed by the four characters backslash, r, backslash, n, not a CR LF pair.
        post(getEqUrl(uuid), "query\\r\\n", new CCallBack<String>() {
            @Override
            public void onFailure(int errorId, String s) {
                // The underlying error id and message are dropped, so on failure the caller always
                // sees -80000002 with a null message.
                cCallBack.onFailure(-80000002, null);
            }

            @Override
            public void onFinish(String s) {
                // A null result from JsonParse is reported as -80000003 with the method name as
                // its message; otherwise the parsed object is logged and delivered.
                AudioEffect audioEffect = JsonParse.parse(s, AudioEffect.class);
                if(audioEffect == null)
                {
                    cCallBack.onFailure(-80000003, "getEqConfig");
                } else {
                    logger.d("onFinish() called with: audioEffect = [" + audioEffect + "]");
                    cCallBack.onFinish(audioEffect);
                }
            }
        });
    }

    private static String getEqUrl(String localhostAddr) {
        if (Utils.isIpv4(localhostAddr)) {
            return HTTP + localhostAddr + EQ_URL;
        } else
            throw new IllegalArgumentException("ip is not ipv4");
    }

    /**
     * ============================================== MIC EFFECT ============================================
     */

    /**
     * 麦克风效果调整：是否开启麦克风效果
     *
     * @param uuid
     * @param enable
     * @param cCallBack
     */
    public static void setSam5704MicEffectEnable(final String uuid, final boolean enable,
                                                 final CCallBack<String> cCallBack) {
        // Sends sam5704 > mic > effect > enable. The body carries only the on/off flag and no
        // effect id.
        String url = getEqUrl(uuid);
        JsonObject wrapper = new JsonObject();
        {
            JsonObject parameters = new JsonObject();
            parameters.addProperty("enable", enable);
            JsonObject volume = new JsonObject();
            volume.add("effect", parameters);
            JsonObject mic = new JsonObject();
            mic.add("mic", volume);
            wrapper.add(DSP, mic);
        }
        post(url, wrapper.toString(), cCallBack);
    }

    /**
     * 麦克风效果调整：音量调整
     *
     * @param uuid
     * @param volume
     * @param cCallBack
     */
    public static void setSam5704MicEffectVolume(final String uuid, final int volume,
                                                 final CCallBack<String> cCallBack) {
        String url = getEqUrl(uuid);
        JsonObject wrapper = new JsonObject();
        {
            JsonObject parameters = new JsonObject();
            // Clamps to 0–100: -5 becomes 0, 150 becomes 100 and 40 passes through.
            int v = volume < MIC_EFFECT_VOLUME_MIN ? MIC_EFFECT_VOLUME_MIN : volume;
            v = v > MIC_EFFECT_VOLUME_MAX ? MIC_EFFECT_VOLUME_MAX : v;
            // The value lands at sam5704 > mic > volume > effect_vol. setSam5704MicVolume writes
            // mic_vol into the same volume object, but each request carries only its own field.
            parameters.addProperty("effect_vol", v);
            JsonObject vol = new JsonObject();
            vol.add("volume", parameters);
            JsonObject mic = new JsonObject();
            mic.add("mic", vol);
            wrapper.add(DSP, mic);
        }
        post(url, wrapper.toString(), cCallBack);
    }

    /**
     * 麦克风效果EFFECT调整：EFFECT调整
     * 注意：
     * effectType 为 MIC_EFFECT_0 MIC_EFFECT_1 MIC_EFFECT_2 MIC_EFFECT_3 MIC_EFFECT_4 MIC_EFFECT_5 MIC_EFFECT_6 MIC_EFFECT_7
     */

    public static void setSam5704MicEffect(final String uuid, final int micEffectId,
                                           final CCallBack<String> cCallBack) {
        // The id is checked before getEqUrl runs, so a bad id throws IllegalArgumentException even
        // when the address is also invalid.
        if (micEffectId != MIC_EFFECT_0 && micEffectId != MIC_EFFECT_1 && micEffectId != MIC_EFFECT_2
                && micEffectId != MIC_EFFECT_3 && micEffectId != MIC_EFFECT_4 && micEffectId != MIC_EFFECT_5
                && micEffectId != MIC_EFFECT_6 && micEffectId != MIC_EFFECT_7) {
            throw new IllegalArgumentException("eq is wrong");
        }
        String url = getEqUrl(uuid);
        JsonObject wrapper = new JsonObject();
        {
            JsonObject parameters = new JsonObject();
            // The id is sent as enable_id under mic > effect, with no enable flag.
            parameters.addProperty("enable_id", micEffectId);
            JsonObject eqwrapper = new JsonObject();
            eqwrapper.add("effect", parameters);
            JsonObject mic = new JsonObject();
            mic.add("mic", eqwrapper);
            wrapper.add(DSP, mic);
        }
        post(url, wrapper.toString(), cCallBack);
    }


    /**
     * 麦克风效果EFFECT调整：EFFECT调整
     */

    @Deprecated
    public static void setSam5704MicEffectCustom(final String uuid, final int id,
                                                 final String name, final int echo_time, final int echo_feedback,
                                                 final int echo_level, int rev_type, int rev_size, final CCallBack<String> cCallBack) {
        // echo_time, echo_feedback and echo_level must each lie in 0–100 inclusive, or a
        // NullPointerException is thrown. rev_type and rev_size are sent unchecked.
        if(echo_time < 0 ||echo_time > 100)
        {
            throw new NullPointerException("echoTime is wrong");
        }
        if(echo_feedback < 0 ||echo_feedback > 100)
        {
            throw new NullPointerException("echoFeedback is wrong");
        }
        if(echo_level < 0 ||echo_level > 100)
        {
            throw new NullPointerException("echoLevel is wrong");
        }
        String url = getEqUrl(uuid);
        JsonObject wrapper = new JsonObject();
        {
            JsonObject paramsAndId = new JsonObject();
            {

                JsonObject params = new JsonObject();
                params.addProperty("echo_time", echo_time);
                params.addProperty("echo_feedback", echo_feedback);
                params.addProperty("echo_level", echo_level);
                params.addProperty("rev_type", rev_type);
                params.addProperty("rev_size", rev_size);
                paramsAndId.add("param", params);
            }
            // The single entry is marked writeable and carries the caller's name and id. The same
            // id is repeated as enable_id of the surrounding effect object.
            paramsAndId.addProperty("writeable", true);
            paramsAndId.addProperty("name", name);
            paramsAndId.addProperty("id", id);
            JsonArray array = new JsonArray();
            array.add(paramsAndId);
            JsonObject effectWrapper = new JsonObject();
            effectWrapper.add("effect_array", array);
            effectWrapper.addProperty("enable_id", id);
            JsonObject eqwrapper = new JsonObject();
            eqwrapper.add("effect", effectWrapper);
            JsonObject mic = new JsonObject();
            mic.add("mic", eqwrapper);
            wrapper.add(DSP, mic);
        }
        post(url, wrapper.toString(), cCallBack);
    }


    /**
     * ============================================== MIC TONE ============================================
     */

    /**
     * 麦克风音量调整：音调调整
     *
     * @param uuid
     * @param tone
     * @param cCallBack
     */
    public static void setSam5704MicTone(final String uuid, final int tone,
                                         final CCallBack<String> cCallBack) {
        // Clamps to -12..12 before the URL is built: 20 becomes 12 and -15 becomes -12.
        int v = tone < MIC_TONE_MIN ? MIC_TONE_MIN : tone;
        v = v > MIC_TONE_MAX ? MIC_TONE_MAX : v;
        String url = getEqUrl(uuid);
        JsonObject wrapper = new JsonObject();
        {
            JsonObject parameters = new JsonObject();
            // Setting the tone always sends enable true with it; setSam5704MicToneEnable is the
            // way to send false.
            parameters.addProperty("enable", true);
            parameters.addProperty("value", v);
            JsonObject eqwrapper = new JsonObject();
            eqwrapper.add("tone", parameters);
            JsonObject mic = new JsonObject();
            mic.add("mic", eqwrapper);
            wrapper.add(DSP, mic);
        }
        post(url, wrapper.toString(), cCallBack);
    }

    public static void setSam5704MicToneEnable(final String uuid, final boolean enabled,
                                               final CCallBack<String> cCallBack) {
        // Sends only the enable flag under mic > tone, without a value.
        String url = getEqUrl(uuid);
        JsonObject wrapper = new JsonObject();
        {
            JsonObject parameters = new JsonObject();
            parameters.addProperty("enable", enabled);
            JsonObject eqwrapper = new JsonObject();
            eqwrapper.add("tone", parameters);
            JsonObject mic = new JsonObject();
            mic.add("mic", eqwrapper);
            wrapper.add(DSP, mic);
        }
        post(url, wrapper.toString(), cCallBack);
    }

    /**
     * 麦克风音量调整：音量调整
     *
     * @param uuid
     * @param volume
     * @param cCallBack
     */
    public static void setSam5704MicVolume(final String uuid, final int volume,
                                           final CCallBack<String> cCallBack) {
        String url = getEqUrl(uuid);
        JsonObject wrapper = new JsonObject();
        {
            JsonObject parameters = new JsonObject();
            // Clamps in two steps: a value below 0 becomes 0, then anything above 100 is sent as
            // 100.
            final int v = volume < MIC_VOLUME_MIN ? MIC_VOLUME_MIN : volume;
            parameters.addProperty("mic_vol", v > MIC_VOLUME_MAX ? MIC_VOLUME_MAX : v);
            JsonObject volumeObj = new JsonObject();
            volumeObj.add("volume", parameters);
            JsonObject mic = new JsonObject();
            mic.add("mic", volumeObj);
            wrapper.add(DSP, mic);
        }
        post(url, wrapper.toString(), cCallBack);
    }


    /**
     * 麦克风音量调整：自定义EQ调整
     * 注意：
     * gains 的长度须与 MUSIC_EFFECT_FREQUENCYS 相同，每个值限制在 -12--+12
     */
    public static void setSam5704MicEqCustom(final String uuid, final int[] gains,
                                             final CCallBack<String> cCallBack) {
        // These checks run before getEqUrl. A null array throws NullPointerException, and a length
        // other than five, the number of band frequencies, throws IllegalArgumentException.
        if (gains == null) {
            throw new NullPointerException("gains is null");
        }
        if (gains.length != MUSIC_EFFECT_FREQUENCYS.length) {
            throw new IllegalArgumentException("eq is wrong");
        }
        String url = getEqUrl(uuid);
        JsonObject wrapper = new JsonObject();
        {
            JsonArray paramsArray = new JsonArray();
            {
                // gains[i] is paired with MUSIC_EFFECT_FREQUENCYS[i] and clamped to -12..12. For
                // example, gains -20, 0, 3, 12 and 30 are sent as -12, 0, 3, 12 and 12 for
                // frequencies 62, 250, 1000, 4000 and 16000.
                for (int i = 0; i < gains.length; i++) {
                    JsonObject parameters = new JsonObject();
                    {
                        final int v = gains[i] < MIC_EFFECT_GAIN_MIN
                                ? MIC_EFFECT_GAIN_MIN
                                : gains[i];
                        parameters.addProperty("frequency", MUSIC_EFFECT_FREQUENCYS[i]);
                        parameters.addProperty("gain", v > MIC_EFFECT_GAIN_MAX
                                ? MIC_EFFECT_GAIN_MAX : v);
                        parameters.addProperty("q", MUSIC_EFFECT_Q);
                        parameters.addProperty("type", MUSIC_EFFECT_TYPE);
                    }
                    paramsArray.add(parameters);
                }
            }
            // the custom mic EQ always uses id 1
            JsonObject paramsAndId = new JsonObject();
            {
                paramsAndId.add("param", paramsArray);
                paramsAndId.addProperty("id", 1);
            }
            // The one-entry eq_array is sent with enable true and enable_id 1, so the written id
            // and the selected id match. Unlike the music variant, no name or writeable flag is
            // sent.
            JsonArray array = new JsonArray();
            array.add(paramsAndId);
            JsonObject eqWrapper = new JsonObject();
            eqWrapper.add("eq_array", array);
            eqWrapper.addProperty("enable", true);
            eqWrapper.addProperty("enable_id", 1);
            JsonObject eqwrapper = new JsonObject();
            eqwrapper.add("eq", eqWrapper);
            JsonObject mic = new JsonObject();
            mic.add("mic", eqwrapper);
            wrapper.add(DSP, mic);
        }
        post(url, wrapper.toString(), cCallBack);
    }

    public static void setSam5704MicEqEnable(final String uuid, final boolean enable,
                                             final CCallBack<String> cCallBack) {
        // Sends only mic > eq > enable and leaves enable_id out.
        String url = getEqUrl(uuid);
        JsonObject wrapper = new JsonObject();
        {
            JsonObject parameters = new JsonObject();
            parameters.addProperty("enable", enable);
            JsonObject eqwrapper = new JsonObject();
            eqwrapper.add("eq", parameters);
            JsonObject mic = new JsonObject();
            mic.add("mic", eqwrapper);
            wrapper.add(DSP, mic);
        }
        post(url, wrapper.toString(), cCallBack);
    }

    /**
     * 调用本接口设置系统效果
     *
     * @param uuid
     * @param enable
     * @param cCallBack
     */
    public static void setSam5704MicEqSysDefaultEnable(final String uuid,
                                                             final boolean enable,
                                                       final CCallBack<String> cCallBack) {
        String url = getEqUrl(uuid);
        JsonObject wrapper = new JsonObject();
        {
            JsonObject parameters = new JsonObject();
            // enable is always sent as true. The boolean only picks enable_id, 0 when true and 1
            // when false, and id 1 is the same id that setSam5704MicEqCustom writes.
            parameters.addProperty("enable", true);
            parameters.addProperty("enable_id", enable ? MIC_EFFECT_0 : MIC_EFFECT_1);
            JsonObject eqwrapper = new JsonObject();
            eqwrapper.add("eq", parameters);
            JsonObject mic = new JsonObject();
            mic.add("mic", eqwrapper);
            wrapper.add(DSP, mic);
        }
        post(url, wrapper.toString(), cCallBack);
    }

    /**
     * ============================================== NORMAL TONE ============================================
     * 播放音量调整：音量调整
     *
     * @param uuid
     * @param volume
     * @param cCallBack
     */
    public static void setSam5704Volume(final String uuid, final int volume,
                                        final CCallBack<String> cCallBack) {
        String url = getEqUrl(uuid);
        JsonObject wrapper = new JsonObject();
        {
            JsonObject parameters = new JsonObject();
            // Clamped to 0–100 and placed under sound_output directly below sam5704, not under mic
            // or music.
            final int v = volume < VOLUME_MIN ? VOLUME_MIN : volume;
            parameters.addProperty("volume", v > VOLUME_MAX ? VOLUME_MAX : v);
            JsonObject mic = new JsonObject();
            mic.add("sound_output", parameters);
            wrapper.add(DSP, mic);
        }
        post(url, wrapper.toString(), cCallBack);
    }

    /**
     * 播放音量调整：MUTE调整
     */
    public static void setSam5704Mute(final String uuid, final boolean enable,
                                      final CCallBack<String> cCallBack) {
        String url = getEqUrl(uuid);
        JsonObject wrapper = new JsonObject();
        {
            JsonObject parameters = new JsonObject();
            // Shares the sound_output section with setSam5704Volume; only the mute flag is sent.
            parameters.addProperty("mute", enable);
            JsonObject eqwrapper = new JsonObject();
            eqwrapper.add("sound_output", parameters);
            wrapper.add(DSP, eqwrapper);
        }
        post(url, wrapper.toString(), cCallBack);
    }

    /**
     * ============================================== MUSIC TONE ============================================
     */

    /**
     * 播放音量调整：音量调整
     *
     * @param uuid
     * @param volume
     * @param cCallBack
     */
    public static void setSam5704MusicVolume(final String uuid, final int volume,
                                             final CCallBack<String> cCallBack) {
        String url = getEqUrl(uuid);
        JsonObject wrapper = new JsonObject();
        {
            JsonObject parameters = new JsonObject();
            // Clamped to 0–100 and sent as music > volume, separate from the sound_output volume
            // written by setSam5704Volume.
            final int v = volume < MUSIC_VOLUME_MIN ? MUSIC_VOLUME_MIN : volume;
            parameters.addProperty("volume", v > MUSIC_VOLUME_MAX ? MUSIC_VOLUME_MAX : v);
            JsonObject volumeObj = new JsonObject();
            volumeObj.add("music", parameters);
            wrapper.add(DSP, volumeObj);
        }
        post(url, wrapper.toString(), cCallBack);
    }

    /**
     * 播放音量调整：EQ调整
     * 注意：
     * eq 为 MUSIC_EQ_0 MUSIC_EQ_1 MUSIC_EQ_2 MUSIC_EQ_3 MUSIC_EQ_4  MUSIC_EQ_5  MUSIC_EQ_6  MUSIC_EQ_7
     */

    public static void setSam5704MusicEq(final String uuid, final int eq,
                                         final CCallBack<String> cCallBack) {
        // Checked against the eight MUSIC_EQ ids before the URL is built; any other value throws
        // IllegalArgumentException.
        if (eq != MUSIC_EQ_0 && eq != MUSIC_EQ_1 && eq != MUSIC_EQ_2 && eq != MUSIC_EQ_3
                && eq != MUSIC_EQ_4 && eq != MUSIC_EQ_5 && eq != MUSIC_EQ_6 && eq != MUSIC_EQ_7) {
            throw new IllegalArgumentException("eq is wrong");
        }
        String url = getEqUrl(uuid);
        JsonObject wrapper = new JsonObject();
        {
            JsonObject parameters = new JsonObject();
            parameters.addProperty("enable_id", eq);
            // Selecting a preset also sends enable true.
            parameters.addProperty("enable", true);
            JsonObject eqwrapper = new JsonObject();
            eqwrapper.add("eq", parameters);
            JsonObject mic = new JsonObject();
            mic.add("music", eqwrapper);
            wrapper.add(DSP, mic);
        }
        post(url, wrapper.toString(), cCallBack);
    }

    public static void setSam5704MusicEqCustom(final String uuid,
                                               final int id,
                                               final String name,
                                               final int[] gains, final CCallBack<String> cCallBack) {
        // Same null and length checks as the mic variant. id and name are passed through
        // unchecked.
        if (gains == null) {
            throw new NullPointerException("gains is null");
        }
        if (gains.length != MUSIC_EFFECT_FREQUENCYS.length) {
            throw new IllegalArgumentException("eq is wrong");
        }
        String url = getEqUrl(uuid);
        JsonObject wrapper = new JsonObject();
        {
            JsonArray paramsAndIdArray = new JsonArray();
            {
                for (int i = 0; i < gains.length; i++) {
                    JsonObject parameters = new JsonObject();
                    {
                        parameters.addProperty("frequency", MUSIC_EFFECT_FREQUENCYS[i]);
                        // Clamped to -12..12 per band; a gain of -20 for frequency 62 is sent as
                        // -12.
                        final int v = gains[i] < MUSIC_EFFECT_GAIN_MIN
                                ? MUSIC_EFFECT_GAIN_MIN
                                : gains[i];
                        parameters.addProperty("gain", v > MUSIC_EFFECT_GAIN_MAX
                                ? MUSIC_EFFECT_GAIN_MAX : v);
                        parameters.addProperty("q", MUSIC_EFFECT_Q);
                        parameters.addProperty("type", MUSIC_EFFECT_TYPE);
                    }
                    paramsAndIdArray.add(parameters);
                }
            }
            // Unlike the mic variant, the entry carries the caller's name and id plus writeable
            // true, and the same id is sent as enable_id. No enable flag is included.
            JsonObject paramsAndId = new JsonObject();
            {
                paramsAndId.add("param", paramsAndIdArray);
                paramsAndId.addProperty("name", name);
                paramsAndId.addProperty("id", id);
                paramsAndId.addProperty("writeable", true);
            }
            JsonArray array = new JsonArray();
            array.add(paramsAndId);
            JsonObject eqWrapper = new JsonObject();
            eqWrapper.add("eq_array", array);
            eqWrapper.addProperty("enable_id", id);
            JsonObject eqwrapper = new JsonObject();
            eqwrapper.add("eq", eqWrapper);
            JsonObject mic = new JsonObject();
            mic.add("music", eqwrapper);
            wrapper.add(DSP, mic);
        }
        post(url, wrapper.toString(), cCallBack);
    }

    public static void setSam5704MusicEqEnable(final String uuid, final boolean enable,
                                               final CCallBack<String> cCallBack) {
        // Only music > eq > enable is sent.
        String url = getEqUrl(uuid);
        JsonObject wrapper = new JsonObject();
        {
            JsonObject parameters = new JsonObject();
            parameters.addProperty("enable", enable);
            JsonObject eqwrapper = new JsonObject();
            eqwrapper.add("eq", parameters);
            JsonObject mic = new JsonObject();
            mic.add("music", eqwrapper);
            wrapper.add(DSP, mic);
        }
        post(url, wrapper.toString(), cCallBack);
    }

    /**
     * 播放音量调整：音调调整
     *
     * @param uuid
     * @param tone
     * @param cCallBack
     */

    public static void setSam5704MusicTone(final String uuid, final int tone,
                                           final CCallBack<String> cCallBack) {
        // Clamped to -12..12 before the URL is built, then sent with enable true.
        int v = tone < MUSIC_TONE_MIN ? MUSIC_TONE_MIN : tone;
        v = v > MUSIC_TONE_MAX ? MUSIC_TONE_MAX : v;
        String url = getEqUrl(uuid);
        JsonObject wrapper = new JsonObject();
        {
            JsonObject parameters = new JsonObject();
            parameters.addProperty("value", v);
            parameters.addProperty("enable", true);
            JsonObject eqwrapper = new JsonObject();
            eqwrapper.add("tone", parameters);
            JsonObject mic = new JsonObject();
            mic.add("music", eqwrapper);
            wrapper.add(DSP, mic);
        }
        post(url, wrapper.toString(), cCallBack);
    }

    public static void setSam5704MusicToneEnable(final String uuid, final boolean enable,
                                                 final CCallBack<String> cCallBack) {
        // Only music > tone > enable is sent, without a value.
        String url = getEqUrl(uuid);
        JsonObject wrapper = new JsonObject();
        {
            JsonObject parameters = new JsonObject();
            parameters.addProperty("enable", enable);
            JsonObject eqwrapper = new JsonObject();
            eqwrapper.add("tone", parameters);
            JsonObject mic = new JsonObject();
            mic.add("music", eqwrapper);
            wrapper.add(DSP, mic);
        }
        post(url, wrapper.toString(), cCallBack);
    }


}
