/*
 * Runs each SPlay job end to end through the manager singletons against the two local speakers
 * from Speakers.start(), sending requests by IP address. Results are checked either through the
 * manager's own query or directly on the speaker's SpeakerState. Replies arrive through callbacks,
 * so each asynchronous call is wrapped in an Await whose get() blocks until onFinish or onFailure
 * has fired. The @Before hook starts SPlayService once per JVM and waits until discovery has
 * registered the second speaker. Commands that return nothing are followed by settle() before
 * anything is read back. The speakers keep their state across tests, so some tests undo what they
 * change, such as names, song lists and receivers.
 */
package com.quavitia.splay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.quavitia.GlobalBase;
import com.quavitia.db.entity.SonaSound;
import com.quavitia.deviceapi.entity.AutoPlay;
import com.quavitia.deviceapi.entity.DeviceFavoriteList;
import com.quavitia.deviceapi.entity.DeviceSongList;
import com.quavitia.deviceapi.enums.PlayMode;
import com.quavitia.interfaces.CCallBack;
import com.quavitia.service.PoxyService;
import com.quavitia.sound.service.AliveService;
import com.quavitia.service.TimeService;
import com.quavitia.splay.entity.*;
import com.quavitia.splay.manager.*;
import com.quavitia.splay.service.SPlayService;
import com.quavitia.utils.BroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.hosts.speaker.SpeakerState;
import stubs.hosts.speaker.Speakers;

/** The SPlay jobs through the managers, against the speaker stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the speaker module needs no app start-up of its own
public class SPlayJobsTest {

    static final String IP = Speakers.start().get(0).ip;
    static final String IP2 = Speakers.start().get(1).ip;
    /**
     * Static because JUnit creates a new instance for each test; this keeps SPlayService to a
     * single start for the whole class.
     */
    private static boolean serviceStarted;

    /** Waits for the one answer of a request; the type argument is what the reply is parsed into. */
    public abstract static class Await<T> extends CCallBack<T> {
        /**
         * A count of one, so whichever of onFinish or onFailure runs first releases get(). Every
         * use is written as new Await<X>() {}, an anonymous subclass, because the class is
         * abstract; that keeps X in its generic superclass at runtime.
         */
        private final CountDownLatch done = new CountDownLatch(1);
        /**
         * Volatile because the callback may run on a different thread from the one calling get().
         * It stays null when the request failed.
         */
        private volatile T value;
        /**
         * Holds the code from onFailure. get() does not throw on failure, so a test that expects
         * one reads this field after get() returns. It is also 0 after a no-link failure, so such
         * a test checks for a null value as well.
         */
        volatile int failure;

        /**
         * The value is stored before the count-down, so get() sees it as soon as await returns.
         */
        @Override
        public void onFinish(T t) {
            value = t;
            done.countDown();
        }

        /**
         * A failure releases the waiter too. get() then returns null instead of blocking for the
         * whole 8 seconds.
         */
        @Override
        public void onFailure(int code, String desc) {
            failure = code;
            done.countDown();
        }

        /**
         * Fails the test with "no answer" if neither callback came within 8 seconds. That bound is
         * above the time-out of at least 6 seconds measured in SPlayRulesTest, so a timed-out
         * request still shows up as a failure code rather than as this assertion.
         */
        public T get() throws InterruptedException {
            assertTrue("no answer", done.await(8, TimeUnit.SECONDS));
            return value;
        }
    }

    /**
     * Builds a SonaSound with the fields the managers send. The artist name is derived from the
     * id: id "p1" gives "Artist p1". Type 0 is used for single songs, type 1 for items named as
     * albums and type 2 for the radio item.
     */
    static SonaSound sound(int type, String source, String id, String name) {
        SonaSound s = new SonaSound();
        s.setType(type);
        s.setSource(source);
        s.setId(id);
        s.setName(name);
        s.setArtistname("Artist " + id);
        return s;
    }

    /** The system starts SPlayService once, as SonaMainActivity's startService would. */
    @Before
    public void startSpeakersAndService() throws Exception {
        // Runs before every test, not only once. The service start below has its own flag, so it
        // still happens a single time.
        Speakers.start();
        if (!serviceStarted) {
            serviceStarted = true;
            // startCommand(0, 1) passes flags 0 and start id 1, matching a first start by the
            // system.
            Robolectric.buildService(SPlayService.class).create().startCommand(0, 1);
        }
        // Polls every 50 ms for at most 100 rounds, about 5 seconds, until IP2 is registered. If
        // it runs out of rounds it gives up without failing, and a later request to IP2 shows the
        // problem instead.
        for (int i = 0; i < 100 && SPlaySocketManager.instance().getDeviceFromAllDevices(IP2) == null; i++) {
            Thread.sleep(50);
        }
    }

    /**
     * Queries the player state of IP and blocks for the reply. Callers run settle(IP) first, so
     * the reply includes the commands sent just before.
     */
    static PlayerInfo player() throws Exception {
        Await<PlayerInfo> a = new Await<PlayerInfo>() {};
        SPlayPlayerManager.instance().getPlayerInfo(IP, a);
        return a.get();
    }

    /** Waits until the speaker has taken the commands sent before (one query answers after them). */
    static void settle(String ip) throws Exception {
        // The feature-set query is used only for its timing; its answer is thrown away.
        Await<FeatureSet> a = new Await<FeatureSet>() {};
        SPlayFeatureSetManager.instance().getFeatureSet(ip, a);
        a.get();
    }

    /** SPlayService's discovery reaches AliveService (the app's DeviceStateService), which links the chosen speaker. */
    @Test
    public void discoveryReachesAliveServiceWhichLinksTheChosenSpeaker() throws Exception {
        // Drops any link left by earlier tests, so the link checked at the end must come from
        // AliveService.
        SPlaySocketManager.instance().onDisconn(); // no link yet, as at start
        com.quavitia.sound.utils.Global.setmDeviceIp(IP); // the speaker the user picked earlier
        // Run before AliveService is created, so the player count checked in the loop starts from
        // this test's discovery.
        AliveService.playClear();
        org.robolectric.android.controller.ServiceController<AliveService> alive =
                Robolectric.buildService(AliveService.class).create(); // as SonaMainActivity starts it
        // Up to 120 rounds of 50 ms, about 6 seconds. Each round idles the main looper so work
        // posted to the main thread runs. The loop stops once two players are listed and a speaker
        // is linked.
        for (int i = 0; i < 120 && (AliveService.mPlayers.size() < 2 || SPlaySocketManager.instance().getConnectedDevice() == null); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        alive.destroy();
        // Each player is written as "ip deviceId name;". The contains checks then match a whole
        // entry, and a failed assertion prints every entry.
        String found = "";
        for (com.quavitia.sound.entity.Player p : AliveService.mPlayers) {
            found += p.ip + " " + p.deviceId + " " + p.name + ";";
        }
        assertTrue(found, found.contains(IP + " " + Speakers.get(IP).uuid + " Sona Living Room;"));
        // For the second speaker only the address and uuid are checked; the name after them is
        // left open.
        assertTrue(found, found.contains(IP2 + " " + Speakers.get(IP2).uuid + " "));
        // The linked speaker must be the one set through setmDeviceIp, not whichever speaker was
        // found first.
        assertEquals(IP, SPlaySocketManager.instance().getConnectedDevice().getIp());
        assertEquals(Speakers.SPLAY_PORT, SPlaySocketManager.instance().getDeviceFromAllDevices(IP2).getPort());
    }

    @Test
    public void linkFollowsTheRequestedSpeaker() throws Exception {
        // Asking IP2 and then IP checks that the link moves to the address each request names. The
        // uuid must come from IP2 and the name from IP, and afterwards IP is the connected device.
        Await<DeviceInfo> a = new Await<DeviceInfo>() {};
        SPlayDeviceManager.instance().getDeviceInfo(IP2, a);
        assertEquals(Speakers.get(IP2).uuid, a.get().getArgs().getUuid());
        Await<DeviceInfo> b = new Await<DeviceInfo>() {};
        SPlayDeviceManager.instance().getDeviceInfo(IP, b);
        assertEquals("Sona Living Room", b.get().getArgs().getName());
        assertEquals(IP, SPlaySocketManager.instance().getConnectedDevice().getIp());
        SPlayPlayerManager.setVolume("127.0.0.250", 7); // not found: not sent to the linked speaker
        // settle makes sure that a volume of 7, had it been sent to the linked speaker, would
        // already have arrived before the read.
        settle(IP);
        assertTrue(Speakers.get(IP).getVolume() != 7);
    }

    @Test
    public void playbackCommandsAndReadback() throws Exception {
        GlobalBase.setInputMode("wifi");
        // The commands are sent without waiting and handled in order. Trace: queue p1, p2, p3
        // playing p1; next moves to p2, which is index 1; volume 42; repeatonce replaces
        // allrepeat; seek to 30; pause. The read-back below expects exactly that.
        SPlayPlayerManager.replacePlaySounds(IP, Arrays.asList(sound(0, "xiami", "p1", "One"),
                sound(0, "xiami", "p2", "Two"), sound(0, "xiami", "p3", "Three")));
        SPlayPlayerManager.changeMode(IP, PlayMode.allrepeat);
        SPlayPlayerManager.next(IP);
        SPlayPlayerManager.setVolume(IP, 42);
        SPlayPlayerManager.changeMode(IP, PlayMode.repeatonce);
        SPlayPlayerManager.seek(IP, 30);
        SPlayPlayerManager.pause(IP);
        settle(IP);
        PlayerInfo info = player();
        RuntimeInfo rt = info.getArgs().getRuntime();
        assertEquals("pause", rt.getPlayback());
        assertEquals(42, rt.getVolume());
        assertEquals("repeatonce", rt.getPlay_mode());
        assertEquals(30, rt.getPlaytime());
        assertEquals("p2", rt.getSong().getId());
        assertEquals(1, info.getArgs().getRunlist().getSindex());
        // Resume and previous go back from p2 to p1, playing. The input mode also changes away
        // from the wifi value set at the start.
        SPlayPlayerManager.resume(IP);
        SPlayPlayerManager.previous(IP);
        SPlayPlayerManager.changeInputMode(IP, "bluetooth");
        settle(IP);
        rt = player().getArgs().getRuntime();
        assertEquals("play", rt.getPlayback());
        assertEquals("p1", rt.getSong().getId());
        assertEquals("bluetooth", rt.getInput_mode());
        SPlayPlayerManager.stop(IP);
        settle(IP);
        assertEquals("pause", Speakers.get(IP).getPlayback()); // stop is sent as "pause"
    }

    /** Jobs 3, 5 and 11 as the UI drives them: PoxyService broadcasts, its readback, its ticker started. */
    @Test
    public void poxyServiceDrivesReadsBackAndTicks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(app);
        // Collects, in order, each runlist index that BroadcastManager delivers. Only the last one
        // is checked, after the read-back.
        final List<Integer> index = new ArrayList<>();
        BroadcastManager.onEventRunlistIndex(lbm, new CCallBack<Integer>() {
            @Override
            public void onFinish(Integer i) {
                index.add(i);
            }

            @Override
            public void onFailure(int code, String desc) {
            }
        });
        // create() alone is enough here. It registers the broadcast receiver and asks to start
        // TimeService, which the shadow application records as the next started service.
        org.robolectric.android.controller.ServiceController<PoxyService> poxy = Robolectric.buildService(PoxyService.class).create();
        // the ticker it starts runs for the life of the process, so it is not created here
        assertEquals(TimeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        com.quavitia.utils.ProtocolVersion.setCurrentDeviceProtocolSplay(); // as AliveService does on linking
        // Each PoxyService call goes out as a broadcast, so the main looper is idled before
        // settle. That lets PoxyService turn the broadcasts into requests to IP2 before the
        // speaker is read.
        PoxyService.setDeviceIp(app, IP2);
        PoxyService.userReplacePlaySounds(app, Arrays.asList(sound(0, "sdc", "d1", "Waves"), sound(0, "sdc", "d2", "Tide")));
        PoxyService.userPlayNext(app);
        PoxyService.userChangeVolume(app, 33);
        shadowOf(Looper.getMainLooper()).idle();
        settle(IP2);
        SpeakerState speaker = Speakers.get(IP2);
        assertEquals(33, speaker.getVolume());
        // Replacing the queue with d1 and d2 and then playing next leaves d2 playing.
        assertEquals("d2", speaker.nowPlaying().optString("id"));
        PoxyService.userPause(app);
        shadowOf(Looper.getMainLooper()).idle();
        settle(IP2);
        assertEquals("pause", speaker.getPlayback());

        // Setting the device again leads to the read-back whose runlist index is broadcast. The
        // loop idles the main looper every 50 ms, for up to 60 rounds, until the last index
        // received is 1, the position of d2.
        PoxyService.setDeviceIp(app, IP2);
        for (int i = 0; i < 60 && (index.isEmpty() || index.get(index.size() - 1) != 1); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(Integer.valueOf(1), index.get(index.size() - 1));
        // The read-back also sets the global source to that of the queued tracks.
        assertEquals("sdc", GlobalBase.getSource());
        poxy.destroy(); // its receiver would take later tests' broadcasts
    }

    @Test
    public void queueAddAppendDeleteAndDeviceList() throws Exception {
        // Queue trace: replace with a1, append a2, then add and play a3. The type-1 sounds end up
        // in runlist 1, which becomes the running one, with three songs and a3 current.
        SPlayPlayerManager.replacePlaySounds(IP, Arrays.asList(sound(1, "ximalaya", "a1", "Album one")));
        SPlayPlayerManager.addSounds(IP, Arrays.asList(sound(1, "ximalaya", "a2", "Album two")));
        SPlayPlayerManager.addAndPlaySounds(IP, Arrays.asList(sound(1, "ximalaya", "a3", "Album three")));
        settle(IP);
        PlayerInfo info = player();
        assertEquals(1, info.getArgs().getRunlist().getRunning());
        assertEquals(3, info.getArgs().getRunlist().getList().get(1).getSong_list().size());
        assertEquals("a3", info.getArgs().getRuntime().getSong().getId());
        assertEquals("allreapeat", info.getArgs().getRuntime().getPlay_mode());
        // Removing a1 leaves a2 and a3, so the speaker's queue 1 holds 2.
        SPlayPlayerManager.removeSounds(IP, Arrays.asList(sound(1, "ximalaya", "a1", "Album one")));
        settle(IP);
        assertEquals(2, Speakers.get(IP).queue(1).size());

        Await<String> created = new Await<String>() {};
        // The create call answers only with a string, so the new list's id is found by name in the
        // speaker's song lists. id stays -1 if no list has that name.
        SPlayPlayListManager.instance().createDeviceSongList(IP, Arrays.asList("Queue test"), created);
        created.get();
        int id = -1;
        for (org.json.JSONObject l : jsonList(Speakers.get(IP).songlists())) {
            if ("Queue test".equals(l.optString("name"))) id = l.optInt("id");
        }
        Await<RspBean> added = new Await<RspBean>() {};
        SPlayPlayListManager.instance().addSongToDeviceSongList(IP, id,
                Arrays.asList(sound(0, "xiami", "q1", "Q1"), sound(0, "xiami", "q2", "Q2")), added);
        assertEquals("0", added.get().getError_code());
        // Index 1 of the list selects q2, the second song added.
        SPlayPlayerManager.playSongList(IP, id, 1);
        settle(IP);
        RuntimeInfo rt = player().getArgs().getRuntime();
        assertEquals("q2", rt.getSong().getId());
        assertEquals("shuffle", rt.getPlay_mode());
        Await<String> drop = new Await<String>() {};
        // The list is removed at the end so no "Queue test" list is left for later runs.
        SPlayPlayListManager.instance().removeDeviceSongList(IP, Arrays.asList(id), drop);
        drop.get();
    }

    static List<org.json.JSONObject> jsonList(org.json.JSONArray a) {
        List<org.json.JSONObject> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) out.add(a.optJSONObject(i));
        return out;
    }

    @Test
    public void favouritesAndSongLists() throws Exception {
        // The song has type 0 and the album type 1. The loop below expects them in favourite lists
        // 0 and 1 respectively.
        SonaSound fav = sound(0, "xiami", "f1", "Fav"), album = sound(1, "xiami", "fa1", "Fav album");
        Await<RspBean> add = new Await<RspBean>() {};
        SPlayPlayListManager.instance().addSoundToFavorite(IP, Arrays.asList(fav, album), add);
        assertEquals("0", add.get().getError_code());
        Await<DeviceFavorite> read = new Await<DeviceFavorite>() {};
        SPlayPlayListManager.instance().getFavorite(IP, read);
        DeviceFavoriteList favs = read.get().toDeviceFavoriteList();
        // The flags are OR-ed over every entry, so each passes if any song in the matching list
        // equals its sound.
        boolean song = false, alb = false;
        for (DeviceFavoriteList.SingleList l : favs.playlist) {
            for (DeviceFavoriteList.Song s : l.getSongList()) {
                song |= l.id == 0 && SonaSound.isEq(s.getSonaSound(), fav);
                alb |= l.id == 1 && SonaSound.isEq(s.getSonaSound(), album);
            }
        }
        assertTrue(favs.toString(), song && alb);
        Await<String> remove = new Await<String>() {};
        SPlayPlayListManager.instance().removeSongFromFavorite(IP, Arrays.asList(fav), remove);
        remove.get();
        // The raw favourites are searched for the quoted id, so only an exact "f1" value counts.
        assertTrue(Speakers.get(IP).favorites().toString(), !Speakers.get(IP).favorites().toString().contains("\"f1\""));
        // The album is removed as well, leaving the favourites as they were before the test.
        Await<String> removeAlbum = new Await<String>() {};
        SPlayPlayListManager.instance().removeSongFromFavorite(IP, Arrays.asList(album), removeAlbum);
        removeAlbum.get();

        Await<String> create = new Await<String>() {};
        SPlayPlayListManager.instance().createDeviceSongList(IP2, Arrays.asList("Evening"), create);
        create.get();
        Await<DeviceSong> lists = new Await<DeviceSong>() {};
        SPlayPlayListManager.instance().getDeviceSong(IP2, lists);
        // Found by name because the create call answers only with a string; it stays null if no
        // list is called "Evening".
        DeviceSongList.SingleList evening = null;
        for (DeviceSongList.SingleList l : lists.get().toDeviceSongList().playlist) {
            if ("Evening".equals(l.name)) evening = l;
        }
        assertNotNull(evening);
        Await<String> rename = new Await<String>() {};
        // Trace: rename to "Night", add e1 and e2, then remove e1. The stored list should be named
        // "Night" with a count of 1.
        SPlayPlayListManager.instance().editSongList(IP2, evening.id, "Night", rename);
        rename.get();
        Await<RspBean> songs = new Await<RspBean>() {};
        SPlayPlayListManager.instance().addSongToDeviceSongList(IP2, evening.id,
                Arrays.asList(sound(0, "xiami", "e1", "E1"), sound(0, "xiami", "e2", "E2")), songs);
        songs.get();
        Await<String> out = new Await<String>() {};
        SPlayPlayListManager.instance().removeSongFromDeviceSongList(IP2, evening.id,
                Arrays.asList(sound(0, "xiami", "e1", "E1")), out);
        out.get();
        // Looked up by id in the speaker's own state, since the name has changed.
        org.json.JSONObject night = null;
        for (org.json.JSONObject l : jsonList(Speakers.get(IP2).songlists())) {
            if (l.optInt("id") == evening.id) night = l;
        }
        assertEquals("Night", night.optString("name"));
        assertEquals(1, night.optInt("count"));
        Await<String> drop = new Await<String>() {};
        SPlayPlayListManager.instance().removeDeviceSongList(IP2, Arrays.asList(evening.id), drop);
        drop.get();
        assertTrue(!Speakers.get(IP2).songlists().toString().contains("\"Night\""));
    }

    @Test
    public void autoPlayScheduleAndSleepTimer() throws Exception {
        SPlayAutoPlayManager m = SPlayAutoPlayManager.instance();
        Await<String> add = new Await<String>() {};
        // Times are given in seconds: 7 * 3600 = 25200 and 8 * 3600 = 28800. The plan is found
        // again by name below because the add call answers only with a string.
        m.addAutoPlay(IP2, "wake", "play", "allrepeat", 7 * 3600, 8 * 3600, 31, 25,
                Arrays.asList(sound(2, "qingting", "r1", "Radio")), add);
        add.get();
        Await<AutoPlayBean> read = new Await<AutoPlayBean>() {};
        m.getAutoPlay(IP2, read);
        AutoPlay.AutoplayEntity wake = null;
        for (AutoPlay.AutoplayEntity e : read.get().toAutoPlay().autoplay) {
            if ("wake".equals(e.getName())) wake = e;
        }
        assertEquals(7 * 3600, wake.getTime());
        assertEquals(8 * 3600, wake.getEndtime());
        assertEquals(31, wake.getPeriod());
        assertEquals("r1", wake.getSonaSounds().get(0).getId());
        assertEquals(SonaSound.RADIO, (int) wake.getSonaSounds().get(0).getType()); // a radio plan comes back as radio
        Await<String> edit = new Await<String>() {};
        // The edit moves the start to 6 * 3600 = 21600 with state "open". turnAutoPlay then sets
        // the state to close, and the raw check below expects both "close" and starttime 21600.
        m.editAutoPlay(IP2, wake.getId(), "wake", 6 * 3600, -1, "open", 127, 30, new ArrayList<SonaSound>(), edit);
        edit.get();
        Await<String> off = new Await<String>() {};
        m.turnAutoPlay(IP2, wake.getId(), m.OFF, off);
        off.get();
        String stored = Speakers.get(IP2).autoplay().toString();
        assertTrue(stored, stored.contains("\"state\":\"close\"") && stored.contains("\"starttime\":21600"));
        Await<RspBean> del = new Await<RspBean>() {};
        m.deleteAutoPlay(IP2, wake.getId(), del);
        del.get();

        Await<String> stop = new Await<String>() {};
        // The delay read back counts down, so 20 < delay <= 30 allows up to about 10 seconds
        // between setting the timer and reading it.
        m.turnAutoStop(IP2, m.ON, 30, AutoStopBean.ACTION_SLEEP, stop);
        stop.get();
        Await<AutoStopBean> timer = new Await<AutoStopBean>() {};
        m.getAutoStop(IP2, timer);
        AutoStopBean.AutoStopEntity e = timer.get().getArgs().getAutoStop();
        assertEquals("open", e.getState());
        assertTrue(e.getDelay() > 20 && e.getDelay() <= 30); // the seconds left
        assertEquals("sleep", e.getAction());
        // A song is started so the one-second timer has playback to pause. The loop then polls
        // every 100 ms for up to 5 seconds until the speaker reports "pause".
        SPlayPlayerManager.addAndPlaySounds(IP2, Arrays.asList(sound(0, "xiami", "n1", "Nap")));
        Await<String> soon = new Await<String>() {};
        m.turnAutoStop(IP2, m.ON, 1, AutoStopBean.ACTION_SLEEP, soon); // one second
        soon.get();
        for (int i = 0; i < 50 && !"pause".equals(Speakers.get(IP2).getPlayback()); i++) Thread.sleep(100);
        assertEquals("pause", Speakers.get(IP2).getPlayback());
    }

    @Test
    public void effectsDeviceUartAndFeatureSet() throws Exception {
        Await<String> band = new Await<String>() {};
        // The effects are set through one manager and read back through the microphone-effect
        // query of another. Band pass is on, and EQ preset 3 is stored with its name and five
        // values.
        SplayNewAudioEffectManager.setSam5704MusicBandPass(IP2, true, band);
        band.get();
        Await<String> eq = new Await<String>() {};
        SplayNewAudioEffectManager.setSam5704MusicEqCustomArgs(IP2, 3, "mine", new int[]{1, 2, 3, 4, 5}, eq);
        eq.get();
        Await<com.quavitia.deviceapi.entity.MicroEffect> mic = new Await<com.quavitia.deviceapi.entity.MicroEffect>() {};
        SPlayAudioEffectManager.instance().getMicroEffect(IP2, mic);
        com.quavitia.deviceapi.entity.MicroEffect me = mic.get();
        assertTrue(me.argsBean.music.bandpassfilter.enable);
        assertEquals(3, me.argsBean.mic.eq.enableId);
        Await<String> vol = new Await<String>() {};
        SPlayAudioEffectManager.setSam5704Volume(IP2, 64, vol);
        vol.get();
        Await<DeviceAudioEffect> fx = new Await<DeviceAudioEffect>() {};
        SPlayAudioEffectManager.instance().getAudioEffect(IP2, fx);
        assertEquals(64, fx.get().getArgs().getSam5704().soundOutput.volume);

        Await<DeviceName> rename = new Await<DeviceName>() {};
        SPlayDeviceManager.instance().setDeviceName(IP2, "Sona Study", rename);
        // The rename is read back through getDeviceInfo, then undone so IP2 keeps the name the
        // other tests use.
        assertEquals("0", rename.get().getErrorCode());
        Await<DeviceInfo> info = new Await<DeviceInfo>() {};
        SPlayDeviceManager.instance().getDeviceInfo(IP2, info);
        assertEquals("Sona Study", info.get().getArgs().getName());
        assertEquals("2.1.7.3", info.get().getArgs().getFirmware().getAppVersion());
        Await<DeviceName> back2 = new Await<DeviceName>() {};
        SPlayDeviceManager.instance().setDeviceName(IP2, "Sona Bedroom", back2); // as other tests expect it
        back2.get();

        Await<String> uart = new Await<String>() {};
        // The UART string is returned unchanged by the next read.
        SPlayDeviceManager.instance().setSerialTransmissionData(IP2, "AT+LED=1", uart);
        uart.get();
        Await<SerialTrans> back = new Await<SerialTrans>() {};
        SPlayDeviceManager.instance().getSerialTransmissionData(IP2, back);
        assertEquals("AT+LED=1", back.get().getArgs().getMsg());

        Await<FeatureSet> fs = new Await<FeatureSet>() {};
        SPlayFeatureSetManager.instance().getFeatureSet(IP2, fs);
        assertEquals("[sdc]", fs.get().getArgs().getMedia().toString()); // the bedroom has no USB disk
    }

    @Test
    public void storageBrowsing() throws Exception {
        SPlayMediaManager m = SPlayMediaManager.instance();
        Await<DeviceMusic> page1 = new Await<DeviceMusic>() {};
        // With 1 and 0 as the last two arguments, the answer reports a count of 2 songs for the
        // artist but carries one song.
        m.getDeviceMusics(IP, SPlayMediaManager.TYPE_SDC, "artist", "Lin Mo", 1, 0, page1);
        DeviceMusic.SingleList p = page1.get().getArgs().getList();
        assertEquals(2, p.getCount());
        assertEquals(1, p.getSong_list().size());
        Await<DeviceMusic> page2 = new Await<DeviceMusic>() {};
        // The next request starts one past the last id received, and its first song is the
        // artist's other track.
        m.getDeviceMusics(IP, SPlayMediaManager.TYPE_SDC, "artist", "Lin Mo", 1, p.getSong_list().get(0).getId() + 1, page2); // as DeviceTrackList asks
        assertEquals("Paper Boats", page2.get().getArgs().getList().getSong_list().get(0).getTitle());
        Await<DeviceMediaAlbum> albums = new Await<DeviceMediaAlbum>() {};
        m.getDeviceAlbums(IP, SPlayMediaManager.TYPE_SDC, albums);
        assertEquals("Blue Hours", albums.get().getArgs().getAlbums().get(0).getName());
        Await<DeviceMediaArtist> artists = new Await<DeviceMediaArtist>() {};
        m.getDeviceArtists(IP, SPlayMediaManager.TYPE_UDISK, artists);
        assertEquals("Ada Wren", artists.get().getArgs().getArtists().get(0).getName());
        Await<DeviceMediaGenre> genres = new Await<DeviceMediaGenre>() {};
        m.getDeviceGenres(IP, SPlayMediaManager.TYPE_SDC, genres);
        assertEquals(2, genres.get().getArgs().getGenres().size());
        Await<String> mk = new Await<String>() {};
        // Trace: make the directory, download one file into it, and the listing shows the
        // directory with a count of 1. The directory is deleted again at the end.
        m.makeDir(IP, SPlayMediaManager.TYPE_UDISK, "/mnt/usb/new", mk);
        mk.get();
        Await<String> wget = new Await<String>() {};
        m.downloadFile(IP, SPlayMediaManager.TYPE_UDISK, "http://127.0.0.1/tracks/Dawn.mp3", "/mnt/usb/new", wget);
        wget.get();
        Await<DeviceMediaDir> dirs = new Await<DeviceMediaDir>() {};
        m.getDeviceDirs(IP, SPlayMediaManager.TYPE_UDISK, dirs);
        String listed = dirs.get().getArgs().getDirs().toString();
        assertTrue(listed, listed.contains("path ='/mnt/usb/new', count ='1"));
        Await<String> del = new Await<String>() {};
        m.delDir(IP, SPlayMediaManager.TYPE_UDISK, "/mnt/usb/new", del);
        del.get();
        assertTrue(!Speakers.get(IP).dirs("udisk").toString().contains("/mnt/usb/new"));
    }

    @Test
    public void groups() throws Exception {
        Await<String> set = new Await<String>() {};
        // The enable flag, name and role set on IP2 must all come back unchanged from getGroup.
        SPlayGroupManager.instance().setGroup(IP2, true, "g7", "Upstairs", "slave", set);
        set.get();
        Await<Group> read = new Await<Group>() {};
        SPlayGroupManager.instance().getGroup(IP2, read);
        Group.ArgsBean g = read.get().getArgs();
        assertTrue(g.isEnable());
        assertEquals("Upstairs", g.getGroup_name());
        assertEquals("slave", g.getType());
    }
}
