/*
 * Gson-mapped audio effect settings under an "args" key. A "music" branch holds a single bandpass
 * filter switch. A "mic" branch holds three sections: effect presets, equalizer bands and magic
 * sound values. The three mic sections share one shape, a list of entries plus an enable flag and
 * an enable_id, and equalizer entries nest a further list of filter band parameters. Every class
 * is Serializable and overrides toString, so a parsed tree prints as one nested string.
 */
package com.quavitia.deviceapi.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MicroEffect implements Serializable {
    @Expose
    @SerializedName("args")
    public ArgsBean argsBean;

    @Override
    public String toString() {
        return "MicroEffect{" +
                "argsBean=" + argsBean +
                '}';
    }


    /**
     * All nested classes here are static, so Gson can build each one without an enclosing
     * instance.
     */
    public static class ArgsBean implements Serializable {
        /**
         * Either branch is null after parsing when its key is missing from the JSON.
         */
        @Expose
        @SerializedName("music")
        public MusicBean music;
        @Expose
        @SerializedName("mic")
        public MicBean mic;

        @Override
        public String toString() {
            return "ArgsBean{" +
                    "music=" + music +
                    ", mic=" + mic +
                    '}';
        }

        public static class MusicBean implements Serializable {

            /**
             * Null when the "bandpass_filter" key is absent, which is different from a present
             * filter with enable false.
             */
            @Expose
            @SerializedName("bandpass_filter")
            public BandpassfilterBean bandpassfilter;

            @Override
            public String toString() {
                return "MusicBean{" +
                        "bandpassfilter=" + bandpassfilter +
                        '}';
            }


            public static class BandpassfilterBean implements Serializable {


                /**
                 * A missing "enable" key leaves this primitive false, the same result as an
                 * explicit false.
                 */
                @Expose
                @SerializedName("enable")
                public boolean enable;

                @Override
                public String toString() {
                    return "BandpassfilterBean{" +
                            "enable=" + enable +
                            '}';
                }
            }

        }

        public static class MicBean implements Serializable {

            /**
             * Each of the three sections is parsed independently and is null if its key is absent.
             */
            @Expose
            @SerializedName("effect")
            public EffectBean effect;
            @Expose
            @SerializedName("eq")
            public EqBean eq;
            @Expose
            @SerializedName("magic_sound")
            public MagicBean magicSound;

            @Override
            public String toString() {
                return "MicBean{" +
                        "effect=" + effect +
                        ", eq=" + eq +
                        ", magicSound=" + magicSound +
                        '}';
            }

            public static class EffectBean implements Serializable {
                /**
                 * The list is null, not empty, when the key is absent, so callers iterating it
                 * must check for null first.
                 */
                @Expose
                @SerializedName("array")
                public List<EffectArray> array;
                @Expose
                @SerializedName("enable")
                public boolean enable;
                /**
                 * An int that defaults to 0 when absent; nothing in this class ties it to the id
                 * of an entry in the array.
                 */
                @Expose
                @SerializedName("enable_id")
                public int enableId;

                @Override
                public String toString() {
                    return "EffectBean{" +
                            "array=" + array +
                            ", enable=" + enable +
                            ", enableId=" + enableId +
                            '}';
                }

                public static class EffectArray implements Serializable {

                    @Expose
                    @SerializedName("id")
                    public int id;
                    @Expose
                    @SerializedName("name")
                    public String name;
                    /**
                     * Kept as an opaque string; this class does not parse it.
                     */
                    @Expose
                    @SerializedName("preset")
                    public String preset;

                    @Override
                    public String toString() {
                        return "EffectArray{" +
                                "id=" + id +
                                ", name='" + name + '\'' +
                                ", preset='" + preset + '\'' +
                                '}';
                    }
                }


            }

            /**
             * Same array, enable and enable_id layout as EffectBean, but each entry also carries
             * its own list of band parameters.
             */
            public static class EqBean implements Serializable {
                @Expose
                @SerializedName("array")
                public List<EqArray> array;
                @Expose
                @SerializedName("enable")
                public boolean enable;
                @Expose
                @SerializedName("enable_id")
                public int enableId;

                @Override
                public String toString() {
                    return "EqBean{" +
                            "array=" + array +
                            ", enable=" + enable +
                            ", enableId=" + enableId +
                            '}';
                }

                public static class EqArray implements Serializable {

                    @Expose
                    @SerializedName("id")
                    public int id;
                    @Expose
                    @SerializedName("name")
                    public String name;
                    /**
                     * Defaults to false when the key is absent.
                     */
                    @Expose
                    @SerializedName("writeable")
                    public boolean writeable;
                    /**
                     * Null when "param" is missing; otherwise one element per filter band.
                     */
                    @Expose
                    @SerializedName("param")
                    public List<ParamArray> param;

                    @Override
                    public String toString() {
                        return "EqArray{" +
                                "id=" + id +
                                ", name='" + name + '\'' +
                                ", writeable=" + writeable +
                                ", param=" + param +
                                '}';
                    }

                    /**
                     * All four band values are ints, so they must arrive as whole numbers: a
                     * fractional JSON number such as 1.5 fails parsing.
                     */
                    public static class ParamArray implements Serializable {
                        @Expose
                        @SerializedName("frequency")
                        public int frequency;
                        @Expose
                        @SerializedName("q")
                        public int q;
                        @Expose
                        @SerializedName("gain")
                        public int gain;
                        @Expose
                        @SerializedName("type")
                        public int type;

                        @Override
                        public String toString() {
                            // Prints without a class name and lists gain before q, unlike the
                            // field order, so log lines read frequency, gain, q, type.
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
             * Magic sound entries carry a single int value each, rather than a preset string or a
             * band list.
             */
            public static class MagicBean implements Serializable {
                @Expose
                @SerializedName("array")
                public List<MagicArray> array;
                @Expose
                @SerializedName("enable")
                public boolean enable;
                @Expose
                @SerializedName("enable_id")
                public int enableId;

                @Override
                public String toString() {
                    return "MagicBean{" +
                            "array=" + array +
                            ", enable=" + enable +
                            ", enableId=" + enableId +
                            '}';
                }

                public static class MagicArray implements Serializable {
                    @Expose
                    @SerializedName("id")
                    public int id;
                    @Expose
                    @SerializedName("name")
                    public String name;
                    /**
                     * Defaults to 0 when the key is missing.
                     */
                    @Expose
                    @SerializedName("value")
                    public int value;

                    @Override
                    public String toString() {
                        return "MagicArray{" +
                                "id=" + id +
                                ", name='" + name + '\'' +
                                ", value=" + value +
                                '}';
                    }
                }
            }

        }
    }
}
