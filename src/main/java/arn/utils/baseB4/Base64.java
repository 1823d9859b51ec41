package arn.utils.baseB4;

import arn.utils.NotProguard;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Base64 of the UTF-8 bytes of a string, with the alphabet and pad of Shared. encode writes one
 * line (no RFC 2045 breaks); decode skips whatever is not in the alphabet, as RFC 2045 asks.
 */
@NotProguard
public class Base64 {

    public static String encode(String str) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Base64OutputStream b64 = new Base64OutputStream(out, 0);
            b64.write(str.getBytes("UTF-8"));
            b64.close();
            return new String(out.toByteArray(), "ASCII");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decode(String str) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int buffer = 0;
        int count = 0;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c == Shared.pad) {
                break;
            }
            int v = Shared.chars.indexOf(c);
            if (v < 0) {
                continue;
            }
            buffer = (buffer << 6) | v;
            count++;
            if (count == 4) {
                out.write(buffer >> 16);
                out.write(buffer >> 8);
                out.write(buffer);
                buffer = 0;
                count = 0;
            }
        }
        // A final group of two characters holds one byte, of three characters two bytes.
        if (count == 2) {
            out.write(buffer >> 4);
        } else if (count == 3) {
            out.write(buffer >> 10);
            out.write(buffer >> 2);
        }
        try {
            return new String(out.toByteArray(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
