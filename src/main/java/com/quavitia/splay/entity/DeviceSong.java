/*
 * Parses a device's song-list reply with Gson and converts it into a DeviceSongList. Under "args"
 * the JSON key "songlist" is an array of single lists, and each one carries id, type, name, count
 * and a nested "song_list" of PlayerRunlist.Song entries. toDeviceSongList walks that tree in
 * order. For each song it calls getSonaSound and wraps the result in a DeviceSongList.Song. Fields
 * are filled by deserialization, and ArgsBean is the only part with a setter.
 */
package com.quavitia.splay.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quavitia.deviceapi.entity.DeviceSongList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DeviceSong {
    @SerializedName("args")
    @Expose
    private ArgsBean args;

    public ArgsBean getArgs() {
        return args;
    }

    /**
     * Returns null when args or its list is missing. An empty "songlist" still gives a
     * DeviceSongList whose playlist is empty. Target lists are added in source order, so target
     * index i describes source index i.
     */
    public DeviceSongList toDeviceSongList() {
        DeviceSongList playerSinglelist = new DeviceSongList();
        List<DeviceSongList.SingleList> singleListsTarget = new ArrayList<>();
        if (args != null&&args.list!=null) {
            for (int i = 0; i < args.list.size(); i++) {
                SingleList singleListSource= args.list.get(i);
                List<PlayerRunlist.Song> song_listSource = singleListSource.getSong_list();

                DeviceSongList.SingleList singleListTarget=new DeviceSongList.SingleList();
                List<DeviceSongList.Song> song_listTarget = new ArrayList<>();

                // The fields are copied as they are. count is taken from the reply and is not
                // recomputed from the number of songs.
                singleListTarget.id=singleListSource.getId();
                singleListTarget.type=singleListSource.getType();
                singleListTarget.name=singleListSource.getName();
                singleListTarget.count = singleListSource.getCount();

                // A single list without "song_list" still gets a non-null, empty song list in the
                // target.
                if (song_listSource!=null) {
                    for (PlayerRunlist.Song song : song_listSource) {
                        // getSonaSound picks the numeric type from the song's type string, or from
                        // its url and source. For example, type "album" becomes SonaSound type 1.
                        song_listTarget.add(new DeviceSongList.Song(song.getSonaSound()));
                    }
                }
                singleListTarget.setSong_list(song_listTarget);
                singleListsTarget.add(singleListTarget);
            }
            playerSinglelist.setPlaylist(singleListsTarget);
            return playerSinglelist;
        }
        return null;
    }

    public static class ArgsBean {

        @SerializedName("songlist")
        @Expose
        private ArrayList<SingleList> list;

        public ArrayList<SingleList> getList() {
            return list;
        }

        public void setList(ArrayList<SingleList> list) {
            this.list = list;
        }

        @Override
        public String toString() {
            return "ArgsBean{" +
                    "songlist =" + list +
                    '}';
        }
    }


    /**
     * Filled from each "songlist" entry. It has no setters, so its values come only from the
     * parsed JSON.
     */
    public class SingleList implements Serializable {
        @SerializedName("id")
        @Expose
        private int id;
        @SerializedName("type")
        @Expose
        private String type;
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("count")
        @Expose
        private int count;
        @SerializedName("song_list")
        @Expose
        private List<PlayerRunlist.Song> song_list;

        public int getId() {
            return id;
        }

        public int getCount() {
            return count;
        }

        public List<PlayerRunlist.Song> getSong_list() {
            return song_list;
        }

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }


        @Override
        public String toString() {
            return "SingleList{" +
                    "id ='" + id + '\'' +
                    ", type ='" + type + '\'' +
                    ", name ='" + name + '\'' +
                    ", count ='" + count + '\'' +
                    ", song_list =" + song_list +
                    '}';
        }

    }

    @Override
    public String toString() {
        return "DeviceSong{" +
                "args =" + args +
                '}';
    }
}
