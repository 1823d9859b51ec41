/*
 * Models one song from a music service's JSON and converts it to and from the app's SonaSound
 * track. getCover picks the picture, falling back from img to album to a bundled drawable.
 * getMp3Base64 encodes the stream link, and convert2SonaTrack uses both methods. convert2MiguSong
 * fills only id, img, singer, title and mp3, so a song built from a track has no album. Its cover
 * then comes from img or the drawable.
 */
package com.quavitia.source.bean;

import arn.lib.R;
import arn.utils.BeanBase;
import arn.utils.baseB4.Base64;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quavitia.db.entity.SonaSound;

/**
 * Data Bean MiGuMusic
 *
 */
public class MiguBean extends BeanBase {


    public static class MiguSong extends BeanBase {
        @Expose
        @SerializedName("img")
        private String img;
        @Expose
        @SerializedName("album")
        private String album;
        @Expose
        @SerializedName("singer")
        public String singer;
        @Expose
        @SerializedName("title")
        public String title;
        @Expose
        @SerializedName("id")
        public String id;
        @Expose
        @SerializedName("mp3")
        public String mp3;

        public String getCover() {
            String img = "";
            if (this.img == null || this.img.equals("") || this.img.equals("undefined")) {
                if (this.album == null || this.album.equals("") || this.album.equals("undefined")) {
                    img = "drawable://" + R.drawable.default_album_icon;
                } else {
                    img = this.album;
                }
            } else {
                if (this.img.startsWith("/order")) {
                    this.img = "http://m.12530.com" + this.img;
                }
                img = this.img;
            }
            return img;
        }

        /**
         * Returns an empty string rather than encoding anything when mp3 is null.
         */
        public String getMp3Base64() {
            String mp3Base64 = "";
            if (mp3 != null) {
                mp3Base64 = Base64.encode(mp3);
            }
            return mp3Base64;
        }

        @Override
        public String toString() {
            return "MiguSong{" +
                    "id='" + id + '\'' +
                    ", title='" + title + '\'' +
                    ", img='" + img + '\'' +
                    ", album='" + album + '\'' +
                    ", singer='" + singer + '\'' +
                    ", mp3='" + mp3 + '\'' +
                    '}';
        }

        /**
         * SonaSound to Migu
         */
        public static MiguSong convert2MiguSong(SonaSound sonaSound) {
            MiguSong miguSong = null;
            if (sonaSound != null) {
                miguSong = new MiguSong();
                miguSong.id = sonaSound.getId();
                miguSong.img = sonaSound.getCover();
                miguSong.singer = sonaSound.getArtistname();
                miguSong.title = sonaSound.getName();
                miguSong.mp3 = sonaSound.getLink();
            }
            return miguSong;
        }

        /**
         * Migu to SonaSound
         */
        public static SonaSound convert2SonaTrack(MiguSong miguSong) {
            SonaSound sonaSound = null;
            if (miguSong != null) {
                sonaSound = new SonaSound();
                sonaSound.setType(0);
                sonaSound.setSource("migu");
                sonaSound.setId(miguSong.id);
                // This overload takes the sn as one string joining source, type 0 and id with
                // underscores; id "42" gives "migu_0_42", and the 0 matches the setType call
                // above.
                sonaSound.setSn("migu_0_" + miguSong.id);
                sonaSound.setCover(miguSong.getCover());
                sonaSound.setName(miguSong.title);
                sonaSound.setArtistname(miguSong.singer);
                sonaSound.setLink(miguSong.mp3);
                sonaSound.setLinkbase64(miguSong.getMp3Base64());
            }

            return sonaSound;
        }
    }
}
