/*
 * Sends UDP frames through the UdpBroadcaster singleton and records every frame its listener
 * receives in heard. The purifiers on the LAN answer, and CommonUtils decides each reply's type by
 * matchesSegment and reads the payload with extractPayload. Pausing dispatch must drop everything
 * received.
 */
package com.galneto.haiermofang.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galneto.haiermofang.util.CommonUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubs.hosts.purifier.PurifierCloud;

/**
 * The UDP frames the adding of a machine rests on, through the app's UdpBroadcaster and CommonUtils
 * against the purifiers on the LAN: the discovery frame of SRadarActivity and the "P002" frame of
 * SConnectingActivity ("$0AM0000T000P002" + id16 + 32 zeros).
 */
@RunWith(RobolectricTestRunner.class)
public class LanFrameRulesTest {
    static final String DISCOVERY = "$0AM0000T000P001W7001XXHDI0CYYYY9b285879407e49ae991ea09984c862a0\n";
    /**
     * These 32 zeros and the newline end the P002 frame after the 16-character id.
     */
    static final String ZEROS = "00000000000000000000000000000000\n";
    /**
     * JUnit makes a new instance for each test, so heard starts empty. It keeps growing across
     * calls to exchange within one test.
     */
    final List<String> heard = new ArrayList<>();

    @BeforeClass
    public static void hosts() {
        PurifierCloud.start();
    }

    /** Sends a frame until the LAN socket is open, then collects for a second what is dispatched. */
    List<String> exchange(String frame, boolean dispatch) throws Exception {
        UdpBroadcaster lan = UdpBroadcaster.getInstance();
        lan.startListening(heard::add);
        if (dispatch) lan.resumeDispatch(); else lan.pauseDispatch();
        // Twenty sends, each followed by 50 ms of real sleep for the socket and 50 ms of
        // main-looper time for dispatch, make up about one second.
        for (int i = 0; i < 20; i++) {
            lan.broadcast(frame);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return heard;
    }

    @Test
    public void discoveryIsAnsweredWithP101AndTheIdByEveryPurifierOnLineAndDroppedWhilePaused() throws Exception {
        // With dispatch paused, not one reply may reach the listener.
        assertTrue(exchange(DISCOVERY, false).isEmpty());
        Set<String> ids = new HashSet<>();
        for (String f : exchange(DISCOVERY, true)) {
            if (CommonUtils.getInstance().matchesSegment(f, "P101")) ids.add(CommonUtils.getInstance().extractPayload(f));
        }
        assertTrue(ids.toString(), ids.contains("HA01A1B2C3D40001") && ids.contains("HA02B1B2C3D40004"));
        // HA06 is off line, so it must not answer.
        assertFalse(ids.contains("HA06C9D0E1F20003")); // off line
    }

    @Test
    public void p002IsAnsweredWithP107OnlyByThePurifierItNames() throws Exception {
        List<String> replies = new ArrayList<>();
        for (String f : exchange("$0AM0000T000P002" + "HA05E5F6A7B80002" + ZEROS, true)) {
            if (CommonUtils.getInstance().matchesSegment(f, "P107")) replies.add(CommonUtils.getInstance().extractPayload(f));
        }
        assertFalse(replies.isEmpty());
        // Every P107 reply carries the full 16-character id that was sent, so only HA05 answered.
        for (String id : replies) assertEquals("HA05E5F6A7B80002", id);
        // heard is cleared so the next check sees only replies to the 12-character id. That id
        // names no purifier, so no P107 may come back.
        heard.clear();
        for (String f : exchange("$0AM0000T000P002" + "HA05E5F6A7B8" + ZEROS, true)) {
            assertFalse(f, CommonUtils.getInstance().matchesSegment(f, "P107"));
        }
    }
}
