/*
 * Gson model of a category reply. args carries four string lists (directories, artists, albums and
 * genres), each under its own JSON key and each with a getter and a setter. Any list whose key is
 * absent stays null.
 */
package com.quavitia.splay.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DeviceCategory {
    /**
     * A static holder that can be constructed on its own. Its setters let a caller replace any of
     * the four lists after parsing.
     */
    public static class ArgsBean {
        @SerializedName("dirs")
        @Expose
        private ArrayList<String> dirs;
        @SerializedName("artists")
        @Expose
        private ArrayList<String> artists;
        @SerializedName("albums")
        @Expose
        private ArrayList<String> albums;
        @SerializedName("genres")
        @Expose
        private ArrayList<String> genres;

        public ArrayList<String> getAlbums() {
            return albums;
        }

        public ArrayList<String> getArtists() {
            return artists;
        }

        public ArrayList<String> getDirs() {
            return dirs;
        }

        public ArrayList<String> getGenres() {
            return genres;
        }

        public void setAlbums(ArrayList<String> albums) {
            this.albums = albums;
        }

        public void setArtists(ArrayList<String> artists) {
            this.artists = artists;
        }

        public void setDirs(ArrayList<String> dirs) {
            this.dirs = dirs;
        }

        public void setGenres(ArrayList<String> genres) {
            this.genres = genres;
        }

        /**
         * Joins the four lists into one text, printing null for any list that is not set.
         */
        @Override
        public String toString() {
            return "ArgsBean{" +
                    "dirs ='" + dirs + '\'' +
                    ", artists =" + artists +
                    '\'' +
                    ", albums ='" + albums + '\'' +
                    ", genres ='" + genres +
                    '}';
        }
    }

    /**
     * Filled from the args key; getArgs returns null when the reply lacks it.
     */
    @SerializedName("args")
    @Expose
    private ArgsBean args;

    public ArgsBean getArgs() {
        return args;
    }

    @Override
    public String toString() {
        return "DeviceCategory{" +
                "args =" + args +
                '}';
    }
}
