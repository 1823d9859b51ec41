/*
 * Gson model of a reply whose "args" object holds an "albums" array of objects that each have a
 * "name". Missing keys leave the matching field null. For {"args":{"albums":[{"name":"Blue"}]}},
 * getArgs().getAlbums().get(0).getName() is "Blue".
 */
package com.quavitia.splay.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Reply listing the albums of a media store under "args.albums", each by name.
 */
public class DeviceMediaAlbum {
    public static class ArgsBean {
        public class Album {
            @SerializedName("name")
            @Expose
            private String name;

            public String getName() {
                return name;
            }

            @Override
            public String toString() {
                return "Album{" +
                        "name ='" + name + '\'' +
                        '}';
            }
        }

        @SerializedName("albums")
        @Expose
        private ArrayList<Album> albums;

        public ArrayList<Album> getAlbums() {
            return albums;
        }

        @Override
        public String toString() {
            return "ArgsBean{" +
                    "albums ='" + albums +
                    '}';
        }
    }

    /**
     * A reply without "args" leaves this null, so callers check it before calling getAlbums.
     */
    @SerializedName("args")
    @Expose
    private ArgsBean args;

    public ArgsBean getArgs() {
        return args;
    }

    @Override
    public String toString() {
        return "DeviceMediaAlbum{" +
                "args =" + args +
                '}';
    }
}
