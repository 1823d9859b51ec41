/*
 * Runs the local-music features against a MediaProvider filled in @Before and the speakers started
 * by Speakers: a folder rescan, the browse tabs of DLNAMain, DlnaTools pushing and controlling a
 * track on a renderer, PoxyService pausing such a track, and the DlnaActivity bench. New pages
 * open as ComFragActivity intents, which nextPage takes and builds, and waitFor polls with the
 * main looper idled so UI work and callbacks move on. Renderer state is read back through a
 * separate Dlna object by the renderer's udn. Tests that start the DlnaTools renderer poll end it
 * by pointing at an unknown uuid and waiting until no thread runs it.
 */
package com.quavitia.dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import com.android.providers.media.MediaProvider;
import com.quavitia.GlobalBase;
import com.quavitia.db.entity.SonaSound;
import com.quavitia.dlna.db.DBMediaInterface;
import com.quavitia.dlna.db.entity.Artist;
import com.quavitia.dlna.db.entity.Folder;
import com.quavitia.dlna.db.entity.Media;
import com.quavitia.dlna.tools.DlnaTools;
import com.quavitia.service.PoxyService;
import com.quavitia.splay.manager.SPlaySocketManager;
import com.quavitia.splay.service.SPlayService;
import com.quavitia.ui.ComFragActivity;
import com.quavitia.utils.ProtocolVersion;
import com.syvorix.api.Dlna;
import stubs.hosts.speaker.SpeakerState;
import stubs.hosts.speaker.Speakers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import sona.dlna.DlnaActivity;
import sona.dlna.R;
import sona.dlna.ui.DLNAMain;
import sona.dlna.ui.TrackList;

/**
 * The local-music jobs: scan into the media DB, browse it, push a track to a speaker, and the DLNA
 * bench; against the media-provider and native DLNA stand-ins (renderers: the speaker stand-ins).
 */
@RunWith(RobolectricTestRunner.class)
public class DlnaJobsTest {

    private Application app;
    private String speaker; // the uuid of the first speaker stand-in, a DLNA renderer too

    private void track(String path, String title, String artist, String album, int ms, int bytes) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Audio.Media.DATA, path);
        v.put(MediaStore.Audio.Media.TITLE, title);
        v.put(MediaStore.Audio.Media.ARTIST, artist);
        v.put(MediaStore.Audio.Media.ALBUM, album);
        v.put(MediaStore.Audio.Media.DURATION, ms);
        v.put(MediaStore.Audio.Media.SIZE, bytes);
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
    }

    @Before
    public void phoneWithMusic() {
        app = RuntimeEnvironment.getApplication();
        speaker = Speakers.start().get(0).uuid;
        // The provider is registered before the inserts below, which need it to answer for the
        // media authority.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // Five tracks over three folders: Music holds three, Live and Ring one each, and Beep is
        // only 3000 ms long.
        track("/sdcard/Music/qingtian.mp3", "晴天", "周杰伦", "叶惠美", 269000, 4300000);
        track("/sdcard/Music/daoxiang.mp3", "稻香", "周杰伦", "魔杰座", 223000, 3600000);
        track("/sdcard/Music/dancing.mp3", "Dancing Queen", "ABBA", "Arrival", 231000, 3700000);
        track("/sdcard/Live/waterloo.mp3", "Waterloo", "ABBA", "Live", 170000, 2800000);
        track("/sdcard/Ring/beep.mp3", "Beep", "Phone", "Tones", 3000, 40000);
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 100 rounds of 100 ms, about 10 s; unlike await in HttpSpeakerTest it sleeps before
        // idling the looper.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /** the ComFragActivity the app started last, shown, and its fragment */
    private Fragment nextPage() {
        // Takes the next started intent off the shadow application, so each call uses up one page
        // start.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ComFragActivity.class.getName(), intent.getComponent().getClassName());
        ComFragActivity page = Robolectric.buildActivity(ComFragActivity.class, intent).setup().get();
        // Idling lets the fragment transaction commit before the fragment list is read.
        shadowOf(Looper.getMainLooper()).idle();
        return page.getSupportFragmentManager().getFragments().get(0);
    }

    private static ListView list(Fragment f) {
        return (ListView) f.getView().findViewById(R.id.list_view);
    }

    private Fragment openMain() throws Exception {
        DLNAMain.startMe(Robolectric.buildActivity(Activity.class).setup().get());
        final Fragment main = nextPage();
        // The page is ready once its loading layout is gone.
        waitFor(() -> main.getView().findViewById(R.id.layout_loading).getVisibility() == View.GONE);
        return main;
    }

    @Test
    public void scanMediaRescansLeavingTickedFoldersAndShortTracksOut() throws Exception {
        Fragment main = openMain();
        main.getView().findViewById(R.id.iv_scan).performClick();
        final Fragment scan = nextPage();
        ListView folders = (ListView) scan.getView().findViewById(R.id.lv_folder);
        ListAdapter adapter = folders.getAdapter();
        // One row per folder that holds tracks: Music, Live and Ring.
        assertEquals(3, adapter.getCount());
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((Folder) adapter.getItem(i)).getName().equals("Live")) {
                // Clicking the row's container ticks the Live folder, which keeps it out of the
                // scan.
                adapter.getView(i, null, folders).findViewById(R.id.rl_container).performClick();
            }
        }
        // With the filter box on and Live ticked, only the three Music tracks remain; Beep, at
        // 3000 ms, is the short track that drops out.
        scan.getView().findViewById(R.id.cb_filter).performClick();
        scan.getView().findViewById(R.id.tv_scan_now).performClick();
        // The scan page finishes itself once the scan is done.
        waitFor(() -> scan.getActivity().isFinishing());

        List<String> titles = new ArrayList<>();
        for (Media m : DBMediaInterface.loadMedias(app)) titles.add(m.getTitle());
        assertEquals("[Dancing Queen, 稻香, 晴天]", titles.toString());
        int albums = 0;
        for (Artist a : DBMediaInterface.loadArtists(app)) if (a.getArtist().equals("周杰伦")) albums = a.getNumberOfAlbums();
        assertEquals(2, albums); // 叶惠美 and 魔杰座
        // The full folder list includes the ticked Live folder, stored with its filter set, while
        // loadFolders leaves it out.
        List<Folder> all = DBMediaInterface.loadAllFolders(app);
        assertEquals(2, all.size());
        assertTrue(all.get(0).getName().equals("Live") && all.get(0).getFilter());
        assertEquals(1, DBMediaInterface.loadFolders(app).size());
    }

    @Test
    public void dlnaMainBrowsesTracksArtistsAlbumsAndFolders() throws Exception {
        Fragment main = openMain();
        List<Fragment> tabs = main.getChildFragmentManager().getFragments();
        // The first of the four tabs lists all five tracks, since nothing in this test rescans.
        assertEquals(4, tabs.size());
        assertEquals(5, list(tabs.get(0)).getAdapter().getCount());
        int[] expected = {2, 1, 3};  // ABBA's tracks, album Arrival, folder Music
        // Row clicked on each of tabs 1 to 3, indexed by t - 1 like expected.
        int[] row = {0, 0, 1};
        for (int t = 1; t <= 3; t++) {
            ListView lv = list(tabs.get(t));
            lv.performItemClick(null, row[t - 1], 0);
            // Each click opens a ComFragActivity page whose fragment must be a TrackList holding
            // that entry's tracks.
            Fragment tracks = nextPage();
            assertTrue(tracks instanceof TrackList);
            assertEquals(expected[t - 1], list(tracks).getAdapter().getCount());
        }
    }

    /** whether DlnaTools' renderer poll (its first Runnable, in getDmrMediaInfo) still runs */
    private static boolean pollRuns() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) {
                // A frame of that class on any live thread's stack counts, so this is true exactly
                // while some thread is inside its code.
                if (e.getClassName().equals(DlnaTools.class.getName() + "$1")) return true;
            }
        }
        return false;
    }

    @Test
    public void dlnaToolsPushesLocalTrackToSpeakerAndControlsIt() throws Exception {
        openMain();
        DlnaTools tools = DlnaTools.getInstance();
        final List<SonaSound> reported = new ArrayList<>();
        // Collects each SonaSound that DlnaTools reports on this local broadcast action;
        // broadcasts without one are ignored.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getSerializableExtra("intent_key_data") instanceof SonaSound) {
                    reported.add((SonaSound) intent.getSerializableExtra("intent_key_data"));
                }
            }
        }, new IntentFilter("lib.sona.action.ui.UIACTIONSERVICE"));

        List<Media> medias = DBMediaInterface.loadMedias(app);
        // DlnaTools gets the whole media list, and next and previous move within it.
        tools.addMediaFiles(medias);
        tools.setUuidDmr(speaker);
        Thread.sleep(2100);  // the renderer search runs every 2 s
        Media first = medias.get(0);
        // 1 means the push went through; the same call returns -1 further down for a renderer that
        // was not found.
        assertEquals(1, tools.pushAndPlayMusic(first.getMediaid()));
        final Dlna renderer = new Dlna();
        // Renderers are addressed by the speaker uuid with a uuid: prefix.
        final String udn = "uuid:" + speaker;
        waitFor(() -> renderer.dlnaGetValue(udn, "GetTransportInfo").contains("PLAYING"));
        // The media info names the file, not the track title.
        assertTrue(renderer.dlnaGetValue(udn, "GetMediaInfo").contains(new File(first.getPath()).getName()));
        waitFor(() -> !reported.isEmpty());  // the renderer is read every 5 s
        assertEquals(new File(first.getPath()).getName(), reported.get(0).getName());
        // The reported duration is in seconds, the track's milliseconds divided by 1000, so a
        // 269000 ms track reports 269.
        assertEquals(first.getDuration() / 1000, reported.get(0).getDuration().intValue());

        tools.setVolume(30);
        tools.pause();
        // Progress 75 reads back as RelTime 0:01:15, that is 75 seconds; the position, pause and
        // volume are waited on together.
        tools.setPlayProgress(75);
        waitFor(() -> renderer.dlnaGetValue(udn, "GetPositionInfo").contains("<RelTime>0:01:15</RelTime>")
                && renderer.dlnaGetValue(udn, "GetTransportInfo").contains("PAUSED_PLAYBACK")
                && renderer.dlnaGetValue(udn, "GetVolume").contains(">30<"));
        // Next from the first track is index 1, and previous wraps round to the last.
        assertEquals(medias.get(1).getMediaid(), tools.getNextMedia().getMediaid());
        assertEquals(medias.get(medias.size() - 1).getMediaid(), tools.getPreviousMedia().getMediaid());

        // a speaker the renderer search did not find; its empty reply ends the renderer poll, so
        // no later test hears of this track
        tools.setUuidDmr("sona-gone");
        // -1 because sona-gone is not among the renderers found.
        assertEquals(-1, tools.pushAndPlayMusic(first.getMediaid()));
        waitFor(() -> !pollRuns());
    }

    /** A local track pushed to the speaker shows in its runtime (source dlna); PoxyService's pause pauses the renderer. */
    @Test
    public void poxyServicePausesALocalTrackPushedToTheSpeaker() throws Exception {
        openMain();
        final SpeakerState living = Speakers.start().get(0);
        // SPlayService is started as well as created, so its start command runs; PoxyService is
        // only created.
        ServiceController<SPlayService> splay = Robolectric.buildService(SPlayService.class).create().startCommand(0, 1);
        ServiceController<PoxyService> poxy = Robolectric.buildService(PoxyService.class).create();
        ProtocolVersion.setCurrentDeviceProtocolSplay();
        List<Media> medias = DBMediaInterface.loadMedias(app);
        DlnaTools.getInstance().addMediaFiles(medias);
        DlnaTools.getInstance().setUuidDmr(speaker);
        Thread.sleep(2100);  // the renderer search runs every 2 s
        // The Media is turned into a SonaSound before PoxyService adds it for play.
        PoxyService.userAddPlaySound(app, Media.covertSonaSound(medias.get(0)));
        // The speaker's runtime must show the dlna source, not just playing.
        waitFor(() -> "play".equals(living.getPlayback()) && "dlna".equals(living.runtime().getJSONObject("song").getString("source")));
        // Waits until the socket manager holds the speaker among its devices before PoxyService is
        // pointed at it.
        waitFor(() -> SPlaySocketManager.instance().getDeviceFromAllDevices(living.ip) != null);
        PoxyService.setDeviceIp(app, living.ip); // it reads the speaker's state
        // userPause is sent only once GlobalBase reports the dlna source, the case this test
        // covers.
        waitFor(() -> "dlna".equals(GlobalBase.getSource()));
        PoxyService.userPause(app);
        final Dlna renderer = new Dlna();
        // The pause must reach both sides: the renderer pauses while the speaker shows pause with
        // its source still dlna.
        waitFor(() -> renderer.dlnaGetValue("uuid:" + speaker, "GetTransportInfo").contains("PAUSED_PLAYBACK")
                && "pause".equals(living.getPlayback()) && "dlna".equals(living.runtime().getJSONObject("song").getString("source")));
        // Both services are destroyed before the poll is ended.
        poxy.destroy();
        splay.destroy();
        DlnaTools.getInstance().setUuidDmr("sona-gone"); // ends the renderer poll, as above
        waitFor(() -> !pollRuns());
    }

    @Test
    public void benchListsDevicesBrowsesOwnServerAndControlsRenderer() throws Exception {
        // An empty file under external storage, which the device's own media server lists as
        // bench.mp3.
        File music = new File(Environment.getExternalStorageDirectory(), "Music/bench.mp3");
        music.getParentFile().mkdirs();
        music.createNewFile();
        DlnaActivity bench = Robolectric.buildActivity(DlnaActivity.class).setup().get();
        final ListView renderers = (ListView) bench.findViewById(R.id.lv_dlna_device);
        final ListView servers = (ListView) bench.findViewById(R.id.lv_dms);
        // Two renderers are expected, and at least one media server.
        waitFor(() -> renderers.getAdapter().getCount() == 2 && servers.getAdapter().getCount() > 0);

        bench.findViewById(R.id.picker).performClick();
        ListView files = (ListView) bench.findViewById(R.id.lv_song_file);
        // The picker lists the single file created above.
        assertEquals(1, files.getAdapter().getCount());
        files.performItemClick(null, 0, 0);
        ListView served = (ListView) bench.findViewById(R.id.lv_dlan_file);
        int row = -1;
        // The served list may hold other entries, so bench.mp3 is found by its title.
        for (int i = 0; i < served.getAdapter().getCount(); i++) {
            if ("bench.mp3".equals(((com.quavitia.dlna.bean.DmsMedia) served.getAdapter().getItem(i)).dc_title)) row = i;
        }
        assertTrue(row >= 0);

        // Row 1 is chosen as the renderer, and its uuid is read from the same row for the checks
        // below.
        renderers.performItemClick(null, 1, 0);
        String udn = ((com.quavitia.dlna.bean.DlnaDevice) renderers.getAdapter().getItem(1)).uuid;
        served.performItemClick(null, row, 0);
        bench.findViewById(R.id.play).performClick();
        bench.findViewById(R.id.mute).performClick();
        SeekBar playtime = (SeekBar) bench.findViewById(R.id.playtime);
        // The stop-tracking listener is called directly in place of a touch; afterwards the
        // renderer's position reads 0:00:59.
        shadowOf(playtime).getOnSeekBarChangeListener().onStopTrackingTouch(playtime);
        Dlna dlna = new Dlna();
        assertTrue(dlna.dlnaGetValue(udn, "GetMediaInfo").contains("bench.mp3"));
        assertTrue(dlna.dlnaGetValue(udn, "GetTransportInfo").contains("PLAYING"));
        assertTrue(dlna.dlnaGetValue(udn, "GetMute").contains(">1<"));
        assertTrue(dlna.dlnaGetValue(udn, "GetPositionInfo").contains("<RelTime>0:00:59</RelTime>"));
    }
}
