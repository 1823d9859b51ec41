/*
 * Gson model of a music listing reply. args carries an indexed flag and a songs block with
 * total_count and a list of Song records holding an id plus file and tag data. convertSonaSound is
 * a separate static step that turns one Song into a SonaSound tied to a given album id. None of
 * the code in this class calls it during parsing.
 */
package com.quavitia.splay.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quavitia.db.entity.SonaSound;

import java.io.Serializable;
import java.util.List;

public class DeviceMusic {
    /**
     * One track from JSON; its id is an int that convertSonaSound turns into a string for the
     * serial number.
     */
    public class Song implements Serializable {
        @SerializedName("id")
        @Expose
        private int id;
        @SerializedName("filename")
        @Expose
        private String filename;
        @SerializedName("title")
        @Expose
        private String title;
        @SerializedName("artist")
        @Expose
        private String artist;
        @SerializedName("album")
        @Expose
        private String album;
        @SerializedName("genre")
        @Expose
        private String genre;
        @SerializedName("filepath")
        @Expose
        private String filepath;
        @SerializedName("cover")
        @Expose
        private String cover;

        public String getAlbum() {
            return album;
        }

        public String getArtist() {
            return artist;
        }

        public String getCover() {
            return cover;
        }

        public String getFilename() {
            return filename;
        }

        public String getFilepath() {
            return filepath;
        }

        public String getGenre() {
            return genre;
        }

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public String toString() {
            return "Song{" +
                    "id ='" + id + '\'' +
                    ", filename =" + filename + '\'' +
                    ", title ='" + title + '\'' +
                    ", artist ='" + artist + '\'' +
                    ", album ='" + album + '\'' +
                    ", genre ='" + genre + '\'' +
                    ", filepath ='" + filepath + '\'' +
                    ", cover ='" + cover +
                    '}';
        }
    }

    /**
     * The songs key maps to song_list. getCount returns total_count, which nothing here ties to
     * the size of the list.
     */
    public class SingleList implements Serializable {

        @SerializedName("total_count")
        @Expose
        private int total_count;
        @SerializedName("songs")
        @Expose
        private List<Song> song_list;


        public int getCount() {
            return total_count;
        }

        public List<Song> getSong_list() {
            return song_list;
        }

        @Override
        public String toString() {
            return "SingleList{" +
                    "count ='" + total_count + '\'' +
                    ", song_list =" + song_list +
                    '}';
        }
    }

    /**
     * indexed and songs come from their JSON keys. isIndex and setIndex read and write the flag,
     * and getList and setList do the same for the songs block.
     */
    public static class ArgsBean {
        @SerializedName("indexed")
        @Expose
        private boolean indexed;

        public boolean isIndex() {
            return indexed;
        }

        public void setIndex(boolean count) {
            this.indexed = count;
        }

        @SerializedName("songs")
        @Expose
        private SingleList songs;

        public SingleList getList() {
            return songs;
        }

        public void setList(SingleList count) {
            this.songs = count;
        }

        @Override
        public String toString() {
            return "ArgsBean{" +
                    "indexed =" + indexed +
                    "\', songs =" + songs +
                    '}';
        }
    }

    /**
     * Builds a SonaSound from one Song. setSn receives belongAlbumId, 0 and the song id as text.
     * filepath, cover, filename, artist and album go to the link, cover, name, artist name and
     * album name. Example: id 7 becomes "7" as the third setSn argument.
     */
    public static SonaSound convertSonaSound(Song song, String belongAlbumId) {
        SonaSound res = new SonaSound();
        res.setSn(belongAlbumId, 0, "" + song.getId());
        res.setLink(song.getFilepath());
        res.setCover(song.getCover());
        // The name comes from filename, not title; title is not copied.
        res.setName(song.getFilename());
        res.setArtistname(song.getArtist());
        res.setBelongalbumname(song.getAlbum());
        return res;
    }

    /**
     * Filled from the args key; it is null when absent.
     */
    @SerializedName("args")
    @Expose
    private ArgsBean args;

    public ArgsBean getArgs() {
        return args;
    }

    @Override
    public String toString() {
        return "DeviceMusic{" +
                "args =" + args +
                '}';
    }
}
