/*
 * Defines the three playback modes and converts between them and strings. getMode maps a mode name
 * to a constant and falls back to allrepeat for null or unrecognised names. getNextMode steps
 * through the modes in a fixed cycle, and a null input also yields allrepeat.
 */
package com.quavitia.deviceapi.enums;

import java.io.Serializable;

//<PlayMode:allrepeat轮循播放（列表循环播放）、shuffle随机播放(R)、repeatonce单曲循环>
public enum PlayMode  implements Serializable {
    allrepeat,
    shuffle,
    repeatonce,

    ;

    /**
     * 根据名称获取播放模式，未知或为空时返回 allrepeat
     * @param id 播放模式名称
     * @return 对应的播放模式
     */
    public static PlayMode getMode(String id) {
        if(id == null) return allrepeat;
        PlayMode playMode;
        // The string switch is case-sensitive, so for example "Shuffle" or "SHUFFLE" falls to the
        // default and gives allrepeat.
        switch (id) {
            case "shuffle":
                playMode = shuffle;
                break;
            case "repeatonce":
                playMode = repeatonce;
                break;
            default:
                playMode = allrepeat;

        }
        return playMode;
    }

    // 获取下一个播放模式：allrepeat -> shuffle -> repeatonce -> allrepeat
    public  static PlayMode getNextMode(PlayMode playMode) {
        if (playMode == null) {
            return allrepeat;
        }
        switch (playMode) {
            case allrepeat:
                return shuffle;
            case shuffle:
                return repeatonce;
            case repeatonce:
                return allrepeat;
            // All three constants are handled above; the default branch lets the method compile,
            // because a switch over an enum is not treated as exhaustive.
            default:
                return allrepeat;
        }

    }

}
