package com.torvato.foundation.sona;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Stand-in for the speaker's firmware session library (com.torvato.foundation.sona.DeviceSession),
 * which no registry serves. Called members only. One TCP exchange per call with the speaker's firmware
 * port: the request is "field=value" lines and an empty line (an upgrade's image follows it, "size"
 * bytes); the speaker answers with text and closes.
 */
public class DeviceSession {

    private final String ip;
    private final int port;
    private Socket socket;

    public DeviceSession(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    /** Sends the fields; the speaker's reply goes to response[0]. Returns its length, -1 on failure. */
    public int request(int timeoutMs, String[] fields, String[] values, String[] response) {
        String reply = exchange(timeoutMs, fields, values, null);
        if (reply == null) return -1;
        response[0] = reply;
        return reply.length();
    }

    /** Sends an upgrade image; returns the byte count the speaker took, -1 on failure. */
    public int sendUpgrade(String[] fields, String[] values, byte[] data) {
        String reply = exchange(60000, fields, values, data);
        if (reply == null) return -1;
        for (String line : reply.split("\n")) {
            if (line.startsWith("result=")) {
                try {
                    return Integer.parseInt(line.substring("result=".length()).trim());
                } catch (NumberFormatException e) {
                    return -1;
                }
            }
        }
        return -1;
    }

    public void close() {
        try {
            if (socket != null) socket.close();
        } catch (Exception ignored) {
        }
        socket = null;
    }

    private String exchange(int timeoutMs, String[] fields, String[] values, byte[] data) {
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(ip, port), timeoutMs);
            socket.setSoTimeout(timeoutMs);
            StringBuilder head = new StringBuilder();
            for (int i = 0; i < fields.length; i++) head.append(fields[i]).append('=').append(values[i]).append('\n');
            head.append('\n');
            OutputStream out = socket.getOutputStream();
            out.write(head.toString().getBytes("UTF-8"));
            if (data != null) out.write(data);
            out.flush();
            socket.shutdownOutput();
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) reply.write(buf, 0, n);
            return reply.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            close();
        }
    }
}
