/*
 * Static helpers: parsing an int or checking a dotted IPv4 address, converting between a 7-bit
 * weekday mask, a boolean array and a readable label, reading the Wi-Fi MAC, undoing HTML
 * entities, formatting seconds as a clock and reading a whole file into bytes. getPeriodReadable
 * is built on int2bitmask and isZh and labels in Chinese or English by the device locale; the
 * other helpers stand alone and keep no state.
 */
package arn.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class Utils {

    /** Parses str as a decimal int; null or other text gives def. */
    public static int string2Int(String str, int def) {
        if (str == null) {
            return def;
        }
        try {
            // Surrounding whitespace is trimmed first, so " 42 " gives 42 rather than def.
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** True for a dotted IPv4 address, four numbers 0-255, e.g. "192.168.1.20". */
    public static boolean isIpv4(String ip) {
        if (ip == null) {
            return false;
        }
        // The limit of -1 keeps trailing empty strings, so "1.2.3.4." splits into five parts and
        // "1..2.3" holds an empty part, and both are rejected below.
        String[] parts = ip.split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (String part : parts) {
            // At most three characters keeps parseInt far from overflow and still accepts leading
            // zeros such as "010".
            if (part.length() == 0 || part.length() > 3) {
                return false;
            }
            // The digit loop rejects signs such as "+1" or "-0", which parseInt alone would
            // accept.
            for (int i = 0; i < part.length(); i++) {
                if (part.charAt(i) < '0' || part.charAt(i) > '9') {
                    return false;
                }
            }
            if (Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }

    /** The items in brackets, comma-separated, e.g. "[a, b]"; null gives "null". */
    public static String array2String(String[] array) {
        return java.util.Arrays.toString(array);
    }

    /** Bit i of period is day i of the week, Sunday first: 0 once, 127 every day, 62 Mon-Fri, 65 the weekend. */
    public static boolean[] int2bitmask(int period) {
        // Only bits 0 to 6 are read, so any higher bits of period are ignored.
        boolean[] days = new boolean[7];
        for (int i = 0; i < 7; i++) {
            days[i] = ((period >> i) & 1) == 1;
        }
        return days;
    }

    /**
     * Inverse of int2bitmask: days[i] true sets bit i, entries past index 6 are ignored and a
     * shorter array leaves the higher bits clear, so {false,true,true,true,true,true,false} gives
     * 62.
     */
    public static int bitmask2int(boolean[] days) {
        int period = 0;
        for (int i = 0; i < days.length && i < 7; i++) {
            if (days[i]) {
                period |= 1 << i;
            }
        }
        return period;
    }

    public static String getPeriodReadable(Context context, int period) {
        boolean zh = isZh(context);
        // Masking with 127 drops bits above day 6, so a period carrying extra high bits still
        // matches the named cases.
        switch (period & 127) {
            case 0:
                return zh ? "仅一次" : "Once";
            case 127:
                return zh ? "每天" : "Every day";
            case 62:
                return zh ? "工作日" : "Weekdays";
            case 65:
                return zh ? "周末" : "Weekend";
        }
        // Any other mask lists its days in order joined by spaces, e.g. period 10 (bits 1 and 3)
        // gives "Mon Wed" or "周一 周三".
        String[] names = zh ? new String[]{"周日", "周一", "周二", "周三", "周四", "周五", "周六"}
                : new String[]{"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
        boolean[] days = int2bitmask(period);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            if (days[i]) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(names[i]);
            }
        }
        return sb.toString();
    }

    /** The Wi-Fi MAC address, or "" when it cannot be read. */
    public static String getMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi == null) {
            return "";
        }
        WifiInfo info = wifi.getConnectionInfo();
        String mac = info == null ? null : info.getMacAddress();
        return mac == null ? "" : mac;
    }

    /** Undoes the HTML entities that DLNA metadata carries (&lt; &gt; &quot; &apos; &#39; &nbsp; &amp;). */
    public static String htmlReplace(String str) {
        if (str == null) {
            return null;
        }
        // "&amp;" is replaced last so that "&amp;lt;" becomes the text "&lt;" and not "<"; doing
        // it first would decode twice.
        return str.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&#39;", "'").replace("&nbsp;", " ")
                .replace("&amp;", "&");
    }

    /** Seconds as "hh:mm:ss", e.g. 3725 gives "01:02:05". */
    public static String covertSecondTohhmmss(int seconds) {
        // Negative input is clamped to "00:00:00"; hours are not capped, so 360000 gives
        // "100:00:00".
        if (seconds < 0) {
            seconds = 0;
        }
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    public static boolean isZh(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // Any Chinese region matches, since only the language code is compared.
        return locale != null && "zh".equals(locale.getLanguage());
    }

    public static byte[] getBytes(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            // Sizing the buffer to the file length (at least 32) lets a normal read finish without
            // growing it; the stream is closed in finally even when a read throws.
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.max(32, file.length()));
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
