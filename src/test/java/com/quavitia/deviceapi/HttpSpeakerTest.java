package com.quavitia.deviceapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quavitia.db.entity.SonaSound;
import com.quavitia.deviceapi.entity.AudioEffect;
import com.quavitia.deviceapi.entity.AutoPlay;
import com.quavitia.deviceapi.entity.DeviceSys;
import com.quavitia.deviceapi.request.AutoPlayTask;
import com.quavitia.deviceapi.request.DeviceSoundTask;
import com.quavitia.deviceapi.request.EqTask;
import com.quavitia.deviceapi.request.GroupTask;
import com.quavitia.deviceapi.request.PlayControl;
import com.quavitia.deviceapi.request.SysTask;
import com.quavitia.interfaces.CCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.hosts.speaker.SpeakerState;
import stubs.hosts.speaker.Speakers;

/** The older speakers' HTTP port (10240): each change made over HTTP is read back over HTTP and seen by the speaker's SPlay side. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpSpeakerTest {

    /** Waits (main looper and real time) until the condition holds. */
    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.call());
    }

    static class Result<T> extends CCallBack<T> {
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
            await(() -> value != null || failed != null);
            assertEquals(null, failed);
            return value;
        }
    }

    static SonaSound song(String id, String name) {
        SonaSound s = new SonaSound();
        s.setSn("xiami", SonaSound.TRACK, id);
        s.setName(name);
        s.setArtistname("Lin Mo");
        return s;
    }

    @Test
    public void drivesTheSpeakerOverHttp() throws Exception {
        final SpeakerState speaker = Speakers.start().get(0);
        final String IP = speaker.ip, OTHER = Speakers.all().get(1).ip;

        // playback, queue and volume
        PlayControl.addAndPlaySounds(IP, Arrays.asList(song("1771", "River Light"), song("1772", "Paper Boats")));
        PlayControl.setVolume(IP, 42);
        await(() -> speaker.queue(0).size() == 2 && speaker.getVolume() == 42 && "play".equals(speaker.getPlayback()));
        assertEquals("1771", speaker.nowPlaying().getString("id"));
        PlayControl.next(IP);
        await(() -> "1772".equals(speaker.nowPlaying().optString("id")));

        // system info, rename, input mode
        Result<String> renamed = new Result<>();
        SysTask.renameDevice(IP, "Kitchen", renamed);
        renamed.get();
        SysTask.setInputMode(IP, "bluetooth", new Result<String>());
        await(() -> "bluetooth".equals(speaker.getInputMode()));
        Result<DeviceSys> sys = new Result<>();
        SysTask.getSysInfo(IP, sys);
        assertEquals("Kitchen", sys.get().getDevicename());
        assertEquals(speaker.uuid, sys.get().getDeviceid());
        assertEquals("Kitchen", speaker.getName());

        // SD card files
        Result<List<SonaSound>> sdc = new Result<>();
        DeviceSoundTask.getSdcSounds(IP, sdc);
        assertEquals(4, sdc.get().size());
        assertEquals("sdc", sdc.get().get(0).getSource());

        // auto-play, EQ
        AutoPlayTask.addAutoPlay(IP, 7 * 3600, 8 * 3600, 31, 30, Collections.singletonList(song("1771", "River Light")), new Result<String>());
        await(() -> speaker.autoplay().length() == 1);
        Result<AutoPlay> plan = new Result<>();
        AutoPlayTask.getAutoPlay(IP, plan);
        assertEquals("timer0", plan.get().autoplay.get(0).getName());
        EqTask.setSam5704MusicVolume(IP, 55, new Result<String>());
        await(() -> speaker.audioEffect().getJSONObject("sam5704").getJSONObject("music").getInt("volume") == 55);
        Result<AudioEffect> eq = new Result<>();
        EqTask.getEqConfig(IP, eq);
        assertEquals(55, eq.get().sam5704.music.volume);

        // group: the host and its slave both take the group id
        Result<Object> grouped = new Result<>();
        GroupTask.saveGroup(IP, "g7", Collections.singletonList(OTHER), grouped);
        grouped.get();
        assertEquals("g7", Speakers.all().get(1).group().getString("group_id"));
        assertTrue(speaker.group().getBoolean("enable"));
    }
}
