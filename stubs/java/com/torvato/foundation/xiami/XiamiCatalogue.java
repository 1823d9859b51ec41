/*
 * Answers catalogue requests as JSON text, built from stubs/data/xiami_catalogue.json, which is
 * read when first needed and whose songs, albums and artists are indexed by id in static maps.
 * request pairs keys with values up to the shorter array, removes the "alibaba.xiami.api." prefix
 * from the method name and builds the reply, mostly inside user_get_response with data and
 * request_id. An exception, such as an unknown method, a missing parameter or an unknown id,
 * becomes an error_response with code 40. Paging defaults to limit 20 and page 1. song.detail.get
 * adds one to the stored play count, which later sorts by plays and play totals see; request is
 * synchronized on the class.
 */
package com.torvato.foundation.xiami;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the online music catalogue (the open API that the native XiamiNative library signs
 * and sends requests to). The C stand-in stubs/native/xiami.c hands every httpRequest to
 * {@link #request}. Answers are computed from the request and the catalogue in
 * stubs/data/xiami_catalogue.json: look-ups by id, filters by type, key or genre, paging by limit and page,
 * in the response shapes the app's parsers read. Play counts grow as songs are asked for by id.
 */
public final class XiamiCatalogue {

    private static final String IMG = "http://127.0.0.1/xiami/img/";
    private static JSONObject db;
    private static final Map<Integer, JSONObject> songs = new HashMap<>(), albums = new HashMap<>(), artists = new HashMap<>();

    private XiamiCatalogue() {
    }

    private static synchronized void load() throws Exception {
        if (db != null) return;
        File f = new File("stubs/data/xiami_catalogue.json");
        db = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        index("songs", songs);
        index("albums", albums);
        index("artists", artists);
    }

    private static void index(String name, Map<Integer, JSONObject> into) throws JSONException {
        JSONArray a = db.getJSONArray(name);
        for (int i = 0; i < a.length(); i++) into.put(a.getJSONObject(i).getInt("id"), a.getJSONObject(i));
    }

    /** Called by the C stand-in; returns the response text, or an error_response for a bad request. */
    public static synchronized String request(String method, String[] keys, String[] values) {
        Map<String, String> p = new HashMap<>();
        for (int i = 0; keys != null && values != null && i < keys.length && i < values.length; i++) p.put(keys[i], values[i]);
        try {
            load();
            return answer(method == null ? "" : method, p).toString();
        } catch (Exception e) {
            return "{\"error_response\":{\"code\":40,\"msg\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}}";
        }
    }

    private static JSONObject answer(String method, Map<String, String> p) throws Exception {
        int limit = num(p.get("limit"), 20), page = num(p.get("page"), 1);
        switch (method.replace("alibaba.xiami.api.", "")) {
            case "rank.index.get": {
                JSONArray items = new JSONArray();
                JSONArray charts = db.getJSONArray("charts");
                for (int i = 0; i < charts.length(); i++) items.put(chartDetail(charts.getJSONObject(i)));
                return ugr(new JSONArray().put(new JSONObject().put("category", "排行榜").put("items", items)));
            }
            case "rank.songs.get": {
                JSONObject chart = find(db.getJSONArray("charts"), "type", need(p, "type"));
                List<JSONObject> list = ids(chart.getJSONArray("songs"), songs);
                return ugr(paged(songList(slice(list, limit, page)), list.size(), limit, page, "songs").put("detail", chartDetail(chart)));
            }
            case "recommend.dailySongs.get": {
                List<JSONObject> list = byPlays(new ArrayList<>(songs.values()));
                return ugr(new JSONObject().put("songs", songList(list.subList(0, Math.min(10, list.size())))));
            }
            case "song.detail.get": {
                JSONObject s = get(songs, need(p, "id"));
                s.put("plays", s.getInt("plays") + 1);
                return ugr(new JSONObject().put("song", song(s)));
            }
            case "artist.musiclist.get": {
                JSONArray struct = new JSONArray();
                for (JSONObject a : artistsOfType(p.get("type"))) {
                    struct.put(new JSONObject().put("artist_id", a.getInt("id")).put("artist_name", a.getString("name"))
                            .put("artist_logo", IMG + "artist_" + a.getInt("id") + "_1.jpg").put("count_likes", a.getLong("likes"))
                            .put("is_musician", types(a).contains("musician")).put("is_show", true).put("pinyin", a.getString("english_name")));
                }
                return new JSONObject().put("alibaba_xiami_api_artist_musiclist_get_response", new JSONObject()
                        .put("artist_music_list_result", new JSONObject().put("artists", new JSONObject().put("struct", struct))));
            }
            case "artist.wordbook.get": {
                List<JSONObject> list = artistsOfType(p.get("type"));
                return ugr(paged(artistList(slice(list, limit, page)), list.size(), limit, page, "artists"));
            }
            case "artist.detail.get":
                return ugr(artist(get(artists, need(p, "id"))));
            case "artist.hotSongs.get": {
                int id = num(need(p, "id"), 0);
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject s : songs.values()) if (artistOf(s) == id) list.add(s);
                return ugr(new JSONObject().put("songs", songList(byPlays(list))));
            }
            case "artist.albums.get": {
                int id = num(need(p, "id"), 0);
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject a : sorted(albums)) if (a.getInt("artist") == id) list.add(a);
                return ugr(paged(albumList(slice(list, limit, page)), list.size(), limit, page, "albums").put("plan_albums", new JSONArray()));
            }
            case "album.detail.get":
                return ugr(album(get(albums, need(p, "id"))).put("songs", songList(songsOfAlbum(num(need(p, "id"), 0)))));
            case "collect.recommend.get": {
                List<JSONObject> list = new ArrayList<>();
                JSONArray all = db.getJSONArray("collects");
                for (int i = 0; i < all.length(); i++)
                    if (p.get("type") == null || has(all.getJSONObject(i).getJSONArray("tags"), p.get("type"))) list.add(all.getJSONObject(i));
                JSONArray out = new JSONArray();
                for (JSONObject c : slice(list, limit, page)) out.put(collect(c));
                return ugr(paged(out, list.size(), limit, page, "collects"));
            }
            case "collect.detail.get": {
                JSONObject c = find(db.getJSONArray("collects"), "id", need(p, "id"));
                return ugr(collect(c).put("songs", songList(ids(c.getJSONArray("songs"), songs))));
            }
            case "search.songs.get": {
                List<JSONObject> list = matching(songs, need(p, "key"));
                return ugr(new JSONObject().put("songs", new JSONObject().put("count", list.size()).put("data", songList(slice(list, limit, page)))));
            }
            case "search.albums.get": {
                List<JSONObject> list = matching(albums, need(p, "key"));
                return ugr(paged(albumList(slice(list, limit, page)), list.size(), limit, page, "albums"));
            }
            case "search.artists.get": {
                List<JSONObject> list = matching(artists, need(p, "key"));
                return ugr(paged(artistList(slice(list, limit, page)), list.size(), limit, page, "artists"));
            }
            case "tag.genrelist.get":
                return new JSONObject().put("alibaba_xiami_api_tag_genrelist_get_response", new JSONObject().put("data",
                        new JSONObject().put("genres", new JSONObject().put("genres", db.getJSONArray("genres")))));
            case "tag.genre.song.get": {
                int id = num(need(p, "id"), 0);
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject s : byPlays(new ArrayList<>(songs.values()))) if (s.getInt("genre") == id) list.add(s);
                return new JSONObject().put("alibaba_xiami_api_tag_genre_song_get_response", new JSONObject().put("data",
                        new JSONObject().put("songs", new JSONObject().put("songs", songList(slice(list, limit, page))))));
            }
            case "radio.categories.get": {
                JSONArray types = db.getJSONArray("radios"), out = new JSONArray();
                for (int i = 0; i < types.length(); i++) {
                    JSONObject t = types.getJSONObject(i);
                    JSONArray radios = new JSONArray();
                    for (int j = 0; j < t.getJSONArray("radios").length(); j++) radios.put(radio(t.getJSONArray("radios").getJSONObject(j), t));
                    out.put(new JSONObject().put("type_name", t.getString("type_name")).put("radios", radios));
                }
                return ugr(out);
            }
            default:
                throw new IllegalArgumentException("unknown method " + method);
        }
    }

    // ---- shapes ----

    private static JSONObject ugr(Object data) throws JSONException {
        return new JSONObject().put("user_get_response", new JSONObject().put("data", data).put("request_id", Long.toHexString(System.nanoTime())));
    }

    private static JSONObject paged(JSONArray rows, int total, int limit, int page, String name) throws JSONException {
        int pages = (total + limit - 1) / limit;
        return new JSONObject().put(name, rows).put("total_number", total).put("page_number", page)
                .put("previous", page > 1 ? page - 1 : 0).put("next", page < pages ? page + 1 : 0);
    }

    private static JSONObject chartDetail(JSONObject c) throws JSONException {
        JSONObject top = songs.get(c.getJSONArray("songs").getInt(0));
        return new JSONObject().put("title", c.getString("title")).put("type", c.getString("type")).put("object_id", c.getInt("object_id"))
                .put("logo", albumLogo(top.getInt("album"))).put("logo_middle", albumLogo(top.getInt("album")).replace("_1.", "_2."))
                .put("cont", top.getString("name")).put("update_date", "2016-12-01").put("share_type", "rank");
    }

    private static JSONObject song(JSONObject s) throws JSONException {
        JSONObject al = albums.get(s.getInt("album")), ar = artists.get(al.getInt("artist"));
        int id = s.getInt("id");
        return new JSONObject().put("song_id", id).put("song_name", s.getString("name")).put("name", s.getString("name"))
                .put("album_id", al.getInt("id")).put("album_name", al.getString("name")).put("album_logo", albumLogo(al.getInt("id")))
                .put("logo", albumLogo(al.getInt("id"))).put("artist_id", ar.getInt("id")).put("artist_name", ar.getString("name"))
                .put("singers", ar.getString("name")).put("length", s.getInt("length")).put("play_seconds", s.getInt("length"))
                .put("play_counts", s.getInt("plays")).put("listen_file", "http://127.0.0.1/xiami/listen/" + id + ".mp3")
                .put("lyric_file", "http://127.0.0.1/xiami/lyric/" + id + ".lrc").put("music_type", 0);
    }

    private static JSONArray songList(List<JSONObject> list) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject s : list) a.put(song(s));
        return a;
    }

    private static JSONObject album(JSONObject al) throws JSONException {
        int id = al.getInt("id");
        return new JSONObject().put("album_id", id).put("album_name", al.getString("name")).put("artist_id", al.getInt("artist"))
                .put("artist_name", artists.get(al.getInt("artist")).getString("name")).put("logo", albumLogo(id))
                .put("company", al.getString("company")).put("language", al.getString("language")).put("description", al.getString("description"))
                .put("gmt_publish", al.getLong("publish")).put("song_count", songsOfAlbum(id).size()).put("cd_count", 1).put("grade", 8.5);
    }

    private static JSONArray albumList(List<JSONObject> list) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject al : list) a.put(album(al));
        return a;
    }

    private static JSONObject artist(JSONObject ar) throws JSONException {
        int id = ar.getInt("id"), albumCount = 0, plays = 0;
        for (JSONObject al : albums.values()) if (al.getInt("artist") == id) albumCount++;
        for (JSONObject s : songs.values()) if (artistOf(s) == id) plays += s.getInt("plays");
        return new JSONObject().put("artist_id", id).put("artist_name", ar.getString("name")).put("english_name", ar.getString("english_name"))
                .put("logo", IMG + "artist_" + id + "_1.jpg").put("area", ar.getString("area")).put("gender", ar.getString("gender"))
                .put("company", ar.getString("company")).put("description", ar.getString("description")).put("albums_count", albumCount)
                .put("play_count", plays).put("recommends", ar.getLong("likes")).put("is_musician", types(ar).contains("musician"))
                .put("keys", ar.getString("english_name"));
    }

    private static JSONArray artistList(List<JSONObject> list) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject ar : list) a.put(artist(ar));
        return a;
    }

    private static JSONObject collect(JSONObject c) throws JSONException {
        int plays = 0;
        for (JSONObject s : ids(c.getJSONArray("songs"), songs)) plays += s.getInt("plays");
        return new JSONObject().put("list_id", c.getInt("id")).put("collect_name", c.getString("name")).put("user_id", c.getInt("user_id"))
                .put("user_name", c.getString("user")).put("description", c.getString("description")).put("logo", IMG + "collect_" + c.getInt("id") + "_1.jpg")
                .put("author_avatar", IMG + "user_" + c.getInt("user_id") + "_1.jpg").put("songs_count", c.getJSONArray("songs").length())
                .put("play_count", plays).put("gmt_create", c.getInt("created")).put("gmt_modify", c.getInt("created"))
                .put("logo_default", false).put("avatar_default", false).put("is_vip", 0);
    }

    private static JSONObject radio(JSONObject r, JSONObject type) throws JSONException {
        return new JSONObject().put("id", r.getInt("id")).put("name", r.getString("name")).put("type", type.getInt("type"))
                .put("logo", IMG + "radio_" + r.getInt("id") + "_1.jpg");
    }

    // ---- look-ups ----

    private static String albumLogo(int albumId) {
        return IMG + "album_" + albumId + "_1.jpg";
    }

    private static int artistOf(JSONObject song) throws JSONException {
        return albums.get(song.getInt("album")).getInt("artist");
    }

    private static List<JSONObject> songsOfAlbum(int albumId) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject s : sorted(songs)) if (s.getInt("album") == albumId) list.add(s);
        return list;
    }

    private static List<String> types(JSONObject artist) throws JSONException {
        List<String> t = new ArrayList<>();
        for (int i = 0; i < artist.getJSONArray("types").length(); i++) t.add(artist.getJSONArray("types").getString(i));
        return t;
    }

    private static List<JSONObject> artistsOfType(String type) throws JSONException {
        if (type == null) throw new IllegalArgumentException("missing type");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject a : sorted(artists)) if ("all".equals(type) || types(a).contains(type)) list.add(a);
        return list;
    }

    private static List<JSONObject> matching(Map<Integer, JSONObject> from, String key) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : sorted(from)) if (o.getString("name").toLowerCase().contains(key.toLowerCase())) list.add(o);
        return list;
    }

    private static List<JSONObject> sorted(Map<Integer, JSONObject> from) {
        List<Integer> keys = new ArrayList<>(from.keySet());
        Collections.sort(keys);
        List<JSONObject> list = new ArrayList<>();
        for (Integer k : keys) list.add(from.get(k));
        return list;
    }

    private static List<JSONObject> byPlays(List<JSONObject> list) {
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return b.optInt("plays") - a.optInt("plays");
            }
        });
        return list;
    }

    private static List<JSONObject> ids(JSONArray idList, Map<Integer, JSONObject> from) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < idList.length(); i++) list.add(from.get(idList.getInt(i)));
        return list;
    }

    private static <T> List<T> slice(List<T> list, int limit, int page) {
        int from = Math.max(0, (page - 1) * limit);
        return from >= list.size() ? new ArrayList<T>() : list.subList(from, Math.min(list.size(), from + limit));
    }

    private static JSONObject get(Map<Integer, JSONObject> from, String id) {
        JSONObject o = from.get(num(id, -1));
        if (o == null) throw new IllegalArgumentException("no such id " + id);
        return o;
    }

    private static JSONObject find(JSONArray a, String field, String value) throws JSONException {
        for (int i = 0; i < a.length(); i++) if (a.getJSONObject(i).getString(field).equals(value)) return a.getJSONObject(i);
        throw new IllegalArgumentException("no such " + field + " " + value);
    }

    private static boolean has(JSONArray a, String value) throws JSONException {
        for (int i = 0; i < a.length(); i++) if (a.getString(i).equals(value)) return true;
        return false;
    }

    private static String need(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.isEmpty()) throw new IllegalArgumentException("missing " + key);
        return v;
    }

    private static int num(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }
}
