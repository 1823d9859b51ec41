/*
 * Gson-mapped playlists: DeviceSongList holds SingleList entries, each with metadata and Song
 * items. Song converts to and from SonaSound, and reading back follows the same sid, albumid,
 * fmid, url order as SongListBean in AutoPlay. A type 0 sound keeps only one of sid or url.
 */
package com.quavitia.deviceapi.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quavitia.db.entity.SonaSound;

import java.io.Serializable;
import java.util.List;

public class DeviceSongList implements Serializable {

    @Expose
    @SerializedName("playlist")
    public List<SingleList> playlist;


    public void setPlaylist(List<SingleList> playlist) {
        this.playlist = playlist;
    }

    public static class SingleList implements Serializable {

        @Expose
        @SerializedName("id")
        public int id;

        @Expose
        @SerializedName("count")
        public int count;

        @Expose
        @SerializedName("type")
        public String type;

        @Expose
        @SerializedName("name")
        public String name;

        @Expose
        @SerializedName("cover")
        public String cover;

        /**
         * Public, and null when the JSON has no song_list; nothing here substitutes an empty list.
         */
        @Expose
        @SerializedName("song_list")
        public List<Song> song_list;

        public void setSong_list(List<Song> song_list) {
            this.song_list = song_list;
        }



        @Override
        public String toString() {
            return "SingleList{" +
                    "id='" + id + '\'' +
                    ", type='" + type + '\'' +
                    ", name='" + name + '\'' +
                    ", song_list=" + song_list +
                    '}';
        }
    }

    public static class Song implements Serializable {
        @Expose
        @SerializedName("source")
        public String source;

        @Expose
        @SerializedName("sid")
        public String sid;
        @Expose
        @SerializedName("url")
        public String url;

        @Expose
        @SerializedName("albumid")
        public String albumid;
        @Expose
        @SerializedName("fmid")
        public String fmid;


        @Expose
        @SerializedName("name")
        public String name;
        @Expose
        @SerializedName("artist")
        public String artist;


        /**
         * Null input throws. For type 0, "migu" with a link keeps url and drops the id; every
         * other case keeps sid and drops any link.
         */
        public Song(SonaSound sound) {
            if (sound == null) {
                throw new RuntimeException("covert error");
            }

            switch (sound.getType()) {
                case 0:// song
                    // The source is read without a null check here, so type 0 sounds need a
                    // source.
                    if (sound.getSource().equals("migu") && sound.getLink() != null) {
                        this.url = sound.getLink();
                    } else {
                        sid = sound.getId();
                    }
                    break;
                case 1:// album
                    albumid = sound.getId();
                    if (sound.getLink() != null) {
                        this.url = sound.getLink();
                    }
                    break;
                case 2:// fm
                    fmid = sound.getId();
                    break;
            }
            // Types other than 0, 1 and 2 set no id or url, only source, artist and name.
            source = sound.getSource();
            artist = sound.getArtistname();
            name = sound.getName();
        }

        /**
         * Priority is sid, albumid, fmid, then url alone, with "migu" as type 0 and other sources
         * as type 1. An entry with none of these still returns a SonaSound with only source, name,
         * artist and link set.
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

                // equals is called on source here, so a url-only entry needs its source.
                if (source.equals("migu")) {
                    sound.setType(0);
                } else {
                    sound.setType(1);
                }

            }

            sound.setSource(source);
            sound.setName(name);
            sound.setArtistname(artist);
            sound.setLink(this.url);
            return sound;
        }

        @Override
        public String toString() {
            return "Song{" +
                    "source='" + source + '\'' +
                    ", sid='" + sid + '\'' +
                    ", url='" + url + '\'' +
                    ", albumid='" + albumid + '\'' +
                    ", fmid='" + fmid + '\'' +
                    '}';
        }
    }



}
