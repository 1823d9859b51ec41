/*
 * Gson model of a reply whose "args" object holds an "artists" array of objects that each have a
 * "name". Missing keys leave the matching field null. For {"args":{"artists":[{"name":"Adele"}]}},
 * getArgs().getArtists().get(0).getName() is "Adele".
 */
package com.quavitia.splay.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Reply listing the artists of a media store under "args.artists", each by name.
 */
public class DeviceMediaArtist {
    public static class ArgsBean {
        public class Artist {
            @SerializedName("name")
            @Expose
            private String name;

            public String getName() {
                return name;
            }

            @Override
            public String toString() {
                return "Artist{" +
                        "name ='" + name + '\'' +
                        '}';
            }
        }

        @SerializedName("artists")
        @Expose
        private ArrayList<Artist> artists;

        public ArrayList<Artist> getArtists() {
            return artists;
        }

        @Override
        public String toString() {
            return "ArgsBean{" +
                    "artists ='" + artists +
                    '}';
        }
    }

    /**
     * A reply without "args" leaves this null, so callers check it before calling getArtists.
     */
    @SerializedName("args")
    @Expose
    private ArgsBean args;

    public ArgsBean getArgs() {
        return args;
    }

    @Override
    public String toString() {
        return "DeviceMediaArtist{" +
                "args =" + args +
                '}';
    }
}
