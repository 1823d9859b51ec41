package stubs.hosts.speaker;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the speakers on the LAN: two speakers, each on its own loopback address (127.x.y.2
 * and .3, x and y drawn per run so that runs side by side on one machine do not meet), with its
 * state (SpeakerState) and its SPlay control port, and the discovery they answer: a
 * "splay/1.0 SDP-REQ" datagram to port 10800 of the discovery address (setting
 * "splay.discovery.address", lo's broadcast address in tests; a multicast group is used on lo
 * only) gets from each speaker, sent from its own address to the same place,
 * "splay/1.0 SDP-PUSH\r\n{name, type, uuid, firmware:{tcp_port, protocol_version, app_version}}".
 */
public final class Speakers {

    public static final int DISCOVERY_PORT = 10800;
    public static final int SPLAY_PORT = 10900;

    private static final List<SpeakerState> speakers = new ArrayList<>();

    private Speakers() {
    }

    /** Starts the speakers once; later calls return the same ones. */
    public static synchronized List<SpeakerState> start() {
        if (!speakers.isEmpty()) return all();
        try {
            java.util.Random random = new java.util.Random();
            String net = "127." + (1 + random.nextInt(254)) + "." + (1 + random.nextInt(254)) + ".";
            SpeakerState living = new SpeakerState(net + "2", "sona-5704-" + net.substring(4) + "2", "Sona Living Room");
            living.addFile("sdc", "/mnt/sdcard/music/pop/River Light.mp3", "River Light", "Lin Mo", "Blue Hours", "pop");
            living.addFile("sdc", "/mnt/sdcard/music/pop/Paper Boats.mp3", "Paper Boats", "Lin Mo", "Blue Hours", "pop");
            living.addFile("sdc", "/mnt/sdcard/music/jazz/Late Tram.flac", "Late Tram", "The Quiet Four", "Night Lines", "jazz");
            living.addFile("sdc", "/mnt/sdcard/music/jazz/Slow Rain.flac", "Slow Rain", "The Quiet Four", "Night Lines", "jazz");
            living.addFile("udisk", "/mnt/usb/songs/Morning Walk.mp3", "Morning Walk", "Ada Wren", "Fields", "folk");
            living.addFile("udisk", "/mnt/usb/songs/Harbour.mp3", "Harbour", "Ada Wren", "Fields", "folk");
            SpeakerState bedroom = new SpeakerState(net + "3", "sona-5704-" + net.substring(4) + "3", "Sona Bedroom");
            bedroom.addFile("sdc", "/mnt/sdcard/sleep/Waves.mp3", "Waves", "Calm Room", "Sleep", "ambient");
            for (SpeakerState s : new SpeakerState[]{living, bedroom}) {
                new SplayPort(s, SPLAY_PORT).start();
                LegacyPorts.serve(s); // the older ports: HTTP 10240, firmware 6760, legacy discovery 6754
                speakers.add(s);
            }
            startDiscovery();
            startClock();
            // the speakers are also the DLNA renderers the native DLNA stand-in (stubs/native) finds
            StringBuilder renderers = new StringBuilder();
            for (SpeakerState s : speakers) renderers.append("uuid:").append(s.uuid).append("&&&").append(s.getName()).append('\n');
            System.setProperty("dlna.renderers", renderers.toString());
        } catch (IOException e) {
            throw new IllegalStateException("speaker stand-in: " + e, e);
        }
        return all();
    }

    public static synchronized List<SpeakerState> all() {
        return Collections.unmodifiableList(new ArrayList<>(speakers));
    }

    public static synchronized SpeakerState get(String ip) {
        for (SpeakerState s : speakers) {
            if (s.ip.equals(ip)) return s;
        }
        return null;
    }

    /** The native DLNA stand-in's renderer udn ("uuid:" + a speaker's uuid): SpeakerState.renderer; null for none. */
    public static String renderer(String udn, String url, String state, int volume) throws JSONException {
        for (SpeakerState s : all()) {
            if (udn.equals("uuid:" + s.uuid)) return s.renderer(url, state, volume);
        }
        return null;
    }

    static InetAddress discoveryAddress() throws IOException {
        return InetAddress.getByName(System.getProperty("splay.discovery.address", "239.255.255.250"));
    }

    private static void startDiscovery() throws IOException {
        final InetAddress group = discoveryAddress();
        final NetworkInterface lo = NetworkInterface.getByName("lo");
        final MulticastSocket rx = new MulticastSocket(null);
        rx.setReuseAddress(true);
        rx.bind(new InetSocketAddress(DISCOVERY_PORT));
        if (group.isMulticastAddress()) rx.joinGroup(new InetSocketAddress(group, 0), lo);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] b = new byte[2048];
                while (true) {
                    DatagramPacket p = new DatagramPacket(b, b.length);
                    try {
                        rx.receive(p);
                    } catch (IOException e) {
                        return;
                    }
                    String text = new String(p.getData(), p.getOffset(), p.getLength(), StandardCharsets.UTF_8);
                    if (!text.startsWith("splay/1.0 SDP-REQ")) continue;
                    for (SpeakerState s : all()) {
                        announce(s, group, lo);
                    }
                }
            }
        }, "speaker-discovery");
        t.setDaemon(true);
        t.start();
    }

    private static void announce(SpeakerState s, InetAddress group, NetworkInterface lo) {
        try (MulticastSocket tx = new MulticastSocket(new InetSocketAddress(InetAddress.getByName(s.ip), 0))) {
            if (group.isMulticastAddress()) tx.setNetworkInterface(lo);
            tx.setBroadcast(true);
            JSONObject info = new JSONObject().put("name", s.getName()).put("type", s.type).put("uuid", s.uuid)
                    .put("firmware", new JSONObject().put("tcp_port", SPLAY_PORT)
                            .put("protocol_version", s.protocolVersion).put("app_version", s.appVersion));
            byte[] b = ("splay/1.0 SDP-PUSH\r\n" + info).getBytes(StandardCharsets.UTF_8);
            tx.send(new DatagramPacket(b, b.length, group, DISCOVERY_PORT));
        } catch (IOException | JSONException ignored) {
        }
    }

    private static void startClock() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        return;
                    }
                    for (SpeakerState s : all()) {
                        s.tick();
                    }
                }
            }
        }, "speaker-clock");
        t.setDaemon(true);
        t.start();
    }
}
