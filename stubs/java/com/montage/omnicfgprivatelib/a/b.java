package com.montage.omnicfgprivatelib.a;

/**
 * Stand-in for the settings class of the Wi-Fi provisioning SDK com.montage.omnicfgprivatelib. The
 * caller sets a level and three switches before it starts the sender; they are kept here and read
 * by the sender (d.c): the level is how many copies of the settings go out per round.
 */
public class b {
    static int level = 1;
    static boolean c;
    static boolean a;
    static boolean b;

    public static void a(int value) {
        level = value;
    }

    public static void c(boolean value) {
        c = value;
    }

    public static void a(boolean value) {
        a = value;
    }

    public static void b(boolean value) {
        b = value;
    }

    /** Copies per round, at least one. */
    public static int copies() {
        return Math.max(1, level);
    }
}
