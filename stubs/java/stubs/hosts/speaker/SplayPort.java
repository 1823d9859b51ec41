/*
 * Serves a line-based JSON request protocol over TCP from a SpeakerState. start binds a server
 * socket to the speaker's address and the given port, registers this object as the speaker's
 * listener, and hands each accepted connection to its own daemon thread running serve. serve
 * buffers incoming bytes, cuts them at blank lines ("\r\n\r\n") and passes each complete message
 * to answer, which checks the header, parses the JSON body and routes name and method through
 * handle to SpeakerState queries or changes. handle returns a JSONObject on success, a String
 * refusal that answer sends as status 400, or the integer 600 or 601, which answer maps to an
 * error message. The output streams of open connections are kept in clients so that onChange can
 * push the player's runtime to them on a "player" change. write synchronizes on the stream, so a
 * push and a reply on one connection do not interleave.
 */
package stubs.hosts.speaker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for a speaker's SPlay control port (TCP): reads "splay/1.0 REQ seq\r\n{name, method,
 * args}\r\n\r\n", answers "splay/1.0 RSP seq status\r\n{name, error_code, args}\r\n\r\n" from
 * the speaker's state, and pushes "splay/1.0 PUSH 200\r\n{name:"player", ...}" to every connected
 * client when the player changes. Status: 200 done, 400 refused, 600 no such name, 601 no such
 * method for that name.
 */
public class SplayPort implements SpeakerState.Listener {

    private final SpeakerState speaker;
    private final int port;
    private final List<OutputStream> clients = new CopyOnWriteArrayList<>();

    public SplayPort(SpeakerState speaker, int port) {
        this.speaker = speaker;
        this.port = port;
    }

    public void start() throws IOException {
        final ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(speaker.ip), port));
        speaker.addListener(this);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        final Socket s = server.accept();
                        Thread c = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(s);
                            }
                        }, "speaker-splay-client");
                        c.setDaemon(true);
                        c.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "speaker-splay-" + speaker.ip);
        t.setDaemon(true);
        t.start();
    }

    private void serve(Socket s) {
        OutputStream out = null;
        try {
            InputStream in = s.getInputStream();
            out = s.getOutputStream();
            clients.add(out);
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            int n;
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
                String text = new String(buf.toByteArray(), StandardCharsets.UTF_8);
                int end;
                while ((end = text.indexOf("\r\n\r\n")) >= 0) {
                    String reply = answer(text.substring(0, end));
                    text = text.substring(end + 4);
                    write(out, reply);
                }
                buf.reset();
                buf.write(text.getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException ignored) {
        } finally {
            clients.remove(out);
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void write(OutputStream out, String message) throws IOException {
        synchronized (out) {
            out.write((message + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    /** One request message (without its closing empty line) to its reply. */
    String answer(String message) {
        String[] parts = message.split("\r\n", 2);
        String[] header = parts[0].trim().split(" ");
        String seq = header.length > 2 ? header[2] : "0";
        if (header.length < 3 || !header[0].equals("splay/" + speaker.protocolVersion) || !"REQ".equals(header[1])) {
            return reply(seq, 100, "", "protocol mismatch", null);
        }
        JSONObject req;
        try {
            req = new JSONObject(parts.length > 1 ? parts[1] : "");
        } catch (JSONException e) {
            return reply(seq, 400, "", "syntax", null);
        }
        String name = req.optString("name");
        String method = req.optString("method");
        Object argsValue = req.opt("args");
        JSONObject args = argsValue instanceof JSONObject ? (JSONObject) argsValue : new JSONObject();
        try {
            Object result = handle(name, method, args);
            if (result instanceof Integer) {
                return reply(seq, (Integer) result, name, (Integer) result == 600 ? "no module" : "no function", null);
            }
            if (result instanceof String) {
                return reply(seq, 400, name, (String) result, null);
            }
            return reply(seq, 200, name, null, (JSONObject) result);
        } catch (JSONException e) {
            return reply(seq, 400, name, e.getMessage(), null);
        }
    }

    private static String reply(String seq, int status, String name, String error, JSONObject args) {
        JSONObject body = new JSONObject();
        try {
            body.put("name", name);
            body.put("error_code", status == 200 ? "0" : String.valueOf(status));
            if (error != null) body.put("error_msg", error);
            body.put("args", args == null ? new JSONObject() : args);
        } catch (JSONException ignored) {
        }
        return "splay/1.0 RSP " + seq + " " + status + "\r\n" + body;
    }

    /** @return the reply args; a String when refused (400); 600 / 601 for an unknown name / method */
    private Object handle(String name, String method, JSONObject args) throws JSONException {
        boolean query = "query".equals(method), conf = "conf".equals(method);
        if (!query && !conf && !"trans".equals(method)) return 601;
        if (name.startsWith("media.sdc") || name.startsWith("media.udisk")) {
            String store = name.startsWith("media.sdc") ? "sdc" : "udisk";
            String what = name.substring(("media." + store).length());
            if (what.isEmpty()) {
                return conf ? done(speaker.operateStorage(store, args.optString("operation"), args.optJSONObject("params"))) : 601;
            }
            if (!query) return 601;
            switch (what) {
                case ".songs":
                    JSONObject p = args.optJSONObject("songs");
                    if (p == null) p = new JSONObject();
                    return speaker.songs(store, p.optString("limited_key", null), p.optString("limited_value", null),
                            p.optInt("count", 0), p.optInt("last_id", 0));
                case ".albums":
                    return new JSONObject().put("albums", speaker.distinct(store, "album"));
                case ".artists":
                    return new JSONObject().put("artists", speaker.distinct(store, "artist"));
                case ".genres":
                    return new JSONObject().put("genres", speaker.distinct(store, "genre"));
                case ".dirs":
                    return new JSONObject().put("dirs", speaker.dirs(store));
                default:
                    return 600;
            }
        }
        switch (name) {
            case "player":
                return query ? new JSONObject().put("runtime", speaker.runtime()).put("runlist", speaker.runlist())
                        : conf ? done(speaker.configurePlayer(args)) : 601;
            case "player.runlist":
                return query ? new JSONObject().put("runlist", speaker.runlist()) : 601;
            case "player.runtime":
                return query ? new JSONObject().put("runtime", speaker.runtime()) : 601;
            case "playlist.favorite":
                return query ? new JSONObject().put("favorite", speaker.favorites())
                        : conf ? done(speaker.configureFavorites(args.optString("operation"), args.optJSONArray("favorite"))) : 601;
            case "playlist.songlist":
                return query ? new JSONObject().put("songlist", speaker.songlists())
                        : conf ? done(speaker.configureSonglists(args.optString("operation"), args.optJSONArray("songlist"))) : 601;
            case "timer.autoplay":
                return query ? new JSONObject().put("autoplay", speaker.autoplay())
                        : conf ? done(speaker.configureAutoplay(args.optString("operation"), args.optJSONArray("autoplay"))) : 601;
            case "timer.autostop":
                return query ? new JSONObject().put("autostop", speaker.autostop())
                        : conf ? done(speaker.configureAutostop(args.optJSONObject("autostop"))) : 601;
            case "audio_effect":
                return query ? speaker.audioEffect() : conf ? done(speaker.configureAudioEffect(args)) : 601;
            case "device":
                if (conf) {
                    if (args.optString("name").trim().isEmpty()) return "no name";
                    speaker.setName(args.optString("name"));
                    return new JSONObject();
                }
                return query ? new JSONObject().put("name", speaker.getName()).put("type", speaker.type)
                        .put("uuid", speaker.uuid).put("firmware", new JSONObject().put("tcp_port", port)
                                .put("protocol_version", speaker.protocolVersion).put("app_version", speaker.appVersion)) : 601;
            case "uart.msg":
                return query ? new JSONObject().put("msg", speaker.uart()) : 601;
            case "uart":
                if (!conf) return 601;
                if (args.optString("msg").isEmpty()) return "no msg";
                speaker.writeUart(args.optString("msg"));
                return new JSONObject();
            case "featureset": {
                JSONArray stores = speaker.stores(), modes = new JSONArray("[\"wifi\",\"bluetooth\",\"linein\"]");
                for (int i = 0; i < stores.length(); i++) modes.put(stores.get(i));
                return query ? new JSONObject().put("input_mode", modes).put("media", stores) : 601;
            }
            case "group":
                return query ? speaker.group() : conf ? done(speaker.configureGroup(args)) : 601;
            default:
                return 600;
        }
    }

    private static Object done(String refusal) {
        return refusal == null ? new JSONObject() : refusal;
    }

    @Override
    public void onChange(SpeakerState s, String what) {
        if (!"player".equals(what) || clients.isEmpty()) return;
        String push;
        try {
            JSONObject body = new JSONObject();
            body.put("name", "player");
            body.put("error_code", "0");
            body.put("args", new JSONObject().put("runtime", s.runtime()));
            push = "splay/1.0 PUSH 200\r\n" + body;
        } catch (JSONException e) {
            return;
        }
        for (OutputStream out : clients) {
            try {
                write(out, push);
            } catch (IOException ignored) {
            }
        }
    }
}
