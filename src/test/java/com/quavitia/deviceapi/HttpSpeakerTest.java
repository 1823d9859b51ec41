/*
 * Drives speakers served on the legacy HTTP port through the request tasks and checks each effect
 * on the SpeakerState behind them. Result turns the CCallBack interface into blocking reads: its
 * get() waits through await, which idles the Robolectric main looper between sleeps so callbacks
 * posted there are delivered. Tasks called without a callback are checked by awaiting the
 * speaker's own state instead. Part of each test runs with the process-wide HTTP protocol choice,
 * which the @After hook puts back so later tests start under SPlay.
 */
package com.quavitia.deviceapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quavitia.db.entity.SonaSound;
import com.quavitia.deviceapi.entity.AudioEffect;
import com.quavitia.deviceapi.entity.AutoPlay;
import com.quavitia.deviceapi.entity.DeviceSys;
import com.quavitia.deviceapi.entity.DeviceFavoriteList;
import com.quavitia.deviceapi.entity.Runlist;
import com.quavitia.deviceapi.request.AutoPlayTask;
import com.quavitia.deviceapi.request.FavoriteTask;
import com.quavitia.deviceapi.request.RuntimeTask;
import com.quavitia.udp.bean.PlayState;
import com.quavitia.utils.ProtocolVersion;
import com.quavitia.deviceapi.request.DeviceSoundTask;
import com.quavitia.deviceapi.request.EqTask;
import com.quavitia.deviceapi.request.GroupTask;
import com.quavitia.deviceapi.request.PlayControl;
import com.quavitia.deviceapi.request.SysTask;
import com.quavitia.interfaces.CCallBack;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.hosts.speaker.LegacyPorts;
import stubs.hosts.speaker.SpeakerState;
import stubs.hosts.speaker.Speakers;

/** The older speakers' HTTP port (10240): each change made over HTTP is read back over HTTP and seen by the speaker's SPlay side. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpSpeakerTest {

    /** Waits (main looper and real time) until the condition holds. */
    static void await(Callable<Boolean> done) throws Exception {
        // Up to 300 polls 20 ms apart, about 6 s; the condition is checked once more after the
        // loop so a timeout fails with its message.
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.call());
    }

    static class Result<T> extends CCallBack<T> {
        /**
         * Volatile because the callback may arrive on a thread other than the one blocked in
         * get().
         */
        volatile T value;
        volatile Integer failed;

        @Override
        public void onFinish(T t) {
            value = t;
        }

        @Override
        public void onFailure(int code, String msg) {
            failed = code;
        }

        T get() throws Exception {
            // Either outcome ends the wait, and a failure code then fails the assertion, so get()
            // returns only on success; a null passed to onFinish does not count as done.
            await(() -> value != null || failed != null);
            assertEquals(null, failed);
            return value;
        }
    }

    /** A speaker of this test's own (the shared ones stay as other tests expect them), on the stand-in's loopback network. */
    static SpeakerState ownSpeaker(String last, String name) throws Exception {
        String ip = Speakers.start().get(0).ip, net = ip.substring(0, ip.lastIndexOf('.') + 1);
        SpeakerState s = new SpeakerState(net + last, "sona-5704-" + net.substring(4) + last, name);
        // Registers the state with the legacy ports, so the tasks reach it by its ip.
        LegacyPorts.serve(s);
        return s;
    }

    static SonaSound song(String id, String name) {
        SonaSound s = new SonaSound();
        s.setSn("xiami", SonaSound.TRACK, id);
        s.setName(name);
        s.setArtistname("Lin Mo");
        return s;
    }

    @After
    public void backToSplay() {
        ProtocolVersion.setCurrentDeviceProtocolSplay(); // the process-wide choice the app starts with
    }

    @Test
    public void drivesTheSpeakerOverHttp() throws Exception {
        final SpeakerState speaker = ownSpeaker("6", "Hall"), other = ownSpeaker("7", "Porch");
        // Three SD-card files in two folders, read back later by getSdcSounds.
        for (String f : new String[]{"a/One.mp3", "a/Two.mp3", "b/Three.mp3"}) speaker.addFile("sdc", "/mnt/sdcard/" + f, f, "", "", "");
        final String IP = speaker.ip, OTHER = other.ip;

        // playback, queue and volume
        PlayControl.addAndPlaySounds(IP, Arrays.asList(song("1771", "River Light"), song("1772", "Paper Boats")));
        PlayControl.setVolume(IP, 42);
        // addAndPlaySounds and setVolume take no callback, so the test waits on the speaker's own
        // queue, volume and playback.
        await(() -> speaker.queue(0).size() == 2 && speaker.getVolume() == 42 && "play".equals(speaker.getPlayback()));
        assertEquals("1771", speaker.nowPlaying().getString("id"));
        PlayControl.next(IP);
        await(() -> "1772".equals(speaker.nowPlaying().optString("id")));
        Result<Runlist> queue = new Result<>();
        RuntimeTask.getRunlist(IP, queue);
        // After next the queue still holds both songs; index 1 of the first list is the second
        // song added.
        assertEquals("Paper Boats", queue.get().list.get(0).song_list.get(1).name);

        // favourites and song lists, then the state as the speaker reports it
        ProtocolVersion.setCurrentDeviceProtocolHttp();
        // The HTTP protocol choice set just above stays in force for every task from here to the
        // end of the test.
        FavoriteTask.addSoundToFavorite(IP, Collections.singletonList(song("1771", "River Light")), new Result<String>());
        await(() -> speaker.favorites().getJSONObject(0).getJSONArray("song_list").length() == 1);
        FavoriteTask.createDeviceSongList(IP, "Morning", new Result<String>());
        await(() -> speaker.songlists().length() == 1);
        assertEquals("Morning", speaker.songlists().getJSONObject(0).getString("name"));

        // system info, rename, input mode
        Result<String> renamed = new Result<>();
        SysTask.renameDevice(IP, "Kitchen", renamed);
        // Waiting for the rename to finish first makes getSysInfo read back Kitchen.
        renamed.get();
        SysTask.setInputMode(IP, "bluetooth", new Result<String>());
        await(() -> "bluetooth".equals(speaker.getInputMode()));
        Result<DeviceSys> sys = new Result<>();
        SysTask.getSysInfo(IP, sys);
        assertEquals("Kitchen", sys.get().getDevicename());
        assertEquals(speaker.uuid, sys.get().getDeviceid());
        assertEquals("Kitchen", speaker.getName());
        Result<PlayState> state = new Result<>();
        RuntimeTask.getRuntimeInfo(IP, state);
        assertEquals("bluetooth", state.get().getInputMode());
        // The runtime reports the input mode set above among five modes in all, and sid 1772, the
        // song that next moved to.
        assertEquals(5, state.get().getInputModes().size());
        assertEquals("1772", state.get().getSid());
        FavoriteTask.addSongToDeviceSongList(IP, 0, Collections.singletonList(song("1773", "Lantern")), new Result<String>());
        // count rises to 1 once the song lands in the list the app holds as index 0.
        await(() -> speaker.songlists().getJSONObject(0).optInt("count") == 1);
        PlayControl.playSongList(IP, 0, 0); // the list the app holds as 0
        await(() -> "1773".equals(speaker.nowPlaying().optString("id")));

        // SD card files
        Result<List<SonaSound>> sdc = new Result<>();
        DeviceSoundTask.getSdcSounds(IP, sdc);
        // All three files added at the start come back, each with source sdc.
        assertEquals(3, sdc.get().size());
        assertEquals("sdc", sdc.get().get(0).getSource());

        // auto-play, EQ
        AutoPlayTask.addAutoPlay(IP, 7 * 3600, 8 * 3600, 31, 30, Collections.singletonList(song("1771", "River Light")), new Result<String>());
        // Start and end are passed as 7 * 3600 = 25200 and 8 * 3600 = 28800; once the entry shows
        // on the speaker it reads back named timer0.
        await(() -> speaker.autoplay().length() == 1);
        Result<AutoPlay> plan = new Result<>();
        AutoPlayTask.getAutoPlay(IP, plan);
        assertEquals("timer0", plan.get().autoplay.get(0).getName());
        EqTask.setSam5704MusicVolume(IP, 55, new Result<String>());
        // The volume lands under sam5704, music, volume in the speaker's audio effect and comes
        // back the same through getEqConfig.
        await(() -> speaker.audioEffect().getJSONObject("sam5704").getJSONObject("music").getInt("volume") == 55);
        Result<AudioEffect> eq = new Result<>();
        EqTask.getEqConfig(IP, eq);
        assertEquals(55, eq.get().sam5704.music.volume);

        // group: the host and its slave both take the group id
        Result<Object> grouped = new Result<>();
        // saveGroup is called on the host with the slave's ip, and its get() waits before both
        // sides are read.
        GroupTask.saveGroup(IP, "g7", Collections.singletonList(OTHER), grouped);
        grouped.get();
        assertEquals("g7", other.group().getString("group_id"));
        assertTrue(speaker.group().getBoolean("enable"));
    }

    /** Favourite lists are counted from their songs; a list the speaker sends without songs counts 0. */
    @Test
    public void favouriteCountsComeFromTheSongs() throws Exception {
        // The list is inserted straight into the speaker's state, not through a task, so only the
        // reading back is tested.
        SpeakerState speaker = ownSpeaker("8", "Loft");
        speaker.configureFavorites("insert", new JSONArray().put(new JSONObject().put("type", "radio")
                .put("song_list", new JSONArray().put(new JSONObject().put("source", "qingting").put("id", "5"))
                        .put(new JSONObject().put("source", "qingting").put("id", "6")))));
        ProtocolVersion.setCurrentDeviceProtocolHttp();
        Result<DeviceFavoriteList> fav = new Result<>();
        FavoriteTask.getFavorite(speaker.ip, fav);
        // Index 2 is the radio list inserted above; its count of 2 and the RADIO type of its
        // entries come from the two songs it was given.
        assertEquals(0, fav.get().playlist.get(1).count);
        assertEquals(2, fav.get().playlist.get(2).count);
        assertEquals(SonaSound.RADIO, (int) fav.get().playlist.get(2).getSonaList().get(1).getType());
    }
}
