/*
 * Parses and builds the first line of a protocol packet, a space-separated header such as
 * "splay/1.0 RSP 12 200". decode fills the fields from received text. encode writes the version,
 * packet type and sequence number back out as one CRLF-terminated line, so those fields must first
 * be set through the setters or by a subclass.
 */
package com.quavitia.splay.protocol;

import arn.utils.Logger;

public class Header {

    private Logger logger = Logger.getLogger();

    private String version;
    private String versionName;
    private PacketType packetType;
    private long seqnum;

    private int statusCode;

    public enum PacketType {
        REQ("REQ"),
        RSP("RSP"),
        PUSH("PUSH");
        private String packetType;

        private PacketType(String packetType) {
            this.packetType = packetType;
        }

        /**
         * Exact, case-sensitive match on the wire text; any other token returns null, and a null
         * argument throws from the string switch.
         */
        public static PacketType getPacketTypeFromString(String packetType) {
            PacketType pt;
            switch (packetType) {
                case "REQ":
                    pt = PacketType.REQ;
                    break;
                case "RSP":
                    pt = PacketType.RSP;
                    break;
                case "PUSH":
                    pt = PacketType.PUSH;
                    break;

                default:
                    pt = null;
                    break;
            }

            return pt;
        }

        public String getPacketType() {
            return packetType;
        }
    }

    public static class StatusCode {
        public static final int _200_OK = 200;
        public static final int _100_PROTOCOL_VERSION_NOT_MATCH = 100;
        public static final int _400_ERROR_SYNTAX = 400;
        public static final int _600_NO_MODULE = 600;
        public static final int _601_NO_FUNCTION = 601;
        public static final int _700_LIMIT_CONNECTION = 700;
    }


    public Header() {
    }


    /**
     * Expects single spaces between tokens and a version token containing '/'; missing tokens or
     * non-numeric fields throw, and a null argument leaves every field unchanged.
     */
    public void decode(String data) {
        if (data != null) {
            // trim removes surrounding whitespace, including a trailing CRLF, so the last token
            // parses as a number.
            String[] headers = data.trim().split(" ");
            versionName = headers[0].split("/")[0];
            version = headers[0].split("/")[1];
            packetType = PacketType.getPacketTypeFromString(headers[1]);
            // An unknown type leaves seqnum and statusCode at their earlier values.
            if (packetType != null) {
                switch (packetType) {
                    case REQ:
                        seqnum = Long.valueOf(headers[2]);
                        break;
                    case RSP:
                        seqnum = Long.valueOf(headers[2]);
                        statusCode = Integer.valueOf(headers[3]);
                        break;
                    // PUSH lines carry no sequence number: in "splay/1.0 PUSH 200" the third token
                    // is the status, and seqnum keeps its previous value.
                    case PUSH:
                        statusCode = Integer.valueOf(headers[2]);
                        break;
                    default:
                        break;
                }
            }

        }
    }

    public String encode() {
        // packetType must be set or this throws; statusCode is not written, so a REQ header with
        // seqnum 7 becomes "splay/1.0 REQ 7\r\n".
        String h = versionName + "/" + version + " " + packetType.getPacketType() + " " + seqnum + "\r\n";
        return h;
    }

    public PacketType getPacketType() {
        return packetType;
    }

    public long getSeqnum() {
        return seqnum;
    }

    public String getVersion() {
        return version;
    }

    public String getVersionName() {
        return versionName;
    }


    public void setPacketType(PacketType packetType) {
        this.packetType = packetType;
    }

    public void setSeqnum(long seqnum) {
        this.seqnum = seqnum;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    @Override
    public String toString() {
        return "Header{" +
                "packetType=" + packetType +
                ", seqnum=" + seqnum +
                ", version='" + version + '\'' +
                ", versionName='" + versionName + '\'' +
                '}';
    }
}
