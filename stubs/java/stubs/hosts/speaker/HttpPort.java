package stubs.hosts.speaker;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the HTTP port (10240) of the older speaker firmware, serving the speaker's
 * SpeakerState, so a change made here is read back over SPlay and the other way round.
 * GET /ram/runlist.json, /ram/favorite.json, /ram/playlist.json, /ram/sdcflist.json,
 * /ram/usbflist.json, /rom/private/music.asp (play state), /rom/private/sys.asp (system info);
 * POST /rom/private/music/runlist, /rom/debug/volume, /rom/private/control/control (seek),
 * /rom/private/music/favorite and /playlist (the whole set), /rom/private/music/autoplan (query or
 * the whole plan), /music/audioeffect (query or a change), /rom/debug/saveenv (devicename,
 * inputmode), /rom/private/saveenv (box sync group). Songs here carry sid / albumid / fmid; the
 * speaker keeps them as id with type song / album / radio.
 */
public class HttpPort implements HttpHandler {

    static final String[] HTTP_TYPES = {"songs", "album", "radio"};
    static final String[] ID_KEYS = {"sid", "albumid", "fmid"};
    static final String[] INPUT_MODES = {"wifi", "bluetooth", "linein", "sdc", "usbs"};

    private final LegacyPorts ports;
    private final SpeakerState speaker;

    HttpPort(LegacyPorts ports) {
        this.ports = ports;
        this.speaker = ports.speaker;
    }

    void start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(speaker.ip), port), 0);
        server.createContext("/", this);
        server.start();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = read(ex.getRequestBody());
        int code = 200;
        String out;
        try {
            out = "GET".equals(ex.getRequestMethod()) ? get(path) : post(path, body);
            if (out == null) {
                code = 404;
                out = "not found";
            }
        } catch (JSONException | RuntimeException e) {
            code = 400;
            out = String.valueOf(e);
        }
        byte[] b = out.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        OutputStream os = ex.getResponseBody();
        os.write(b);
        os.close();
    }

    // ------------------------------------------------------------------ reads

    private String get(String path) throws JSONException {
        switch (path) {
            case "/ram/runlist.json": {
                JSONObject rl = speaker.runlist();
                JSONObject o = new JSONObject().put("id", "runlist").put("mode", speaker.getPlayMode())
                        .put("running", "" + rl.optInt("running")).put("sindex", "" + rl.optInt("sindex"));
                JSONArray lists = new JSONArray();
                for (int i = 0; i < 3; i++) {
                    JSONArray songs = toHttp(new JSONArray(speaker.queue(i)));
                    lists.put(new JSONObject().put("id", "" + i).put("type", HTTP_TYPES[i]).put("name", "undefined")
                            .put("count", "" + songs.length()).put("song_list", songs));
                }
                return o.put("list", lists).toString();
            }
            case "/ram/favorite.json": {
                JSONArray out = new JSONArray();
                JSONArray fav = speaker.favorites();
                for (int i = 0; i < fav.length(); i++) {
                    JSONObject g = fav.getJSONObject(i);
                    int t = typeIndex(g.optString("type"));
                    JSONObject list = new JSONObject().put("id", t).put("type", HTTP_TYPES[t]).put("name", HTTP_TYPES[t])
                            .put("count", g.optInt("count"));
                    if (g.optInt("count") > 0) list.put("song_list", toHttp(g.optJSONArray("song_list"))); // an empty list has none
                    out.put(list);
                }
                return new JSONObject().put("favorite", out).toString();
            }
            case "/ram/playlist.json": {
                JSONArray out = new JSONArray();
                JSONArray lists = speaker.songlists();
                for (int i = 0; i < lists.length(); i++) {
                    JSONObject l = lists.getJSONObject(i);
                    JSONArray songs = toHttp(l.optJSONArray("song_list"));
                    out.put(new JSONObject().put("id", i).put("type", l.optString("type")).put("name", l.optString("name"))
                            .put("cover", l.optString("cover")).put("count", songs.length()).put("song_list", songs));
                }
                return new JSONObject().put("playlist", out).toString();
            }
            case "/ram/sdcflist.json":
            case "/ram/usbflist.json": {
                String store = path.contains("sdc") ? "sdc" : "udisk";
                JSONArray files = speaker.songs(store, null, null, 0, 0).getJSONObject("songs").getJSONArray("songs");
                JSONArray songs = new JSONArray();
                for (int i = 0; i < files.length(); i++) {
                    JSONObject f = files.getJSONObject(i);
                    songs.put(new JSONObject().put("file", f.optString("filename")).put("sid", "" + f.optInt("id")));
                }
                return new JSONObject().put("filename", store).put("song_count", songs.length())
                        .put("sdc_status", songs.length() > 0 ? "ok" : "empty").put("songs", songs).toString();
            }
            case "/rom/private/music.asp": {
                Map<String, String> now = ports.playState();
                now.remove("inputmode"); // given below as the options of a select
                StringBuilder sb = new StringBuilder("playnow=\n").append(LegacyPorts.keyValues(now));
                sb.append("inputmode=");
                for (String mode : INPUT_MODES) {
                    sb.append("<option ").append(mode.equals(speaker.getInputMode()) ? "selected " : "").append("value=").append(mode).append('>');
                }
                return sb.append('\n').toString();
            }
            case "/rom/private/sys.asp": {
                Map<String, String> m = new LinkedHashMap<>();
                m.put("manufacture", "sona");
                m.put("product", speaker.type);
                m.put("module", "sam5704");
                m.put("manufactureid", "sona");
                m.put("fmversion", ports.firmwareVersion());
                m.put("buildtime", "2016-10-19");
                m.put("runtime", speaker.getPlayback());
                m.put("deviceid", ports.deviceId());
                m.put("devicename", speaker.getName());
                m.put("sdcenable", speaker.songs("sdc", null, null, 0, 0).getJSONObject("songs").optInt("total_count") > 0 ? "1" : "0");
                return LegacyPorts.keyValues(m);
            }
            default:
                return null;
        }
    }

    // ------------------------------------------------------------------ writes

    private String post(String path, String body) throws JSONException {
        String refused;
        switch (path) {
            case "/rom/private/music/runlist":
                refused = speaker.configurePlayer(runlistToPlayer(new JSONObject(body), speaker.songlists()));
                break;
            case "/rom/debug/volume":
                refused = speaker.configurePlayer(new JSONObject().put("runtime",
                        new JSONObject().put("volume", Integer.parseInt(form(body).get("volume")))));
                break;
            case "/rom/private/control/control":
                refused = speaker.configurePlayer(new JSONObject().put("runtime",
                        new JSONObject().put("playtime", Integer.parseInt(form(body).get("seek")))));
                break;
            case "/rom/private/music/favorite":
                refused = saveFavorites(new JSONObject(body).optJSONArray("favorite"));
                break;
            case "/rom/private/music/playlist":
                refused = saveSonglists(new JSONObject(body).optJSONArray("playlist"));
                break;
            case "/rom/private/music/autoplan":
                if (body.startsWith("query")) return queryPlan(body);
                refused = savePlan(new JSONObject(body));
                break;
            case "/music/audioeffect":
                if (body.startsWith("query")) return speaker.audioEffect().toString();
                refused = speaker.configureAudioEffect(new JSONObject(body));
                break;
            case "/rom/debug/saveenv": {
                Map<String, String> f = form(body);
                refused = f.isEmpty() ? "nothing to save" : null;
                if (f.containsKey("devicename")) speaker.setName(f.get("devicename"));
                if (f.containsKey("inputmode")) {
                    refused = speaker.configurePlayer(new JSONObject().put("runtime", new JSONObject().put("input_mode", f.get("inputmode"))));
                }
                break;
            }
            case "/rom/private/saveenv": {
                Map<String, String> f = form(body);
                String box = f.get("checkbox_flag");
                refused = speaker.configureGroup(new JSONObject().put("type", f.get("boxsynctype"))
                        .put("group_id", f.get("boxsyncgid")).put("enable", box != null && "on".equals(f.get(box))));
                break;
            }
            default:
                return null;
        }
        return refused == null ? "ok" : "error=" + refused;
    }

    /** {"id":"runlist", action?, mode?, list?:{id,type,song_list}, running?, playlist_id? (a position in songlists)} as a SPlay player conf */
    static JSONObject runlistToPlayer(JSONObject req, JSONArray songlists) throws JSONException {
        JSONObject runtime = new JSONObject();
        JSONObject conf = new JSONObject().put("runtime", runtime);
        if (req.has("mode")) runtime.put("play_mode", req.getString("mode"));
        String action = req.optString("action", null);
        JSONObject list = req.optJSONObject("list");
        if (req.has("playlist_id")) {
            JSONObject picked = songlists.optJSONObject(req.getInt("playlist_id"));
            conf.put("runlist", new JSONObject().put("playlist_id", picked == null ? -1 : picked.getInt("id")).put("running", req.optInt("running")));
        } else if (list != null) {
            int id = typeIndex(list.optString("type"));
            conf.put("runlist", new JSONObject().put("list", new JSONArray().put(new JSONObject().put("id", id)
                    .put("type", SpeakerState.LIST_TYPES[id]).put("song_list", toSpeaker(list.optJSONArray("song_list"), id)))));
            if ("play".equals(action)) action = "add";
            else if ("addlist".equals(action)) action = "append";
        }
        if (action != null) runtime.put("action", action);
        return conf;
    }

    private String saveFavorites(JSONArray given) throws JSONException {
        if (given == null) return "no favorite";
        String refused = speaker.configureFavorites("del", speaker.favorites());
        JSONArray groups = new JSONArray();
        for (int i = 0; i < given.length(); i++) {
            JSONObject g = given.optJSONObject(i);
            if (g == null || !g.has("type")) continue;
            int t = typeIndex(g.optString("type"));
            groups.put(new JSONObject().put("type", SpeakerState.LIST_TYPES[t]).put("song_list", toSpeaker(g.optJSONArray("song_list"), t)));
        }
        return refused != null ? refused : speaker.configureFavorites("insert", groups);
    }

    /** The whole set: the lists are made again in the given order (ids are positions here). */
    private String saveSonglists(JSONArray given) throws JSONException {
        if (given == null) return "no playlist";
        JSONArray old = speaker.songlists();
        if (old.length() > 0) speaker.configureSonglists("drop", old);
        for (int i = 0; i < given.length(); i++) {
            JSONObject l = given.optJSONObject(i);
            if (l == null) continue;
            String refused = speaker.configureSonglists("create", new JSONArray().put(new JSONObject()
                    .put("type", l.optString("type").isEmpty() ? "song" : l.optString("type")).put("name", l.optString("name"))));
            if (refused != null) return refused;
            JSONArray now = speaker.songlists();
            int id = now.getJSONObject(now.length() - 1).getInt("id");
            refused = speaker.configureSonglists("insert", new JSONArray().put(new JSONObject().put("id", id)
                    .put("song_list", toSpeaker(l.optJSONArray("song_list"), 0))));
            if (refused != null) return refused;
        }
        return null;
    }

    private String queryPlan(String body) throws JSONException {
        if (body.contains("autostop")) {
            JSONObject s = speaker.autostop();
            return new JSONObject().put("id", "autoplan").put("autostop", new JSONObject().put("state", s.optString("state"))
                    .put("delay", "" + s.optInt("delay")).put("action", s.optString("action"))).toString();
        }
        JSONArray items = speaker.autoplay(), out = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject a = items.getJSONObject(i);
            JSONObject song = a.optJSONObject("song");
            int t = song == null ? 0 : typeIndex(song.optString("type"));
            JSONObject item = new JSONObject().put("name", a.optString("name")).put("state", a.optString("state"))
                    .put("time", "" + a.optInt("starttime")).put("period", "" + a.optInt("period")).put("volume", "" + a.optInt("volume"));
            if (a.has("endtime")) item.put("endtime", "" + a.optInt("endtime"));
            JSONArray songs = toHttp(song == null ? null : song.optJSONArray("song_list"));
            item.put("song_list", new JSONObject().put("id", "runlist").put("list", new JSONArray().put(new JSONObject()
                    .put("id", "" + t).put("type", HTTP_TYPES[t]).put("name", "undefined").put("count", "" + songs.length()).put("song_list", songs))));
            out.put(item);
        }
        return new JSONObject().put("id", "autoplan").put("count", "" + out.length()).put("autoplay", out).toString();
    }

    /** {"autostop":{state,delay,action}} or the whole autoplay plan */
    private String savePlan(JSONObject plan) throws JSONException {
        JSONObject stop = plan.optJSONObject("autostop");
        if (stop != null) {
            return speaker.configureAutostop(new JSONObject().put("state", stop.optString("state"))
                    .put("delay", Integer.parseInt(stop.optString("delay", "0"))).put("action", stop.optString("action", "stop")));
        }
        JSONArray given = plan.optJSONArray("autoplay");
        if (given == null) return "no autoplay";
        JSONArray old = speaker.autoplay();
        if (old.length() > 0) speaker.configureAutoplay("del", old);
        JSONArray items = new JSONArray();
        for (int i = 0; i < given.length(); i++) {
            JSONObject a = given.getJSONObject(i);
            JSONObject rl = a.optJSONObject("song_list");
            JSONObject list = rl == null || rl.optJSONArray("list") == null ? rl == null ? null : rl.optJSONObject("list")
                    : rl.optJSONArray("list").optJSONObject(0);
            int t = list == null ? 0 : typeIndex(list.optString("type"));
            JSONObject item = new JSONObject().put("name", a.optString("name")).put("state", a.optString("state"))
                    .put("action", "play").put("starttime", Integer.parseInt(a.optString("time", "0")))
                    .put("period", Integer.parseInt(a.optString("period", "0"))).put("volume", Integer.parseInt(a.optString("volume", "0")))
                    .put("input_mode", "wifi").put("song", new JSONObject().put("type", SpeakerState.LIST_TYPES[t])
                            .put("song_list", toSpeaker(list == null ? null : list.optJSONArray("song_list"), t)));
            if (a.has("endtime")) item.put("endtime", Integer.parseInt(a.getString("endtime")));
            items.put(item);
        }
        return items.length() == 0 ? null : speaker.configureAutoplay("insert", items);
    }

    // ------------------------------------------------------------------ songs

    static int typeIndex(String type) {
        if (type == null) return 0;
        if (type.startsWith("album") || type.equals("1")) return 1;
        if (type.startsWith("radio") || type.equals("2")) return 2;
        return 0;
    }

    /** HTTP songs (sid / albumid / fmid) to the speaker's (id, type) */
    static JSONArray toSpeaker(JSONArray songs, int listType) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; songs != null && i < songs.length(); i++) {
            JSONObject s = songs.getJSONObject(i);
            JSONObject o = new JSONObject().put("source", s.optString("source"));
            int t = listType;
            for (int k = 0; k < 3; k++) {
                if (s.has(ID_KEYS[k])) {
                    t = k;
                    o.put("id", s.getString(ID_KEYS[k]));
                }
            }
            o.put("type", SpeakerState.LIST_TYPES[t]);
            for (String key : new String[]{"url", "name", "artist"}) {
                if (s.has(key)) o.put(key, s.getString(key));
            }
            out.put(o);
        }
        return out;
    }

    /** the speaker's songs to HTTP songs */
    static JSONArray toHttp(JSONArray songs) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; songs != null && i < songs.length(); i++) {
            JSONObject s = songs.getJSONObject(i);
            JSONObject o = new JSONObject().put("source", s.optString("source"));
            if (!s.optString("id").isEmpty()) o.put(ID_KEYS[typeIndex(s.optString("type"))], s.optString("id"));
            for (String key : new String[]{"url", "name", "artist"}) {
                if (s.has(key)) o.put(key, s.getString(key));
            }
            out.put(o);
        }
        return out;
    }

    /** "a=1&b=2" (also one "a=1" per line), as the app sends it: raw text; a key without "=" maps to "" */
    static Map<String, String> form(String body) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String part : body.trim().split("[&\n]")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            m.put(eq < 0 ? part : part.substring(0, eq), eq < 0 ? "" : part.substring(eq + 1));
        }
        return m;
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }
}
