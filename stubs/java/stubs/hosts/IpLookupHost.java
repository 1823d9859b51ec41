package stubs.hosts;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the external IP-to-province lookup service that sona.source.ximalaya.ui.MainFmLive
 * asks (setting "ximalaya.iplookup.url"). An HTTP server on loopback: it answers each request from
 * the caller's address, looked up in the prefix table stubs/data/ip_provinces.txt, with
 * {"ret":1,"country":"中国","province":...}, or {"ret":-1,"ip":...} when no prefix matches.
 */
public final class IpLookupHost {

    private static HttpServer server;

    /** Starts the host on the port named by the setting; a host already on that port is kept. */
    public static synchronized void start() throws Exception {
        String setting = System.getProperty("ximalaya.iplookup.url");
        if (server != null || setting == null) {
            return;
        }
        URL url = new URL(setting);
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", url.getPort()), 0);
        } catch (BindException e) {
            return; // started by another class loader of this JVM
        }
        server.createContext(url.getPath(), exchange -> {
            String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
            String province = provinceOf(ip);
            String json = province == null ? "{\"ret\":-1,\"ip\":\"" + ip + "\"}"
                    : "{\"ret\":1,\"country\":\"中国\",\"province\":\"" + province + "\",\"city\":\"\"}";
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    private static String provinceOf(String ip) throws java.io.IOException {
        File table = new File(System.getProperty("basedir", "."), "stubs/data/ip_provinces.txt");
        for (String line : Files.readAllLines(table.toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+");
            if (f.length == 2 && !line.startsWith("#") && ip.startsWith(f[0])) {
                return f[1];
            }
        }
        return null;
    }
}
