/*
 * Models timed playback entries as Gson-mapped classes and turns them back into request JSON by
 * hand. AutoPlay holds AutoplayEntity items whose times, period and volume are stored as strings
 * and read as ints, with times counted in seconds from midnight. Each entry's songs sit in a
 * nested Runlist whose first ListBean lists SongListBean items, and each item can be converted to
 * a SonaSound. Setting songs as SonaSound objects rebuilds that Runlist through the package-level
 * Runlist generator and a parse back. Writing JSON regenerates it from the SonaSound list again.
 */
package com.quavitia.deviceapi.entity;

import android.content.Context;

import arn.utils.JsonParse;
import arn.utils.Utils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quavitia.db.entity.SonaSound;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class AutoPlay implements Serializable {

     @Expose
     @SerializedName("id")
     public String id;

     @Expose
     @SerializedName("count")
     public String count;

     @Expose
     @SerializedName("autoplay")
     public List<AutoplayEntity> autoplay;

    @Override
    public String toString() {
        return "AutoPlay{" +
                "id='" + id + '\'' +
                ", count='" + count + '\'' +
                ", autoplay=" + autoplay +
                '}';
    }

    /**
     * Numeric fields pass through Utils.string2Int with per-field defaults: 0 for time and period,
     * -1 for endtime and 50 for volume. id starts at -1, and toJsonStirng does not write it.
     */
    public static class AutoplayEntity implements Serializable {


        @Expose
        @SerializedName("id")
        private int id = -1;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        @SerializedName("name")
        @Expose
        private String name;

        @SerializedName("state")
        @Expose
        private String state;

        @SerializedName("time")
        @Expose
        private String time;

        @SerializedName("endtime")
        @Expose
        private String endtime;

        @SerializedName("period")
        @Expose
        private String period;

        @SerializedName("volume")
        @Expose
        private String volume;

        @SerializedName("song_list")
        @Expose
        private Runlist songList;

        @SerializedName("sonaSounds")
        @Expose
        private List<SonaSound> sonaSounds;

        public List<SonaSound> getSonaSounds() {
            // A non-empty songList wins, because sonaSounds is replaced from it on each call. A
            // stored list survives only while songList is absent or empty, and the result may be
            // null.
            if ((songList != null) && (songList.list != null) && (songList.list.size() > 0)) {
                sonaSounds = songList.getSonaSounds();
            }
            return sonaSounds;
        }

        public void setSonaSounds(List<SonaSound> sounds) {
            sonaSounds = sounds;

            // Keeps songList in step, since toJsonStirng and getSongReadable read songList rather
            // than sonaSounds.
            songList = toAutoPlaySongList(sonaSounds);
        }

        public static Runlist toAutoPlaySongList(List<SonaSound> sounds) {
            // The qualified name reaches the package-level Runlist. Inside AutoPlay the simple
            // name Runlist means the nested class, and that is the class the JSON is parsed into.
            String json = com.quavitia.deviceapi.entity.Runlist.generateRunListForAutoPlay(sounds);
            return JsonParse.parse(json, Runlist.class);
        }

        /**
         * Turns endtime seconds into zero-padded HH:MM and drops leftover seconds. For example,
         * 27000 gives hour 7 and minute 450 - 420 = 30, so the result is "07:30".
         */
        public String getEndTimeReadble() {
            int endTime = Utils.string2Int(endtime, 0);
            int hour = endTime / 60 / 60;
            String hor = (hour > 9 ? hour + "" : "0" + hour);
            int min = endTime / 60 - hour * 60;
            String minu = min > 9 ? min + "" : "0" + min;

            return hor + ":" + minu;
        }

        public int getEndtime() {
            // The -1 default is what toJsonStirng checks to leave endtime out.
            return Utils.string2Int(endtime, -1);
        }

        public void setEndtime(int endtime) {
            this.endtime = "" + endtime;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean getState() {
            // True only for the exact text "open"; null or any other value reads as false.
            return (state != null) && (state.equals("open"));
        }

        public void setState(String state) {
            this.state = state;
        }

        public int getTime() {
            return Utils.string2Int(time, 0);
        }

        public void setTime(int time) {
            this.time = time + "";
        }

        // Stores the current time of day as seconds since midnight
        public void setTimeNow() {
            Calendar now = new GregorianCalendar();
            int hour = now.get(Calendar.HOUR_OF_DAY);
            // Seconds within the minute are dropped, so 14:05:40 stores 50700, that is 14*3600 +
            // 5*60.
            time = hour * 60 * 60 + now.get(Calendar.MINUTE) * 60 + "";

        }

        public int getTimeMin() {
            int min = Utils.string2Int(time, 0);
            int hour = min / 60 / 60;
            // For 50700 the hour is 14, so the minutes are 845 - 840 = 5.
            return min / 60 - hour * 60;
        }

        public int getTimeHour() {
            int min = Utils.string2Int(time, 0);
            int hour = min / 60 / 60;
            return hour;
        }


        /**
         * Same HH:MM formatting as getEndTimeReadble, applied to time; the default 0 shows as
         * "00:00".
         */
        public String getTimeReadble() {
            int time = Utils.string2Int(this.time, 0);
            int hour = time / 60 / 60;
            String hor = (hour > 9 ? hour + "" : "0" + hour);
            int min = time / 60 - hour * 60;
            String minu = min > 9 ? min + "" : "0" + min;

            return hor + ":" + minu;
        }

        public int getPeriod() {
            return Utils.string2Int(period, 0);
        }

        public void setPeriod(int period) {
            this.period = period + "";
        }


        public String getPeriodReadable(Context context) {

            return arn.utils.Utils.getPeriodReadable(context, Utils.string2Int(period, 0));
        }

        public int getVolume() {
            // The default here is 50, not 0 as for time and period.
            return Utils.string2Int(volume, 50);
        }

        public void setVolume(int volume) {
            this.volume = volume + "";
        }

        public void setVolume(String volume) {
            this.volume = volume;
        }



        /**
         * Builds JSON by hand; name has quotes and backslashes escaped, other values go in
         * unescaped, and a null field appears as the quoted text "null". songList must be set
         * before this is called. Its JSON is regenerated from
         * getSonaSounds rather than copied.
         */
        public String toJsonStirng() {
            // time, period and volume are written as quoted strings even though the getters treat
            // them as numbers. endtime is added only when getEndtime is not -1.
            String json = "{\n" +
                    "\"name\": \"" + escapeJson(name) + "\"," +
                    "\"state\": \"" + state + "\"," +
                    "\"time\": \"" + time + "\"," +
                    ((getEndtime() != -1) ? ("\"endtime\": \"" + endtime + "\",") : "") +
                    "\"period\": \"" + period + "\"," +
                    "\"volume\": \"" + volume + "\"," +
                    "\"song_list\": " + songList.toJsonString() + "" +
                    "}";

            return json;

        }

        /**
         * Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
         * are not doubled again. Other characters, such as newlines, pass through unchanged.
         */
        private static String escapeJson(String s) {
            if (s == null) {
                return null;
            }
            return s.replace("\\", "\\\\").replace("\"", "\\\"");
        }

        public String getSongReadable() {
            String s = "";
            // Reads only the first ListBean. Songs named A and B give "  A  B", with each name led
            // by two spaces, and no songs give an empty string.
            if ((songList != null) && (songList.list != null) && (songList.list.size() > 0)) {
                Runlist.ListBean list = songList.list.get(0);
                for (int i = 0; list != null && list.songList != null && i < list.songList.size(); i++) {
                    s += "  " + list.songList.get(i).name;
                }
            }

            return s;
        }


        @Override
        public String toString() {
            return "AutoplayEntity{" +
                    "name='" + name + '\'' +
                    ", state='" + state + '\'' +
                    ", time='" + time + '\'' +
                    ", period='" + period + '\'' +
                    ", volume='" + volume + '\'' +
                    ", songList=" + songList +
                    '}';
        }
    }

    public String toJsonString() {
        // id and count are always written as "autoplan" and "1", whatever the fields hold.
        // autoplay must be non-null.
        String jsonEx = "{\n" + "\"id\": \"autoplan\"," + "\"count\": \"1\"," + "\"autoplay\": [";
        String json = "";
        for (int i = 0; i < autoplay.size(); i++) {
            json += autoplay.get(i).toJsonStirng() + ",";
        }

        // Drops the comma after the last entry. With an empty list nothing is added, and the
        // result ends in an empty array.
        if (json.contains(",")) {
            json = json.substring(0, json.length() - 1);
        }

        json += "]}";

        return jsonEx + json;
    }

    public static class Runlist implements Serializable {

        @Expose
        @SerializedName("id")
        public String id;

        @Expose
        @SerializedName("running")
        public String running;

        @Expose
        @SerializedName("action")
        public String action;

        @Expose
        @SerializedName("mode")
        public String mode;

        @Expose
        @SerializedName("list")
        public List<ListBean> list;

        /**
         * Always returns a list. It is empty when list, its first ListBean or that bean's songList
         * is missing, and items whose getSonaSound gives null are skipped.
         */
        public List<SonaSound> getSonaSounds() {
            List<SonaSound> sounds = new ArrayList<>();
            if ((list != null) && (list.size() > 0)) {
                ListBean listBean = list.get(0);
                if (listBean == null || listBean.songList == null) {
                    return sounds;
                }
                List<ListBean.SongListBean> listBeans = listBean.songList;


                for (int i = 0; i < listBeans.size(); i++) {
                    ListBean.SongListBean sb = listBeans.get(i);
                    SonaSound sound = sb.getSonaSound();
                    if (sound != null) {
                        sounds.add(sound);
                    }
                }
            }
            return sounds;
        }

        public String toJsonString() {
            // Regenerates JSON from the converted sounds, so id, running, action, mode and any
            // dropped items are not carried over.
            return com.quavitia.deviceapi.entity.Runlist.generateRunListForAutoPlay(getSonaSounds());
        }

        public static class ListBean implements Serializable {

            @Expose
            @SerializedName("id")
            public String id;

            @Expose
            @SerializedName("type")
            public String type;

            @Expose
            @SerializedName("name")
            public String name;

            @Expose
            @SerializedName("count")
            public String count;

            @Expose
            @SerializedName("song_list")
            public List<SongListBean> songList;

            public static class SongListBean implements Serializable {
                @Expose
                @SerializedName("source")
                public String source;

                @Expose
                @SerializedName("name")
                public String name;

                @Expose
                @SerializedName("artist")
                public String artist;

                @Expose
                @SerializedName("fmid")
                public String fmid;
                @Expose
                @SerializedName("albumid")
                public String albumid;

                @Expose
                @SerializedName("sid")
                public String sid;
                @Expose
                @SerializedName("url")
                public String url;

                /**
                 * Picks the id by priority: sid as type 0, then albumid as type 1, then fmid as
                 * type 2. With only url set, the type comes from source and no id is set. With
                 * none of them, the item is dropped by returning null.
                 */
                public SonaSound getSonaSound() {
                    SonaSound sound = new SonaSound();
                    if (sid != null) {
                        sound.setType(0);
                        sound.setId(sid);
                    } else if (albumid != null) {
                        sound.setType(1);
                        sound.setId(albumid);
                    } else if (fmid != null) {
                        sound.setType(2);
                        sound.setId(fmid);
                    } else if (this.url != null) {

                        // equals is called on source, so url-only items need a source. "migu"
                        // gives type 0, and any other source gives type 1.
                        if (source.equals("migu")) {
                            sound.setType(0);
                        } else {
                            sound.setType(1);
                        }

                    } else {
                        return null;
                    }

                    sound.setSource(source);
                    sound.setName(name);
                    sound.setArtistname(artist);
                    sound.setLink(this.url);


                    return sound;
                }
            }
        }
    }
}
