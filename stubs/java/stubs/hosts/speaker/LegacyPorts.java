package stubs.hosts.speaker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the older ports of a speaker, serving the same SpeakerState as its SPlay port:
 * <ul>
 * <li>legacy discovery, UDP 6754: "whois\r\n&lt;seconds&gt;@&lt;zone&gt;" gets, from each speaker on the
 * network, "BOX-ALIVE" and key=value lines (deviceid, manufactureid, devicename, boxsync*, play state);</li>
 * <li>firmware port, TCP 6760 (the peer of DeviceSession): "field=value" lines and an empty line;
 * action=query gives the chip/board/manufacturer/system version lines, action=setfactory resets the
 * speaker, action=upgrade takes "size" bytes of image and installs its version;</li>
 * <li>the HTTP port 10240 (HttpPort);</li>
 * <li>Wi-Fi provisioning while not on a network: UDP 9957 (the captive sender's datagrams: a length,
 * then "ssid\npwd\nsecurity\n") and UDP 9958 ("OMNICFG" ssid=/pwd= lines, answered "OMNICFG-ACK\nid=").
 * Once it has a network it joins: it answers discovery and opens its other ports.</li>
 * </ul>
 */
public class LegacyPorts {

    public static final int DISCOVERY_PORT = 6754;
    public static final int FIRMWARE_PORT = 6760;
    public static final int HTTP_PORT = 10240;
    public static final int CAPTIVE_PORT = 9957;
    public static final int OMNICFG_PORT = 9958;

    private static final List<LegacyPorts> joined = new ArrayList<>();
    private static DatagramSocket whois;

    final SpeakerState speaker;
    private final String factoryName;
    private volatile String ssid, pwd, security;
    private DatagramSocket from;

    private LegacyPorts(SpeakerState speaker) {
        this.speaker = speaker;
        this.factoryName = speaker.getName();
    }

    /** A speaker already on the network: all its ports. */
    public static synchronized LegacyPorts serve(SpeakerState speaker) throws IOException {
        LegacyPorts p = new LegacyPorts(speaker);
        p.ssid = "home";
        p.join();
        return p;
    }

    /** A new speaker, not on a network yet: it listens for Wi-Fi settings only. */
    public static LegacyPorts unprovisioned(String ip, String uuid, String name) throws IOException {
        final LegacyPorts p = new LegacyPorts(new SpeakerState(ip, uuid, name));
        for (final int port : new int[]{CAPTIVE_PORT, OMNICFG_PORT}) {
            final DatagramSocket rx = new DatagramSocket(null);
            rx.setReuseAddress(true);
            rx.bind(new InetSocketAddress(port));
            daemon("speaker-provisioning", new Runnable() {
                public void run() {
                    byte[] b = new byte[2048];
                    while (p.ssid == null) {
                        DatagramPacket d = new DatagramPacket(b, b.length);
                        try {
                            rx.receive(d);
                            if (p.ssid != null) break;
                            if (port == CAPTIVE_PORT) p.onCaptive(d.getData(), d.getLength());
                            else p.onOmnicfg(rx, d);
                        } catch (IOException e) {
                            return;
                        }
                    }
                    rx.close();
                }
            });
        }
        return p;
    }

    /** The network the speaker joined, "" while it has none. */
    public String network() {
        return ssid == null ? "" : ssid + "/" + pwd + "/" + security;
    }

    /** Legacy device id: the speaker's uuid. */
    public String deviceId() {
        return speaker.uuid;
    }

    // ------------------------------------------------------------------ provisioning

    /** bytes: 4-byte length (low byte) of the whole, then "ssid\npwd\nsecurity\n" and filler */
    void onCaptive(byte[] data, int length) throws IOException {
        if (length < 5) return;
        int total = Math.min(length, data[3] & 0xff);
        String[] lines = new String(data, 4, total - 4, StandardCharsets.UTF_8).split("\n", -1);
        if (lines.length < 4) return;
        setNetwork(lines[0], lines[1], lines[2]);
    }

    void onOmnicfg(DatagramSocket rx, DatagramPacket d) throws IOException {
        String[] lines = new String(d.getData(), 0, d.getLength(), StandardCharsets.UTF_8).split("\n");
        if (lines.length < 3 || !lines[0].equals("OMNICFG") || !lines[1].startsWith("ssid=") || !lines[2].startsWith("pwd=")) return;
        byte[] ack = ("OMNICFG-ACK\nid=" + deviceId() + "\n").getBytes(StandardCharsets.UTF_8);
        rx.send(new DatagramPacket(ack, ack.length, d.getAddress(), d.getPort()));
        setNetwork(lines[1].substring(5), lines[2].substring(4), "WPA_PSK");
    }

    private synchronized void setNetwork(String ssid, String pwd, String security) throws IOException {
        if (this.ssid != null || ssid.isEmpty()) return;
        this.pwd = pwd;
        this.security = security;
        this.ssid = ssid;
        join();
    }

    // ------------------------------------------------------------------ on the network

    private void join() throws IOException {
        from = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(speaker.ip), 0));
        final ServerSocket fw = new ServerSocket();
        fw.setReuseAddress(true);
        fw.bind(new InetSocketAddress(InetAddress.getByName(speaker.ip), FIRMWARE_PORT));
        daemon("speaker-firmware", new Runnable() {
            public void run() {
                while (true) {
                    try (Socket s = fw.accept()) {
                        firmware(s);
                    } catch (IOException e) {
                        if (fw.isClosed()) return;
                    }
                }
            }
        });
        new HttpPort(this).start(HTTP_PORT);
        synchronized (LegacyPorts.class) {
            joined.add(this);
            if (whois == null) startDiscovery();
        }
    }

    private static void startDiscovery() throws IOException {
        whois = new DatagramSocket(null);
        whois.setReuseAddress(true);
        whois.bind(new InetSocketAddress(DISCOVERY_PORT));
        final DatagramSocket rx = whois;
        daemon("speaker-legacy-discovery", new Runnable() {
            public void run() {
                byte[] b = new byte[2048];
                while (true) {
                    DatagramPacket p = new DatagramPacket(b, b.length);
                    try {
                        rx.receive(p);
                    } catch (IOException e) {
                        return;
                    }
                    String text = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
                    if (!text.startsWith("whois\r\n")) continue;
                    List<LegacyPorts> all;
                    synchronized (LegacyPorts.class) {
                        all = new ArrayList<>(joined);
                    }
                    for (LegacyPorts s : all) {
                        s.answerWhois(p.getAddress(), p.getPort());
                    }
                }
            }
        });
    }

    private void answerWhois(InetAddress to, int port) {
        try {
            byte[] b = ("BOX-ALIVE\n" + keyValues(boxLines())).getBytes(StandardCharsets.UTF_8);
            from.send(new DatagramPacket(b, b.length, to, port));
        } catch (IOException | JSONException ignored) {
        }
    }

    Map<String, String> boxLines() throws JSONException {
        Map<String, String> m = new LinkedHashMap<>();
        JSONObject group = speaker.group();
        m.put("deviceid", deviceId());
        m.put("manufactureid", "sona");
        m.put("devicename", speaker.getName());
        m.put("boxsynctype", group.optString("type"));
        m.put("boxsyncgid", group.optString("group_id"));
        m.put("boxsyncenable", group.optBoolean("enable") ? "on" : "off");
        m.putAll(playState());
        return m;
    }

    /** The play-state keys the older firmware reports (udp.Utils.getPlayingState reads them). */
    Map<String, String> playState() throws JSONException {
        Map<String, String> m = new LinkedHashMap<>();
        JSONObject rt = speaker.runtime();
        JSONObject song = rt.optJSONObject("song");
        JSONObject rl = speaker.runlist();
        m.put("source", song == null ? "" : song.optString("source"));
        m.put("action", rt.optString("playback"));
        m.put("mode", rt.optString("play_mode"));
        m.put("playtime", String.valueOf(rt.optInt("playtime")));
        m.put("duration", song == null ? "0" : String.valueOf(song.optInt("duration")));
        m.put("volume", String.valueOf(rt.optInt("volume")));
        m.put("idtype", song == null ? "" : song.optString("type"));
        m.put("sid", song == null ? "" : song.optString("id"));
        m.put("url", song == null ? "" : song.optString("url"));
        m.put("sindex", String.valueOf(rl.optInt("sindex")));
        m.put("inputmode", rt.optString("input_mode"));
        return m;
    }

    static String keyValues(Map<String, String> m) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : m.entrySet()) sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
        return sb.toString();
    }

    // ------------------------------------------------------------------ firmware port

    private void firmware(Socket s) throws IOException {
        s.setSoTimeout(10000);
        InputStream in = s.getInputStream();
        Map<String, String> fields = new LinkedHashMap<>();
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c; (c = in.read()) >= 0; ) {
            if (c != '\n') {
                line.write(c);
                continue;
            }
            String l = line.toString("UTF-8");
            line.reset();
            if (l.isEmpty()) break;
            int eq = l.indexOf('=');
            if (eq > 0) fields.put(l.substring(0, eq), l.substring(eq + 1));
        }
        String action = fields.get("action"), reply;
        if ("query".equals(action)) {
            reply = "target=" + fields.get("target") + "\nchip=sam5704\nboard=sona-v2\nmanufacturer=sona\nsystem version="
                    + speaker.appVersion + " " + speaker.uuid + "\n";
        } else if ("setfactory".equals(action)) {
            reply = "setfactory=" + (factoryReset() ? "0" : "-1") + "\n";
        } else if ("upgrade".equals(action)) {
            reply = "result=" + upgrade(fields, in) + "\n";
        } else {
            reply = "error=-1 unknown action " + action + "\n";
        }
        OutputStream out = s.getOutputStream();
        out.write(reply.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /** Reads "size" bytes; a whole image of the given version is installed. Returns the bytes taken or -1. */
    private int upgrade(Map<String, String> fields, InputStream in) throws IOException {
        int size;
        try {
            size = Integer.parseInt(fields.get("size"));
        } catch (NumberFormatException e) {
            return -1;
        }
        String version = fields.get("version");
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; image.size() < size && (n = in.read(buf, 0, Math.min(buf.length, size - image.size()))) > 0; ) {
            image.write(buf, 0, n);
        }
        if (image.size() != size || size == 0 || version == null || version.isEmpty()) return -1;
        speaker.appVersion = version;
        return size;
    }

    /** Back to the factory: its first name, and no favourites, song lists, timers or group. */
    boolean factoryReset() {
        try {
            speaker.setName(factoryName);
            speaker.configureFavorites("del", speaker.favorites());
            JSONArray lists = speaker.songlists();
            if (lists.length() > 0) speaker.configureSonglists("drop", lists);
            JSONArray timers = speaker.autoplay();
            if (timers.length() > 0) speaker.configureAutoplay("del", timers);
            speaker.configureAutostop(new JSONObject().put("state", "close"));
            speaker.configureGroup(new JSONObject().put("enable", false).put("group_id", "").put("group_name", "").put("type", "host"));
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    String firmwareVersion() {
        return speaker.appVersion;
    }

    static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }
}
