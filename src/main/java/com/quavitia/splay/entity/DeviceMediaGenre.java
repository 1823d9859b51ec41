/*
 * Gson model of a device reply shaped {"args":{"genres":[{"name":...}]}}. A reader goes getArgs(),
 * then getGenres(), then getName() on each entry. A level absent from the JSON stays null, so each
 * getter can hand back null and callers step down one level at a time.
 */
package com.quavitia.splay.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Reply listing the genres of a media store under "args.genres", each by name.
 */
public class DeviceMediaGenre {
    public static class ArgsBean {
        public class Genre {
            @SerializedName("name")
            @Expose
            private String name;

            public String getName() {
                return name;
            }

            @Override
            public String toString() {
                return "Genre{" +
                        "name ='" + name + '\'' +
                        '}';
            }
        }

        /**
         * Gson fills this list in JSON order; a missing or null "genres" key leaves it null rather
         * than empty.
         */
        @SerializedName("genres")
        @Expose
        private ArrayList<Genre> genres;

        public ArrayList<Genre> getGenres() {
            return genres;
        }

        @Override
        public String toString() {
            return "ArgsBean{" +
                    "genres ='" + genres +
                    '}';
        }
    }

    @SerializedName("args")
    @Expose
    private ArgsBean args;

    public ArgsBean getArgs() {
        return args;
    }

    @Override
    public String toString() {
        return "DeviceMediaGenre{" +
                "args =" + args +
                '}';
    }
}
