/*
 * Holds favorite lists as Gson-mapped classes, where each SingleList carries metadata and Song
 * items. Song converts between this wire form and SonaSound in both directions: the constructor
 * maps the sound's type to sid, albumid or fmid, and getSonaSound or SingleList.getSonaList map
 * back. insertSound appends a sound to a list unless SonaSound.isEq matches one already there.
 */
package com.quavitia.deviceapi.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quavitia.db.entity.SonaSound;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DeviceFavoriteList implements Serializable {

    @Expose
    @SerializedName("favorite")
    public List<SingleList> playlist;


    /**
     * A null list or sound does nothing. Each stored Song is converted back with getSonaSound
     * before SonaSound.isEq compares it, so duplicate detection depends on both conversions. A
     * null song_list is created here; the enclosing class may do this even though the field is
     * private.
     */
    public static void insertSound(SingleList singleList, SonaSound sound) {
        if (singleList == null || sound == null) {
            return;
        }
        if (singleList.song_list != null) {
            boolean iseq = false;
            for (int i = 0; i < singleList.song_list.size(); i++) {
                SonaSound sonaSound = singleList.song_list.get(i).getSonaSound();
                if(SonaSound.isEq(sonaSound,sound)){
                    iseq = true;
                    break;
                }
            }
            if (!iseq) {
                singleList.song_list.add(new Song(sound));
            }
        } else {
            singleList.song_list = new ArrayList<>();
            singleList.song_list.add(new Song(sound));
        }
    }

    public static class SingleList implements Serializable {

        @Expose
        @SerializedName("name")
        public String name;

        @Expose
        @SerializedName("id")
        public int id;

        @Expose
        @SerializedName("count")
        public int count;

        @Expose
        @SerializedName("cover")
        public String cover;

        @Expose
        @SerializedName("type")
        public String type;

        @Expose
        @SerializedName("song_list")
        private List<Song> song_list;

        /**
         * Use this or setSongList before adding songs. getSongList returns a new empty list for a
         * null song_list without storing it, so anything added to that list is lost.
         */
        public void songListInstance() {
            song_list = new ArrayList<>();
        }

        public List<Song> getSongList() {

            return song_list == null ? new ArrayList<Song>() : song_list;
        }

        public void setSongList(List<Song> songList) {
            this.song_list = songList;
        }

        public List<SonaSound> getSonaList() {
            if (song_list == null) {
                // Unlike getSongList, a null song_list throws here.
                throw new RuntimeException(" covert error");
            }
            List<SonaSound> soundList = new ArrayList<>();
            for (Song song : song_list) {
                SonaSound sound = new SonaSound();

                // Priority here is fmid, albumid, sid, the reverse of Song.getSonaSound, so a Song
                // with several ids converts to a different type. A Song with none of them still
                // yields a SonaSound, with setType and setId not called.
                if (song.fmid != null) {
                    sound.setType(2);
                    sound.setId(song.fmid);
                } else if (song.albumid != null) {
                    sound.setType(1);
                    sound.setId(song.albumid);
                } else if (song.sid != null) {
                    sound.setType(0);
                    sound.setId(song.sid);
                } else if (song.url != null) {
                    // equals is called on source, so url-only songs need a source. "migu" gives
                    // type 0, and other sources give type 1.
                    if (song.source.equals("migu")) {
                        sound.setType(0);
                    } else {
                        sound.setType(1);
                    }
                }

                sound.setLink(song.url);
                sound.setSource(song.source);
                sound.setArtistname(song.artist);
                sound.setName(song.name);
                soundList.add(sound);
            }


            return soundList;
        }

        @Override
        public String toString() {
            return "SingleList{" +
                    "id=" + id +
                    ", count=" + count +
                    ", type='" + type + '\'' +
                    ", name='" + name + '\'' +
                    ", cover='" + cover + '\'' +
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


        public boolean check;

        public SonaSound getSonaSound() {
            SonaSound sound = new SonaSound();
            // Unlike getSonaList, the order here is sid, albumid, fmid, and every Song still
            // produces a SonaSound.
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

                // Here "chameleon" gives type 1 and every other source gives 0, while getSonaList
                // maps "migu" to 0 and others to 1. The two agree for those two sources but differ
                // for any third one.
                if (source.equals("chameleon")) {
                    sound.setType(1);
                } else {
                    sound.setType(0);
                }

            }

            sound.setSource(source);
            sound.setName(name);
            sound.setArtistname(artist);
            sound.setLink(this.url);


            return sound;
        }

        public Song(SonaSound sound) {
            if (sound == null) {
                throw new RuntimeException(" covert error");
            }

            switch (sound.getType()) {
                case 0:// song
                    // A type 0 sound without a source returns at once, leaving every field null,
                    // including source, name and artist.
                    if (sound.getSource() == null) return;
                    // A migu song with a link is stored by url alone, and any other type 0 song
                    // keeps sid. The next check also copies a non-migu link into url, so such a
                    // song carries both.
                    if (sound.getSource().equals("migu") && sound.getLink() != null) {
                        this.url = sound.getLink();
                    } else {
                        sid = sound.getId();
                    }
                    if (!sound.getSource().equals("migu") && sound.getLink() != null) {
                        this.url = sound.getLink();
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
            // Types other than 0, 1 and 2 arrive here with no id or url, only these three fields.
            source = sound.getSource();
            artist = sound.getArtistname();
            name = sound.getName();

        }

        @Override
        public String toString() {
            return "Song{" +
                    "source='" + source + '\'' +
                    ", sid='" + sid + '\'' +
                    ", url='" + url + '\'' +
                    ", albumid='" + albumid + '\'' +
                    ", fmid='" + fmid + '\'' +
                    ", name='" + name + '\'' +
                    ", artist='" + artist + '\'' +
                    ", check=" + check +
                    '}';
        }
    }

    public void playListInstance() {
        playlist = new ArrayList<>();
    }

    public void setPlaylist(List<SingleList> playlist) {
        this.playlist = playlist;
    }


}
