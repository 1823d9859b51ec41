/*
 * Maps between the app's SonaSound items and the device's runlist JSON, in both directions. In the
 * incoming direction, Gson fills ArgsBean, RunlistInfo, SingleList and Song from a reply, and
 * toPlayState copies the current index into a PlayState. In the outgoing direction,
 * generateRunList builds a request object by hand with org.json from a list of SonaSound. Song
 * converts a SonaSound into a device entry in its constructor and back with getSonaSound, so type,
 * source, name, artist and url survive a round trip.
 */
package com.quavitia.splay.entity;

import android.util.Log;

import arn.utils.StringUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quavitia.GlobalBase;
import com.quavitia.db.entity.SonaSound;
import com.quavitia.deviceapi.enums.SPlayAction;
import com.quavitia.splay.protocol.RspMsg;
import com.quavitia.udp.bean.PlayState;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerRunlist extends RspMsg {
    @SerializedName("args")
    @Expose
    private ArgsBean args;

    public ArgsBean getArgs() {
        return args;
    }

    /**
     * Writes only sindex, as a decimal string (for example 3 becomes "3"), and only when args and
     * the runlist's list are both present. When they are not, the PlayState is left unchanged.
     */
    public void toPlayState(PlayState playState) {
        if (args != null && args.getRunlist().getList() != null) {

            playState.setSindex(args.getRunlist().getSindex() + "");
        }

    }

    public static class ArgsBean {

        @SerializedName("runlist")
        @Expose
        private RunlistInfo runlist;

        public RunlistInfo getRunlist() {
            return runlist;
        }


        @Override
        public String toString() {
            return "ArgsBean{" +
                    " runlist =" + runlist +
                    '}';
        }
    }


    /**
     * String values for runlist actions and play modes. generateRunList takes its action from
     * SPlayAction.toString instead of these constants.
     */
    public static final String ACTION_PLAY = "play";
    public static final String ACTION_PLAY_NEW = "playnew";
    public static final String ACTION_PLAY_ONCE = "playonce";
    public static final String ACTION_ADD = "add";
    public static final String ACTION_ADD_NEXT = "addnext";
    public static final String ACTION_DEL = "del";
    public static final String ACTION_DEL_ALL = "delall";
    public static final String ACTION_PAUSE = "pause";
    public static final String ACTION_APPEND = "append";
    public static final String ACTION_NEXT = "next";
    public static final String ACTION_PREVIOUS = "previous";
    public static final String MODE_ALL_REPEAT = "allrepeat";
    public static final String MODE_REPEAT_ONCE = "repeatonce";
    public static final String MODE_SHUFFLE = "shuffle";

    /**
     * Returns null for a null or empty list. Otherwise it returns {"runtime":{action, input_mode,
     * optional play_mode}, "runlist":{optional "tokens", "list":[one single list]}}. The whole
     * batch goes into a single list.
     */
    public static JSONObject generateRunList(List<SonaSound> sonaSoundList, SPlayAction action) throws JSONException {
        JSONObject rootObject = null;
        if (sonaSoundList == null || sonaSoundList.size() == 0)
            return null;

        String list_type = null;
        Integer list_id = null;
        JSONArray songArrayToken = new JSONArray();
        JSONArray songArray = new JSONArray();



        // Only the first 100 items are sent. For example, 150 items become 100, and "count" then
        // reports 100. subList gives a view backed by the caller's list.
        if (sonaSoundList.size() > 100) {
            sonaSoundList = sonaSoundList.subList(0, 100);
        }
        // The first item's type decides the list id and type for the whole batch: 0 gives song, 1
        // album, 2 radio. Any other value leaves both null, and org.json then omits the "id" and
        // "type" keys.
        int sonaSoundType=sonaSoundList.get(0).getType();
        Log.e("^^^^^^^^^^sonaSoundType",sonaSoundType+"");
        switch (sonaSoundType) {
            case 0:
                list_id = 0;
                list_type = "song";
                break;
            case 1:
                list_id = 1;
                list_type = "album";
                break;
            case 2:
                list_id = 2;
                list_type = "radio";
                break;
        }
        for (int i = 0; i < sonaSoundList.size(); i++) {
            SonaSound sonaSound = sonaSoundList.get(i);
            String source = sonaSound.getSource();

            JSONObject songObject = new JSONObject();
            songObject.put("source", source);
            String name = sonaSound.getName();
            // A null name or artist is sent as an empty string, so both keys are always present on
            // every song object.
            if (name == null) name = "";
            songObject.put("name", name);

            String artistname = sonaSound.getArtistname();
            if (artistname == null) artistname = "";
            songObject.put("artist", artistname);

            // Chameleon and sdc items get both url and id. Migu items get url only, and only when
            // the batch type (not the item's own type) is 0. All other sources get id, plus url
            // when a link exists.
            if(source.equals("chameleon")||source.equals("sdc")){
                songObject.put("url", sonaSound.getLink());
                songObject.put("id", sonaSound.getId());
            }else if(source.equals("migu")&&sonaSoundType==0){
                songObject.put("url", sonaSound.getLink());
            }else {
                songObject.put("id", sonaSound.getId());

                if (sonaSound.getLink() != null) {
                    songObject.put("url", sonaSound.getLink());
                }
            }


            //如果是spotify或mixradio，则增加token
            if (source.equals("spotify")) {
                // Tokens go into a separate array, one entry per song, keyed by source. They are
                // not attached to the song object.
                JSONObject songTokenObject = new JSONObject();
                songTokenObject.put("source", sonaSound.getSource());
                songTokenObject.put("token", sonaSound.getToken());
                songArrayToken.put(songTokenObject);
            } else if (source.equals("mixradio")) {
                JSONObject songTokenObject = new JSONObject();
                songTokenObject.put("source", sonaSound.getSource());
                songTokenObject.put("token", sonaSound.getToken());
                songArrayToken.put(songTokenObject);
            }


            songArray.put(songObject);
        }


        rootObject = new JSONObject();
        JSONArray singleListArray = new JSONArray();
        JSONObject singleListObject = new JSONObject();

        singleListObject.put("id", list_id);
        singleListObject.put("type", list_type);
        // count is written as a string, for example "100", while SingleList parses "count" into an
        // int.
        singleListObject.put("count", sonaSoundList.size() + "");
        singleListObject.put("song_list", songArray);

        singleListArray.put(singleListObject);


        JSONObject runtimeObject = new JSONObject();
        runtimeObject.put("action", action.toString());
        // The input mode is read from global state when the request is built.
        runtimeObject.put("input_mode", GlobalBase.getInputMode());
        // play_mode is set only for the add action. Other actions leave the device's mode
        // untouched.
        if (action == SPlayAction.add) {
            runtimeObject.put("play_mode", "allreapeat");
        }
        JSONObject runlistObject = new JSONObject();

        // The "tokens" key is present only when at least one spotify or mixradio item was in the
        // batch.
        if (songArrayToken.length() > 0)
            runlistObject.put("tokens", songArrayToken);


        runlistObject.put("list", singleListArray);






        rootObject.put("runtime", runtimeObject);
        rootObject.put("runlist", runlistObject);



        return rootObject;
    }

    /**
     * One list inside a runlist, filled from the runlist's "list" array. It has no setters, so its
     * values come only from the parsed JSON.
     */
    public class SingleList implements Serializable {
        @SerializedName("id")
        @Expose
        private int id;
        @SerializedName("type")
        @Expose
        private String type;
        @SerializedName("count")
        @Expose
        private int count;
        @SerializedName("song_list")
        @Expose
        private List<Song> song_list;

        public int getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public int getCount() {
            return count;
        }

        public List<Song> getSong_list() {
            return song_list;
        }

        @Override
        public String toString() {
            return "SingleList{" +
                    "id ='" + id + '\'' +
                    ", type ='" + type + '\'' +
                    ", count ='" + count + '\'' +
                    ", song_list =" + song_list +
                    '}';
        }

    }

    /**
     * One song as the device reports it. It is filled either from a runlist's song_list or from
     * the runtime's current "song", or built locally from a SonaSound.
     */
    public class Song implements Serializable {

        @SerializedName("source")
        @Expose
        private String source;
        @SerializedName("id")
        @Expose
        private String id;

        @SerializedName("type")
        @Expose
        private String type;
        @SerializedName("url")
        @Expose
        private String url;


        @SerializedName("duration")
        @Expose
        private int duration;
        @SerializedName("name")
        @Expose
        private String name;

        @SerializedName("songname")
        @Expose
        private String songname;

        @SerializedName("artist")
        @Expose
        private String artist;
        @SerializedName("cover")
        @Expose
        private String cover;

        /**
         * Throws on null. Type 0 from migu with a link stores the url and leaves type null. Other
         * type 0 items get "song". Type 1 gets "album" plus the url when a link exists, and type 2
         * gets "radio". Unknown types leave type and url null. id, duration, cover and songname
         * are not set here.
         */
        public Song(SonaSound sonaSound) {
            if (sonaSound == null) {
                throw new RuntimeException(" covert error");
            }

            switch (sonaSound.getType()) {
                case 0:
                    if (sonaSound.getSource().equals("migu") && sonaSound.getLink() != null) {
                        url = sonaSound.getLink();
                    } else {
                        type = "song";

                    }

                    break;
                case 1:
                    type = "album";
                    if (sonaSound.getLink() != null) {
                        url = sonaSound.getLink();
                    }
                    break;
                case 2:
                    type = "radio";
                    break;

            }
            source = sonaSound.getSource();
            artist = sonaSound.getArtistname();
            name = sonaSound.getName();
        }


        public String getSource() {
            return source;
        }

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }


        public int getDuration() {
            return duration;
        }

        /**
         * Returns songname when StringUtils.isBlank rejects it, and otherwise returns name. For
         * example, with songname null and name "A" it returns "A".
         */
        public String getName() {
            String cur_name;
            if (!StringUtils.isBlank(songname)) {
                Log.e("playerinfo", songname);
                cur_name = songname;
            } else {
                cur_name = name;
            }


            return cur_name;
        }

        public String getArtist() {
            return artist;
        }

        public String getCover() {
            return cover;
        }

        /**
         * The type string maps back as song to 0, album to 1 and radio to 2. With no recognised
         * type, a url gives 1 for chameleon and 0 for any other source, and no url gives 0. For
         * example, a migu item built with a link (type null, url set) comes back as 0, its
         * original type.
         */
        public SonaSound getSonaSound() {
            SonaSound sonaSound = new SonaSound();
            if ("song".equals(type)) {
                sonaSound.setType(0);
            } else if ("album".equals(type)) {
                sonaSound.setType(1);
            } else if ("radio".equals(type)) {
                sonaSound.setType(2);
            } else if (url != null) {

                if (source.equals("chameleon")) {
                    sonaSound.setType(1);
                } else {
                    sonaSound.setType(0);
                }
            } else {

                sonaSound.setType(0);

            }

            sonaSound.setSource(source);
            // Uses getName so a non-blank songname wins over name, as in toString.
            sonaSound.setName(getName());
            sonaSound.setArtistname(artist);
            sonaSound.setLink(url);
            sonaSound.setId(id);
            return sonaSound;
        }


        @Override
        public String toString() {
            return "Song{" +
                    "source ='" + source + '\'' +
                    ", id ='" + id + '\'' +
                    ", type ='" + type + '\'' +
                    ", url ='" + url + '\'' +
                    ", duration ='" + duration + '\'' +
                    ", name ='" + getName() + '\'' +
                    ", artist ='" + artist + '\'' +
                    ", cover =" + cover +
                    '}';
        }
    }


    @Override
    public String toString() {
        return "PlayerRunlist{" +
                "args =" + args +
                '}';
    }
}
