package stubs.hosts.firmware;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import stubs.hosts.speaker.SpeakerState;

/**
 * Stand-in for the speaker maker's firmware server (the host SysTask calls "firmware.example"), on
 * loopback. POST /musicapp/music/user.do takes {"method":..,"params":{..}}: FirmwareAvailableVersion.get
 * gives the newest release for a firmware_prefix, FirmwareVersionInfo.get a release's package
 * (size, md5 and filepath computed from its image); GET /musicapp/firmware/<fw_id>.bin serves the image.
 * Its address comes from the setting "sona.firmware.url".
 */
public class FirmwareServer {

    static class Release {
        int fwId;
        String prefix, fmversion, notes, author, releaseTime;
        byte[] image;
    }

    private static FirmwareServer running;
    private final List<Release> releases = new ArrayList<Release>();
    private HttpServer server;

    /**
     * Starts the server once. For the stand-in speakers' model (firmware prefix "sona-5704-") it keeps the
     * release they ship with and the next one (third part raised, fourth reset: 2.1.7.3 gives 2.1.8.0).
     */
    public static synchronized FirmwareServer start() throws Exception {
        if (running != null) return running;
        final FirmwareServer s = new FirmwareServer();
        String[] v = SpeakerState.SHIPPED_FIRMWARE.split("\\.");
        s.publish("sona-5704-", SpeakerState.SHIPPED_FIRMWARE, "firmware " + SpeakerState.SHIPPED_FIRMWARE);
        String next = v[0] + "." + v[1] + "." + (Integer.parseInt(v[2]) + 1) + ".0";
        s.publish("sona-5704-", next, "firmware " + next + ": fixes the sleep timer");
        URI uri = URI.create(System.getProperty("sona.firmware.url", "http://127.0.0.1:18760/musicapp/music/user.do"));
        try {
            s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort()), 0);
        } catch (java.net.BindException e) {
            return running = s; // already served by this JVM (a copy of this class in another Robolectric sandbox)
        }
        s.server.createContext("/musicapp/", new HttpHandler() {
            public void handle(HttpExchange ex) {
                s.handle(ex);
            }
        });
        s.server.start();
        running = s;
        return s;
    }

    /** Adds a release; its image is made from its prefix and version. */
    synchronized void publish(String prefix, String fmversion, String notes) {
        Release r = new Release();
        r.fwId = releases.size() + 1;
        r.prefix = prefix;
        r.fmversion = fmversion;
        r.notes = notes;
        r.author = "sona";
        r.releaseTime = "2016-10-19";
        r.image = new byte[4096 + 16 * r.fwId];
        byte[] seed = (prefix + fmversion).getBytes();
        for (int i = 0; i < r.image.length; i++) r.image[i] = (byte) (seed[i % seed.length] ^ i);
        releases.add(r);
    }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/musicapp/firmware/") && path.endsWith(".bin")) {
                Release r = byId(path.substring("/musicapp/firmware/".length(), path.length() - 4));
                reply(ex, r == null ? 404 : 200, r == null ? new byte[0] : r.image, "application/octet-stream");
                return;
            }
            JsonObject req = JsonParser.parseString(read(ex.getRequestBody())).getAsJsonObject();
            JsonObject params = req.getAsJsonObject("params");
            String method = req.get("method").getAsString();
            String prefix = params.get("firmware_prefix").getAsString();
            Release r = null;
            if (method.equals("FirmwareAvailableVersion.get")) {
                r = newest(prefix);
            } else if (method.equals("FirmwareVersionInfo.get")) {
                r = find(prefix, params.get("fmversion").getAsString());
            }
            JsonObject out = new JsonObject();
            out.addProperty("errno", r == null ? "404" : "0");
            out.addProperty("errmsg", r == null ? 1 : 0);
            if (r != null) {
                JsonObject data = new JsonObject();
                data.addProperty("fw_id", r.fwId);
                data.addProperty("fmversion", r.fmversion);
                data.addProperty("type", "1");
                data.addProperty("firmware_prefix", r.prefix);
                if (method.equals("FirmwareVersionInfo.get")) {
                    data.addProperty("notes", r.notes);
                    data.addProperty("size", String.valueOf(r.image.length));
                    data.addProperty("filepath", "http://" + ex.getRequestHeaders().getFirst("Host")
                            + "/musicapp/firmware/" + r.fwId + ".bin");
                    data.addProperty("author", r.author);
                    data.addProperty("version", r.fmversion);
                    data.addProperty("md5", md5(r.image));
                    data.addProperty("release_time", r.releaseTime);
                }
                out.add("data", data);
            }
            reply(ex, 200, out.toString().getBytes("UTF-8"), "application/json");
        } catch (Exception e) {
            try {
                reply(ex, 400, String.valueOf(e).getBytes("UTF-8"), "text/plain");
            } catch (Exception ignored) {
            }
        }
    }

    private synchronized Release newest(String prefix) {
        Release best = null;
        for (Release r : releases) {
            if (r.prefix.equals(prefix) && (best == null || r.fmversion.compareTo(best.fmversion) > 0)) best = r;
        }
        return best;
    }

    private synchronized Release find(String prefix, String fmversion) {
        for (Release r : releases) {
            if (r.prefix.equals(prefix) && r.fmversion.equals(fmversion)) return r;
        }
        return null;
    }

    private synchronized Release byId(String id) {
        for (Release r : releases) {
            if (String.valueOf(r.fwId).equals(id)) return r;
        }
        return null;
    }

    static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }

    static void reply(HttpExchange ex, int code, byte[] body, String type) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }
}
