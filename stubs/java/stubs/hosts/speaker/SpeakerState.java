package stubs.hosts.speaker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Stand-in for a networked speaker's own state (the device the speaker module drives): its name,
 * the play queue (three lists: songs 0, albums 1, radios 2) with the now-playing item, position,
 * volume, play and input mode, favourites, song lists, auto-play timers and sleep timer, audio
 * effects, group, serial line, and a small SD card / USB disk library. Every port of the speaker
 * (SPlay here; others may be added) reads and changes this one object; each method works on the
 * state as it is, and listeners hear of every change, so a port can push it.
 * Songs are JSON objects with the keys the app sends: source, id, url, name, artist (plus type).
 */
public class SpeakerState {

    public interface Listener {
        /** @param what "player", "playlist.favorite", "device", ... the part that changed */
        void onChange(SpeakerState speaker, String what);
    }

    public static final String[] LIST_TYPES = {"song", "album", "radio"};
    private static final List<String> ACTIONS = Arrays.asList("play", "pause", "stop", "next", "previous", "add", "append", "addnext", "playnew", "del", "delall");

    public final String ip;
    public final String uuid;
    public final String type = "sona";
    /** The firmware the speakers ship with (a.b.c.d); an upgrade on the firmware port replaces appVersion. */
    public static final String SHIPPED_FIRMWARE = "2.1.7.3";
    public volatile String appVersion = SHIPPED_FIRMWARE;
    public final String protocolVersion = "1.0";
    private String name;

    // player
    private final List<List<JSONObject>> lists = new ArrayList<>();
    private int running;
    private int sindex;
    private String playback = "stop";
    private String playMode = "allrepeat";
    private String inputMode = "wifi";
    private int volume = 30;
    private int playtimeBase;
    private long playingSince;
    private JSONObject dlna; // the track a DLNA controller pushed to the speaker's renderer, while the speaker plays it

    private final Map<String, List<JSONObject>> favorites = new LinkedHashMap<>();
    private final TreeMap<Integer, JSONObject> songlists = new TreeMap<>();
    private final TreeMap<Integer, JSONObject> autoplay = new TreeMap<>();
    private JSONObject autostop = new JSONObject();
    private long autostopSince;
    private JSONObject audioEffect;
    private JSONObject group = new JSONObject();
    private String uartMsg = "";
    private final Map<String, List<JSONObject>> media = new LinkedHashMap<>();
    private final Map<String, TreeSet<String>> mediaDirs = new LinkedHashMap<>();
    private final Map<String, Boolean> mediaIndexed = new LinkedHashMap<>();

    private final List<Listener> listeners = new ArrayList<>();

    public SpeakerState(String ip, String uuid, String name) {
        this.ip = ip;
        this.uuid = uuid;
        this.name = name;
        for (int i = 0; i < 3; i++) {
            lists.add(new ArrayList<JSONObject>());
            favorites.put(LIST_TYPES[i], new ArrayList<JSONObject>());
        }
        try {
            autostop.put("state", "close").put("delay", 0).put("action", "stop");
            group.put("enable", false).put("group_id", "").put("group_name", "").put("type", "host");
            audioEffect = new JSONObject("{\"sam5704\":{\"sound_output\":{\"volume\":80,\"mute\":false},"
                    + "\"music\":{\"input_mode\":0,\"volume\":80,\"tone\":{\"enable\":false,\"value\":0},"
                    + "\"eq\":{\"enable\":true,\"enable_id\":0,\"eq_array\":[{\"id\":0,\"name\":\"flat\",\"writeable\":false,\"param\":[]}]}},"
                    + "\"mic\":{\"input_mode\":true,\"volume\":{\"mic_vol\":50,\"effect_vol\":50},"
                    + "\"tone\":{\"enable\":false,\"value\":0},\"eq\":{\"enable\":false,\"enable_id\":0,\"eq_array\":[]},"
                    + "\"effect\":{\"enable\":false,\"enable_id\":0,\"effect_names\":[{\"id\":0,\"name\":\"studio\"}],\"effect_array\":[]}}},"
                    + "\"music\":{\"bandpass_filter\":{\"enable\":false}},"
                    + "\"mic\":{\"effect\":{\"enable\":false,\"enable_id\":0,\"array\":[]},"
                    + "\"eq\":{\"enable\":false,\"enable_id\":0,\"array\":[]},\"magic_sound\":{\"enable\":false}}}");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        for (String store : new String[]{"sdc", "udisk"}) {
            media.put(store, new ArrayList<JSONObject>());
            mediaDirs.put(store, new TreeSet<String>());
            mediaIndexed.put(store, true);
        }
    }

    public synchronized void addListener(Listener l) {
        listeners.add(l);
    }

    protected void changed(String what) {
        List<Listener> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        for (Listener l : copy) {
            l.onChange(this, what);
        }
    }

    // ------------------------------------------------------------------ device

    public synchronized String getName() {
        return name;
    }

    public void setName(String name) {
        synchronized (this) {
            this.name = name;
        }
        changed("device");
    }

    // ------------------------------------------------------------------ player

    public static boolean sameSong(JSONObject a, JSONObject b) {
        if (!a.optString("source").equals(b.optString("source"))) return false;
        String ida = a.optString("id", ""), idb = b.optString("id", "");
        String urla = a.optString("url"), urlb = b.optString("url"); // a card's or disk's ids are positions in a folder
        boolean file = "sdc".equals(a.optString("source")) || "udisk".equals(a.optString("source"));
        if (!ida.isEmpty() || !idb.isEmpty()) return ida.equals(idb) && (!file || urla.isEmpty() || urlb.isEmpty() || urla.equals(urlb));
        return urla.equals(urlb);
    }

    private static int indexOf(List<JSONObject> list, JSONObject song) {
        for (int i = 0; i < list.size(); i++) {
            if (sameSong(list.get(i), song)) return i;
        }
        return -1;
    }

    /** Seconds of a song: the speaker learns it when it opens the stream; here it follows from the song. */
    public static int durationOf(JSONObject song) {
        int d = song.optInt("duration", 0);
        if (d > 0) return d;
        String key = song.optString("source") + "|" + song.optString("id") + "|" + song.optString("url");
        return 120 + Math.abs(key.hashCode() % 180);
    }

    private static JSONObject copy(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<JSONObject> songs(JSONArray array, String type) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject s = array.optJSONObject(i);
            if (s == null) continue;
            s = copy(s);
            if (type != null && !s.has("type")) {
                try {
                    s.put("type", type);
                } catch (JSONException ignored) {
                }
            }
            out.add(s);
        }
        return out;
    }

    private static int listIdOf(String type) {
        for (int i = 0; i < LIST_TYPES.length; i++) {
            if (LIST_TYPES[i].equals(type)) return i;
        }
        return 0;
    }

    private synchronized int playtimeNow() {
        if (!"play".equals(playback)) return playtimeBase;
        return playtimeBase + (int) ((System.currentTimeMillis() - playingSince) / 1000);
    }

    private void startAt(int list, int index) {
        running = list;
        sindex = index;
        playtimeBase = 0;
        playingSince = System.currentTimeMillis();
        playback = lists.get(list).isEmpty() ? "stop" : "play";
        dlna = null;
    }

    private void step(int delta) {
        List<JSONObject> list = lists.get(running);
        if (list.isEmpty()) return;
        int next;
        if ("shuffle".equals(playMode) && list.size() > 1) {
            next = (sindex + 1 + (int) (System.nanoTime() % (list.size() - 1) + list.size() - 1) % (list.size() - 1)) % list.size();
        } else {
            next = ((sindex + delta) % list.size() + list.size()) % list.size();
        }
        startAt(running, next);
    }

    /**
     * Carries out a "player" configuration: {"runtime":{action, volume, playtime, play_mode,
     * input_mode}, "runlist":{list:[{id,type,song_list}], running, playlist_id}}.
     * @return null when done, else the reason it was refused
     */
    public String configurePlayer(JSONObject conf) {
        synchronized (this) {
            JSONObject runtime = conf.optJSONObject("runtime");
            JSONObject runlist = conf.optJSONObject("runlist");
            if (runtime == null && runlist == null) return "no runtime or runlist";
            String action = runtime == null ? null : runtime.optString("action", null);
            List<JSONObject> given = new ArrayList<>();
            int listId = 0;
            if (runlist != null && runlist.has("playlist_id")) {
                JSONObject sl = songlists.get(runlist.optInt("playlist_id"));
                if (sl == null) return "no such song list";
                given = songs(sl.optJSONArray("song_list"), "song");
            } else if (runlist != null && runlist.optJSONArray("list") != null) {
                JSONObject single = runlist.optJSONArray("list").optJSONObject(0);
                if (single != null) {
                    listId = single.has("id") ? single.optInt("id") : listIdOf(single.optString("type"));
                    given = songs(single.optJSONArray("song_list"), LIST_TYPES[Math.min(2, Math.max(0, listId))]);
                }
            }
            listId = Math.min(2, Math.max(0, listId));
            List<JSONObject> list = lists.get(listId);
            if (action != null && !ACTIONS.contains(action)) return "unknown action " + action; // a refused request changes nothing
            if (given.isEmpty() && Arrays.asList("add", "append", "addnext", "playnew").contains(action)) return "empty song list";
            if (runtime != null) {
                if (runtime.has("volume")) {
                    int v = runtime.optInt("volume", -1);
                    if (v < 0 || v > 100) return "volume out of range";
                    volume = v;
                }
                if (runtime.has("play_mode")) playMode = runtime.optString("play_mode");
                if (runtime.has("input_mode")) inputMode = runtime.optString("input_mode");
                if (runtime.has("playtime")) {
                    playtimeBase = Math.max(0, runtime.optInt("playtime"));
                    playingSince = System.currentTimeMillis();
                }
            }
            if (action != null) {
                switch (action) {
                    case "play":
                        if ("pause".equals(playback) || dlna != null && "stop".equals(playback)) {
                            playingSince = System.currentTimeMillis();
                            playback = "play";
                        } else if (!"play".equals(playback)) {
                            startAt(running, sindex);
                        }
                        break;
                    case "pause":
                        if ("stop".equals(playback)) break; // a stopped speaker stays stopped
                        playtimeBase = playtimeNow();
                        playback = "pause";
                        break;
                    case "stop":
                        playtimeBase = 0;
                        playback = "stop";
                        break;
                    case "next":
                        step(1);
                        break;
                    case "previous":
                        step(-1);
                        break;
                    case "add":
                    case "append":
                    case "addnext": {
                        int first = -1, at = listId == running ? sindex + 1 : list.size();
                        for (JSONObject s : given) {
                            int i = indexOf(list, s);
                            if (i < 0) {
                                if ("addnext".equals(action) && at <= list.size()) {
                                    list.add(at++, s);
                                    i = at - 1;
                                } else {
                                    list.add(s);
                                    i = list.size() - 1;
                                }
                            }
                            if (first < 0) first = i;
                        }
                        if ("add".equals(action)) startAt(listId, first);
                        break;
                    }
                    case "playnew":
                        list.clear();
                        list.addAll(given);
                        int start = runlist != null && runlist.has("playlist_id") ? runlist.optInt("running") : 0;
                        startAt(listId, Math.min(Math.max(0, start), list.size() - 1));
                        break;
                    case "del": {
                        JSONObject playing = list.isEmpty() || listId != running ? null : list.get(Math.min(sindex, list.size() - 1));
                        for (JSONObject s : given) {
                            int i = indexOf(list, s);
                            if (i >= 0) list.remove(i);
                        }
                        if (playing != null) {
                            int i = indexOf(list, playing);
                            if (i >= 0) sindex = i;
                            else if (list.isEmpty()) startAt(listId, 0);
                            else startAt(listId, Math.min(sindex, list.size() - 1));
                        }
                        break;
                    }
                    case "delall":
                        list.clear();
                        if (listId == running) startAt(listId, 0);
                        break;
                }
            }
        }
        changed("player");
        return null;
    }

    /** Moves on when the playing song has ended (allrepeat/shuffle: next, repeatonce: again). */
    public void tick() {
        boolean moved = false;
        synchronized (this) {
            List<JSONObject> list = lists.get(running);
            if ("play".equals(playback) && !list.isEmpty() && dlna == null
                    && playtimeNow() >= durationOf(list.get(Math.min(sindex, list.size() - 1)))) {
                if ("repeatonce".equals(playMode)) startAt(running, sindex);
                else step(1);
                moved = true;
            }
            if ("open".equals(autostop.optString("state")) && "play".equals(playback)
                    && System.currentTimeMillis() - autostopSince >= autostop.optInt("delay") * 1000L) {
                playtimeBase = playtimeNow();
                playback = "shutdown".equals(autostop.optString("action")) ? "stop" : "pause";
                try {
                    autostop.put("state", "close");
                } catch (JSONException ignored) {
                }
                moved = true;
            }
        }
        if (moved) changed("player");
    }

    public synchronized JSONObject nowPlaying() {
        List<JSONObject> list = lists.get(running);
        if (list.isEmpty()) return null;
        JSONObject song = copy(list.get(Math.min(sindex, list.size() - 1)));
        try {
            song.put("duration", durationOf(song));
            if (!song.has("type")) song.put("type", LIST_TYPES[running]);
        } catch (JSONException ignored) {
        }
        return song;
    }

    /** {"playback","play_mode","volume","playtime","input_mode","song"} */
    public synchronized JSONObject runtime() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("playback", playback);
        o.put("play_mode", playMode);
        o.put("volume", volume);
        o.put("playtime", playtimeNow());
        o.put("input_mode", inputMode);
        JSONObject song = dlna != null ? dlna : nowPlaying();
        o.put("song", song != null ? song : new JSONObject().put("source", "").put("id", "").put("url", "").put("name", "").put("artist", ""));
        return o;
    }

    /**
     * The speaker as DLNA renderer (the native DLNA stand-in hands over each change): a pushed track's url,
     * the transport's "play" / "pause" / "stop" and the volume (null, null, -1: unchanged); one state with the
     * player. Answers the renderer's playback and volume, "pause 30" ("stop ..." while the speaker plays its queue).
     */
    public String renderer(String url, String state, int volume) throws JSONException {
        String answer;
        synchronized (this) {
            if (url != null) dlna = new JSONObject().put("source", "dlna").put("id", "").put("url", url);
            if (state != null && dlna != null && (url != null || !state.equals(playback))) {
                playtimeBase = "stop".equals(state) || url != null ? 0 : playtimeNow();
                playingSince = System.currentTimeMillis();
                playback = state;
            }
            if (volume >= 0) this.volume = volume;
            answer = (dlna == null ? "stop" : playback) + " " + this.volume;
        }
        if (url != null || state != null || volume >= 0) changed("player");
        return answer;
    }

    /** {"running": list id, "sindex": index in it, "list":[{id,type,count,song_list}]} */
    public synchronized JSONObject runlist() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("running", running);
        o.put("sindex", sindex);
        JSONArray all = new JSONArray();
        for (int i = 0; i < 3; i++) {
            List<JSONObject> list = lists.get(i);
            all.put(new JSONObject().put("id", i).put("type", LIST_TYPES[i]).put("count", list.size())
                    .put("song_list", new JSONArray(list)));
        }
        o.put("list", all);
        return o;
    }

    public synchronized List<JSONObject> queue(int listId) {
        return new ArrayList<>(lists.get(listId));
    }

    public synchronized int getVolume() {
        return volume;
    }

    public synchronized String getPlayback() {
        return playback;
    }

    public synchronized String getPlayMode() {
        return playMode;
    }

    public synchronized String getInputMode() {
        return inputMode;
    }

    // ------------------------------------------------------------------ favourites, song lists

    /** {"favorite":[{type,count,song_list}]} for song, album, radio */
    public synchronized JSONArray favorites() throws JSONException {
        JSONArray out = new JSONArray();
        for (Map.Entry<String, List<JSONObject>> e : favorites.entrySet()) {
            out.put(new JSONObject().put("type", e.getKey()).put("count", e.getValue().size())
                    .put("song_list", new JSONArray(e.getValue())));
        }
        return out;
    }

    /** operation "insert" or "del" of the songs in each [{type, song_list}] group. */
    public String configureFavorites(String operation, JSONArray groups) {
        if (groups == null || !("insert".equals(operation) || "del".equals(operation))) return "bad operation";
        synchronized (this) {
            for (int g = 0; g < groups.length(); g++) {
                JSONObject group = groups.optJSONObject(g);
                if (group == null) continue;
                List<JSONObject> list = favorites.get(group.optString("type"));
                if (list == null) return "unknown type " + group.optString("type");
                for (JSONObject s : songs(group.optJSONArray("song_list"), group.optString("type"))) {
                    int i = indexOf(list, s);
                    if ("insert".equals(operation) && i < 0) list.add(s);
                    if ("del".equals(operation) && i >= 0) list.remove(i);
                }
            }
        }
        changed("playlist.favorite");
        return null;
    }

    public synchronized JSONArray songlists() {
        return new JSONArray(songlists.values());
    }

    /** create [{type,name}], edit [{id,name}], drop [{id}], insert / del [{id, song_list}] */
    public String configureSonglists(String operation, JSONArray items) {
        if (items == null) return "no songlist";
        synchronized (this) {
            for (int k = 0; k < items.length(); k++) {
                JSONObject item = items.optJSONObject(k);
                if (item == null) continue;
                try {
                    if ("create".equals(operation)) {
                        if (songlists.size() >= 8) return "max 8 songlist";
                        int id = 1;
                        while (songlists.containsKey(id)) id++;
                        songlists.put(id, new JSONObject().put("id", id).put("type", item.optString("type", "song"))
                                .put("name", item.optString("name")).put("count", 0).put("song_list", new JSONArray()));
                        continue;
                    }
                    JSONObject list = songlists.get(item.optInt("id", -1));
                    if (list == null) return "songlist not exist";
                    if ("edit".equals(operation)) {
                        list.put("name", item.optString("name"));
                    } else if ("drop".equals(operation)) {
                        songlists.remove(item.optInt("id"));
                    } else if ("insert".equals(operation) || "del".equals(operation)) {
                        List<JSONObject> songs = songs(list.optJSONArray("song_list"), null);
                        for (JSONObject s : songs(item.optJSONArray("song_list"), "song")) {
                            int i = indexOf(songs, s);
                            if ("insert".equals(operation) && i < 0) songs.add(s);
                            if ("del".equals(operation) && i >= 0) songs.remove(i);
                        }
                        list.put("song_list", new JSONArray(songs)).put("count", songs.size());
                    } else {
                        return "bad operation";
                    }
                } catch (JSONException e) {
                    return e.getMessage();
                }
            }
        }
        changed("playlist.songlist");
        return null;
    }

    // ------------------------------------------------------------------ timers

    public synchronized JSONArray autoplay() {
        return new JSONArray(autoplay.values());
    }

    /** insert [{name,state,...}] (at most 8), edit [{id, fields}], del [{id}] */
    public String configureAutoplay(String operation, JSONArray items) {
        if (items == null) return "no autoplay";
        synchronized (this) {
            for (int k = 0; k < items.length(); k++) {
                JSONObject item = items.optJSONObject(k);
                if (item == null) continue;
                try {
                    if ("insert".equals(operation)) {
                        if (autoplay.size() >= 8) return "max 8 autoplay";
                        int id = 0;
                        while (autoplay.containsKey(id)) id++;
                        autoplay.put(id, typed(copy(item)).put("id", id));
                    } else if ("edit".equals(operation)) {
                        JSONObject old = autoplay.get(item.optInt("id", -1));
                        if (old == null) return "autoplay not exist";
                        for (Iterator<String> it = item.keys(); it.hasNext(); ) {
                            String key = it.next();
                            old.put(key, item.get(key));
                        }
                        typed(old);
                    } else if ("del".equals(operation)) {
                        if (autoplay.remove(item.optInt("id", -1)) == null) return "autoplay not exist";
                    } else {
                        return "bad operation";
                    }
                } catch (JSONException e) {
                    return e.getMessage();
                }
            }
        }
        changed("timer.autoplay");
        return null;
    }

    /** Each song of a plan carries its plan's type (the app writes it on the song group), as favourites do. */
    private static JSONObject typed(JSONObject plan) throws JSONException {
        JSONObject song = plan.optJSONObject("song");
        if (song != null && song.has("song_list")) song.put("song_list", new JSONArray(songs(song.optJSONArray("song_list"), song.optString("type", null))));
        return plan;
    }

    /** The timer as set; while it is open, its delay is the seconds still left. */
    public synchronized JSONObject autostop() {
        JSONObject answer = copy(autostop);
        if ("open".equals(autostop.optString("state"))) {
            long left = autostop.optInt("delay") * 1000L - (System.currentTimeMillis() - autostopSince);
            try {
                answer.put("delay", Math.max(0, left / 1000));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return answer;
    }

    /** {"state":"open"|"close", "delay": seconds, "action":"sleep"|"stop"|"shutdown"} */
    public String configureAutostop(JSONObject conf) {
        if (conf == null || !conf.has("state")) return "no state";
        synchronized (this) {
            try {
                autostop.put("state", conf.optString("state"));
                if (conf.has("delay")) autostop.put("delay", conf.optInt("delay"));
                if (conf.has("action")) autostop.put("action", conf.optString("action"));
            } catch (JSONException e) {
                return e.getMessage();
            }
            autostopSince = System.currentTimeMillis();
        }
        changed("timer.autostop");
        return null;
    }

    // ------------------------------------------------------------------ audio effect, group, uart

    public synchronized JSONObject audioEffect() {
        return copy(audioEffect);
    }

    /** Merges the given blocks into the effect settings (arrays of {id,...} merge by id). */
    public String configureAudioEffect(JSONObject conf) {
        if (conf == null || conf.length() == 0) return "no effect";
        synchronized (this) {
            try {
                merge(audioEffect, conf);
            } catch (JSONException e) {
                return e.getMessage();
            }
        }
        changed("audio_effect");
        return null;
    }

    private static void merge(JSONObject into, JSONObject from) throws JSONException {
        for (Iterator<String> it = from.keys(); it.hasNext(); ) {
            String key = it.next();
            Object value = from.get(key), old = into.opt(key);
            if (value instanceof JSONObject && old instanceof JSONObject) {
                merge((JSONObject) old, (JSONObject) value);
            } else if (old instanceof JSONObject && !(value instanceof JSONArray)) {
                ((JSONObject) old).put("value", value).put("enable", true); // e.g. "tone": 3
            } else if (value instanceof JSONArray && old instanceof JSONArray) {
                JSONArray merged = (JSONArray) old;
                for (int i = 0; i < ((JSONArray) value).length(); i++) {
                    Object item = ((JSONArray) value).get(i);
                    int at = -1;
                    for (int j = 0; item instanceof JSONObject && j < merged.length(); j++) {
                        JSONObject m = merged.optJSONObject(j);
                        if (m != null && m.has("id") && m.opt("id").toString().equals(((JSONObject) item).opt("id") + "")) at = j;
                    }
                    if (at >= 0) merged.put(at, item);
                    else merged.put(item);
                }
            } else {
                into.put(key, value);
            }
        }
    }

    public synchronized JSONObject group() {
        return copy(group);
    }

    public String configureGroup(JSONObject conf) {
        synchronized (this) {
            try {
                merge(group, conf);
            } catch (JSONException e) {
                return e.getMessage();
            }
        }
        changed("group");
        return null;
    }

    /** The serial line: the last message written to it, Base64 as carried. */
    public synchronized String uart() {
        return uartMsg;
    }

    public void writeUart(String base64) {
        synchronized (this) {
            uartMsg = base64;
        }
        changed("uart");
    }

    // ------------------------------------------------------------------ storage

    public static String storeOf(String name) {
        return name.contains("udisk") ? "udisk" : "sdc";
    }

    /** The card and disk the speaker has: those with files or folders on them. */
    public synchronized JSONArray stores() {
        JSONArray out = new JSONArray();
        for (String store : media.keySet()) if (!media.get(store).isEmpty() || !mediaDirs.get(store).isEmpty()) out.put(store);
        return out;
    }

    /** Puts a file on the card or disk; title, artist, album and genre come from the tag. */
    public synchronized JSONObject addFile(String store, String path, String title, String artist, String album, String genre) {
        try {
            JSONObject t = new JSONObject().put("filename", path.substring(path.lastIndexOf('/') + 1))
                    .put("title", title).put("artist", artist).put("album", album).put("genre", genre)
                    .put("filepath", path).put("cover", "");
            media.get(store).add(t);
            mediaDirs.get(store).add(path.substring(0, path.lastIndexOf('/')));
            return t;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Files matching key ("dirs", "artist", "album", "genre", or none) from position lastId on, at most count; a file's id is its position in that listing. */
    public synchronized JSONObject songs(String store, String key, String value, int count, int lastId) throws JSONException {
        List<JSONObject> match = new ArrayList<>();
        for (JSONObject t : media.get(store)) {
            boolean ok = key == null || key.isEmpty() || value == null
                    || ("dirs".equals(key) ? t.optString("filepath").startsWith(value.endsWith("/") ? value : value + "/")
                    : value.equals(t.optString(key)));
            if (ok) match.add(t);
        }
        JSONArray page = new JSONArray();
        for (int i = Math.max(0, lastId); i < match.size() && (count <= 0 || page.length() < count); i++) {
            page.put(copy(match.get(i)).put("id", i));
        }
        return new JSONObject().put("indexed", mediaIndexed.get(store))
                .put("songs", new JSONObject().put("total_count", match.size()).put("songs", page));
    }

    /** Distinct values of "album", "artist" or "genre", with their file counts. */
    public synchronized JSONArray distinct(String store, String key) throws JSONException {
        Map<String, Integer> counts = new TreeMap<>();
        for (JSONObject t : media.get(store)) {
            String v = t.optString(key);
            counts.put(v, counts.containsKey(v) ? counts.get(v) + 1 : 1);
        }
        JSONArray out = new JSONArray();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            out.put(new JSONObject().put("name", e.getKey()).put("count", e.getValue()));
        }
        return out;
    }

    public synchronized JSONArray dirs(String store) throws JSONException {
        JSONArray out = new JSONArray();
        for (String dir : mediaDirs.get(store)) {
            out.put(new JSONObject().put("path", dir).put("count", songs(store, "dirs", dir, 0, 0)
                    .getJSONObject("songs").getInt("total_count")));
        }
        return out;
    }

    /** "mkdir" / "del" {path}, "wget" {url, path}, "re-indexing". */
    public String operateStorage(String store, String operation, JSONObject params) {
        synchronized (this) {
            String path = params == null ? "" : params.optString("path");
            switch (operation) {
                case "mkdir":
                    if (path.isEmpty()) return "no path";
                    mediaDirs.get(store).add(path);
                    break;
                case "del":
                    if (!mediaDirs.get(store).remove(path)) {
                        boolean found = false;
                        for (Iterator<JSONObject> it = media.get(store).iterator(); it.hasNext(); ) {
                            if (it.next().optString("filepath").equals(path)) {
                                it.remove();
                                found = true;
                            }
                        }
                        if (!found) return "no such file";
                    } else {
                        for (Iterator<JSONObject> it = media.get(store).iterator(); it.hasNext(); ) {
                            if (it.next().optString("filepath").startsWith(path + "/")) it.remove();
                        }
                    }
                    break;
                case "wget": {
                    String url = params == null ? "" : params.optString("url");
                    if (url.isEmpty() || path.isEmpty()) return "no url or path";
                    String file = url.substring(url.lastIndexOf('/') + 1);
                    String title = file.contains(".") ? file.substring(0, file.lastIndexOf('.')) : file;
                    addFile(store, path + "/" + file, title, "", "", "");
                    mediaIndexed.put(store, false);
                    break;
                }
                case "re-indexing":
                    mediaIndexed.put(store, true);
                    break;
                default:
                    return "bad operation";
            }
        }
        changed("media." + store);
        return null;
    }
}
