/*
 * Turns a list of SonaSound items into the JSON string of a "runlist" play command, and declares
 * Gson-mapped classes for a runlist read back from JSON. The type of the first item picks the list
 * type ("songs", "album" or "radio") and the key under which every item's id is written. Both
 * builders walk the capped item list once, adding one song entry per item and keeping at most one
 * spotify token and one mixradio token. They then wrap the entries in a list object inside the
 * command envelope. Song converts between a SonaSound and the per-item JSON fields in both
 * directions.
 */
package com.quavitia.deviceapi.entity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quavitia.db.entity.SonaSound;
import com.quavitia.deviceapi.enums.PlayAction;

import java.io.Serializable;
import java.util.List;

public class Runlist implements Serializable {
    /**
     * Fields of a parsed runlist; the builders below write JSON directly with JsonObject and never
     * fill these.
     */
    @Expose
    @SerializedName("id")
    public String id;
    @Expose
    @SerializedName("mode")
    public String mode;
    @Expose
    @SerializedName("running")
    public String running;
    @Expose
    @SerializedName("sindex")
    public String sindex;
    @Expose
    @SerializedName("list")
    public List<SingleList> list;

    /**
     * Returns null for a null or empty list. play_all supplies the "action" value through its
     * toString. Every item's getSource must be non-null, because equals is called on it.
     */
    public static String generateRunList(List<SonaSound> playAll, PlayAction play_all) {
        if (playAll == null || playAll.size() == 0)
            return null;

        // Only the first 100 items are used, and "count" reflects that: 150 items give a count of
        // "100".
        if(playAll.size() > 100)
            playAll = playAll.subList(0,100);

        // Only the first item's type is read, so a mixed list is encoded entirely with the first
        // item's id key. Type values other than 0, 1 and 2 leave the three strings below null.
        int type = playAll.get(0).getType();

        //runlist type: 0-songs, 1-album, 2-radio
        String runlistType = null;
        String runListTypeString = null;
        String id_type = null;

        // Example: type 1 gives runlistType "album", id key "albumid", and "1" as both the list
        // "id" and the "running" value.
        switch (type) {
            case 0:
                runlistType = "songs";
                id_type = "sid";
                runListTypeString = "0";
                break;
            case 1:
                runlistType = "album";
                id_type = "albumid";
                runListTypeString = "1";
                break;
            case 2:
                runlistType = "radio";
                id_type = "fmid";
                runListTypeString = "2";
                break;
        }

        //song list
        JsonArray song_list = new JsonArray();

        JsonObject spotifyObject = null;
        JsonObject mixtradioObject = null;

        for (int i = 0; i < playAll.size(); i++) {
            SonaSound sound = playAll.get(i);
            String source = sound.getSource();
            JsonObject object = new JsonObject();
            object.addProperty("source", source);

            String name1 = sound.getName();
            if(name1 == null)
                name1="";
            String artistname1 = sound.getArtistname();
            if(artistname1 == null)
                artistname1="";

            object.addProperty("name", name1);
            object.addProperty("artist", artistname1);

            // chameleon items carry both link and id. migu items in a song list carry only the
            // link. Any other source, or migu in an album or radio list, carries only the id under
            // the list's key.
            if (source.equals("chameleon")) {
                object.addProperty("url", sound.getLink());
                object.addProperty(id_type, sound.getId());
            } else if (source.equals("migu") && type == 0) {
                object.addProperty("url", sound.getLink());
            } else {
                object.addProperty(id_type, sound.getId());
            }

            // Only the first token per service is kept: with three spotify items, only the first
            // one's token is sent. Because of the else-if, a single item never fills both objects.
            if (source.equals("spotify") && spotifyObject == null) {
                spotifyObject = new JsonObject();
                spotifyObject.addProperty(source, sound.getToken());
            } else if (source.equals("mixradio") && mixtradioObject == null) {
                mixtradioObject = new JsonObject();
                mixtradioObject.addProperty(source, sound.getToken());
            }
            song_list.add(object);
        }

        //token list
        JsonArray token = new JsonArray();
        // The token array holds zero, one or two objects, spotify before mixradio, each keyed by
        // its source name.
        if (spotifyObject != null)
            token.add(spotifyObject);
        if (mixtradioObject != null)
            token.add(mixtradioObject);

        JsonObject listObject = new JsonObject();
        listObject.addProperty("id", runListTypeString);
        listObject.addProperty("type", runlistType);
        // name is always the literal "undefined".
        listObject.addProperty("name", "undefined");
        listObject.addProperty("count", "" + playAll.size());
        listObject.add("song_list", song_list);

        JsonObject result = new JsonObject();
        result.addProperty("id", "runlist");
        result.addProperty("action", play_all.toString());
        // Only playnew adds mode; other actions send no mode key.
        if (play_all == PlayAction.playnew)
            result.addProperty("mode", "allreapeat");
        result.add("token", token);
        result.addProperty("running", runListTypeString);
        // Here "list" is a single object; the autoplay builder wraps the same object in a
        // one-element array.
        result.add("list", listObject);

        return result.toString();
    }

    /**
     * Builds the same entries as generateRunList, with a fixed "play" action, no mode, and "list"
     * as a JSON array holding one list object. Returns null for a null or empty list.
     */
    public static String generateRunListForAutoPlay(List<SonaSound> list) {
        if (list == null || list.size() == 0)
            return null;
        if(list.size() > 100)
            list = list.subList(0,100);
        int type = list.get(0).getType();
        //runlist type: 0-songs, 1-album, 2-radio
        String runlistType = null;
        String runListTypeString = null;
        String id_type = null;

        switch (type) {
            case 0:
                runlistType = "songs";
                id_type = "sid";
                runListTypeString = "0";
                break;
            case 1:
                // The check runs after capping to 100 and uses the first item's type. A list whose
                // first item is an album throws a RuntimeException when it has two or more items;
                // a single album is accepted.
                if (list.size() > 1)
                    throw new RuntimeException("Only allowed to play one album during playback");
                runlistType = "album";
                id_type = "albumid";
                runListTypeString = "1";
                break;
            case 2:
                runlistType = "radio";
                id_type = "fmid";
                runListTypeString = "2";
                break;
        }


        //song list
        JsonArray song_list = new JsonArray();

        JsonObject spotifyObject = null;
        JsonObject mixtradioObject = null;

        for (int i = 0; i < list.size(); i++) {
            SonaSound sound = list.get(i);
            String source = sound.getSource();
            JsonObject object = new JsonObject();
            object.addProperty("source", source);
            String name1 = sound.getName();
            if(name1 == null)
                name1="";
            String artistname1 = sound.getArtistname();
            if(artistname1 == null)
                artistname1="";
            object.addProperty("name", name1);
            object.addProperty("artist", artistname1);

            if (source.equals("chameleon")) {
                object.addProperty("url", sound.getLink());
                object.addProperty(id_type, sound.getId());
            } else if (source.equals("migu") && type == 0) {
                object.addProperty("url", sound.getLink());
            } else {
                object.addProperty(id_type, sound.getId());
            }

            if (source.equals("spotify") && spotifyObject == null) {
                spotifyObject = new JsonObject();
                spotifyObject.addProperty(source, sound.getToken());
            } else if (source.equals("mixradio") && mixtradioObject == null) {
                mixtradioObject = new JsonObject();
                mixtradioObject.addProperty(source, sound.getToken());
            }
            song_list.add(object);
        }

        //token list
        JsonArray token = new JsonArray();
        if (spotifyObject != null)
            token.add(spotifyObject);
        if (mixtradioObject != null)
            token.add(mixtradioObject);

        JsonObject listObject = new JsonObject();
        listObject.addProperty("id", runListTypeString);
        listObject.addProperty("type", runlistType);
        listObject.addProperty("name", "undefined");
        listObject.addProperty("count", "" + list.size());
        listObject.add("song_list", song_list);

        // This array always has exactly one element.
        JsonArray lists = new JsonArray();
        lists.add(listObject);
        JsonObject result = new JsonObject();
        result.addProperty("id", "runlist");
        result.addProperty("action", "play");
        result.add("token", token);
        result.addProperty("running", runListTypeString);
        result.add("list", lists);

        return result.toString();
    }

    @Override
    public String toString() {
        // Labeled "PlayList" and omits sindex.
        return "PlayList{" +
                "id='" + id + '\'' +
                ", mode='" + mode + '\'' +
                ", running=" + running +
                ", list=" + list +
                '}';
    }

    /**
     * An inner class mirroring one list object, with count kept as a string as the builders write
     * it.
     */
    public class SingleList implements Serializable {
        @Expose
        @SerializedName("id")
        public String id;
        @Expose
        @SerializedName("type")
        public String type;
        @Expose
        @SerializedName("name")
        public String name;
        @Expose
        @SerializedName("count")
        public String count;
        @Expose
        @SerializedName("song_list")
        public List<Song> song_list;

        @Override
        public String toString() {
            return "SingleList{" +
                    "id='" + id + '\'' +
                    ", type='" + type + '\'' +
                    ", name='" + name + '\'' +
                    ", count='" + count + '\'' +
                    ", song_list=" + song_list +
                    '}';
        }
    }

    /**
     * One song_list entry. The constructor fills one of sid, url, albumid and fmid, except for
     * albums, which may carry both albumid and url.
     */
    public class Song implements Serializable {
        @Expose
        @SerializedName("source")
        public String source;

        @Expose
        @SerializedName("artist")
        public String artist;

        @Expose
        @SerializedName("name")
        public String name;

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

        /**
         * Throws a RuntimeException on null. Type 0 keeps the link for migu sources that have one,
         * and the id otherwise. Type 1 keeps the id and, if present, the link. Type 2 keeps the
         * id. Other types set none of the four id fields.
         */
        public Song(SonaSound sonaSound) {
            if (sonaSound == null)
                throw new RuntimeException(" covert error");
            int type = sonaSound.getType();
            switch (type) {
                case 0:
                    if (sonaSound.getSource().equals("migu") && sonaSound.getLink() != null)
                        url = sonaSound.getLink();
                    else
                        sid = sonaSound.getId();
                    break;
                case 1:
                    albumid = sonaSound.getId();
                    if (sonaSound.getLink() != null)
                        url = sonaSound.getLink();
                    break;
                case 2:
                    fmid = sonaSound.getId();
                    break;
            }

            source = sonaSound.getSource();
            artist = sonaSound.getArtistname();
            name = sonaSound.getName();
        }

        /**
         * Rebuilds a SonaSound, picking the type by checking sid, albumid, fmid and url in that
         * order. A migu song built from a link has only url, so it comes back as type 0 with no
         * id. A url-only entry from any other source comes back as type 1. When all four are null,
         * setType is never called.
         */
        public SonaSound getSonaSound() {
            SonaSound sonaSound = new SonaSound();

            if (sid != null) {
                sonaSound.setType(0);
                sonaSound.setId(sid);
            } else if (albumid != null) {
                sonaSound.setType(1);
                sonaSound.setId(albumid);
            } else if (fmid != null) {
                sonaSound.setType(2);
                sonaSound.setId(fmid);
            } else if (url != null) {
                // equals is called on source here, so a url-only entry needs a non-null source.
                if (source.equals("migu")) {
                    sonaSound.setType(0);
                } else {
                    sonaSound.setType(1);
                }
            }

            sonaSound.setSource(source);
            sonaSound.setName(name);
            sonaSound.setArtistname(artist);
            sonaSound.setLink(url);

            return sonaSound;
        }

        /**
         * name and artist are left out of this string.
         */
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
