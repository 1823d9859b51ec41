/*
 * Gson model of the favorites reply, in which args holds a list of SingleList groups, each with a
 * type, a count and PlayerRunlist.Song items. toDeviceFavoriteList turns each group into a
 * DeviceFavoriteList.SingleList whose songs are built from each item's SonaSound. It then sets
 * those groups as the playlist of a new DeviceFavoriteList.
 */
package com.quavitia.splay.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quavitia.deviceapi.entity.DeviceFavoriteList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DeviceFavorite {
    /**
     * One favorite group from JSON. Its count is kept as sent and is not compared with the length
     * of song_list.
     */
    public class SingleList implements Serializable {
        @SerializedName("type")
        @Expose
        private String type;
        @SerializedName("count")
        @Expose
        private int count;
        @SerializedName("song_list")
        @Expose
        private List<PlayerRunlist.Song> song_list;

        public int getCount() {
            return count;
        }

        public List<PlayerRunlist.Song> getSong_list() {
            return song_list;
        }

        public String getType() {
            return type;
        }

        @Override
        public String toString() {
            return "SingleList{" +
                    "type ='" + type + '\'' +
                    ", count ='" + count + '\'' +
                    ", song_list =" + song_list +
                    '}';
        }
    }

    public static class ArgsBean {
        @SerializedName("favorite")
        @Expose
        private ArrayList<SingleList> favorite;

        public ArrayList<SingleList> getList() {
            return favorite;
        }

        public void setList(ArrayList<SingleList> count) {
            this.favorite = count;
        }

        @Override
        public String toString() {
            return "ArgsBean{" +
                    "favorite =" + favorite +
                    '}';
        }
    }

    @SerializedName("args")
    @Expose
    private ArgsBean args;

    public ArgsBean getArgs() {
        return args;
    }

    /**
     * Returns null when args or its favorite list is missing; otherwise it builds one output group
     * per input group, in order. Example: an album group with 2 songs and a radio group with 1
     * song give two groups with id 1 and id 2, holding 2 and 1 songs.
     */
    public DeviceFavoriteList toDeviceFavoriteList() {
        DeviceFavoriteList deviceFavoriteList = null;
        DeviceFavoriteList tempList = new DeviceFavoriteList();
        ArrayList<DeviceFavoriteList.SingleList> singleLists = new ArrayList<>();
        if (args == null || args.favorite == null) {
            return deviceFavoriteList;
        }
        for (int i = 0; i < args.favorite.size(); i++) {
            SingleList singleList = args.favorite.get(i);
            List<PlayerRunlist.Song> song_list = singleList.getSong_list();
            DeviceFavoriteList.SingleList listsss = new DeviceFavoriteList.SingleList();
            ArrayList<DeviceFavoriteList.Song> songsss = new ArrayList<>();
            listsss.type = singleList.getType();
            listsss.count = singleList.getCount();
            // The type sets the id: song 0, album 1, radio 2. Any other type leaves the id as the
            // DeviceFavoriteList.SingleList constructor set it.
            if ("song".equals(singleList.getType())) {
                listsss.id = 0;
            } else if ("album".equals(singleList.getType())) {
                listsss.id = 1;
            } else if ("radio".equals(singleList.getType())) {
                listsss.id = 2;
            }
            // Each group must carry a song_list, because the list is iterated without a null
            // check.
            for (int j = 0; j < song_list.size(); j++) {
                PlayerRunlist.Song song = song_list.get(j);

                // Each item is wrapped by passing its getSonaSound result to the
                // DeviceFavoriteList.Song constructor.
                DeviceFavoriteList.Song songss = new DeviceFavoriteList.Song(song.getSonaSound());
                songsss.add(songss);
            }
            listsss.setSongList(songsss);
            singleLists.add(listsss);
        }
        tempList.setPlaylist(singleLists);
        deviceFavoriteList = tempList;

        return deviceFavoriteList;
    }

    @Override
    public String toString() {
        return "DeviceFavorite{" +
                "args =" + args +
                '}';
    }
}
