/*
 * Checks the protocol rules the SPlay managers rely on: request encoding, sequence numbers,
 * matching each reply to its waiting callback in ListenerQueue, the request time-out, failure on a
 * link that cannot be made, and player pushes reaching the push listener. Several tests feed text
 * frames straight to packetDispatch instead of going through a socket. Each test calls doOnStart
 * on the shared SPlaySocketManager first. The last three tests reuse SPlayJobsTest's addresses,
 * Await and settle.
 */
package com.quavitia.splay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quavitia.interfaces.CCallBack;
import com.quavitia.service.DeviceStateService;
import com.quavitia.splay.callback.ListenerQueue;
import com.quavitia.splay.entity.AutoStopBean;
import com.quavitia.splay.entity.DeviceInfo;
import com.quavitia.splay.manager.SPlayAutoPlayManager;
import com.quavitia.splay.manager.SPlayMessageManager;
import com.quavitia.splay.manager.SPlayPlayerManager;
import com.quavitia.splay.manager.SPlaySocketManager;
import com.quavitia.splay.protocol.Header;
import com.quavitia.splay.protocol.ReqHeader;
import com.quavitia.splay.protocol.ReqMsg;
import com.quavitia.udp.bean.PlayState;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import android.app.Application;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import stubs.hosts.speaker.Speakers;

/** The rules the jobs rest on: framing, seq matching, time-outs, push dispatch. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the speaker module needs no app start-up of its own
public class SPlayRulesTest {

    @Test
    public void requestFramingAndReplyMatchedBySeq() throws Exception {
        Header h = new ReqHeader();
        ReqMsg msg = new ReqMsg("device", ReqMsg.ReqMethod.CONF, new JSONObject().put("name", "a/b"));
        // A request header is "splay/1.0 REQ <seq>" plus CRLF. The body is the JSON of name,
        // method and args, closed by a blank line.
        assertEquals("splay/1.0 REQ " + h.getSeqnum() + "\r\n", h.encode());
        assertEquals("{\"name\":\"device\",\"method\":\"conf\",\"args\":{\"name\":\"a/b\"}}\r\n\r\n", msg.encode());
        // Each new ReqHeader takes the next sequence number, so seq n is followed by n + 1.
        assertEquals(h.getSeqnum() + 1, new ReqHeader().getSeqnum());

        SPlaySocketManager.instance().doOnStart();
        SPlayJobsTest.Await<DeviceInfo> typed = new SPlayJobsTest.Await<DeviceInfo>() {};
        // Callbacks wait under seqs 41 and 42, and the replies arrive in the opposite order, so
        // each must be matched by its seq, not by arrival.
        ListenerQueue.instance().push(41, typed);
        final AtomicReference<Object> raw = new AtomicReference<>();
        ListenerQueue.instance().push(42, new CCallBack() { // used raw by the app as well
            @Override
            public void onFinish(Object o) {
                raw.set(o);
            }

            @Override
            public void onFailure(int code, String desc) {
            }
        });
        // A reply frame is "splay/1.0 RSP <seq> <status>" followed by the JSON. The untyped
        // callback gets the body as a string; the typed one gets a parsed DeviceInfo.
        SPlaySocketManager.instance().packetDispatch("127.0.0.1", "splay/1.0 RSP 42 200\r\n{\"name\":\"uart\",\"error_code\":\"0\"}");
        SPlaySocketManager.instance().packetDispatch("127.0.0.1", "splay/1.0 RSP 41 200\r\n{\"name\":\"device\",\"args\":{\"uuid\":\"u-41\"}}");
        assertEquals("u-41", typed.get().getArgs().getUuid());
        assertEquals("{\"name\":\"uart\",\"error_code\":\"0\"}", raw.get());
        // Answering a seq removes its callback, so popping 41 again gives null.
        assertNull(ListenerQueue.instance().pop(41));

        Header rsp = new Header();
        // decode works on a header line without CRLF; with a status other than 200 it still yields
        // type RSP and seq 7.
        rsp.decode("splay/1.0 RSP 7 601");
        assertEquals(Header.PacketType.RSP, rsp.getPacketType());
        assertEquals(7, rsp.getSeqnum());
    }

    @Test
    public void unansweredRequestTimesOut() throws Exception {
        SPlaySocketManager.instance().doOnStart();
        SPlayJobsTest.Await<String> waiting = new SPlayJobsTest.Await<String>() {};
        long t0 = System.currentTimeMillis();
        // Nothing is ever sent under seq 9001, so only the time-out can answer it, and the test
        // takes at least 6 seconds.
        ListenerQueue.instance().push(9001, waiting);
        waiting.get();
        assertEquals(-80000006, waiting.failure);
        assertTrue(System.currentTimeMillis() - t0 >= 6000);
        assertNull(ListenerQueue.instance().pop(9001));
    }

    @Test
    public void failedLinkFailsTheRequestAndIsDroppedForARetry() throws Exception {
        SPlaySocketManager.instance().doOnStart();
        SPlaySocketManager.instance().addSPlayDevice("127.0.0.1", Speakers.SPLAY_PORT, "gone", "Switched off");
        SPlayJobsTest.Await<DeviceInfo> a = new SPlayJobsTest.Await<DeviceInfo>() {};
        com.quavitia.splay.manager.SPlayDeviceManager.instance().getDeviceInfo("127.0.0.1", a);
        // The failed link answers through onFailure, leaving the value null and the code 0.
        assertNull(a.get());
        assertEquals(0, a.failure); // "error": no link
        // Polls every 20 ms for up to 1 second, since the socket may still report a connection
        // just after the failure callback.
        for (int i = 0; i < 50 && SPlaySocketManager.instance().isSocketConnect(); i++) Thread.sleep(20);
        assertTrue(!SPlaySocketManager.instance().isSocketConnect());
    }

    @Test
    public void playerPushReachesThePushListenerAndOthersAreDropped() throws Exception {
        Speakers.start();
        SPlaySocketManager.instance().doOnStart();
        final CountDownLatch pushed = new CountDownLatch(1);
        final AtomicReference<PlayState> state = new AtomicReference<>();
        SPlayMessageManager.setOnPushListener(new DeviceStateService.OnPushListener() {
            @Override
            public void onPush(PlayState playState) {
                // Only a push with volume 17 releases the latch, so pushes from earlier activity
                // on the speakers are ignored.
                if (playState.getVolume() == 17) {
                    state.set(playState);
                    pushed.countDown();
                }
            }
        });
        // no waiting listener and not a PUSH: dropped
        SPlaySocketManager.instance().packetDispatch("127.0.0.2",
                "splay/1.0 RSP 77 200\r\n{\"name\":\"player\",\"error_code\":\"0\",\"args\":{\"runtime\":{\"volume\":17}}}");
        // No callback waits for seq 77, and the frame is a reply rather than a PUSH, so nothing
        // reaches the listener.
        assertEquals(1, pushed.getCount());
        // The speaker is registered and linked through a query before the volume change, so its
        // push arrives over this link.
        SPlaySocketManager.instance().addSPlayDevice(SPlayJobsTest.IP, Speakers.SPLAY_PORT, Speakers.get(SPlayJobsTest.IP).uuid, "Sona Living Room");
        SPlayJobsTest.Await<DeviceInfo> link = new SPlayJobsTest.Await<DeviceInfo>() {};
        com.quavitia.splay.manager.SPlayDeviceManager.instance().getDeviceInfo(SPlayJobsTest.IP, link);
        link.get();
        SPlayPlayerManager.setVolume(SPlayJobsTest.IP, 17);
        assertTrue(pushed.await(5, TimeUnit.SECONDS));
        assertEquals(17, state.get().getVolume());
    }

    /** The sleep timer answers the seconds still left; pause then play leave an idle speaker stopped. */
    @Test
    public void sleepTimerAnswersTheSecondsLeftAndAnIdleSpeakerStaysStopped() throws Exception {
        Speakers.start();
        SPlaySocketManager.instance().doOnStart();
        String ip = SPlayJobsTest.IP2; // nothing queued, stopped
        SPlaySocketManager.instance().addSPlayDevice(ip, Speakers.SPLAY_PORT, Speakers.get(ip).uuid, "Sona Bedroom");
        SPlayAutoPlayManager m = SPlayAutoPlayManager.instance();
        SPlayJobsTest.Await<String> set = new SPlayJobsTest.Await<String>() {};
        m.turnAutoStop(ip, m.ON, 60, AutoStopBean.ACTION_SLEEP, set);
        set.get();
        // Two seconds into a 60-second timer the answer should be about 58. The range 51 to 58
        // allows for a slow run.
        Thread.sleep(2000);
        SPlayJobsTest.Await<AutoStopBean> timer = new SPlayJobsTest.Await<AutoStopBean>() {};
        m.getAutoStop(ip, timer);
        int left = timer.get().getArgs().getAutoStop().getDelay();
        assertTrue("seconds left: " + left, left > 50 && left <= 58);

        // IP2 has nothing queued, so pause followed by resume must leave it stopped, with a
        // playtime of 0.
        SPlayPlayerManager.pause(ip);
        SPlayPlayerManager.resume(ip);
        SPlayJobsTest.settle(ip);
        assertEquals("stop", Speakers.get(ip).getPlayback());
        assertEquals(0, Speakers.get(ip).runtime().getInt("playtime"));
    }
}
