/*
 * Keeps login states and the map from refresh token to access token in static fields shared by
 * every instance, so a token string issued by one instance works in another after LoadToken, while
 * open handles and the current tokens belong to each instance. Every data call ends in GetUrlMsg,
 * which checks the handle, then the token, then matches the URL path against the catalogue.
 */
package com.quavitia.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the Spotify client library com.quavitia.api.Spotify (its account service and Web API),
 * with the members SpotifyTask calls. Answers are built from the catalogue stubs/data/spotify.json
 * (categories, playlists, albums, artists, tracks) and the arguments, in the Web API JSON shapes
 * that SpotifyBean parses. The login flow keeps state: GetLoginUrl issues a state, ExchangeToken
 * takes a callback URL carrying that state and a code and issues an access and refresh token,
 * RefreshToken swaps the access token; data calls need the current access token (LoadToken).
 */
public class Spotify {
    private static final String API = "https://api.spotify.com/v1";
    private static JSONObject catalogue;
    private static final Set<String> states = new HashSet<>();
    private static final Map<String, String> accessByRefresh = new HashMap<>();
    private static int lastHandle;
    private final Set<Integer> handles = new HashSet<>();
    private String access, refresh;

    public void Init() {
        synchronized (Spotify.class) {
            if (catalogue != null) return;
            try {
                File f = new File(System.getProperty("stubs.dir", "stubs"), "data/spotify.json");
                catalogue = new JSONObject(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
            } catch (Exception e) {
                throw new IllegalStateException("spotify catalogue", e);
            }
        }
    }

    public int CreateHandle(int kind) {
        synchronized (Spotify.class) {
            handles.add(++lastHandle);
            return lastHandle;
        }
    }

    public void CloseHandle(int handle) {
        handles.remove(handle);
    }

    public void Release() {
        handles.clear();
        access = refresh = null;
    }

    public void LoadToken(String token) {
        try {
            JSONObject t = new JSONObject(token);
            access = t.optString("access_token", null);
            refresh = t.optString("refresh_token", null);
        } catch (JSONException e) {
            access = refresh = null;
        }
    }

    public String GetLoginUrl(String redirect, String state) {
        synchronized (states) {
            states.add(state);
        }
        String back = redirect == null || redirect.isEmpty() ? "sona://spotify/callback" : redirect;
        return "https://accounts.spotify.com/authorize?client_id=sona&response_type=code&redirect_uri="
                + enc(back) + "&scope=" + enc("user-read-private streaming") + "&state=" + enc(state);
    }

    public String ExchangeToken(int handle, String callbackUrl) {
        Map<String, String> q = query(callbackUrl);
        synchronized (states) {
            if (q.get("error") != null) return authError(q.get("error"));
            if (q.get("state") == null || !states.remove(q.get("state"))) return authError("state_mismatch");
        }
        // Any non-empty code is accepted in this stub, unlike Spotify's account service, which
        // rejects a code it did not issue, a code already used, or a code given for another
        // redirect URI.
        if (q.get("code") == null || q.get("code").isEmpty()) return authError("invalid_grant");
        refresh = "ref_" + UUID.randomUUID();
        return issue();
    }

    public String RefreshToken(int handle) {
        synchronized (accessByRefresh) {
            if (refresh == null || !accessByRefresh.containsKey(refresh)) return authError("invalid_grant");
        }
        return issue();
    }

    private String issue() {
        access = "acc_" + UUID.randomUUID();
        synchronized (accessByRefresh) {
            accessByRefresh.put(refresh, access);
        }
        // The reply claims 3600 seconds, but in this stub an access token stays valid until the
        // next issue() for the same refresh token replaces it, unlike Spotify's tokens, which
        // expire after that hour.
        return "{\"access_token\":\"" + access + "\",\"token_type\":\"Bearer\",\"scope\":\"user-read-private streaming\","
                + "\"expires_in\":3600,\"refresh_token\":\"" + refresh + "\"}";
    }

    private static String authError(String error) {
        return "{\"error\":\"" + error + "\"}";
    }

    /**
     * The country and locale arguments are ignored in this stub, so every market gets the same
     * categories, unlike the Spotify Web API, which filters them by country and localises names by
     * locale.
     */
    public String Categories(int h, String country, String limit, String offset, String locale) {
        return GetUrlMsg(h, API + "/browse/categories?limit=" + limit + "&offset=" + offset);
    }

    public String CategoriesInfo(int h, String id, String locale) {
        return GetUrlMsg(h, API + "/browse/categories/" + id);
    }

    public String CategoriesPlayList(int h, String id, String country, String limit, String offset) {
        return GetUrlMsg(h, API + "/browse/categories/" + id + "/playlists?limit=" + limit + "&offset=" + offset);
    }

    public String NewRELEASEES(int h, String country, String limit, String offset) {
        return GetUrlMsg(h, API + "/browse/new-releases?limit=" + limit + "&offset=" + offset);
    }

    public String ChartsPlaylists(int h, String locale, String limit, String offset) {
        return GetUrlMsg(h, API + "/browse/featured-playlists?limit=" + limit + "&offset=" + offset);
    }

    public String AlbumsInfo(int h, String id) {
        return GetUrlMsg(h, API + "/albums/" + id);
    }

    public String AlbumsListInfo(int h, String ids) {
        return GetUrlMsg(h, API + "/albums?ids=" + ids);
    }

    public String AlbumsTracks(int h, String id, String limit, String offset) {
        return GetUrlMsg(h, API + "/albums/" + id + "/tracks?limit=" + limit + "&offset=" + offset);
    }

    public String ArtistsInfo(int h, String id) {
        return GetUrlMsg(h, API + "/artists/" + id);
    }

    public String ArtistsListInfo(int h, String ids) {
        return GetUrlMsg(h, API + "/artists?ids=" + ids);
    }

    /**
     * The market argument is ignored in this stub, unlike the Spotify Web API, which leaves out
     * albums not available in that market.
     */
    public String ArtistsAlbums(int h, String id, String market, String offset, String albumType) {
        return GetUrlMsg(h, API + "/artists/" + id + "/albums?offset=" + offset + "&album_type=" + albumType);
    }

    /**
     * The country argument is ignored in this stub, unlike the Spotify Web API, which requires a
     * market and gives the top tracks for it.
     */
    public String ArtistsTopTracks(int h, String id, String country) {
        return GetUrlMsg(h, API + "/artists/" + id + "/top-tracks");
    }

    public String ArtistsRelatedArtists(int h, String id) {
        return GetUrlMsg(h, API + "/artists/" + id + "/related-artists");
    }

    /**
     * The fields argument is ignored in this stub, so whole track objects come back, unlike the
     * Spotify Web API, which returns only the fields it names.
     */
    public String GetAPlaylistTracks(int h, String owner, String id, String fields, String limit, String offset) {
        return GetUrlMsg(h, API + "/users/" + owner + "/playlists/" + id + "/tracks?limit=" + limit + "&offset=" + offset);
    }

    public String GetATrack(int h, String id) {
        return GetUrlMsg(h, API + "/tracks/" + id);
    }

    /** Answers a Web API GET (also the href/next links of earlier answers). */
    public String GetUrlMsg(int handle, String url) {
        if (!handles.contains(handle)) return error(400, "invalid handle");
        synchronized (accessByRefresh) {
            if (access == null || !accessByRefresh.containsValue(access)) return error(401, "The access token expired");
        }
        if (url == null || !url.startsWith(API + "/")) return error(404, "Service not found");
        String[] p = url.substring(API.length() + 1).split("\\?")[0].split("/");
        Map<String, String> q = query(url);
        int limit = num(q.get("limit"), 20), offset = num(q.get("offset"), 0);
        String base = url.split("\\?")[0];
        try {
            JSONObject o = null;
            if (p[0].equals("browse") && p.length == 2 && p[1].equals("categories")) {
                JSONArray all = new JSONArray();
                for (JSONObject c : list("categories")) all.put(category(c));
                o = new JSONObject().put("categories", page(all, base, limit, offset));
            } else if (p[0].equals("browse") && p.length >= 3 && p[1].equals("categories")) {
                JSONObject c = find("categories", p[2]);
                if (c == null) return error(404, "non existing id");
                if (p.length == 3) return category(c).toString();
                o = new JSONObject().put("playlists", page(playlists(c.getJSONArray("playlists"), null), base, limit, offset));
            } else if (p[0].equals("browse") && p[1].equals("new-releases")) {
                JSONArray all = new JSONArray();
                for (JSONObject a : list("albums")) if (a.optBoolean("new")) all.put(album(a));
                o = new JSONObject().put("albums", page(all, base, limit, offset));
            } else if (p[0].equals("browse") && p[1].equals("featured-playlists")) {
                o = new JSONObject().put("message", "Featured playlists")
                        .put("playlists", page(playlists(null, "featured"), base, limit, offset));
            } else if (p[0].equals("albums") && p.length == 1) {
                JSONArray several = new JSONArray();
                for (String id : q.get("ids").split(",")) several.put(find("albums", id) == null ? JSONObject.NULL : fullAlbum(find("albums", id)));
                o = new JSONObject().put("albums", several);
            } else if (p[0].equals("albums")) {
                JSONObject a = find("albums", p[1]);
                if (a == null) return error(404, "non existing id");
                if (p.length == 2) return fullAlbum(a).toString();
                o = page(tracks(a.getJSONArray("tracks"), false), base, limit, offset);
            } else if (p[0].equals("artists") && p.length == 1) {
                JSONArray several = new JSONArray();
                for (String id : q.get("ids").split(",")) several.put(find("artists", id) == null ? JSONObject.NULL : fullArtist(find("artists", id)));
                o = new JSONObject().put("artists", several);
            } else if (p[0].equals("artists")) {
                JSONObject ar = find("artists", p[1]);
                if (ar == null) return error(404, "non existing id");
                if (p.length == 2) return fullArtist(ar).toString();
                if (p[2].equals("albums")) {
                    JSONArray all = new JSONArray();
                    String type = q.get("album_type");
                    for (JSONObject a : list("albums"))
                        if (has(a.getJSONArray("artists"), ar.getString("id"))
                                && (type == null || type.isEmpty() || type.contains(a.getString("album_type")))) all.put(album(a));
                    o = page(all, base, limit, offset);
                } else if (p[2].equals("top-tracks")) {
                    List<JSONObject> mine = new ArrayList<>();
                    for (JSONObject t : list("tracks")) {
                        JSONObject a = albumOf(t.getString("id"));
                        if (a != null && has(a.getJSONArray("artists"), ar.getString("id"))) mine.add(t);
                    }
                    Collections.sort(mine, (x, y) -> y.optInt("popularity") - x.optInt("popularity"));
                    JSONArray top = new JSONArray();
                    for (JSONObject t : mine.subList(0, Math.min(10, mine.size()))) top.put(track(t, true));
                    o = new JSONObject().put("tracks", top);
                } else {
                    JSONArray rel = new JSONArray();
                    JSONArray ids = ar.getJSONArray("related");
                    for (int i = 0; i < ids.length(); i++) rel.put(fullArtist(find("artists", ids.getString(i))));
                    o = new JSONObject().put("artists", rel);
                }
            } else if (p[0].equals("users") && p.length == 5) {
                JSONObject pl = find("playlists", p[3]);
                if (pl == null || !pl.getString("owner").equals(p[1])) return error(404, "Not found.");
                JSONArray items = new JSONArray();
                JSONArray all = tracks(pl.getJSONArray("tracks"), true);
                for (int i = 0; i < all.length(); i++) items.put(new JSONObject().put("track", all.get(i)));
                o = page(items, base, limit, offset);
            } else if (p[0].equals("tracks") && p.length == 2) {
                JSONObject t = find("tracks", p[1]);
                if (t == null) return error(404, "non existing id");
                o = track(t, true);
            }
            return o == null ? error(404, "Service not found") : o.toString();
        } catch (JSONException | RuntimeException e) {
            return error(400, String.valueOf(e.getMessage()));
        }
    }

    private static String error(int status, String message) {
        return "{\"error\":{\"status\":" + status + ",\"message\":" + JSONObject.quote(message) + "}}";
    }

    private static JSONObject page(JSONArray all, String base, int limit, int offset) throws JSONException {
        JSONArray items = new JSONArray();
        for (int i = offset; i < Math.min(all.length(), offset + limit); i++) items.put(all.get(i));
        // previous is always null in this stub, unlike the Spotify Web API, which gives the link
        // to the preceding page whenever offset is above zero.
        return new JSONObject().put("href", base + "?offset=" + offset + "&limit=" + limit).put("items", items)
                .put("limit", limit).put("offset", offset).put("total", all.length())
                .put("next", offset + limit < all.length() ? base + "?offset=" + (offset + limit) + "&limit=" + limit : JSONObject.NULL)
                .put("previous", JSONObject.NULL);
    }

    private static List<JSONObject> list(String kind) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = catalogue.getJSONArray(kind);
        for (int i = 0; i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    private static JSONObject find(String kind, String id) throws JSONException {
        for (JSONObject o : list(kind)) if (o.getString("id").equals(id)) return o;
        return null;
    }

    private static boolean has(JSONArray a, String id) throws JSONException {
        for (int i = 0; i < a.length(); i++) if (a.getString(i).equals(id)) return true;
        return false;
    }

    private static JSONObject albumOf(String trackId) throws JSONException {
        for (JSONObject a : list("albums")) if (has(a.getJSONArray("tracks"), trackId)) return a;
        return null;
    }

    private static JSONArray images(String id) throws JSONException {
        JSONArray a = new JSONArray();
        for (int w : new int[]{300, 640, 64})
            a.put(new JSONObject().put("height", w).put("width", w).put("url", "https://i.scdn.co/image/" + id + "_" + w));
        return a;
    }

    private static JSONObject category(JSONObject c) throws JSONException {
        return new JSONObject().put("href", API + "/browse/categories/" + c.getString("id")).put("id", c.getString("id"))
                .put("name", c.getString("name")).put("icons", images(c.getString("id")));
    }

    private static JSONArray playlists(JSONArray ids, String flag) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject p : list("playlists")) {
            if (ids != null ? !has(ids, p.getString("id")) : !p.optBoolean(flag)) continue;
            String owner = p.getString("owner");
            out.put(new JSONObject().put("id", p.getString("id")).put("name", p.getString("name")).put("type", "playlist")
                    .put("href", API + "/users/" + owner + "/playlists/" + p.getString("id")).put("images", images(p.getString("id")))
                    .put("owner", new JSONObject().put("id", owner).put("type", "user").put("href", API + "/users/" + owner))
                    .put("tracks", new JSONObject().put("href", API + "/users/" + owner + "/playlists/" + p.getString("id") + "/tracks")
                            .put("total", p.getJSONArray("tracks").length())));
        }
        return out;
    }

    private static JSONArray artists(JSONArray ids) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject a = find("artists", ids.getString(i));
            out.put(new JSONObject().put("id", a.getString("id")).put("name", a.getString("name")).put("type", "artist")
                    .put("href", API + "/artists/" + a.getString("id")));
        }
        return out;
    }

    private static JSONObject fullArtist(JSONObject a) throws JSONException {
        return artists(new JSONArray().put(a.getString("id"))).getJSONObject(0).put("genres", a.getJSONArray("genres"))
                .put("popularity", a.getInt("popularity")).put("images", images(a.getString("id")))
                .put("followers", new JSONObject().put("href", JSONObject.NULL).put("total", a.getInt("followers")));
    }

    private static JSONObject album(JSONObject a) throws JSONException {
        return new JSONObject().put("id", a.getString("id")).put("name", a.getString("name")).put("type", "album")
                .put("album_type", a.getString("album_type")).put("href", API + "/albums/" + a.getString("id"))
                .put("uri", "spotify:album:" + a.getString("id")).put("images", images(a.getString("id")));
    }

    private static JSONObject fullAlbum(JSONObject a) throws JSONException {
        JSONArray genres = new JSONArray();
        Set<String> seen = new HashSet<>();
        JSONArray ids = a.getJSONArray("artists");
        for (int i = 0; i < ids.length(); i++) {
            JSONArray g = find("artists", ids.getString(i)).getJSONArray("genres");
            for (int j = 0; j < g.length(); j++) if (seen.add(g.getString(j))) genres.put(g.getString(j));
        }
        JSONArray tracks = tracks(a.getJSONArray("tracks"), false);
        int pop = 0;
        for (int i = 0; i < tracks.length(); i++) pop += find("tracks", tracks.getJSONObject(i).getString("id")).optInt("popularity");
        return album(a).put("artists", artists(ids)).put("genres", genres).put("release_date", a.getString("release_date"))
                .put("release_date_precision", "day").put("popularity", tracks.length() == 0 ? 0 : pop / tracks.length())
                .put("external_ids", new JSONObject().put("upc", String.format("%012d", Math.abs(a.getString("id").hashCode()))))
                .put("tracks", page(tracks, API + "/albums/" + a.getString("id") + "/tracks", 50, 0));
    }

    private static JSONArray tracks(JSONArray ids, boolean withAlbum) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < ids.length(); i++) out.put(track(find("tracks", ids.getString(i)), withAlbum));
        return out;
    }

    private static JSONObject track(JSONObject t, boolean withAlbum) throws JSONException {
        JSONObject a = albumOf(t.getString("id"));
        JSONArray onAlbum = a.getJSONArray("tracks");
        int number = 1;
        while (!onAlbum.getString(number - 1).equals(t.getString("id"))) number++;
        // disc_number and explicit are fixed values in this stub, unlike the Spotify Web API,
        // which reports each track's own.
        JSONObject o = new JSONObject().put("id", t.getString("id")).put("name", t.getString("name")).put("type", "track")
                .put("href", API + "/tracks/" + t.getString("id")).put("duration_ms", t.getInt("duration_ms"))
                .put("disc_number", 1).put("track_number", number).put("explicit", false)
                .put("preview_url", "https://p.scdn.co/mp3-preview/" + t.getString("id")).put("artists", artists(a.getJSONArray("artists")));
        return withAlbum ? o.put("album", album(a)) : o;
    }

    private static Map<String, String> query(String url) {
        Map<String, String> q = new HashMap<>();
        int i = url == null ? -1 : url.indexOf('?');
        if (i < 0) return q;
        for (String kv : url.substring(i + 1).split("&")) {
            String[] p = kv.split("=", 2);
            try {
                q.put(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return q;
    }

    private static int num(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
