package stubs.hosts.purifier;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the purifier maker's cloud, on loopback: the HTTP API of the app's config.*Service
 * classes (under /basekqjhq, envelope {"c","m","d"}) and the TCP relay its socket stack connects
 * to (64-character frames, heartbeats, "S" link records, "A"/101 status frames). It keeps the apps,
 * their bindings and names, and the simulated purifiers, and computes every answer from them.
 * <p>
 * Settings (system properties): {@code purifier.cloud.http} "host:port" of the HTTP API (port 0:
 * any free port), written to the app's setting {@code purifier.config.host} once it listens;
 * {@code purifier.cloud.tcp.port} of the relay (0: any); {@code
 * purifier.cloud.purifiers} the purifiers that exist, "ID16[:state][@phone id of the owner]" comma
 * separated; {@code purifier.cloud.app.versions} "app type:version" of the app releases.
 */
public class PurifierCloud {
    private static PurifierCloud instance;

    final Map<String, Purifier> purifiers = new LinkedHashMap<>();
    /** app id -> the phone id it registered with */
    final Map<String, String> apps = new LinkedHashMap<>();
    /** app id -> its bindings (ID16 -> binding) */
    final Map<String, Map<String, Binding>> bindings = new LinkedHashMap<>();
    final Map<String, String> owners = new LinkedHashMap<>();
    final Map<String, String> appVersions = new LinkedHashMap<>();
    final Map<String, String> typeTable = new LinkedHashMap<>();
    final List<Link> links = new CopyOnWriteArrayList<>();
    private String httpBase;
    private int tcpPort;

    static class Binding {
        String name = "", location = "";
        /** The app has addressed the purifier (e.g. its "001"): its heartbeats carry the live status. */
        volatile boolean live;
    }

    /** Starts the stand-in once (later calls return the running one). */
    public static synchronized PurifierCloud start() {
        if (instance == null) {
            try {
                instance = new PurifierCloud();
                instance.open();
            } catch (IOException e) {
                throw new IllegalStateException("purifier cloud stand-in: " + e, e);
            }
        }
        return instance;
    }

    PurifierCloud() {
        typeTable.put("HA01", "魔方净化器");
        typeTable.put("HA02", "魔方净化器Pro");
        typeTable.put("HA05", "KJ340");
        typeTable.put("HA06", "EPI340");
        for (String s : System.getProperty("purifier.cloud.app.versions", "benelife_android:1.0").split(",")) {
            if (s.contains(":")) appVersions.put(s.split(":")[0].trim(), s.split(":")[1].trim());
        }
        for (String s : System.getProperty("purifier.cloud.purifiers", "").split(",")) {
            s = s.trim();
            if (s.length() < 16) continue;
            String owner = s.contains("@") ? s.substring(s.indexOf('@') + 1) : null;
            String state = s.length() > 17 && s.charAt(16) == ':' ? s.substring(17, 20) : "111";
            Purifier p = new Purifier(s.substring(0, 16), state);
            purifiers.put(p.id16, p);
            if (owner != null) owners.put(p.id16, owner);
        }
    }

    public Purifier purifier(String id16) {
        return purifiers.get(id16);
    }

    /** The app ids bound to a purifier now. */
    public synchronized List<String> appsOf(String id16) {
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, Map<String, Binding>> e : bindings.entrySet()) {
            if (e.getValue().containsKey(id16)) out.add(e.getKey());
        }
        return out;
    }

    private void open() throws IOException {
        String host = System.getProperty("purifier.cloud.http", "127.0.0.1:0");
        InetAddress lo = InetAddress.getByName(host.split(":")[0]);
        HttpServer http = HttpServer.create(new InetSocketAddress(lo, Integer.parseInt(host.split(":")[1])), 16);
        http.createContext("/basekqjhq/", this::serve);
        http.setExecutor(null);
        http.start();
        httpBase = "http://" + lo.getHostAddress() + ":" + http.getAddress().getPort();
        System.setProperty("purifier.config.host", lo.getHostAddress() + ":" + http.getAddress().getPort());

        final ServerSocket relay = new ServerSocket(Integer.getInteger("purifier.cloud.tcp.port", 0), 16, lo);
        tcpPort = relay.getLocalPort();
        daemon(() -> {
            while (true) {
                try {
                    Link l = new Link(relay.accept());
                    links.add(l);
                    daemon(l::run);
                } catch (IOException e) {
                    return;
                }
            }
        });
        PurifierLan.start(this); // the purifiers' Wi-Fi network (UDP)
    }

    static void daemon(Runnable r) {
        Thread t = new Thread(r, "purifier-cloud");
        t.setDaemon(true);
        t.start();
    }

    // ---------------------------------------------------------------- HTTP API

    private void serve(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String path = ex.getRequestURI().getPath();
        String body;
        synchronized (this) {
            body = answer(path.substring(path.lastIndexOf('/') + 1), q,
                    ex.getRemoteAddress().getAddress().getHostAddress());
        }
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(body.isEmpty() ? 404 : 200, body.isEmpty() ? -1 : b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    String answer(String call, Map<String, String> q, String remote) {
        String app = q.get("u");
        Map<String, Object> d = new LinkedHashMap<>();
        switch (call) {
            case "getServerConfig.do":
                d.put("http_config", httpBase);
                d.put("tcp_config", httpBase.substring(7, httpBase.lastIndexOf(':')) + "," + tcpPort);
                d.put("ad_config", httpBase + "/basekqjhq/ad");
                return ok(d);
            case "reg.do": {
                String id = null;
                for (Map.Entry<String, String> e : apps.entrySet()) {
                    if (e.getValue().equals(app)) id = e.getKey();
                }
                if (id == null) {
                    id = UUID.randomUUID().toString().replace("-", "");
                    apps.put(id, app);
                    Map<String, Binding> mine = new LinkedHashMap<>();
                    for (Map.Entry<String, String> e : owners.entrySet()) {
                        if (e.getValue().equals(app)) mine.put(e.getKey(), new Binding());
                    }
                    bindings.put(id, mine);
                }
                Map<String, Object> user = new LinkedHashMap<>();
                user.put("uuid", id);
                user.put("uc", app);
                user.put("o", true);
                user.put("ll", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                user.put("lli", remote);
                user.put("pw", q.containsKey("p") ? q.get("p") : "");
                user.put("un", "");
                user.put("e", "");
                user.put("t", q.get("t"));
                d.put("user", user);
                return ok(d);
            }
            case "now.do": {
                String v = appVersions.get(q.get("type"));
                if (v == null) return fail(0, "unknown app type");
                Map<String, Object> now = new LinkedHashMap<>();
                now.put("t", "and");
                now.put("v", v);
                now.put("m", "");
                now.put("u", "/download/" + q.get("type") + "-" + v + ".apk");
                d.put("now", now);
                return ok(d);
            }
            case "getDeviceTypeTable.do":
                d.put("map", new LinkedHashMap<Object, Object>(typeTable));
                return ok(d);
            case "getApparatus.do": {
                Map<String, Binding> mine = bindings.get(app);
                if (mine == null) return fail(0, "unknown app");
                List<Object> list = new ArrayList<>();
                for (Map.Entry<String, Binding> e : mine.entrySet()) {
                    list.add(apparatus(purifiers.get(e.getKey()), e.getValue()));
                }
                d.put("list", list);
                return ok(d);
            }
            case "addApparatus.do": {
                Map<String, Binding> mine = bindings.get(app);
                String a = q.get("a");
                if (mine == null) return fail(0, "unknown app");
                Purifier p = a == null ? null : purifiers.get(a);
                if (p == null) return fail(12, "apparatus not on line yet");
                boolean again = mine.containsKey(a);
                Binding b = again ? mine.get(a) : new Binding();
                if (q.get("n") != null && !q.get("n").isEmpty()) b.name = q.get("n");
                if (q.get("location") != null) b.location = q.get("location");
                mine.put(a, b);
                d.put("a", apparatus(p, b));
                return again ? envelope(11, "already bound", d) : ok(d);
            }
            case "delApparatus.do": {
                Map<String, Binding> mine = bindings.get(app);
                if (mine == null) return fail(0, "unknown app");
                if (mine.remove(q.get("a")) == null) return fail(0, "apparatus not bound: " + q.get("a"));
                return ok(d);
            }
            default:
                return "";
        }
    }

    private Map<String, Object> apparatus(Purifier p, Binding b) {
        Map<String, Object> m = new LinkedHashMap<>();
        String latestIc = System.getProperty("purifier.cloud.firmware.ic", "0102"), latestWifi = "0101";
        m.put("uc", p.id16.substring(0, 12));
        m.put("o", "111".equals(p.link));
        m.put("n", b.name);
        m.put("ip", "");
        m.put("loca", b.location);
        m.put("pw", p.id16.substring(12));
        m.put("wifiVer", p.wifiVer);
        m.put("icVer", p.icVer);
        m.put("lastWifiVer", latestWifi);
        m.put("lastIcVer", latestIc);
        boolean ic = p.icVer.compareTo(latestIc) < 0, wifi = p.wifiVer.compareTo(latestWifi) < 0;
        m.put("upType", ic && wifi ? 4 : ic ? 1 : wifi ? 2 : 0);
        m.put("upState", p.link.equals("222") ? "1" : "0");
        return m;
    }

    private static String ok(Map<String, Object> d) {
        return envelope(1, "ok", d);
    }

    private static String envelope(int c, String m, Map<String, Object> d) {
        Map<String, Object> env = new LinkedHashMap<>();
        env.put("c", c);
        env.put("m", m);
        env.put("d", d);
        return json(env);
    }

    private static String fail(int c, String m) {
        Map<String, Object> env = new LinkedHashMap<>();
        env.put("c", c);
        env.put("m", m);
        return json(env);
    }

    static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return q;
    }

    @SuppressWarnings("unchecked")
    static String json(Object o) {
        if (o == null) return "null";
        if (o instanceof Number || o instanceof Boolean) return o.toString();
        if (o instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<Object, Object> e : ((Map<Object, Object>) o).entrySet()) {
                if (sb.length() > 1) sb.append(',');
                sb.append(json(e.getKey().toString())).append(':').append(json(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (o instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Object e : (List<Object>) o) sb.append(sb.length() > 1 ? "," : "").append(json(e));
            return sb.append(']').toString();
        }
        return "\"" + o.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    // ---------------------------------------------------------------- TCP relay

    /** One app connection to the relay; it learns its app id from the frames the app sends. */
    class Link {
        final Socket socket;
        volatile String appId;

        Link(Socket socket) {
            this.socket = socket;
        }

        void run() {
            StringBuilder pending = new StringBuilder();
            byte[] buf = new byte[4096];
            try (InputStream in = socket.getInputStream()) {
                int n;
                while ((n = in.read(buf)) > 0) {
                    pending.append(new String(buf, 0, n, StandardCharsets.UTF_8));
                    int end;
                    while ((end = pending.indexOf("\n")) >= 0) {
                        String frame = pending.substring(0, end).trim();
                        pending.delete(0, end + 1);
                        if (frame.length() >= 64) onFrame(frame);
                    }
                }
            } catch (IOException ignored) {
                // the app closed the connection
            } finally {
                links.remove(this);
            }
        }

        private void onFrame(String f) throws IOException {
            String uuid = f.substring(32, 64);
            if (!uuid.equals(Purifier.slot(null, 32)) && bindings.containsKey(uuid.trim())) appId = uuid;
            if (f.charAt(8) == 'H') { // heartbeat: the app's purifiers, their links and the live status of those it addressed
                List<String> records = new ArrayList<>(), status = new ArrayList<>();
                synchronized (PurifierCloud.this) {
                    Map<String, Binding> mine = appId == null ? null : bindings.get(appId);
                    if (mine == null) return;
                    for (String id : mine.keySet()) {
                        Purifier p = purifiers.get(id);
                        p.breathe();
                        records.add(p.linkRecord(appId));
                        if ("111".equals(p.link) && mine.get(id).live) status.add(p.statusFrame(appId).trim());
                    }
                }
                if (!records.isEmpty()) send("{\"online\":" + json(records) + ",\"data\":" + json(status) + "}\n");
            } else if (f.charAt(2) == 'A' && f.charAt(12) == 'A') { // a command for a purifier
                String id = f.substring(16, 32);
                Purifier p = purifiers.get(id);
                if (p == null || appId == null || !appsOf(id).contains(appId)) return;
                if (!"111".equals(p.link) && !f.substring(13, 16).equals("311")) {
                    send(p.linkRecord(appId) + "\n");
                    return;
                }
                bindings.get(appId).get(id).live = true;
                String reply = p.apply(f.substring(13, 16), f.substring(32));
                for (Link l : links) { // every app bound to it hears its new state
                    if (l.appId != null && appsOf(id).contains(l.appId)) {
                        try {
                            l.send("321".equals(reply) ? p.replyFrame(reply, l.appId) : p.statusFrame(l.appId));
                        } catch (IOException gone) {
                            links.remove(l);
                        }
                    }
                }
            }
        }

        synchronized void send(String text) throws IOException {
            OutputStream os = socket.getOutputStream();
            os.write(text.getBytes(StandardCharsets.UTF_8));
            os.flush();
        }
    }
}
