package stubs.hosts.online;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the online services behind the speaker's other sources and the app backend's file
 * browse: the douban channel info, qingting programs and live channels, the chameleon FM album
 * lists, the migu song lookup by stream url, and the backend's file browse. One HTTP server on
 * loopback answers each request by the id asked from the catalogue stubs/data/online.json, in the
 * shapes DoubanBean, QingtingBean, ChameleonBean and MiguBean parse; paths in the catalogue are
 * answered as URLs on this host. Counts, covers and timings are computed per request.
 */
public class OnlineHost {
    private static HttpServer server;
    private static JSONObject catalogue;
    private static String base;

    /** Starts the host on 127.0.0.1:online.port (18614) once; returns its base URL. */
    public static synchronized String start() throws Exception {
        int port = Integer.getInteger("online.port", 18614);
        base = "http://127.0.0.1:" + port;
        if (server != null) return base;
        File f = new File(System.getProperty("stubs.dir", "stubs"), "data/online.json");
        catalogue = new JSONObject(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 16);
        } catch (BindException e) {
            return base; // already serving (started from another class loader of this JVM)
        }
        server.createContext("/", OnlineHost::handle);
        server.start();
        return base;
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String[] p = path.substring(1).split("/");
        long t0 = System.nanoTime();
        String body = null;
        int code = 200;
        try {
            if (path.equals("/douban/channel_info")) {
                JSONArray found = new JSONArray();
                for (String id : String.valueOf(q.get("id")).split(",")) {
                    JSONObject c = find(catalogue.getJSONArray("douban"), id);
                    if (c != null) found.put(new JSONObject(c.toString()).put("cover", base + "/cover/douban_" + id + ".jpg"));
                }
                body = new JSONObject().put("status", found.length() > 0)
                        .put("data", new JSONObject().put("channels", found)).toString();
            } else if (p[0].equals("qingting") && p.length == 3) {
                JSONObject qt = catalogue.getJSONObject("qingting");
                JSONObject data = null;
                if (p[1].equals("programs")) {
                    JSONObject pr = find(qt.getJSONArray("programs"), p[2]);
                    if (pr != null) {
                        JSONObject ch = find(qt.getJSONArray("channels"), pr.getString("channel"));
                        data = new JSONObject().put("id", pr.getString("id")).put("name", pr.getString("name"))
                                .put("cname", ch.getString("category")).put("parentid", String.valueOf(ch.getInt("id")))
                                .put("parentcover", base + "/cover/qingting_" + ch.getInt("id") + ".jpg");
                    }
                } else if (p[1].equals("channels")) {
                    JSONObject ch = find(qt.getJSONArray("channels"), p[2]);
                    if (ch != null) data = new JSONObject().put("id", ch.getInt("id")).put("name", ch.getString("name"))
                            .put("frequency", ch.getString("frequency")).put("pic", base + "/cover/qingting_" + ch.getInt("id") + ".jpg");
                }
                body = new JSONObject().put("errorno", data == null ? 404 : 0).put("errormsg", data == null ? "not found" : "")
                        .put("data", data == null ? JSONObject.NULL : data).toString();
            } else if (path.equals("/chameleon/list")) {
                JSONObject album = find(catalogue.getJSONArray("chameleon"), q.get("album"));
                JSONArray list = new JSONArray();
                if (album != null) {
                    JSONArray tracks = album.getJSONArray("tracks");
                    for (int i = 0; i < tracks.length(); i++) {
                        JSONObject t = new JSONObject(tracks.getJSONObject(i).toString());
                        t.put("file", base + t.getString("file")).put("hash", Integer.toHexString(t.getString("file").hashCode()))
                                .put("cover", base + "/cover/chameleon_" + album.getString("id") + ".jpg")
                                .put("avatar", new JSONArray().put(base + "/cover/artist_" + t.getString("artist").hashCode() + ".jpg"));
                        list.put(t);
                    }
                }
                body = new JSONObject().put("ERROR", album == null ? 1 : 0).put("INFO", album == null ? "no such album" : "ok")
                        .put("DATA", new JSONObject().put("COUNT", list.length()).put("BEGIN", "0").put("END", String.valueOf(list.length()))
                                .put("TIME", (System.nanoTime() - t0) / 1e9).put("LIST", list)).toString();
            } else if (path.equals("/migu/song")) {
                JSONArray songs = catalogue.getJSONArray("migu");
                String url = q.get("url");
                for (int i = 0; i < songs.length() && body == null; i++) {
                    JSONObject s = songs.getJSONObject(i);
                    if (url != null && url.endsWith(s.getString("mp3"))) {
                        s = new JSONObject(s.toString());
                        for (String k : new String[]{"img", "album", "mp3"})
                            if (s.getString(k).startsWith("/")) s.put(k, base + s.getString(k));
                        body = s.toString();
                    }
                }
                if (body == null) code = 404;
            } else if (path.equals("/server/file/browse")) {
                JSONObject files = catalogue.getJSONObject("files");
                body = files.optString(String.valueOf(q.get("path")), null);
                if (body == null) code = 404;
            } else {
                code = 404;
            }
        } catch (JSONException e) {
            code = 500;
            body = String.valueOf(e.getMessage());
        }
        byte[] out = (body == null ? "" : body).getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static JSONObject find(JSONArray a, String id) throws JSONException {
        for (int i = 0; id != null && i < a.length(); i++)
            if (id.equals(String.valueOf(a.getJSONObject(i).get("id")))) return a.getJSONObject(i);
        return null;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            String[] p = kv.split("=", 2);
            q.put(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
        }
        return q;
    }
}
