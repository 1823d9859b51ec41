package stubs.hosts.weather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the two weather services the control screens ask, on loopback: the map API's daily
 * forecast ({@code /telematics/v3/weather?location=<city name>&output=json}, config.BaiduWeatherService)
 * and the real-time report by city code ({@code /data/sk/<code>.html}, config.WeatherRealTimeService).
 * Each answer is computed for the city asked and the hour of asking (a city's climate from its
 * name, the day's curve from the hour); cities are known by name and by code from the table below,
 * a city asked by name for the first time gets the next free code, and a code with no name is
 * computed from the code itself.
 * <p>
 * Settings: {@code weather.host} "host:port" to listen on (port 0: any free port); once it
 * listens it writes the app's settings {@code weather.baidu.url} and {@code weather.realtime.url}.
 */
public class WeatherHost {
    private static WeatherHost instance;
    private final Map<String, String> codes = new LinkedHashMap<>(); // code -> city name

    /** Starts the stand-in once (later calls return the running one). */
    public static synchronized WeatherHost start() {
        if (instance == null) {
            try {
                instance = new WeatherHost();
                instance.open();
            } catch (IOException e) {
                throw new IllegalStateException("weather stand-in: " + e, e);
            }
        }
        return instance;
    }

    WeatherHost() {
        codes.put("101010100", "北京市");
        codes.put("101020100", "上海市");
        codes.put("101280101", "广州市");
        codes.put("101280601", "深圳市");
    }

    private void open() throws IOException {
        String host = System.getProperty("weather.host", "127.0.0.1:0");
        InetAddress lo = InetAddress.getByName(host.split(":")[0]);
        HttpServer http = HttpServer.create(new InetSocketAddress(lo, Integer.parseInt(host.split(":")[1])), 16);
        http.createContext("/", this::serve);
        http.start();
        String base = "http://" + lo.getHostAddress() + ":" + http.getAddress().getPort();
        System.setProperty("weather.baidu.url", base);
        System.setProperty("weather.realtime.url", base);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = null;
        if (path.equals("/telematics/v3/weather")) {
            String city = query(ex.getRequestURI().getRawQuery(), "location");
            if (city != null && !city.isEmpty()) body = forecast(city);
        } else if (path.startsWith("/data/sk/") && path.endsWith(".html")) {
            String name, code = path.substring(9, path.length() - 5);
            synchronized (codes) {
                name = codes.get(code);
            }
            body = realTime(code, name != null ? name : code);
        }
        byte[] out = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(body == null ? 404 : 200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String query(String raw, String key) throws IOException {
        if (raw == null) return null;
        for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0 && kv.substring(0, eq).equals(key)) {
                return URLDecoder.decode(kv.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }

    /** The city's mean temperature this month: from its name, colder in winter. */
    private static int mean(String city) {
        int month = Calendar.getInstance().get(Calendar.MONTH);
        int base = 8 + Math.floorMod(city.hashCode(), 14);
        return base + (int) Math.round(12 * -Math.cos(2 * Math.PI * month / 12.0));
    }

    /** The temperature at an hour: lowest at 4, highest at 14. */
    private static int at(String city, int hour) {
        return mean(city) + (int) Math.round(5 * -Math.cos(2 * Math.PI * (hour - 4) / 20.0));
    }

    private static int humidity(String city, int hour) {
        return 40 + Math.floorMod(city.hashCode() >> 4, 30) + (hour < 8 ? 10 : 0);
    }

    private String forecast(String city) {
        synchronized (codes) {
            if (!codes.containsValue(city)) codes.put(String.valueOf(101990100 + codes.size() * 100), city);
        }
        Calendar c = Calendar.getInstance();
        StringBuilder days = new StringBuilder();
        String[] sky = {"晴", "多云", "阴", "小雨"};
        for (int d = 0; d < 3; d++) {
            int high = at(city, 14) + d, low = at(city, 4) + d;
            String weather = sky[Math.floorMod(city.hashCode() + c.get(Calendar.DAY_OF_YEAR) + d, sky.length)];
            days.append(d > 0 ? "," : "").append(String.format(Locale.ROOT,
                    "{\"date\":\"%s\",\"dayPictureUrl\":\"\",\"nightPictureUrl\":\"\",\"weather\":\"%s\","
                            + "\"wind\":\"微风\",\"temperature\":\"%d ~ %d℃\"}",
                    d == 0 ? "今天" : "第" + (d + 1) + "天", weather, high, low));
        }
        return String.format(Locale.ROOT, "{\"error\":0,\"status\":\"success\",\"results\":[{\"currentCity\":\"%s\","
                + "\"pm25\":\"%d\",\"weather_data\":[%s]}]}", city, 30 + Math.floorMod(city.hashCode(), 90), days);
    }

    private static String realTime(String code, String city) {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return String.format(Locale.ROOT, "{\"weatherinfo\":{\"city\":\"%s\",\"cityid\":\"%s\",\"temp\":\"%d\","
                + "\"SD\":\"%d%%\"}}", city, code, at(city, hour), humidity(city, hour));
    }
}
