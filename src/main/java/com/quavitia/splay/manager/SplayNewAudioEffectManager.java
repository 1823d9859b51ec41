/*
 * Turns audio-effect settings for a speaker's microphone and music paths into JSON and sends them,
 * or reads them back, over the SPlay socket link. The static setters check their arguments, build
 * the body with the same-named generator on SPlayAudioEffectManager and send it with that
 * manager's setSam5704, passing the caller's callback along. The instance generate methods here
 * build nested objects holding an "enable" flag, an "enable_id" selection or a custom equalizer
 * preset under "mic" or "music". getMicroEffect queries the current settings through
 * SPlaySocketManager.
 */
package com.quavitia.splay.manager;

import arn.utils.Logger;

import com.quavitia.deviceapi.entity.MicroEffect;
import com.quavitia.interfaces.CCallBack;
import com.quavitia.splay.callback.Packetlistener;
import com.quavitia.splay.protocol.ReqMsg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplayNewAudioEffectManager extends SPlayManager
{

    private static Logger logger = Logger.getLogger();
    private static SplayNewAudioEffectManager inst = new SplayNewAudioEffectManager();
    /**
     * Used only by getMicroEffect; the setters send through SPlayAudioEffectManager instead.
     */
    private SPlaySocketManager imSocketManager = SPlaySocketManager.instance();

    /**
     * Filter type and Q value written into every band of a custom music equalizer preset.
     */
    public static final int MUSIC_EFFECT_TYPE = 12;
    public static final int MUSIC_EFFECT_Q = 1;
    public static final int MUSIC_EQ_0 = 0;
    public static final int MUSIC_EQ_1 = 1;
    public static final int MUSIC_EQ_2 = 2;
    public static final int MUSIC_EQ_3 = 3;
    public static final int MUSIC_EQ_4 = 4;
    public static final int MUSIC_EQ_5 = 5;
    public static final int MUSIC_EQ_6 = 6;
    public static final int MUSIC_EQ_7 = 7;
    /**
     * Band gains outside -12 to 12 are clamped to these limits by
     * generateSam5704MusicEqCustomJsonArgs.
     */
    public static final int MUSIC_EFFECT_GAIN_MIN = -12;
    public static final int MUSIC_EFFECT_GAIN_MAX = 12;
    /**
     * Five band frequencies; a custom gain array must have exactly this many entries, and gain i
     * is paired with frequency i.
     */
    public static final int[] MUSIC_EFFECT_FREQUENCYS = new int[]{62, 250, 1000, 4000, 16000};


    /**
     * Valid ids 0 to 7 for the mic effect and magic-sound selections; any other value is rejected
     * before a request is made.
     */
    public static final int MIC_EFFECT_0 = 0;
    public static final int MIC_EFFECT_1 = 1;
    public static final int MIC_EFFECT_2 = 2;
    public static final int MIC_EFFECT_3 = 3;
    public static final int MIC_EFFECT_4 = 4;
    public static final int MIC_EFFECT_5 = 5;
    public static final int MIC_EFFECT_6 = 6;
    public static final int MIC_EFFECT_7 = 7;

    public static SplayNewAudioEffectManager instance()
    {
        return inst;
    }

    @Override
    public void doOnStart()
    {

    }

    public static void setSam5704EqualizerEffect(String deviceIp, boolean enable, CCallBack<String> packetlistener)
    {
        // The enable flag is the only input, so no validation is needed before building and
        // sending.
        JSONObject param = SPlayAudioEffectManager.instance().generateSam5704EqualizerEffect(enable);
        SPlayAudioEffectManager.instance().setSam5704(deviceIp, param, packetlistener);
    }

    public static void setSam5704MagicEffect(String deviceIp, boolean enable, CCallBack<String> packetlistener)
    {
        JSONObject param = SPlayAudioEffectManager.instance().generateSam5704MagicEffect(enable);
        SPlayAudioEffectManager.instance().setSam5704(deviceIp, param, packetlistener);
    }

    public static void setSam5704MicEffect(String deviceIp, boolean enable, CCallBack<String> packetlistener)
    {
        JSONObject param = SPlayAudioEffectManager.instance().generateSam5704MicEffect(enable);
        SPlayAudioEffectManager.instance().setSam5704(deviceIp, param, packetlistener);
    }

    public static void setSam5704MicEffectArgs(String deviceIp, int eq, CCallBack<String> packetlistener)
    {
        // Accepts only 0 to 7: for example 7 is sent, while 8 or -1 throws
        // IllegalArgumentException and nothing is sent.
        if (eq != MIC_EFFECT_0 && eq != MIC_EFFECT_1 && eq != MIC_EFFECT_2 && eq != MIC_EFFECT_3 && eq !=
                MIC_EFFECT_4 && eq != MIC_EFFECT_5 && eq != MIC_EFFECT_6 && eq != MIC_EFFECT_7)
        {
            throw new IllegalArgumentException("eq is wrong");
        }
        JSONObject param = SPlayAudioEffectManager.instance().generateSam5704MicEffectArgsJson(eq);
        SPlayAudioEffectManager.instance().setSam5704(deviceIp, param, packetlistener);
    }

    public static void setSam5704MicMagicsound(String deviceIp, int eq, CCallBack<String> packetlistener)
    {
        // Same 0 to 7 check as setSam5704MicEffectArgs, here for the magic-sound selection.
        if (eq != MIC_EFFECT_0 && eq != MIC_EFFECT_1 && eq != MIC_EFFECT_2 && eq != MIC_EFFECT_3 && eq !=
                MIC_EFFECT_4 && eq != MIC_EFFECT_5 && eq != MIC_EFFECT_6 && eq != MIC_EFFECT_7)
        {
            throw new IllegalArgumentException("eq is wrong");
        }
        JSONObject param = SPlayAudioEffectManager.instance().generateSam5704MicMagicsoundJson(eq);
        SPlayAudioEffectManager.instance().setSam5704(deviceIp, param, packetlistener);
    }

    public static void setSam5704MusicBandPass(String deviceIp, boolean enable, CCallBack<String> packetlistener)
    {
        JSONObject param = SPlayAudioEffectManager.instance().generateSam5704MusicBandpass(enable);
        SPlayAudioEffectManager.instance().setSam5704(deviceIp, param, packetlistener);
    }

    public static void setSam5704MusicEqCustomArgs(String deviceIp, int eq, String name, int[] item, CCallBack<String>
            packetlistener)
    {
        // A null gain array throws NullPointerException and a length other than five throws
        // IllegalArgumentException, both before any request; eq and name are passed on unchecked.
        if (item == null)
        {
            throw new NullPointerException("gains is null");
        }
        if (item.length != MUSIC_EFFECT_FREQUENCYS.length)
        {
            throw new IllegalArgumentException("eq is wrong");
        }
        JSONObject param = SPlayAudioEffectManager.instance().generateSam5704MusicEqCustomJsonArgs(eq, name, item);
        SPlayAudioEffectManager.instance().setSam5704(deviceIp, param, packetlistener);
    }

    @Override
    public void reset()
    {

    }

    /**
     * Builds {"mic":{"eq":{"enable":enable}}}; a JSONException is only printed and the partly
     * filled root is returned, as in every generator below.
     */
    public JSONObject generateSam5704EqualizerEffect(boolean enable)
    {
        JSONObject equalizer_enable = new JSONObject();
        JSONObject eq = new JSONObject();
        JSONObject root = new JSONObject();

        try
        {
            equalizer_enable.put("enable", enable);
            eq.put("eq", equalizer_enable);
            root.put("mic", eq);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return root;
    }

    /**
     * Same shape as the equalizer toggle with "magic_sound" in place of "eq".
     */
    public JSONObject generateSam5704MagicEffect(boolean enable)
    {
        JSONObject magicSound_enable = new JSONObject();
        JSONObject eq = new JSONObject();
        JSONObject root = new JSONObject();

        try
        {
            magicSound_enable.put("enable", enable);
            eq.put("magic_sound", magicSound_enable);
            root.put("mic", eq);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return root;
    }

    /**
     * Same shape as the equalizer toggle with "effect" in place of "eq".
     */
    public JSONObject generateSam5704MicEffect(boolean enable)
    {
        JSONObject effect_enable = new JSONObject();
        JSONObject effect = new JSONObject();
        JSONObject root = new JSONObject();

        try
        {
            effect_enable.put("enable", enable);
            effect.put("effect", effect_enable);
            root.put("mic", effect);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return root;
    }

    /**
     * Builds {"mic":{"effect":{"enable_id":eq}}}; the id is not range-checked here.
     */
    public JSONObject generateSam5704MicEffectArgsJson(int eq)
    {
        JSONObject effect_enable_id = new JSONObject();
        JSONObject effect = new JSONObject();
        JSONObject root = new JSONObject();

        try
        {
            effect_enable_id.put("enable_id", eq);
            effect.put("effect", effect_enable_id);
            root.put("mic", effect);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return root;
    }

    /**
     * Same as the effect selection above, under "magic_sound".
     */
    public JSONObject generateSam5704MicMagicsoundJson(int eq)
    {

        JSONObject magic_sound_enable_id = new JSONObject();
        JSONObject magicSound = new JSONObject();
        JSONObject root = new JSONObject();

        try
        {
            magic_sound_enable_id.put("enable_id", eq);
            magicSound.put("magic_sound", magic_sound_enable_id);
            root.put("mic", magicSound);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return root;
    }

    /**
     * Of the generators here, only this toggle goes under "music" rather than "mic".
     */
    public JSONObject generateSam5704MusicBandpass(boolean enable)
    {
        JSONObject bandpassFilter_enable = new JSONObject();
        JSONObject music = new JSONObject();
        JSONObject root = new JSONObject();

        try
        {
            bandpassFilter_enable.put("enable", enable);
            music.put("bandpass_filter", bandpassFilter_enable);
            root.put("music", music);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return root;
    }

    /**
     * Builds one writable preset under mic.eq, with one param entry per gain holding the clamped
     * gain, the matching frequency, Q 1 and type 12, plus the name and id eq. More than five gains
     * throws ArrayIndexOutOfBoundsException, which the JSONException handler does not catch.
     */
    public JSONObject generateSam5704MusicEqCustomJsonArgs(int eq, String name, int[] gainList)
    {
        JSONObject root = new JSONObject();
        try
        {
            JSONArray paramList = new JSONArray();
            for (int i = 0; i < gainList.length; i++)
            {
                // Clamp each gain to the supported range
                int gain = gainList[i];
                // For example gains {15, 0, -20, 3, 12} become 12, 0, -12, 3, 12, placed at 62,
                // 250, 1000, 4000 and 16000.
                if (gain < MUSIC_EFFECT_GAIN_MIN)
                {
                    gain = MUSIC_EFFECT_GAIN_MIN;
                }
                if (gain > MUSIC_EFFECT_GAIN_MAX)
                {
                    gain = MUSIC_EFFECT_GAIN_MAX;
                }
                JSONObject param = new JSONObject();
                param.put("frequency", MUSIC_EFFECT_FREQUENCYS[i]);
                param.put("gain", gain);
                param.put("q", MUSIC_EFFECT_Q);
                param.put("type", MUSIC_EFFECT_TYPE);
                paramList.put(param);
            }
            JSONObject preset = new JSONObject();
            preset.put("param", paramList);
            preset.put("name", name);
            preset.put("id", eq);
            preset.put("writeable", true);

            // The preset is sent as a one-element array, in the same message that turns the
            // equalizer on and sets enable_id to the same id.
            JSONArray array = new JSONArray();
            array.put(preset);

            JSONObject obj = new JSONObject();
            obj.put("array", array);
            obj.put("enable", true);
            obj.put("enable_id", eq);

            JSONObject mic = new JSONObject();
            mic.put("eq", obj);
            root.put("mic", mic);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return root;
    }

    /**
     * Queries "audio_effect"; packetDispatch parses the reply into MicroEffect only when the
     * listener's class has a parameterized direct superclass, and otherwise passes the body as a
     * String.
     */
    public void getMicroEffect(String deviceIp, Packetlistener<MicroEffect> packetlistener)
    {
        ReqMsg msg = new ReqMsg("audio_effect", ReqMsg.ReqMethod.QUERY);
        imSocketManager.sendRequest(deviceIp, msg, packetlistener);
    }

}
