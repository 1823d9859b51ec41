/*
 * Serializable holder for one playback report from a device, keeping each field as the raw text it
 * arrived in. Numeric getters parse on demand and return a default when the text is missing or not
 * an integer. The two static comparisons tell whether the transport state (action, mode, volume)
 * or the current track identity changed between two successive reports, with null reports handled
 * explicitly. Fields are filled through the setters, as Utils.getPlayingState does, or through the
 * constructor.
 */
package com.quavitia.udp.bean;

import android.util.Log;

import java.io.Serializable;
import java.util.List;

public class PlayState implements Serializable {

    private static final String TAG = "PlayingState_";

    /**
     * Null means the key was absent, or empty or "null" when parsed by Utils.getPlayingState.
     */
    private String source;
    private String action;
    private String mode;
    private String playtime;
    private String duration;
    private String volume;
    private String idtype;
    private String sid;
    private String url;
    private String nextsid;
    private String albumid;
    private String fmid;
    private String ssid;
    private String sindex;
    private String inputMode;
    /**
     * Not included in toString or in either comparison.
     */
    private List<String> inputModes;
    private String ip;

    public PlayState() {
    }

    /**
     * Leaves inputMode, inputModes and ip null.
     */
    public PlayState(String source, String action, String mode, String playtime, String duration, String volume, String idtype, String sid, String url, String nextsid, String albumid, String fmid, String ssid, String sindex) {
        this.source = source;
        this.action = action;
        this.mode = mode;
        this.playtime = playtime;
        this.duration = duration;
        this.volume = volume;
        this.idtype = idtype;
        this.sid = sid;
        this.url = url;
        this.nextsid = nextsid;
        this.albumid = albumid;
        this.fmid = fmid;
        this.ssid = ssid;
        this.sindex = sindex;
    }

    /**
     * Two null reports count as equal, and exactly one null counts as a change. Otherwise the
     * action, mode and parsed volume are joined into one string and compared. Volume goes through
     * getVolume, so "030" and "30" match, and a missing volume matches "0".
     */
    public static boolean isEqAction(PlayState lastPlayingState, PlayState newPlayingState) {
        boolean isEq = false;
        if (lastPlayingState == null && newPlayingState == null) {
            isEq = true;
        } else if (lastPlayingState == null || newPlayingState == null) {
            isEq = false;
        } else {
            isEq = (lastPlayingState.getAction() + lastPlayingState.getMode() + lastPlayingState.getVolume())
                    .equals(newPlayingState.getAction() + newPlayingState.getMode() + newPlayingState.getVolume());
        }
        return isEq;
    }

    /**
     * getSource turns a null source into "", while the other null fields join as the text "null".
     * Only track identity is compared, so a change in playtime, volume or action alone still
     * counts as the same song.
     */
    public static boolean isEqSong(PlayState lastPlayingState, PlayState newPlayingState) {
        boolean isEq = false;
        if (lastPlayingState == null && newPlayingState == null) {
            isEq = true;
        } else if (lastPlayingState == null || newPlayingState == null) {
            isEq = false;
        } else {
            isEq = (lastPlayingState.getSource() +
                    lastPlayingState.getIdtype() +
                    lastPlayingState.getSid() +
                    lastPlayingState.getFmid() +
                    lastPlayingState.getAlbumid() +
                    lastPlayingState.getUrl())
                    .equals(newPlayingState.getSource() +
                            newPlayingState.getIdtype() +
                            newPlayingState.getSid() +
                            newPlayingState.getFmid() +
                            newPlayingState.getAlbumid() +
                            newPlayingState.getUrl());
        }
        return isEq;
    }

    public String getAction() {
        return action;
    }

    public String getAlbumid() {
        return albumid;
    }

    /**
     * Returns 0 when duration is null or not an integer string, for example "abc" or "12.5".
     */
    public int getDuration() {
        int d = 0;
        try {
            d = Integer.valueOf(duration);
        } catch (NumberFormatException e) {
        } catch (NullPointerException e) {
        }
        return d;
    }

    public String getFmid() {
        return fmid;
    }

    public String getIdtype() {
        return idtype;
    }

    public String getInputMode() {
        return inputMode;
    }

    public List<String> getInputModes() {
        return inputModes;
    }

    public String getIp() {
        return ip;
    }

    public String getMode() {
        return mode;
    }

    public String getNextsid() {
        return nextsid;
    }

    /**
     * Same parsing rule as getDuration: missing or non-numeric playtime gives 0.
     */
    public int getPlaytime() {
        int d = 0;
        try {
            d = Integer.valueOf(playtime);
        } catch (NumberFormatException e) {
        } catch (NullPointerException e) {
        }
        return d;
    }

    public String getSid() {
        return sid;
    }

    /**
     * Defaults to -1 rather than 0, so index 0 can be told apart from a missing or unparsable
     * sindex.
     */
    public int getSindex() {
        int index = -1;
        try {
            index = Integer.valueOf(sindex);
        } catch (NumberFormatException e) {
        } catch (NullPointerException e) {
        }
        return index;
    }

    /**
     * Never returns null, which keeps isEqSong from treating a missing source as the text "null".
     */
    public String getSource() {
        return source == null ? "" : source;
    }

    public String getSsid() {
        return ssid;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Missing or non-numeric volume gives 0, so a caller cannot tell it from a real volume of 0.
     */
    public int getVolume() {
        int d = 0;
        try {
            d = Integer.valueOf(volume);
        } catch (NumberFormatException e) {
        } catch (NullPointerException e) {
        }
        return d;
    }

    /**
     * Only the exact lower-case "play" or "playing" count; any other action, or null, is not
     * playing.
     */
    public boolean isPlaying() {
        return action != null && (action.equals("play") || action.equals("playing"));
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setAlbumid(String albumid) {
        this.albumid = albumid;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setFmid(String fmid) {
        this.fmid = fmid;
    }

    public void setIdtype(String idtype) {
        this.idtype = idtype;
    }

    public void setInputMode(String inputMode) {
        this.inputMode = inputMode;
    }

    public void setInputModes(List<String> inputModes) {
        this.inputModes = inputModes;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setNextsid(String nextsid) {
        this.nextsid = nextsid;
    }

    public void setPlaytime(String playtime) {
        this.playtime = playtime;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setSindex(String sindex) {
        // Logs every value at error level, a null one as "null", before storing it.
        Log.e(TAG + "setSindex", String.valueOf(sindex));
        this.sindex = sindex;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    /**
     * Prints the raw stored strings, so nulls show as 'null', and leaves out inputMode and
     * inputModes.
     */
    @Override
    public String toString() {
        return "PlayingState{" +
                "source='" + source + '\'' +
                ", action='" + action + '\'' +
                ", mode='" + mode + '\'' +
                ", playtime='" + playtime + '\'' +
                ", duration='" + duration + '\'' +
                ", volume='" + volume + '\'' +
                ", idtype='" + idtype + '\'' +
                ", sid='" + sid + '\'' +
                ", url='" + url + '\'' +
                ", nextsid='" + nextsid + '\'' +
                ", albumid='" + albumid + '\'' +
                ", fmid='" + fmid + '\'' +
                ", ssid='" + ssid + '\'' +
                ", sindex='" + sindex + '\'' +
                ", ip='" + ip + '\'' +
                '}';
    }
}
