/*
 * Drives SonaMainActivity through Robolectric against the speakers returned by Speakers.start()
 * and the cloud started by PurifierCloud.start(), checking that taps on the device list, the
 * now-playing bar, the player control and the queue, favourite and source pages change the
 * speaker's state, and that the speaker's state comes back to the screen. Each test starts from
 * open(), which sets the living-room speaker's queue and favourites, builds the activity, runs the
 * services it started and waits until the speaker's row appears. The app's work crosses other
 * threads and the main looper, so every check polls through waitFor. Services created along the
 * way are kept so close() can destroy them after the activity.
 */
package com.quavitia.sound.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galneto.haiermofang.R;
import com.quavitia.service.PoxyService;
import com.quavitia.sound.utils.Global;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubs.hosts.purifier.PurifierCloud;
import stubs.hosts.speaker.SpeakerState;
import stubs.hosts.speaker.Speakers;

/**
 * The speaker screens (SonaMainActivity and its pages) opened with the intent of the purifier
 * control screen's speaker button, against the speaker stand-in; the services the activity starts
 * are run as Android would run them.
 */
@RunWith(RobolectricTestRunner.class)
public class SonaScreensTest {
    /**
     * Robolectric's application; its shadow records the service and activity intents the app
     * starts, which the helpers below drain.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Service controllers keyed by service class, in creation order, so one instance per class
     * receives every later start command.
     */
    private final Map<Class<?>, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private ActivityController<SonaMainActivity> controller;
    private SonaMainActivity a;
    /**
     * The speaker most tests act on: the first one Speakers.start() returns, configured in open().
     */
    private SpeakerState living;

    /**
     * Polls up to 300 times, each round advancing the paused main looper by 50 ms of clock time
     * and sleeping 20 ms of real time so background threads can answer; that is about 6 s of real
     * time and 15 s of looper time at most. The final call re-checks, so a condition that turns
     * true in the last round still passes.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue("timed out", done.call());
    }

    /** Android's part: runs each service the app started; a running one gets the new start command. */
    private void runStartedServices() throws Exception {
        Intent i;
        // Drains the recorded start intents, capped at 20 rounds so a service that keeps starting
        // itself cannot loop forever; n + 1 gives each start command its own start id.
        for (int n = 0; n < 20 && (i = shadowOf(app).getNextStartedService()) != null; n++) {
            // The service class is loaded from the intent's component name; asSubclass throws if
            // the class is not a Service.
            Class<? extends Service> c = Class.forName(i.getComponent().getClassName()).asSubclass(Service.class);
            // Only the first intent for a class creates the service; later ones only deliver
            // onStartCommand to the same instance.
            if (!services.containsKey(c)) services.put(c, Robolectric.buildService(c, i).create());
            services.get(c).startCommand(0, n + 1);
        }
    }

    /**
     * One entry in the JSON shape the speaker accepts; artist and duration are fixed, and the
     * 200-second duration is what the player control shows as 03:20.
     */
    static JSONObject song(String source, String type, String id, String name) throws Exception {
        return new JSONObject().put("source", source).put("id", id).put("type", type).put("name", name)
                .put("artist", "Nora Vale").put("duration", 200);
    }

    /**
     * Wraps the songs as {"list":[{"id":id,"song_list":songs}]}, a runlist holding a single list
     * with the given id.
     */
    private static JSONObject list(int id, JSONArray songs) throws Exception {
        return new JSONObject().put("list", new JSONArray().put(new JSONObject().put("id", id).put("song_list", songs)));
    }

    /** The speaker plays its queue of three catalogue songs; one of them is a favourite. */
    @Before
    public void open() throws Exception {
        PurifierCloud.start(); // the app's start-up asks it for its config
        // Its name, "Sona Living Room", is what the device page is expected to show.
        living = Speakers.start().get(0);
        // Queues songs 101, 102 and 103 in allrepeat at volume 30; the volume-key test expects 42
        // starting from this 30.
        living.configurePlayer(new JSONObject().put("runtime", new JSONObject().put("action", "playnew")
                .put("play_mode", "allrepeat").put("volume", 30)).put("runlist", list(0, new JSONArray()
                .put(song("xiami", "song", "101", "Morning Light")).put(song("xiami", "song", "102", "Highway Song"))
                .put(song("xiami", "song", "103", "Paper Boats")))));
        // Deletes whatever favourites the speaker already holds, so every test starts with song
        // 102 as the only favourite and a song-list count of 1.
        living.configureFavorites("del", living.favorites());
        living.configureFavorites("insert", new JSONArray().put(new JSONObject().put("type", "song")
                .put("song_list", new JSONArray().put(song("xiami", "song", "102", "Highway Song")))));
        // the purifier control screen's speaker button (MainActivity.sonaClickListener)
        controller = Robolectric.buildActivity(SonaMainActivity.class,
                new Intent(app, SonaMainActivity.class).putExtra("MACHINE_ID_16", "0123456789abcdef")).setup();
        a = controller.get();
        // Setup asks for services to be started, but they only run once this drains them.
        runStartedServices();
        final ListView list = (ListView) a.findViewById(R.id.sona_device_list);
        // Discovery fills the device list asynchronously, and other speakers may be listed too, so
        // the row is found by ip rather than by position.
        waitFor(() -> row(list, living.ip) >= 0);
    }

    @After
    public void close() {
        // The activity is torn down first, then each service in the order it was created.
        controller.pause().stop().destroy();
        for (ServiceController<?> s : services.values()) s.destroy();
    }

    /**
     * Depth-first collection of non-empty texts from visible views; an invisible parent hides its
     * whole subtree, so text on hidden pages is not collected.
     */
    static List<String> texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    private List<String> screen() {
        // Collects everything readable in the activity's window; the tests use it to tell which
        // page is showing.
        return texts(a.getWindow().getDecorView(), new ArrayList<String>());
    }

    private String text(int id) {
        View v = a.findViewById(id);
        // Returns "" when the id is not in the current layout, so waitFor conditions can poll
        // before a page exists instead of throwing.
        return v == null ? "" : ((TextView) v).getText().toString();
    }

    /** The row showing the speaker's address (speakers of other runs on this machine may be listed too). */
    static int row(ListView list, String ip) {
        // Each row is built fresh from the adapter rather than read from the list's children, so
        // the lookup works whether or not the list has laid out its rows.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (ip.equals(((TextView) row.findViewById(R.id.sona_device_item_ip)).getText().toString())) return i;
        }
        return -1;
    }

    /** A tap, with the main looper run before and after as on a phone. */
    private void click(int id) {
        // The looper is idled before the tap so pending UI updates land first, and again after it
        // so the handlers the tap posts run.
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tapRow(ListView list, int i) {
        // Idles first so pending list updates land before the click; unlike click, it does not
        // idle afterwards, so callers wait on their own.
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    /** A long press on a row, then the dialog's OK. */
    private AlertDialog longPressRow(ListView list, int i) {
        // The listener is called directly, then the looper is idled so the dialog it opens exists;
        // the dialog is returned, and pressing OK is left to the caller.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(i, null, list), i, i);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static EditText editText(View v) {
        // Depth-first search that returns the first EditText found, or null if the tree has none.
        if (v instanceof EditText) return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = editText(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    /**
     * Opens the living-room speaker, runs the services the pick starts, then waits until the bar
     * shows the first queued song and the activity has read the queue into mRunlist.
     */
    private void pickLiving() throws Exception {
        ListView list = (ListView) a.findViewById(R.id.sona_device_list);
        tapRow(list, row(list, living.ip));
        runStartedServices();
        waitFor(() -> "Morning Light".equals(text(R.id.sona_play_nav_name)) && SonaMainActivity.mRunlist != null);
    }

    private ListView page(int button) throws Exception {
        // Taps a function button and returns the last child of fl_content, which is the page just
        // added.
        click(button);
        final ListView list = (ListView) ((ViewGroup) a.findViewById(R.id.fl_content)).getChildAt(
                ((ViewGroup) a.findViewById(R.id.fl_content)).getChildCount() - 1);
        // The wait needs at least one row, so this helper cannot open an empty list; the
        // idle-speaker test reads its empty page without it.
        waitFor(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    @Test
    public void listsTheSpeakersRenamesOneAndPicksOne() throws Exception {
        final ListView list = (ListView) a.findViewById(R.id.sona_device_list);
        // The device page shows its search label and the speaker's name.
        assertTrue(screen().toString(), screen().contains("搜索音响") && screen().contains("Sona Living Room"));
        // Renames through the long-press dialog: the name goes into the dialog's text field, then
        // OK is pressed.
        AlertDialog rename = longPressRow(list, row(list, living.ip));
        editText(rename.getWindow().getDecorView()).setText("Lounge");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The finally block restores the speaker's name, because the tests expect "Sona Living
        // Room" on the device page.
        try {
            // Waits until both the speaker and a freshly built row carry the new name.
            waitFor(() -> "Lounge".equals(living.getName()) && ((TextView) list.getAdapter()
                    .getView(row(list, living.ip), null, list).findViewById(R.id.sona_device_item_name)).getText().toString().equals("Lounge"));
            tapRow(list, row(list, living.ip));
            shadowOf(Looper.getMainLooper()).idle();
            // Opening a speaker puts its name in the title bar.
            assertEquals("Lounge", text(R.id.title_text));
        } finally {
            living.setName("Sona Living Room");
        }
        // After the pick, both Global and PoxyService hold the chosen speaker's ip.
        assertEquals(living.ip, Global.getmDeviceIp());
        assertEquals(living.ip, PoxyService.getDeviceIp());
        // The player's readable name carries the bracketed prefix once the speaker is picked.
        assertTrue(SonaMainActivity.mPlayer.getReadableName().startsWith("[受控]"));
        // The function page lists the recent, favourites and two source entries.
        assertTrue(screen().containsAll(java.util.Arrays.asList("最近播放", "我的收藏", "喜马拉雅", "虾米音乐")));
    }

    @Test
    public void nowPlayingBarFollowsTheSpeakerAndDrivesIt() throws Exception {
        pickLiving();
        assertEquals("Nora Vale", text(R.id.sona_play_nav_author));
        // Next moves the speaker from song 101 to 102, and the bar follows it.
        click(R.id.sona_play_nav_next);
        waitFor(() -> "Highway Song".equals(text(R.id.sona_play_nav_name)));
        assertEquals("102", living.nowPlaying().optString("id"));
        click(R.id.sona_play_nav_play); // the bar knows it plays: pause
        // The pause shows up first in the activity's state and is then confirmed on the speaker.
        waitFor(() -> "pause".equals(SonaMainActivity.state.getAction()));
        assertEquals("pause", living.getPlayback());
        click(R.id.sona_play_nav_play);
        waitFor(() -> "play".equals(living.getPlayback()));
        // Previous goes from 102 back to 101.
        click(R.id.sona_play_nav_previous);
        waitFor(() -> "Morning Light".equals(text(R.id.sona_play_nav_name)));
    }

    @Test
    public void playerControlSetsModeSeekVolumeAndFavourite() throws Exception {
        pickLiving();
        click(R.id.sona_play_nav_view);
        // The control shows the song and its 200-second length as 03:20.
        waitFor(() -> "Morning Light".equals(text(R.id.sona_sound_name)) && "03:20".equals(text(R.id.sona_play_progress_end)));
        // While the player control is open, the navigation title is hidden.
        assertTrue(a.findViewById(R.id.sona_nav_title).getVisibility() == View.GONE);
        // One tap moves the play mode from allrepeat to shuffle.
        click(R.id.sona_sound_modle);
        waitFor(() -> "shuffle".equals(living.getPlayMode()));
        SeekBar progress = (SeekBar) a.findViewById(R.id.sona_play_progress_seekbar);
        progress.setProgress(50);
        // setProgress alone sends nothing; the seek goes out when the touch ends, so the
        // listener's onStopTrackingTouch is called by hand. With progress 50 on this 200-second
        // song, the wait expects a playtime of 100 or more.
        shadowOf(progress).getOnSeekBarChangeListener().onStopTrackingTouch(progress);
        waitFor(() -> living.runtime().getInt("playtime") >= 100);
        SeekBar volume = (SeekBar) a.findViewById(R.id.sona_sound_volume_seekbar);
        // The volume is sent the same way, when the touch ends, and reaches the speaker unchanged
        // as 64.
        volume.setProgress(64);
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        waitFor(() -> living.getVolume() == 64);
        click(R.id.sona_sound_collection); // not a favourite yet: added
        // The speaker's song favourites go from 1 to 2, and the activity's own copy of that list
        // must show two songs as well.
        waitFor(() -> living.favorites().getJSONObject(0).getInt("count") == 2);
        waitFor(() -> SonaMainActivity.mDeviceFavoriteList.playlist.get(0).getSongList().size() == 2);
        click(R.id.sona_sound_collection); // now one: removed
        waitFor(() -> living.favorites().getJSONObject(0).getInt("count") == 1);
        ImageView play = (ImageView) a.findViewById(R.id.sona_sound_play);
        play.performClick(); // pause: the button turns to play before the speaker answers
        // Checked before any idling: the drawable has already switched to the play image.
        assertEquals(R.drawable.bar_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        waitFor(() -> "pause".equals(living.getPlayback()));
        click(R.id.sona_sound_play);
        waitFor(() -> "play".equals(living.getPlayback()));
        click(R.id.sona_control_close);
        // Closing the control returns to the function page.
        assertTrue(screen().contains("虾米音乐"));
    }

    @Test
    public void queueListsTheSongsAndPlaysOrRemovesOne() throws Exception {
        pickLiving();
        ListView queue = page(R.id.sona_function_btn2);
        assertEquals("最近播放", text(R.id.title_text));
        // The page lists all three queued songs.
        assertEquals(3, queue.getAdapter().getCount());
        // Tapping the third row makes the speaker play song 103.
        tapRow(queue, 2);
        waitFor(() -> "103".equals(living.nowPlaying().optString("id")));
        // Long-pressing the first row and confirming removes it; both the speaker's list 0 and the
        // page's adapter drop to two entries.
        longPressRow(queue, 0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> living.queue(0).size() == 2 && queue.getAdapter().getCount() == 2);
    }

    @Test
    public void favouritesListTheSongsAndPlayOrRemoveOne() throws Exception {
        pickLiving();
        // The favourites arrive separately from the queue, so the test waits for them before
        // opening the page.
        waitFor(() -> SonaMainActivity.mDeviceFavoriteList != null);
        ListView likes = page(R.id.sona_function_btn5);
        assertEquals("我的收藏", text(R.id.title_text));
        assertEquals(1, likes.getAdapter().getCount());
        // Song 102 was not playing (101 was), so the change in nowPlaying shows that the tap
        // played it.
        tapRow(likes, 0);
        waitFor(() -> "102".equals(living.nowPlaying().optString("id")));
        longPressRow(likes, 0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Removing the only song favourite brings its count to 0.
        waitFor(() -> living.favorites().getJSONObject(0).getInt("count") == 0);
    }

    /** The online sources' root pages (the shared shell's fragments) open in the activity; back returns. */
    @Test
    public void sourcePagesOpenInTheActivityAndBackReturns() throws Exception {
        pickLiving();
        click(R.id.sona_function_ximalaya);
        // Waits until the source's root fragment has put its content on screen.
        waitFor(() -> screen().contains("热门专辑榜"));
        assertEquals("喜马拉雅", text(R.id.title_text));
        // Back removes the source fragment and shows the function page again.
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen().contains("最近播放") && !screen().contains("热门专辑榜"));
        click(R.id.sona_function_xiami);
        waitFor(() -> screen().contains("Billboard"));
        assertEquals("虾米音乐", text(R.id.title_text));
        // a chart's full list opens in its own page (BaseAppCompatActivity): the volume keys turn the speaker
        View more = a.findViewById(R.id.ll_main_container);
        ((ViewGroup) more).getChildAt(0).findViewById(R.id.rl_recommend_more).performClick();
        // Robolectric only records the chart's start intent, so the chart activity is built by
        // hand from that intent.
        Intent next = shadowOf(app).getNextStartedActivity();
        Activity chart = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // A full key press, down then up, is sent to the chart activity.
        chart.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        chart.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        waitFor(() -> living.getVolume() == 42); // 30 + one step of 12
        a.onBackPressed();
        // Back here returns from the source fragment to the function page.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen().contains("最近播放") && !screen().contains("Billboard"));
        a.onBackPressed(); // the function page is a top page: back leaves
        assertTrue(a.isFinishing());
    }

    /** A speaker with nothing queued: picking it reads its (empty) queue, which the queue page shows. */
    @Test
    public void anIdleSpeakerShowsItsEmptyQueue() throws Exception {
        // A second speaker, used only by this test.
        SpeakerState bedroom = Speakers.start().get(1);
        // Lists 0, 1 and 2 are cleared one at a time with delall, leaving nothing queued.
        for (int i = 0; i < 3; i++) {
            bedroom.configurePlayer(new JSONObject().put("runtime", new JSONObject().put("action", "delall")).put("runlist", list(i, new JSONArray())));
        }
        ListView list = (ListView) a.findViewById(R.id.sona_device_list);
        tapRow(list, row(list, bedroom.ip));
        runStartedServices();
        // Waits until the activity has read the speaker's list 0 and found it empty.
        waitFor(() -> SonaMainActivity.mRunlist != null && SonaMainActivity.mRunlist.getList().get(0).getSong_list().isEmpty());
        // Uses click rather than page(), because page() waits for at least one row.
        click(R.id.sona_function_btn2);
        assertEquals("最近播放", text(R.id.title_text));
        ViewGroup content = (ViewGroup) a.findViewById(R.id.fl_content);
        assertEquals(0, ((ListView) content.getChildAt(content.getChildCount() - 1)).getAdapter().getCount());
    }

    /** Favourite lists are told apart by id (song 0, album 1, radio 2), not by their place. */
    @Test
    public void aPlayingFavouriteAlbumIsFoundInTheAlbumList() throws Exception {
        // An album entry from another source, with its own playlist URL.
        JSONArray album = new JSONArray().put(song("mixradio", "album", "a7", "Harbour Mix").put("url", "http://127.0.0.1/mix/a7.m3u"));
        // The album plays as list 1.
        living.configurePlayer(new JSONObject().put("runtime", new JSONObject().put("action", "playnew")).put("runlist", list(1, album)));
        // The same album is added to the favourites as type album.
        living.configureFavorites("insert", new JSONArray().put(new JSONObject().put("type", "album").put("song_list", album)));
        ListView list = (ListView) a.findViewById(R.id.sona_device_list);
        tapRow(list, row(list, living.ip));
        runStartedServices();
        // Waits for the bar to show the album and for the favourites to be loaded, because the
        // collection button's state depends on them.
        waitFor(() -> "Harbour Mix".equals(text(R.id.sona_play_nav_name)) && SonaMainActivity.mDeviceFavoriteList != null);
        click(R.id.sona_play_nav_view);
        waitFor(() -> "Harbour Mix".equals(text(R.id.sona_sound_name)));
        click(R.id.sona_sound_collection); // a favourite: removed
        // The album favourites are at index 1 of the speaker's favourites, and their count drops
        // to 0.
        waitFor(() -> living.favorites().getJSONObject(1).getInt("count") == 0);
    }
}
