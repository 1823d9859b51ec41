/*
 * Reads the catalogue file lazily on the first query and keeps it in a static field for all
 * instances, while each instance holds its own device id, token and set of open handles; the
 * handle counter is static, so handles stay distinct across instances. Release drops all three,
 * after which CreateHandle gives -1 until Init runs again.
 */
package com.quavitia.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the online audio catalogue client (com.quavitia.api.Ximalaya) that
 * com.quavitia.source.task.XimalayaTask calls. Instead of the online service it answers from a small
 * catalogue kept in stubs/data/ximalaya_catalogue.json: each call filters, sorts and pages that
 * catalogue by its arguments and returns the JSON shapes that com.quavitia.source.bean.XimalayBean
 * parses. Calls need Init, a handle from CreateHandle and a token from RefreshToken; otherwise, or on
 * a bad argument, they return an error object.
 */
public class Ximalaya {

    private static JsonObject catalogue;
    private static int nextHandle = 1;

    private String deviceId;
    private String token;
    private final Set<Integer> handles = new HashSet<>();

    public void Init(String deviceId, String appKey, String appSecret, String packId) {
        this.deviceId = deviceId == null ? "" : deviceId;
    }

    public int CreateHandle(int flags) {
        if (deviceId == null) {
            return -1;
        }
        synchronized (Ximalaya.class) {
            handles.add(nextHandle);
            return nextHandle++;
        }
    }

    public void CloseHandle(int handle) {
        handles.remove(handle);
    }

    public void Release() {
        handles.clear();
        token = null;
        deviceId = null;
    }

    public void RefreshToken() {
        if (deviceId != null) {
            token = deviceId + ":" + System.currentTimeMillis();
        }
    }

    // ---- categories, tags, albums -------------------------------------------------------------

    public String CategoriesList(int h) {
        if (!ok(h)) return error(206, "invalid session");
        JsonArray out = new JsonArray();
        for (JsonObject c : list("categories")) {
            JsonObject o = copy(c, "id", "category_name", "order_num");
            o.addProperty("kind", "category");
            out.add(o);
        }
        return out.toString();
    }

    public String TagsList(int h, String categoryId, String type) {
        if (!ok(h)) return error(206, "invalid session");
        JsonObject c = find("categories", "id", categoryId);
        if (c == null || !"0".equals(type)) return error(604, "no such category or tag type");
        JsonArray out = new JsonArray();
        for (JsonElement t : c.getAsJsonArray("tags")) {
            JsonObject o = new JsonObject();
            o.addProperty("kind", "tag");
            o.add("tag_name", t);
            out.add(o);
        }
        return out.toString();
    }

    /** calc_dimension: 1 most played, 2 latest updated, 3 most favourited; an empty tag takes all. */
    public String AlbumsList(int h, String categoryId, String count, String calcDimension, String page, String tagName) {
        if (!ok(h)) return error(206, "invalid session");
        Comparator<JsonObject> order = albumOrder(calcDimension);
        if (order == null || !isInt(categoryId) || !isInt(count) || !isInt(page)) return error(604, "bad argument");
        List<JsonObject> albums = new ArrayList<>();
        for (JsonObject a : list("albums")) {
            if (str(a, "category_id").equals(categoryId) && (tagName.isEmpty() || tags(a).contains(tagName))) {
                albums.add(a);
            }
        }
        albums.sort(order);
        JsonObject out = albumsInfo(albums, page, count);
        out.addProperty("category_id", Integer.parseInt(categoryId));
        out.addProperty("tag_name", tagName);
        return out.toString();
    }

    /** One album's tracks by their order number, "asc" or "desc", one page of them. */
    public String AlbumsBrowse(int h, String albumId, String sort, String page, String count) {
        if (!ok(h)) return error(206, "invalid session");
        JsonObject a = find("albums", "id", albumId);
        if (a == null || !("asc".equals(sort) || "desc".equals(sort)) || !isInt(page) || !isInt(count)) {
            return error(604, "bad argument");
        }
        List<JsonObject> tracks = tracksOf(albumId);
        if ("desc".equals(sort)) tracks.sort(byInt("order_num").reversed());
        JsonObject out = page(tracks, page, count, "tracks", true);
        out.addProperty("album_id", albumId);
        out.add("album_title", a.get("album_title"));
        out.add("category_id", a.get("category_id"));
        return out.toString();
    }

    public String SearchAlbums(int h, String q, String categoryId, String page, String count) {
        if (!ok(h)) return error(206, "invalid session");
        if (q == null || !isInt(categoryId) || !isInt(page) || !isInt(count)) return error(604, "bad argument");
        List<JsonObject> albums = new ArrayList<>();
        for (JsonObject a : list("albums")) {
            boolean inCategory = "0".equals(categoryId) || str(a, "category_id").equals(categoryId);
            String text = str(a, "album_title") + " " + str(a, "album_intro") + " " + str(a, "album_tags");
            if (inCategory && text.contains(q)) albums.add(a);
        }
        albums.sort(albumOrder("1"));
        JsonObject out = albumsInfo(albums, page, count);
        out.addProperty("category_id", Integer.parseInt(categoryId));
        return out.toString();
    }

    public String TracksGetBatch(int h, String ids) {
        if (!ok(h)) return error(206, "invalid session");
        JsonArray tracks = new JsonArray();
        for (String id : ids.split(",")) {
            JsonObject t = find("tracks", "id", id.trim());
            if (t != null) tracks.add(track(t));
        }
        JsonObject out = new JsonObject();
        out.add("tracks", tracks);
        return out.toString();
    }

    // ---- live radio ---------------------------------------------------------------------------

    public String LiveProvinces(int h) {
        if (!ok(h)) return error(206, "invalid session");
        JsonArray out = new JsonArray();
        for (JsonObject p : list("provinces")) {
            JsonObject o = copy(p, "province_code", "province_name");
            o.addProperty("kind", "province");
            o.add("id", p.get("province_code"));
            out.add(o);
        }
        return out.toString();
    }

    public String LiveCities(int h, String provinceCode) {
        if (!ok(h)) return error(206, "invalid session");
        JsonArray out = new JsonArray();
        for (JsonObject c : list("cities")) {
            if (str(c, "province_code").equals(provinceCode)) {
                JsonObject o = copy(c, "city_code", "city_name");
                o.addProperty("kind", "city");
                o.add("id", c.get("city_code"));
                out.add(o);
            }
        }
        return out.toString();
    }

    /** radio_type 1 national, 2 one province (by its code), 3 network; most listened first. */
    public String LiveRadios(int h, String radioType, String provinceCode, String page, String count) {
        if (!ok(h)) return error(206, "invalid session");
        if (!Arrays.asList("1", "2", "3").contains(radioType) || !isInt(page) || !isInt(count)) {
            return error(604, "bad argument");
        }
        List<JsonObject> radios = new ArrayList<>();
        for (JsonObject r : list("radios")) {
            if (str(r, "radio_type").equals(radioType)
                    && (!"2".equals(radioType) || str(r, "province_code").equals(provinceCode))) {
                radios.add(r);
            }
        }
        return radiosInfo(radios, page, count).toString();
    }

    public String LiveGetRadiosByCity(int h, String cityCode, String page, String count) {
        if (!ok(h)) return error(206, "invalid session");
        if (!isInt(page) || !isInt(count)) return error(604, "bad argument");
        List<JsonObject> radios = new ArrayList<>();
        for (JsonObject r : list("radios")) {
            if (str(r, "city_code").equals(cityCode)) radios.add(r);
        }
        return radiosInfo(radios, page, count).toString();
    }

    public String LiveGetRadiosByIds(int h, String ids) {
        if (!ok(h)) return error(206, "invalid session");
        JsonArray radios = new JsonArray();
        for (String id : ids.split(",")) {
            JsonObject r = find("radios", "id", id.trim());
            if (r != null) radios.add(radio(r));
        }
        JsonObject out = new JsonObject();
        out.add("radios", radios);
        return out.toString();
    }

    /** The count most listened radios of every kind. */
    public String RanksRadios(int h, String count) {
        if (!ok(h)) return error(206, "invalid session");
        if (!isInt(count)) return error(604, "bad argument");
        List<JsonObject> radios = new ArrayList<>(list("radios"));
        radios.sort(byLong("radio_play_count").reversed());
        JsonArray out = new JsonArray();
        for (int i = 0; i < radios.size() && i < Integer.parseInt(count); i++) out.add(radio(radios.get(i)));
        return out.toString();
    }

    // ---- ranks and columns --------------------------------------------------------------------

    /** Each rank with its first three entries, computed from the current play counts. */
    public String RanksIndexList(int h, String rankType) {
        if (!ok(h)) return error(206, "invalid session");
        JsonArray out = new JsonArray();
        for (JsonObject r : list("ranks")) {
            if (!"1".equals(rankType)) break;
            List<JsonObject> items = rankItems(r);
            JsonObject o = copy(r, "rank_key", "rank_title", "rank_sub_title", "rank_content_type",
                    "category_id", "rank_order_num");
            o.addProperty("kind", "rank");
            o.addProperty("rank_type", 1);
            o.addProperty("rank_item_num", items.size());
            o.addProperty("rank_period_type", "day");
            o.addProperty("rank_period", 1);
            String titleKey = "album".equals(str(r, "rank_content_type")) ? "album_title" : "track_title";
            JsonArray top = new JsonArray();
            for (int i = 0; i < items.size() && i < 3; i++) {
                JsonObject item = new JsonObject();
                item.add("id", items.get(i).get("id"));
                item.add("title", items.get(i).get(titleKey));
                item.add("content_type", r.get("rank_content_type"));
                top.add(item);
            }
            if (!items.isEmpty()) {
                o.add("rank_first_item_id", items.get(0).get("id"));
                o.add("rank_first_item_title", items.get(0).get(titleKey));
            }
            o.add("index_rank_items", top);
            out.add(o);
        }
        return out.toString();
    }

    public String RanksAlbums(int h, String rankKey, String page, String count) {
        if (!ok(h)) return error(206, "invalid session");
        JsonObject r = find("ranks", "rank_key", rankKey);
        if (r == null || !"album".equals(str(r, "rank_content_type")) || !isInt(page) || !isInt(count)) {
            return error(604, "bad argument");
        }
        return albumsInfo(rankItems(r), page, count).toString();
    }

    public String RanksTracks(int h, String rankKey, String page, String count) {
        if (!ok(h)) return error(206, "invalid session");
        JsonObject r = find("ranks", "rank_key", rankKey);
        if (r == null || !"track".equals(str(r, "rank_content_type")) || !isInt(page) || !isInt(count)) {
            return error(604, "bad argument");
        }
        return page(rankItems(r), page, count, "tracks", true).toString();
    }

    /** Columns, newest first. */
    public String ColumnQualityList(int h, String page, String count) {
        if (!ok(h)) return error(206, "invalid session");
        if (!isInt(page) || !isInt(count)) return error(604, "bad argument");
        List<JsonObject> columns = new ArrayList<>(list("columns"));
        columns.sort(byLong("released_at").reversed());
        return page(columns, page, count, "columns", false).toString();
    }

    /** A column with its albums (content type 1) or tracks (2), in the editor's order. */
    public String ColumnDetail(int h, String columnId) {
        if (!ok(h)) return error(206, "invalid session");
        JsonObject c = find("columns", "id", columnId);
        if (c == null) return error(604, "no such column");
        boolean albums = "1".equals(str(c, "column_content_type"));
        JsonArray items = new JsonArray();
        for (JsonElement id : c.getAsJsonArray("items")) {
            JsonObject item = find(albums ? "albums" : "tracks", "id", id.getAsString());
            if (item != null) items.add(albums ? album(item) : track(item));
        }
        JsonObject editor = new JsonObject();
        JsonObject a = find("announcers", "id", str(c, "editor"));
        editor.addProperty("kind", "user");
        editor.add("id", a.get("id"));
        editor.add("nickname", a.get("nickname"));
        editor.addProperty("avatar_url", "");
        editor.add("personal_signature", a.get("vsignature"));
        JsonObject out = copy(c, "id", "column_intro", "column_content_type");
        out.addProperty("kind", "column");
        out.add("column_editor", editor);
        out.add("column_items", items);
        return out.toString();
    }

    // ---- announcers ---------------------------------------------------------------------------

    public String AnnouncerCategories(int h) {
        if (!ok(h)) return error(206, "invalid session");
        List<JsonObject> cats = new ArrayList<>(list("announcer_categories"));
        cats.sort(byInt("order_num"));
        JsonArray out = new JsonArray();
        for (JsonObject c : cats) {
            JsonObject o = copy(c, "id", "vcategory_name", "order_num");
            o.addProperty("kind", "vcategory");
            out.add(o);
        }
        return out.toString();
    }

    /** calc_dimension: 1 most played albums, 2 latest album update, 3 most followers. */
    public String AnnouncerList(int h, String vcategoryId, String calcDimension, String page, String count) {
        if (!ok(h)) return error(206, "invalid session");
        final int dim = isInt(calcDimension) ? Integer.parseInt(calcDimension) : 0;
        if (dim < 1 || dim > 3 || !isInt(vcategoryId) || !isInt(page) || !isInt(count)) return error(604, "bad argument");
        List<JsonObject> announcers = new ArrayList<>();
        for (JsonObject a : list("announcers")) {
            if (str(a, "vcategory_id").equals(vcategoryId)) announcers.add(announcer(a));
        }
        announcers.sort(Comparator.comparingLong((JsonObject a) -> {
            long plays = 0, latest = 0;
            for (JsonObject al : list("albums")) {
                if (str(al, "announcer_id").equals(str(a, "id"))) {
                    plays += al.get("play_count").getAsLong();
                    latest = Math.max(latest, al.get("updated_at").getAsLong());
                }
            }
            return dim == 1 ? plays : dim == 2 ? latest : a.get("follower_count").getAsLong();
        }).reversed());
        JsonObject out = page(announcers, page, count, "announcers", false);
        out.addProperty("vcategory_id", Integer.parseInt(vcategoryId));
        return out.toString();
    }

    /** One announcer's albums, latest updated first. */
    public String AlbumsByAnnouncer(int h, String announcerId, String page, String count) {
        if (!ok(h)) return error(206, "invalid session");
        if (!isInt(page) || !isInt(count)) return error(604, "bad argument");
        List<JsonObject> albums = new ArrayList<>();
        for (JsonObject a : list("albums")) {
            if (str(a, "announcer_id").equals(announcerId)) albums.add(a);
        }
        albums.sort(albumOrder("2"));
        return albumsInfo(albums, page, count).toString();
    }

    // ---- building the replies -----------------------------------------------------------------

    private boolean ok(int h) {
        return token != null && handles.contains(h);
    }

    private static String error(int no, String desc) {
        JsonObject o = new JsonObject();
        o.addProperty("error_no", no);
        o.addProperty("error_desc", desc);
        return o.toString();
    }

    /** Page numbers start at 1; total_page is 0 for an empty list. */
    private JsonObject page(List<JsonObject> all, String page, String count, String key, boolean tracks) {
        int p = Math.max(1, Integer.parseInt(page));
        int n = Math.max(1, Integer.parseInt(count));
        JsonArray items = new JsonArray();
        for (int i = (p - 1) * n; i < all.size() && i < p * n; i++) {
            JsonObject o = all.get(i);
            items.add(tracks ? track(o) : key.equals("columns") ? column(o) : o);
        }
        JsonObject out = new JsonObject();
        out.addProperty("total_count", all.size());
        out.addProperty("total_page", (all.size() + n - 1) / n);
        out.addProperty("current_page", p);
        out.add(key, items);
        return out;
    }

    private JsonObject albumsInfo(List<JsonObject> albums, String page, String count) {
        List<JsonObject> full = new ArrayList<>();
        for (JsonObject a : albums) full.add(album(a));
        return page(full, page, count, "albums", false);
    }

    private JsonObject radiosInfo(List<JsonObject> radios, String page, String count) {
        radios.sort(byLong("radio_play_count").reversed());
        List<JsonObject> full = new ArrayList<>();
        for (JsonObject r : radios) full.add(radio(r));
        return page(full, page, count, "radios", false);
    }

    private JsonObject album(JsonObject a) {
        JsonObject o = copy(a, "id", "category_id", "album_title", "album_intro", "album_tags", "play_count",
                "favorite_count", "created_at", "updated_at", "is_finished");
        o.addProperty("kind", "album");
        o.addProperty("include_track_count", tracksOf(str(a, "id")).size());
        o.add("announcer", announcer(find("announcers", "id", str(a, "announcer_id"))));
        return o;
    }

    private JsonObject track(JsonObject t) {
        JsonObject a = find("albums", "id", str(t, "album_id"));
        JsonObject o = copy(t, "id", "track_title", "duration", "play_count", "favorite_count", "created_at",
                "order_num");
        o.addProperty("kind", "track");
        o.add("category_id", a.get("category_id"));
        o.addProperty("source", 1);
        o.add("track_tags", a.get("album_tags"));
        o.add("updated_at", t.get("created_at"));
        o.add("announcer", announcer(find("announcers", "id", str(a, "announcer_id"))));
        JsonObject sub = new JsonObject();
        sub.add("album_id", a.get("id"));
        sub.add("album_title", a.get("album_title"));
        sub.add("category_id", a.get("category_id"));
        o.add("subordinated_album", sub);
        return o;
    }

    private JsonObject radio(JsonObject r) {
        JsonObject o = copy(r, "id", "radio_name", "program_name", "radio_play_count");
        o.addProperty("kind", "radio");
        return o;
    }

    private JsonObject column(JsonObject c) {
        JsonObject o = copy(c, "id", "column_title", "column_sub_title", "column_content_type", "column_foot_note",
                "released_at");
        o.addProperty("kind", "column");
        return o;
    }

    private JsonObject announcer(JsonObject a) {
        JsonObject o = copy(a, "id", "nickname", "is_verified", "announcer_position", "vsignature", "vdesc",
                "follower_count");
        int albums = 0;
        for (JsonObject al : list("albums")) {
            if (str(al, "announcer_id").equals(str(a, "id"))) albums++;
        }
        o.addProperty("kind", "user");
        o.addProperty("released_album_count", albums);
        o.addProperty("avatar_url", "");
        return o;
    }

    /** A rank's entries: its category's albums or tracks (category "0" = all), most played first. */
    private List<JsonObject> rankItems(JsonObject rank) {
        boolean albums = "album".equals(str(rank, "rank_content_type"));
        String cat = str(rank, "category_id");
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject o : list(albums ? "albums" : "tracks")) {
            String c = albums ? str(o, "category_id") : str(find("albums", "id", str(o, "album_id")), "category_id");
            if ("0".equals(cat) || c.equals(cat)) items.add(o);
        }
        items.sort(byLong("play_count").reversed());
        return items;
    }

    private List<JsonObject> tracksOf(String albumId) {
        List<JsonObject> tracks = new ArrayList<>();
        for (JsonObject t : list("tracks")) {
            if (str(t, "album_id").equals(albumId)) tracks.add(t);
        }
        tracks.sort(byInt("order_num"));
        return tracks;
    }

    private static Comparator<JsonObject> albumOrder(String calcDimension) {
        if ("1".equals(calcDimension)) return byLong("play_count").reversed();
        if ("2".equals(calcDimension)) return byLong("updated_at").reversed();
        if ("3".equals(calcDimension)) return byLong("favorite_count").reversed();
        return null;
    }

    private static List<String> tags(JsonObject album) {
        return Arrays.asList(str(album, "album_tags").split(","));
    }

    private static Comparator<JsonObject> byLong(String key) {
        return Comparator.comparingLong(o -> o.get(key).getAsLong());
    }

    private static Comparator<JsonObject> byInt(String key) {
        return Comparator.comparingInt(o -> o.get(key).getAsInt());
    }

    private static boolean isInt(String s) {
        try {
            Integer.parseInt(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static String str(JsonObject o, String key) {
        return o == null || o.get(key) == null ? "" : o.get(key).getAsString();
    }

    private static JsonObject copy(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            if (from.has(k)) o.add(k, from.get(k));
        }
        return o;
    }

    private static JsonObject find(String list, String key, String value) {
        for (JsonObject o : list(list)) {
            if (str(o, key).equals(value)) return o;
        }
        return null;
    }

    private static List<JsonObject> list(String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : catalogue().getAsJsonArray(name)) out.add(e.getAsJsonObject());
        return out;
    }

    /** The catalogue file, read once; relative to the project directory (Maven's basedir). */
    private static synchronized JsonObject catalogue() {
        if (catalogue == null) {
            File f = new File(System.getProperty("basedir", "."), "stubs/data/ximalaya_catalogue.json");
            try (Reader r = new InputStreamReader(Files.newInputStream(f.toPath()), StandardCharsets.UTF_8)) {
                catalogue = new JsonParser().parse(r).getAsJsonObject();
            } catch (Exception e) {
                throw new IllegalStateException("catalogue " + f + ": " + e);
            }
        }
        return catalogue;
    }
}
