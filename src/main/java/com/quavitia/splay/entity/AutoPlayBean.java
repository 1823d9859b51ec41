/*
 * Gson model of an autoplay reply. args holds a list of schedule entries, each with timing, volume
 * and mode fields and a nested Song group of PlayerRunlist.Song items. toAutoPlay walks that tree
 * once and builds an AutoPlay whose entries each carry a list of SonaSound objects, turning item
 * type strings into numbers. Each call builds fresh objects and leaves the bean itself unchanged.
 */
package com.quavitia.splay.entity;

import arn.utils.StringUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quavitia.db.entity.SonaSound;
import com.quavitia.deviceapi.entity.AutoPlay;
import com.quavitia.splay.protocol.RspMsg;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AutoPlayBean extends RspMsg {
    /**
     * Filled from the JSON key args; when the key is absent it stays null, and toAutoPlay then
     * returns null.
     */
    @SerializedName("args")
    @Expose
    private ArgsBean args;

    /**
     * Inner holder for one entry's song group: a type string and the items read from song_list.
     */
    public class Song implements Serializable {
        @SerializedName("type")
        @Expose
        private String type;
        @SerializedName("song_list")
        @Expose
        private List<PlayerRunlist.Song> list;

        public String getType() {
            return type;
        }

        public List<PlayerRunlist.Song> getList() {
            return list;
        }

        @Override
        public String toString() {
            return "Song{" +
                    ", type ='" + type + '\'' +
                    ", list =" + list +
                    '}';
        }
    }

    /**
     * One autoplay schedule entry read from JSON. toAutoPlay copies only id, name, state, the two
     * times, period, volume and song; action, play_mode and input_mode stay on this object.
     */
    public class AutoPlayEntity implements Serializable {
        @SerializedName("id")
        @Expose
        private int id;
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("state")
        @Expose
        private String state;
        @SerializedName("starttime")
        @Expose
        private int starttime;
        @SerializedName("endtime")
        @Expose
        private int endtime;
        @SerializedName("period")
        @Expose
        private int period;
        @SerializedName("volume")
        @Expose
        private int volume;
        @SerializedName("action")
        @Expose
        private String action;
        @SerializedName("play_mode")
        @Expose
        private String play_mode;
        @SerializedName("input_mode")
        @Expose
        private String input_mode;
        @SerializedName("song")
        @Expose
        private Song song;

        public String getAction() {
            return action;
        }

        public int getEndTime() {
            return endtime;
        }

        public int getId() {
            return id;
        }

        public String getInput_mode() {
            return input_mode;
        }

        public String getName() {
            return name;
        }

        public int getPeriod() {
            return period;
        }

        public String getPlay_mode() {
            return play_mode;
        }

        public Song getSong() {
            return song;
        }

        public int getStartTime() {
            return starttime;
        }

        public String getState() {
            return state;
        }

        public int getVolume() {
            return volume;
        }

        @Override
        public String toString() {
            return "AutoPlayEntity{" +
                    "id ='" + id + '\'' +
                    ", name ='" + name + '\'' +
                    ", state ='" + state + '\'' +
                    ", starttime ='" + starttime + '\'' +
                    ", endtime ='" + endtime + '\'' +
                    ", period ='" + period + '\'' +
                    ", volume ='" + volume + '\'' +
                    ", action ='" + action + '\'' +
                    ", play_mode ='" + play_mode + '\'' +
                    ", input_mode ='" + input_mode + '\'' +
                    ", song =" + song +
                    '}';
        }
    }

    public AutoPlayBean.ArgsBean getArgs() {
        return args;
    }

    /**
     * Converts the parsed reply into an AutoPlay with id "autoplan", a count string and one
     * AutoplayEntity per schedule entry, in list order. Example: two entries, one with three songs
     * and one with none, give count "2" and entries holding three and zero SonaSound objects.
     */
    public AutoPlay toAutoPlay() {
        AutoPlay res = null;
        AutoPlay temp = new AutoPlay();

        // A missing args or autoplay list gives null rather than an empty AutoPlay. An empty list
        // passes this check and gives count "0", with the autoplay field left as the AutoPlay
        // constructor set it.
        if (args == null || args.autoplay == null) {
            return res;
        }
        temp.id = "autoplan";
        // The count is sent as a string, made by joining the size to an empty string, so a size of
        // 3 becomes "3".
        temp.count = args.autoplay.size() + "";
        for (int i = 0; i < args.autoplay.size(); i++) {
            AutoPlay.AutoplayEntity autoplayEntity = new AutoPlay.AutoplayEntity();
            AutoPlayBean.AutoPlayEntity temEntity = args.autoplay.get(i);

            autoplayEntity.setId(temEntity.getId());
            autoplayEntity.setName(temEntity.getName());
            autoplayEntity.setState(temEntity.getState());
            // The start time is stored through setTime, while the end time goes through
            // setEndtime.
            autoplayEntity.setTime(temEntity.getStartTime());
            autoplayEntity.setEndtime(temEntity.getEndTime());
            autoplayEntity.setPeriod(temEntity.getPeriod());
            autoplayEntity.setVolume(temEntity.getVolume());

            // A new list is made for each entry. It stays empty when the entry has no song group
            // or no items, so every converted entry still receives a list.
            ArrayList<SonaSound> list = new ArrayList<>();
            if (temEntity.getSong() != null && temEntity.getSong().getList() != null) {
                for (int j = 0; j < temEntity.getSong().getList().size(); j++) {
                    SonaSound player = new SonaSound();
                    PlayerRunlist.Song song = temEntity.getSong().getList().get(j);
                    // Type codes are song 0, album 1 and radio 2. Any other string, including
                    // null, falls back to 0. Calling equals on the literal avoids a null pointer
                    // when the type is missing.
                    if ("song".equals(song.getType())) {
                        player.setType(0);
                    } else if ("album".equals(song.getType())) {
                        player.setType(1);
                    } else if ("radio".equals(song.getType())) {
                        player.setType(2);
                    } else {
                        player.setType(0);
                    }
                    // The id is copied only when StringUtils.isBlank says it is not blank. The
                    // fields below are copied whenever they are non-null.
                    if (!StringUtils.isBlank(song.getId())) {
                        player.setId(song.getId());
                    }
                    if (song.getUrl() != null) {
                        player.setLink(song.getUrl());
                    }
                    if (song.getSource() != null) {
                        player.setSource(song.getSource());
                    }
                    if (song.getName() != null) {
                        player.setName(song.getName());
                    }
                    if (song.getArtist() != null) {
                        player.setArtistname(song.getArtist());
                    }
                    list.add(player);
                }
            }
            autoplayEntity.setSonaSounds(list);

            // The autoplay list is created on the first entry only, so nothing is allocated for it
            // unless at least one entry exists.
            if (temp.autoplay == null) {
                temp.autoplay = new ArrayList<>();
            }
            temp.autoplay.add(autoplayEntity);
        }
        res = temp;

        return res;
    }

    /**
     * Static wrapper for the args object. getList and setList read and write the autoplay field,
     * which toAutoPlay also reads directly.
     */
    public static class ArgsBean {
        @SerializedName("autoplay")
        @Expose
        private ArrayList<AutoPlayEntity> autoplay;

        public ArrayList<AutoPlayEntity> getList() {
            return autoplay;
        }

        public void setList(ArrayList<AutoPlayEntity> count) {
            this.autoplay = count;
        }

        @Override
        public String toString() {
            return "ArgsBean{" +
                    "autoplay =" + autoplay +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "AutoPlayBean{" +
                "args =" + args +
                '}';
    }
}
