package arn.utils;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A small disk cache: one folder per cache name under the app's cache dir, one file per key.
 * Strings and Serializable objects are kept; reading a key that is missing or unreadable gives
 * null.
 */
public class ACache {
    private static final Map<String, ACache> instances = new HashMap<String, ACache>();
    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    public static ACache get(Context context) {
        return get(context, "ACache");
    }

    public static synchronized ACache get(Context context, String cacheName) {
        File dir = new File(context.getCacheDir(), cacheName);
        ACache cache = instances.get(dir.getAbsolutePath());
        if (cache == null) {
            cache = new ACache(dir);
            instances.put(dir.getAbsolutePath(), cache);
        }
        return cache;
    }

    private File file(String key) {
        return new File(dir, MD5.getMD5(key));
    }

    public void put(String key, String value) {
        write(file(key), value == null ? null : bytes(value));
    }

    public void put(String key, Serializable value) {
        if (value == null) {
            write(file(key), null);
            return;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(value);
            oos.close();
        } catch (IOException e) {
            Logger.getLogger().e("put " + key + ": " + e);
            return;
        }
        write(file(key), bos.toByteArray());
    }

    /**
     * Keeps the raw text a value was parsed from, beside (not instead of) the value stored under
     * the same key, for looking at server replies while debugging.
     */
    public void putDebug(String key, String value) {
        write(new File(dir, MD5.getMD5(key) + ".debug"), value == null ? null : bytes(value));
    }

    public String getAsString(String key) {
        byte[] data = read(file(key));
        if (data == null) {
            return null;
        }
        try {
            return new String(data, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    public Object getAsObject(String key) {
        byte[] data = read(file(key));
        if (data == null) {
            return null;
        }
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
            try {
                return ois.readObject();
            } finally {
                ois.close();
            }
        } catch (Exception e) {
            // not an object (e.g. a string under that key) or from an older class version
            return null;
        }
    }

    private static byte[] bytes(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized void write(File f, byte[] data) {
        if (data == null) {
            f.delete();
            return;
        }
        dir.mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(f);
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Logger.getLogger().e("write " + f + ": " + e);
        }
    }

    private synchronized byte[] read(File f) {
        if (!f.exists()) {
            return null;
        }
        try {
            return Utils.getBytes(f);
        } catch (IOException e) {
            return null;
        }
    }
}
