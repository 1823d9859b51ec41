/*
 * Gson model of a media directory reply in which args holds a list of Dir entries, each a path
 * with a count. Both levels have getters and setters, so the parsed tree can be edited.
 */
package com.quavitia.splay.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DeviceMediaDir {
    public static class ArgsBean {

        /**
         * An inner class of ArgsBean, so creating a Dir with new in code needs an ArgsBean
         * instance.
         */
        public class Dir {
            @SerializedName("path")
            @Expose
            private String path;

            @SerializedName("count")
            @Expose
            private int count;

            /**
             * count is 0 when its key is missing.
             */
            public int getCount() {
                return count;
            }

            public String getPath() {
                return path;
            }

            public void setCount(int count) {
                this.count = count;
            }

            public void setPath(String path) {
                this.path = path;
            }

            @Override
            public String toString() {
                return "Dir{" +
                        "path ='" + path + '\'' +
                        ", count ='" + count +
                        '}';
            }
        }

        /**
         * Read from the dirs key; it is null when the key is absent.
         */
        @SerializedName("dirs")
        @Expose
        private ArrayList<Dir> dirs;

        public ArrayList<Dir> getDirs() {
            return dirs;
        }

        public void setDirs(ArrayList<Dir> count) {
            this.dirs = count;
        }

        @Override
        public String toString() {
            return "ArgsBean{" +
                    "dirs ='" + dirs +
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
        return "DeviceMediaDir{" +
                "args =" + args +
                '}';
    }
}
