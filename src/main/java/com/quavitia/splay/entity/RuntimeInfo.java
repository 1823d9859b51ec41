package com.quavitia.splay.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quavitia.udp.bean.PlayState;

/**
 * Holds the player's runtime state from a reply: playback, play mode, volume, play time, input
 * mode and the current song as a PlayerRunlist.Song. getPlayState copies these into a new
 * PlayState, turning numbers into strings. The setters let callers change mode, volume, time and
 * input mode locally, for example before building a new state.
 */
public class RuntimeInfo {
    @SerializedName("playback")
    @Expose
    private String playback;
    @SerializedName("play_mode")
    @Expose
    private String play_mode;
    @SerializedName("volume")
    @Expose
    private int volume;
    @SerializedName("playtime")
    @Expose
    private int playtime;
    @SerializedName("input_mode")
    @Expose
    private String input_mode;
    @SerializedName("song")
    @Expose
    private PlayerRunlist.Song song;

    public String getInput_mode() {
        return input_mode;
    }

    /**
     * Returns a new PlayState on each call. volume, playtime and duration become decimal strings,
     * so volume 35 becomes "35". Song fields are copied only when a current song is present, and
     * otherwise stay at PlayState's defaults.
     */
    public PlayState getPlayState() {
        PlayState playState = new PlayState();

        playState.setAction(playback);
        playState.setMode(play_mode);
        // volume and playtime are primitives, so a missing key gives the string "0", not null.
        playState.setVolume(volume + "");
        playState.setPlaytime(playtime + "");
        playState.setInputMode(input_mode);


        if (song != null) {
            playState.setSource(song.getSource());
            playState.setSid(song.getId());
            playState.setIdtype(song.getType());//["song","album","radio"]
            // For a migu song the url can be present while type is null, so idtype may be null
            // while url is set.
            playState.setUrl(song.getUrl());

            playState.setDuration(song.getDuration() + "");
        }


        return playState;
    }

    public String getPlay_mode() {
        return play_mode;
    }

    public String getPlayback() {
        return playback;
    }

    public int getPlaytime() {
        return playtime;
    }

    public PlayerRunlist.Song getSong() {
        return song;
    }

    public int getVolume() {
        return volume;
    }


    public void setInput_mode(String input_mode) {
        this.input_mode = input_mode;
    }

    public void setPlay_mode(String play_mode) {
        this.play_mode = play_mode;
    }


    public void setPlaytime(int playtime) {
        this.playtime = playtime;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    @Override
    public String toString() {
        return "Runtime{" +
                "playback ='" + playback + '\'' +
                ", play_mode ='" + play_mode + '\'' +
                ", volume ='" + volume + '\'' +
                ", playtime ='" + playtime + '\'' +
                ", input_mode ='" + input_mode + '\'' +
                ", song =" + song +
                '}';
    }
}
