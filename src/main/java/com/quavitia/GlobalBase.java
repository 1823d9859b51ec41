package com.quavitia;

/**
 * Process-wide playback settings: the input mode sent with player commands and the source of the
 * item the speaker plays now.
 */
public class GlobalBase {
    private static volatile String inputMode;
    private static volatile String source;

    public static String getInputMode() {
        return inputMode;
    }

    public static void setInputMode(String inputMode) {
        GlobalBase.inputMode = inputMode;
    }

    public static String getSource() {
        return source;
    }

    public static void setSource(String source) {
        GlobalBase.source = source;
    }
}
