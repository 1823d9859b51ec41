package stubs.hosts.purifier;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the home Wi-Fi network of the simulated purifiers (started by {@link PurifierCloud}):
 * the purifiers that are online answer the phone's UDP frames on the LAN port ("P001" discovery gets
 * "P101", "P002" for a purifier's id gets "P107"), and a purifier in set-up mode (offline, never
 * bound) that is handed the right SSID and password by the Wi-Fi provisioning library's stand-in
 * joins the network, goes online at the cloud and announces itself with "P106" until the phone
 * answers with "P002".
 * <p>
 * Settings: {@code purifier.lan.port} (0: any free port, written back to the setting once bound),
 * {@code purifier.lan.broadcast} the broadcast address (lo's 127.255.255.255), {@code
 * purifier.lan.wifi} "SSID:password" of the network.
 */
public class PurifierLan {
    private static PurifierLan instance;

    private final PurifierCloud cloud;
    private final DatagramSocket socket;
    private final InetAddress broadcast;
    /** purifiers that joined and wait for the phone's P002: id16 -> announcements left (2 a second) */
    private final Map<String, Integer> announcing = new ConcurrentHashMap<>();

    static synchronized void start(PurifierCloud cloud) throws IOException {
        if (instance == null) instance = new PurifierLan(cloud);
    }

    private PurifierLan(PurifierCloud cloud) throws IOException {
        this.cloud = cloud;
        socket = new DatagramSocket(null);
        socket.setReuseAddress(true); // the phone's socket shares the port
        socket.setBroadcast(true);
        socket.bind(new InetSocketAddress(Integer.getInteger("purifier.lan.port", 2525)));
        System.setProperty("purifier.lan.port", String.valueOf(socket.getLocalPort()));
        broadcast = InetAddress.getByName(System.getProperty("purifier.lan.broadcast", "127.255.255.255"));
        PurifierCloud.daemon(this::listen);
        PurifierCloud.daemon(this::announce);
    }

    /**
     * The provisioning broadcast reaching the purifiers in set-up mode: each joins when the SSID and
     * password are the network's. Returns the id of a purifier that joined, or null.
     */
    public static String provision(String ssid, String password) {
        PurifierLan lan = instance;
        String wifi = System.getProperty("purifier.lan.wifi", "");
        if (lan == null || !wifi.equals(ssid + ":" + password)) return null;
        String joined = null;
        synchronized (lan.cloud) {
            for (Purifier p : lan.cloud.purifiers.values()) {
                if ("000".equals(p.link) && !lan.cloud.owners.containsKey(p.id16) && lan.cloud.appsOf(p.id16).isEmpty()) {
                    p.link = "111";
                    lan.announcing.put(p.id16, 120);
                    joined = p.id16;
                }
            }
        }
        return joined;
    }

    private void listen() {
        byte[] buf = new byte[512];
        while (true) {
            DatagramPacket in = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(in);
            } catch (IOException e) {
                return;
            }
            String request = new String(in.getData(), 0, in.getLength(), StandardCharsets.US_ASCII).trim();
            for (Purifier p : cloud.purifiers.values()) {
                String reply = "111".equals(p.link) ? p.lanReply(request) : null;
                if (reply == null) continue;
                if (reply.startsWith("P107", 12)) announcing.remove(p.id16);
                send(reply);
            }
        }
    }

    private void announce() {
        while (true) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                return;
            }
            for (Map.Entry<String, Integer> e : announcing.entrySet()) {
                if (e.getValue() <= 0) announcing.remove(e.getKey());
                else if (announcing.replace(e.getKey(), e.getValue(), e.getValue() - 1)) { // not if answered meanwhile
                    send(cloud.purifiers.get(e.getKey()).lanFrame("106"));
                }
            }
        }
    }

    private void send(String frame) {
        byte[] b = frame.getBytes(StandardCharsets.US_ASCII);
        try {
            socket.send(new DatagramPacket(b, b.length, broadcast, socket.getLocalPort()));
        } catch (IOException ignored) {
            // the datagram is lost, as on a real network
        }
    }
}
