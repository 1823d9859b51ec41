/*
 * Maps a nested JSON document onto plain objects through Gson's @SerializedName and @Expose
 * annotations: a sam5704 object holding sound-output mute and volume, a music section and a mic
 * section. Music and mic each carry a tone block with an enable switch and a value, and an eq
 * block with an enable flag, an enable_id number and a list of presets whose param lists hold
 * frequency, gain, q and type. Mic also has two separate volume levels and an effect block listing
 * named effects. The classes hold only public fields; apart from the toString methods and
 * getFrequencyReadable they add no logic, so the JSON key names and field types are the whole
 * contract.
 */
package com.quavitia.deviceapi.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Every nested class is Serializable too, so the whole tree can go through Java serialization.
 */
public class AudioEffect implements Serializable {

    @Expose
    @SerializedName("sam5704")
    public Sam5704Bean sam5704;

    @Override
    public String toString() {
        return "AudioEffect{" +
                "sam5704=" + sam5704 +
                '}';
    }

    /**
     * Any section absent from the JSON stays null, and toString then prints null for it.
     */
    public static class Sam5704Bean implements Serializable {
        @Expose
        @SerializedName("sound_output")
        public SoundOutputBean soundOutput;
        @Expose
        @SerializedName("music")
        public MusicBean music;
        @Expose
        @SerializedName("mic")
        public MicBean mic;

        @Override
        public String toString() {
            return "{" +
                    "soundOutput=" + soundOutput +
                    ", music=" + music +
                    ", mic=" + mic +
                    '}';
        }

        /**
         * Primitive fields default to false and 0 when a key is absent, so an absent mute and an
         * explicit false read the same.
         */
        public static class SoundOutputBean implements Serializable {
            @Expose
            @SerializedName("mute")
            public boolean mute;
            @Expose
            @SerializedName("volume")
            public int volume;

            @Override
            public String toString() {
                return "{" +
                        "mute=" + mute +
                        ", volume=" + volume +
                        '}';
            }
        }

        public static class MusicBean implements Serializable {
            @Expose
            @SerializedName("input_mode")
            public int inputMode;
            @Expose
            @SerializedName("volume")
            public int volume;
            @Expose
            @SerializedName("tone")
            public MusicTone tone;
            @Expose
            @SerializedName("eq")
            public EqBean eq;


            @Override
            public String toString() {
                return "{" +
                        "inputMode=" + inputMode +
                        ", volume=" + volume +
                        ", tone=" + tone +
                        ", eq=" + eq +
                        '}';
            }

            public static class MusicTone implements Serializable {
                @Expose
                @SerializedName("enable")
                public boolean enable;
                @Expose
                @SerializedName("value")
                public int value;

                @Override
                public String toString() {
                    return "MusicTone{" +
                            "enable=" + enable +
                            ", value=" + value +
                            '}';
                }
            }

            /**
             * A separate type from MicBean.EqBean even though both bind the same keys; this one
             * uses camelCase field names, and its presets use the ParamBean that has
             * getFrequencyReadable.
             */
            public static class EqBean implements Serializable {
                @Expose
                @SerializedName("enable")
                public boolean enable;
                @Expose
                @SerializedName("enable_id")
                public int enableId;
                @Expose
                @SerializedName("eq_array")
                public List<EqArrayBean> eqArray;

                /**
                 * Prints enableId and the preset list, but not the enable flag.
                 */
                @Override
                public String toString() {
                    return "{" +
                            "enableId=" + enableId +
                            ", eqArray=" + eqArray +
                            '}';
                }

                public static class EqArrayBean implements Serializable {
                    @Expose
                    @SerializedName("writeable")
                    public boolean writeable;
                    @Expose
                    @SerializedName("name")
                    public String name;
                    @Expose
                    @SerializedName("id")
                    public int id;
                    @Expose
                    @SerializedName("param")
                    public List<ParamBean> param;

                    /**
                     * Omits param, so the frequency points do not appear in this text.
                     */
                    @Override
                    public String toString() {
                        return "{" +
                                "writeable=" + writeable +
                                ", name='" + name + '\'' +
                                ", id=" + id +
                                '}';
                    }

                    /**
                     * One eq point; all four values are ints, so the JSON must carry whole numbers
                     * for them.
                     */
                    public static class ParamBean implements Serializable {
                        @Expose
                        @SerializedName("frequency")
                        public int frequency;
                        @Expose
                        @SerializedName("gain")
                        public int gain;
                        @Expose
                        @SerializedName("q")
                        public int q;
                        @Expose
                        @SerializedName("type")
                        public int type;

                        /**
                         * Text-only shortening: a trailing "000" in the decimal form becomes "k". For
                         * example, 1000 gives "1k", 16000 gives "16k", and 250 or 1500 are left
                         * unchanged.
                         */
                        public String getFrequencyReadable() {
                            // The $ anchor replaces only the final three zeros, so 1000000 gives
                            // "1000k", and -2000 gives "-2k" because the sign is kept.
                            String i = frequency + "";
                            return i.replaceAll("000$","k");
                        }

                        @Override
                        public String toString() {
                            return "{" +
                                    "frequency=" + frequency +
                                    ", gain=" + gain +
                                    ", q=" + q +
                                    ", type=" + type +
                                    '}';
                        }
                    }
                }
            }
        }

        /**
         * Unlike music, mic volume is an object holding two levels, and mic adds an effect block.
         */
        public static class MicBean implements Serializable {
            @Expose
            @SerializedName("input_mode")
            public boolean inputMode;
            @Expose
            @SerializedName("volume")
            public VolumeBean volume;
            @Expose
            @SerializedName("tone")
            public MicTone tone;
            @Expose
            @SerializedName("eq")
            public EqBean eq;
            @Expose
            @SerializedName("effect")
            public EffectBean effect;

            @Override
            public String toString() {
                return "{" +
                        "inputMode=" + inputMode +
                        ", volume=" + volume +
                        ", tone=" + tone +
                        ", eq=" + eq +
                        ", effect=" + effect +
                        '}';
            }



            /**
             * Holds the levels bound to the keys mic_vol and effect_vol, both ints defaulting to 0
             * when absent.
             */
            public static class VolumeBean implements Serializable {
                @Expose
                @SerializedName("mic_vol")
                public int micVol;
                @Expose
                @SerializedName("effect_vol")
                public int effectVol;

                @Override
                public String toString() {
                    return "{" +
                            "micVol=" + micVol +
                            ", effectVol=" + effectVol +
                            '}';
                }
            }

            public static class MicTone implements Serializable {
                @Expose
                @SerializedName("enable")
                public boolean enable;
                @Expose
                @SerializedName("value")
                public int value;

                @Override
                public String toString() {
                    return "MicTone{" +
                            "enable=" + enable +
                            ", value=" + value +
                            '}';
                }
            }

            /**
             * Binds the same keys as the music EqBean but keeps the snake_case names as field
             * names; it has no toString of its own, so MicBean.toString prints the default Object
             * form for it.
             */
            public static class EqBean implements Serializable {
                @Expose
                @SerializedName("enable")
                public boolean enable;
                @Expose
                @SerializedName("enable_id")
                public int enable_id;
                @Expose
                @SerializedName("eq_array")
                public List<EqArray> eq_array;

                /**
                 * Fields are declared in a different order from the music preset, which does not
                 * matter because Gson matches by key.
                 */
                public static class EqArray implements Serializable {
                    @Expose
                    @SerializedName("id")
                    public int id;
                    @Expose
                    @SerializedName("name")
                    public String name;
                    @Expose
                    @SerializedName("writeable")
                    public boolean writeable;
                    @Expose
                    @SerializedName("param")
                    public List<ParamBean> param;


                    /**
                     * A separate type from the music ParamBean with no getFrequencyReadable, so
                     * code written for one does not accept the other.
                     */
                    public static class ParamBean implements Serializable {
                        @Expose
                        @SerializedName("frequency")
                        public int frequency;
                        @Expose
                        @SerializedName("gain")
                        public int gain;
                        @Expose
                        @SerializedName("q")
                        public int q;
                        @Expose
                        @SerializedName("type")
                        public int type;

                        @Override
                        public String toString() {
                            return "{" +
                                    "frequency=" + frequency +
                                    ", gain=" + gain +
                                    ", q=" + q +
                                    ", type=" + type +
                                    '}';
                        }
                    }
                }
            }

            /**
             * enable_id is a number and effect_names a list of id and name pairs; toString prints
             * only enableId.
             */
            public static class EffectBean implements Serializable {
                @Expose
                @SerializedName("enable")
                public boolean enable;
                @Expose
                @SerializedName("enable_id")
                public int enableId;
                @Expose
                @SerializedName("effect_names")
                public List<EffectName> effectNames;

                @Override
                public String toString() {
                    return "{" +
                            "enableId=" + enableId +
                            '}';
                }

                /**
                 * Pairs a numeric id with a display name, read from the keys id and name.
                 */
                public static class EffectName implements Serializable {
                    @Expose
                    @SerializedName("id")
                    public int id;
                    @Expose
                    @SerializedName("name")
                    public String name;

                    @Override
                    public String toString() {
                        return "EffectName{" +
                                "id=" + id +
                                ", name='" + name + '\'' +
                                '}';
                    }
                }
            }
        }
    }
}
