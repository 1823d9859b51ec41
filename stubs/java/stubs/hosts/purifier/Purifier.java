package stubs.hosts.purifier;

import java.util.Locale;

/**
 * Stand-in for one networked air purifier of the maker (HA01/HA02/HA05/HA06 models), simulated on
 * this machine: its state, the commands that change it, and the frames it answers with on the relay
 * (status "A"/101, link "S" records) and on the LAN (UDP "P" frames). The frame layout is the app's
 * (util.ProtocolFieldMap header of 64 characters, su.CommandData payload at 64..123).
 */
public class Purifier {
    public final String id16;
    /** Relay link state: 111 online, 000 offline, 222 upgrading, 333 upgrade failed. */
    volatile String link;
    String icVer = "0102", wifiVer = "0101";

    private char power = '1', lock = 'p';
    private int level = 2, ion, mute, pm = 60, tvoc = 20, humidity = 45, temperature = 23;
    private int brightness = 80, pre = 90, hepa = 85, cto = 80;
    private String timer = "0000";

    public Purifier(String id16, String link) {
        this.id16 = id16;
        this.link = link;
    }

    /** HA05 (KJ340) and HA06 (EPI340) speak the second command set: auto 017, ion 018, lock 020. */
    boolean secondSet() {
        return id16.startsWith("HA05") || id16.startsWith("HA06");
    }

    /**
     * Applies one command of the app ("001".."311") with the frame's text from the uuid slot on. Returns the reply
     * command the purifier answers with: "101" (status) or "321" (firmware acknowledgement).
     */
    public synchronized String apply(String cmd, String uuidSlot) {
        switch (cmd) {
            case "011": power = power == '1' ? '0' : '1'; break;
            case "012": level = level >= 4 || level < 2 ? 2 : level + 1; break;
            case "014": level = level == 1 ? 2 : 1; break;
            case "016": mute = 1 - mute; break;
            case "013": case "017": // auto: level 5 in the first command set, model 6 in the second
                int auto = secondSet() ? 6 : 5;
                if ("013".equals(cmd) != secondSet()) level = level == auto ? 2 : auto;
                break;
            case "015": case "018":
                if ("015".equals(cmd) != secondSet()) ion = ion == 0 ? 1 : 0;
                break;
            case "020": lock = lock == 'q' ? 'p' : 'q'; break;
            case "201": // the app id, then "0000" + HHMM + "00000000" (SocketMessageBuilder)
                if (uuidSlot != null && uuidSlot.length() >= 24) timer = uuidSlot.substring(uuidSlot.length() - 12, uuidSlot.length() - 8);
                break;
            case "301": case "302": case "303":
                link = "222";
                return "321";
            case "311": // the app's ack of the A321 ends an upgrade in progress (a repeated ack changes nothing)
                if ("222".equals(link)) icVer = String.format(Locale.ROOT, "%04d", Integer.parseInt(icVer) + 1);
                link = "111";
                break;
            default: // 001 status query, 021/023 screen notices: no change
        }
        return "101";
    }

    /** One purification step: the running fan lowers PM and TVOC, an idle one lets them rise. */
    synchronized void breathe() {
        if (power == '1') {
            pm = Math.max(5, pm - level);
            tvoc = Math.max(2, tvoc - 1);
        } else {
            pm = Math.min(500, pm + 2);
        }
    }

    /** The "A"/101 status frame: header for this purifier and the app, then the state payload. */
    public synchronized String statusFrame(String appId) {
        int aqi = Math.min(500, pm * 3 / 2);
        char quality = aqi <= 50 ? '1' : aqi <= 150 ? '2' : '3';
        char tvocAlert = tvoc < 30 ? '0' : tvoc < 60 ? '1' : '2';
        String payload = "" + power + level + level + mute + quality + ion + tvocAlert + lock + '0'
                + String.format(Locale.ROOT, "%03d%02d000%s000%03d00000%04d%04d00000%03d0%03d0%03d",
                aqi, humidity, (temperature < 0 ? "-" : "+") + String.format(Locale.ROOT, "%03d",
                        Math.abs(temperature)), pm, tvoc, brightness, pre, hepa, cto) + timer;
        return frame('M', 'A', 'T', 'A', "101", id16, appId) + payload + "\n";
    }

    /** A reply frame with only a header, e.g. the "A321" firmware acknowledgement. */
    public String replyFrame(String cmd, String appId) {
        return frame('M', 'A', 'T', 'A', cmd, id16, appId) + "\n";
    }

    /** The relay's link record for this purifier ("$0SA…S<state>"). */
    public String linkRecord(String appId) {
        return frame('S', 'A', 'T', 'S', link, id16, appId);
    }

    /**
     * The purifier's answer to a LAN (UDP) frame, or null: discovery "P001" gets "P101" with the
     * id; the phone's "P002" for this id (one-key set-up) gets "P107".
     */
    public String lanReply(String request) {
        if (request == null || request.length() < 16 || request.charAt(12) != 'P') return null;
        String cmd = request.substring(13, 16);
        if ("001".equals(cmd)) return lanFrame("101");
        if ("002".equals(cmd) && request.length() >= 32 && id16.equals(request.substring(16, 32))) {
            return lanFrame("107");
        }
        return null;
    }

    /** A LAN frame of this purifier, e.g. "106" (joined the Wi-Fi) or "101" (here I am). */
    public String lanFrame(String cmd) {
        return frame('M', 'A', 'T', 'P', cmd, id16, null) + "\n";
    }

    /** Header as util.ProtocolFieldMap lays it; a value shorter than its slot is written as zeros. */
    static String frame(char source, char purpose, char type, char cmdType, String cmd, String id16,
                        String uuid) {
        return "$0" + source + purpose + "0000" + type + "000" + cmdType + slot(cmd, 3)
                + slot(id16, 16) + slot(uuid, 32);
    }

    static String slot(String v, int width) {
        if (v == null || v.length() < width) return new String(new char[width]).replace('\0', '0');
        return v.substring(0, width);
    }
}
