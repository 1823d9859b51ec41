/*
 * Drives the speaker's screens end to end. Each test calls a screen's static start method, turns
 * the started intent into a ComFragActivity with next, finds the fragment or pager page it shows,
 * clicks through rows and dialogs, and then waits on what the SpeakerState objects record. setUp
 * selects the Splay protocol, points PoxyService at the first speaker, and starts SPlayService
 * only if no socket device exists yet. It also registers a local broadcast receiver that writes
 * play requests into sent. Some tests switch ProtocolVersion to HTTP partway through, and speaker
 * state outlives a test, so the firmware test puts name and version back in its finally block.
 */
package sona.device.ui;

import static com.quavitia.source.task.XimalayaTaskTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import android.support.v4.view.ViewPager;

import com.quavitia.db.entity.SonaDevice;
import com.quavitia.db.entity.SonaSound;
import com.quavitia.deviceapi.request.AutoPlayTask;
import com.quavitia.interfaces.CCallBack;
import com.quavitia.splay.entity.RspBean;
import com.quavitia.splay.manager.SPlayPlayListManager;
import com.quavitia.splay.manager.SPlayPlayerManager;
import com.quavitia.splay.manager.SPlaySocketManager;
import com.quavitia.splay.service.SPlayService;
import com.quavitia.ui.ComFragActivity;
import com.quavitia.utils.ProtocolVersion;
import com.quavitia.service.PoxyService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import sona.device.R;
import sona.device.ui.devicesound.*;
import sona.device.ui.favorite.FavoriteList;
import sona.device.ui.favorite.PlayListManager;
import sona.device.ui.favorite.SongList;
import sona.device.ui.favorite.plan.AutoPlay;
import sona.device.ui.favorite.plan.AutoPlayEdit;
import sona.device.ui.favorite.plan.AutoStop;
import sona.device.ui.group.Group;
import sona.device.ui.sys.Firmware;
import sona.device.ui.sys.SysInfo;
import sona.device.ui.runlist.RunListFragment;
import sona.device.ui.runlist.RunListMain;
import sona.device.ui.devicesound.oldversion.DeviceSoundMain;
import sona.device.ui.devicesound.oldversion.DeviceSoundsList;
import stubs.hosts.firmware.FirmwareServer;
import stubs.hosts.speaker.SpeakerState;
import stubs.hosts.speaker.Speakers;

/** The speaker's own screens, each opened from its start method in ComFragActivity, against the speaker stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // as the other speaker-module tests (one sandbox)
public class DeviceScreensTest {

    /**
     * Static, so every test in the class works against the same first speaker from Speakers.start.
     */
    private static final SpeakerState LIVING = Speakers.start().get(0);
    private Application app;
    private final List<String> sent = new ArrayList<>(); // what the screens hand PoxyService for the speaker

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ProtocolVersion.setCurrentDeviceProtocolSplay();
        PoxyService.setDeviceIp(app, LIVING.ip);
        // Starts SPlayService only when no connection to the speaker exists yet; a connection made
        // by an earlier test in the same process is reused.
        if (SPlaySocketManager.instance().getDeviceFromAllDevices(LIVING.ip) == null) {
            Robolectric.buildService(SPlayService.class).create().startCommand(0, 1); // as SonaMainActivity starts it
        }
        // Screens are opened only once the socket manager knows the speaker, since their requests
        // go through it.
        await(() -> SPlaySocketManager.instance().getDeviceFromAllDevices(LIVING.ip) != null);
        // Records each broadcast play request as its data type followed by the names of its
        // sounds, for example "USER_ADD_PLAY_SOUNDS Slow Rain.flac". Broadcasts whose data is not
        // a List are skipped, so only sound lists reach sent.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Object data = intent.getSerializableExtra("intent_key_data");
                if (!(data instanceof List)) return;
                StringBuilder b = new StringBuilder(String.valueOf(intent.getSerializableExtra("intent_key_data_type")));
                for (Object s : (List<?>) data) b.append(' ').append(((SonaSound) s).getName());
                sent.add(b.toString());
            }
        }, new IntentFilter("lib.sona.action.ui.UIACTIONSERVICE"));
    }

    @Test
    public void browseStorageByFolderArtistAlbumGenreAndPlay() {
        DeviceMain.startMe(host());
        View main = fragment(next(), DeviceMain.class).getView();
        // Both storage entries must be visible before either is clicked; clicking earlier would
        // find hidden views.
        await(() -> main.findViewById(R.id.ll_SD).getVisibility() == View.VISIBLE
                && main.findViewById(R.id.ll_udisk).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.ll_SD).performClick();
        FragmentActivity sd = next();
        // page waits until DeviceDetail's pager has built the folder page before returning it.
        DeviceFolderList folders = page(sd, DeviceDetail.class, DeviceFolderList.class);
        await(() -> rows(list(folders)).size() == 2);
        assertEquals("[/mnt/sdcard/music/jazz, 2首]", rows(list(folders)).get(0).toString());
        // The album and genre pages of the same pager load on their own, so the test waits on
        // their row texts rather than clicking them.
        await(() -> rows(list(page(sd, DeviceDetail.class, DeviceAlbumList.class))).toString().equals("[[Blue Hours], [Night Lines]]")
                && rows(list(page(sd, DeviceDetail.class, DeviceGenreList.class))).toString().equals("[[jazz], [pop]]"));
        click(list(folders), 0);
        DeviceTrackList tracks = fragment(next(), DeviceTrackList.class);
        await(() -> rows(list(tracks)).size() == 2);
        // Position 0 is the header, so position 2 below is the second data row. That explains
        // sent: first a replace with both tracks, then an add of only the second.
        click(list(tracks), 0); // the "play all" header
        click(list(tracks), 2);
        assertEquals("[USER_PLAY_SOUNDS_REPLACE Late Tram.flac Slow Rain.flac, USER_ADD_PLAY_SOUNDS Slow Rain.flac]", sent.toString());

        // Opens the udisk storage straight from DeviceDetail, with no click on the main screen.
        DeviceDetail.startMe(host(), "udisk");
        DeviceArtistList artists = page(next(), DeviceDetail.class, DeviceArtistList.class);
        await(() -> rows(list(artists)).size() == 1);
        click(list(artists), 0);
        DeviceTrackList usb = fragment(next(), DeviceTrackList.class);
        await(() -> rows(list(usb)).toString().equals("[[Morning Walk.mp3], [Harbour.mp3]]"));

        DeviceSoundMain.startMe(host()); // the older screen, over the speaker's HTTP file lists
        DeviceSoundsList sdHttp = page(next(), DeviceSoundMain.class, DeviceSoundsList.class);
        await(() -> rows(list(sdHttp)).size() == 4);
    }

    @Test
    public void favouriteASongAddItToANewSongListPlayAndRemove() throws Exception {
        DeviceTrackList.startFolder(host(), "/mnt/sdcard/music/pop", "sdc", 2);
        FragmentActivity a = next();
        DeviceTrackList tracks = fragment(a, DeviceTrackList.class);
        await(() -> rows(list(tracks)).size() == 2);
        // Builds the row view from the adapter instead of the laid-out list, so its more button
        // can be clicked without any layout pass.
        View row = list(tracks).getAdapter().getView(1, null, list(tracks));
        row.findViewById(R.id.device_item_morebtn).performClick(); // "more" of River Light
        // The favourite action sits in the activity's window once the more button opens it.
        a.findViewById(R.id.ll_fav).performClick();
        await(() -> favs().contains("River Light"));

        FavoriteList.startMeFavoriteSong(host());
        FragmentActivity favActivity = next();
        FavoriteList fav = fragment(favActivity, FavoriteList.class);
        await(() -> rows(list(fav)).toString().contains("River Light"));
        // Action index 1 is the second entry of the more dialog, which adds the song to a song
        // list.
        moreAction(list(fav), 0, 1); // add to a song list
        FragmentActivity lists = next();
        PlayListManager manager = fragment(lists, PlayListManager.class);
        // before counts the existing lists. Because the "new list" header sits at position 0, the
        // list created below ends up at position before + 1.
        int before = rows(list(manager)).size();
        click(list(manager), 0); // header: a new list
        ((TextView) last(lists, R.id.et_input)).setText("Road");
        last(lists, R.id.tv_confirm).performClick();
        await(() -> rows(list(manager)).size() == before + 1);
        // Choosing the new list adds the song and closes the manager, which the isFinishing wait
        // confirms.
        click(list(manager), before + 1);
        await(lists::isFinishing);
        // Looks the new list's id up by name on the speaker; if no list is named "Road", id stays
        // -1 and SongList is opened with -1.
        int id = -1;
        for (int i = 0; i < LIVING.songlists().length(); i++) {
            if ("Road".equals(LIVING.songlists().getJSONObject(i).optString("name"))) id = LIVING.songlists().getJSONObject(i).optInt("id");
        }
        SongList.startMe(host(), id, "Road");
        SongList songs = fragment(next(), SongList.class);
        await(() -> rows(list(songs)).toString().contains("River Light"));
        click(list(songs), 0); // play the list
        await(() -> String.valueOf(LIVING.nowPlaying()).contains("River Light"));
        // Action 0 of the same menu removes the song, and the list empties once the speaker
        // confirms.
        moreAction(list(songs), 0, 0); // remove it from the list
        await(() -> rows(list(songs)).isEmpty());

        // fav is the favourites screen opened earlier and still alive, so its list is reused here.
        moreAction(list(fav), 0, 0); // remove it from the favourites
        await(() -> !rows(list(fav)).toString().contains("River Light"));
    }

    @Test
    public void queueTabsAndMultiSelectRemove() throws Exception {
        // Three sounds whose ids equal their names, so queue entries can be checked by id later.
        List<SonaSound> three = new ArrayList<>();
        for (String n : new String[]{"One", "Two", "Three"}) {
            SonaSound s = new SonaSound();
            s.setType(0);
            s.setSource("xiami");
            s.setId(n);
            s.setName(n);
            three.add(s);
        }
        SPlayPlayerManager.replacePlaySounds(LIVING.ip, three);
        await(() -> LIVING.queue(0).size() == 3);
        ComFragActivity.startMe(host(), RunListMain.class.getName(), R.layout.sona_frg_container_with_title_playbar, null);
        FragmentActivity a = next();
        RunListFragment tracks = page(a, RunListMain.class, RunListFragment.class);
        await(() -> rows(list(tracks)).size() == 3);
        ListView lv = list(tracks);
        // A long press on position 0 enters choose mode with that row checked. Clicking position 2
        // checks "Three", which gives two chosen, and removing them leaves only "Two".
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0); // choose mode, row 0 checked
        click(lv, 2);
        assertEquals("2 首", ((TextView) tracks.getView().findViewById(R.id.tv_choosed)).getText().toString());
        tracks.getView().findViewById(R.id.tv_remove).performClick();
        await(() -> LIVING.queue(0).size() == 1 && "Two".equals(LIVING.queue(0).get(0).optString("id")));
        // The radio button moves the pager to its page at index 2.
        a.findViewById(R.id.rb_radio).performClick();
        assertEquals(2, ((ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem());

        // Over HTTP the same one-entry queue is listed as a number and a name per row.
        ProtocolVersion.setCurrentDeviceProtocolHttp(); // the same queue over the speaker's HTTP port
        ComFragActivity.startMe(host(), RunListMain.class.getName(), R.layout.sona_frg_container_with_title_playbar, null);
        RunListFragment overHttp = page(next(), RunListMain.class, RunListFragment.class);
        await(() -> rows(list(overHttp)).toString().equals("[[1, Two]]"));
    }

    @Test
    public void autoPlayPlanAddSwitchDeleteAndSleepTimer() throws Exception {
        SonaSound s = new SonaSound();
        s.setType(0);
        s.setSource("xiami");
        s.setId("m1");
        s.setName("Morning");
        // The callbacks are left empty; the test waits on the speaker's favourites instead of a
        // reply.
        SPlayPlayListManager.instance().addSoundToFavorite(LIVING.ip, java.util.Arrays.asList(s), new CCallBack<RspBean>() {
            public void onFinish(RspBean r) {
            }

            public void onFailure(int c, String m) {
            }
        });
        await(() -> favs().contains("Morning"));
        AutoPlay.startMe(host(), LIVING.ip);
        FragmentActivity plans = next();
        AutoPlay plan = fragment(plans, AutoPlay.class);
        // before is the count of existing plans, so the new plan is expected at index before on
        // the speaker.
        int before = LIVING.autoplay().length();
        await(() -> rows(list(plan)).size() == before);
        plans.findViewById(R.id.tv_sona_titlebar_right).performClick(); // add
        FragmentActivity edit = next();
        edit.findViewById(R.id.alarm_edit_music).performClick();
        // The sound picker fills asynchronously, so the test waits for rows before choosing
        // position 0.
        await(() -> ((ListView) last(edit, R.id.lv_sounds)).getCount() > 0);
        click((ListView) last(edit, R.id.lv_sounds), 0);
        last(edit, R.id.tv_confirm).performClick();
        ((TextView) edit.findViewById(R.id.alarm_edit_name_content)).setText("Wake");
        edit.findViewById(R.id.tv_sona_titlebar_right).performClick(); // save
        await(edit::isFinishing);
        assertEquals("Wake", LIVING.autoplay().getJSONObject(before).optString("name"));
        // onRefresh is called directly, standing for the pull that would refresh the list when the
        // user returns.
        plan.onRefresh(); // pulled down on return
        await(() -> rows(list(plan)).size() == before + 1);
        View row = list(plan).getAdapter().getView(before, null, list(plan));
        row.findViewById(R.id.alarmlist_item_checkbox).performClick(); // switch it off
        await(() -> "close".equals(LIVING.autoplay().optJSONObject(before).optString("state")));
        // A long press on the new row, confirmed with tv_sure, deletes the plan; both the list and
        // the speaker must drop back to before.
        list(plan).getOnItemLongClickListener().onItemLongClick(list(plan), row, before, 0);
        plans.findViewById(R.id.tv_sure).performClick();
        await(() -> rows(list(plan)).size() == before && LIVING.autoplay().length() == before);
        ProtocolVersion.setCurrentDeviceProtocolHttp(); // a plan on an HTTP speaker goes by its name
        // Adds a plan straight through AutoPlayTask under HTTP, then deletes it through the screen
        // the same way as the first plan.
        AutoPlayTask.addAutoPlay(LIVING.ip, 3600, 0, 40, java.util.Arrays.asList(s), new CCallBack<String>() {
            public void onFinish(String r) {
            }

            public void onFailure(int c, String m) {
            }
        });
        await(() -> LIVING.autoplay().length() == before + 1);
        plan.onRefresh();
        await(() -> rows(list(plan)).size() == before + 1);
        list(plan).getOnItemLongClickListener().onItemLongClick(list(plan), row, before, 0);
        plans.findViewById(R.id.tv_sure).performClick();
        await(() -> rows(list(plan)).size() == before && LIVING.autoplay().length() == before);
        // Switches back to Splay for the sleep timer below and for later tests, which setUp also
        // resets.
        ProtocolVersion.setCurrentDeviceProtocolSplay();

        AutoStop.startMe(host(), LIVING.ip);
        FragmentActivity stop = next();
        ((NumberPicker) stop.findViewById(R.id.autostop_edit_numberPicker2)).setValue(30);
        stop.findViewById(R.id.tv_sona_titlebar_right).performClick();
        await(() -> stop.isFinishing() && "open".equals(LIVING.autostop().optString("state")));
        assertTrue(LIVING.autostop().optInt("delay") > 1790); // 30 minutes, counting down
        AutoStop.startMe(host(), LIVING.ip);
        FragmentActivity again = next();
        // The reopened screen shows the delete button once it has read the running timer back from
        // the speaker.
        await(() -> again.findViewById(R.id.autostop_deletebtn).getVisibility() == View.VISIBLE);
        assertEquals(29, ((NumberPicker) again.findViewById(R.id.autostop_edit_numberPicker2)).getValue()); // 29 min 5x s left
        again.findViewById(R.id.autostop_deletebtn).performClick();
        await(() -> "close".equals(LIVING.autostop().optString("state")));
    }

    /** A plan without a name is refused with a word to the user; the screen is left usable. */
    @Test
    public void autoPlayWithoutANameIsRefusedAndTheScreenStaysUsable() {
        AutoPlayEdit.startMeAdd(host(), LIVING.ip);
        FragmentActivity edit = next();
        fragment(edit, AutoPlayEdit.class);
        // Saving with no sound chosen is refused first, with a toast.
        edit.findViewById(R.id.tv_sona_titlebar_right).performClick(); // no sound chosen
        assertEquals("请选择播放的曲目", ShadowToast.getTextOfLatestToast());
        // Opened for editing with an empty name and no sounds, so the name check is the one that
        // refuses this save.
        AutoPlayEdit.startMeEdit(host(), LIVING.ip, 7, "", 3600, 0, 40, new ArrayList<SonaSound>());
        FragmentActivity blank = next();
        blank.findViewById(R.id.tv_sona_titlebar_right).performClick();
        assertEquals("请填写定时器名称", ShadowToast.getTextOfLatestToast());
        android.app.Dialog latest = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Either no dialog was ever shown or the latest one is closed.
        assertTrue(latest == null || !latest.isShowing()); // no loading dialog left over the screen
    }

    @Test
    public void groupCreatedWithAHostThenDissolvedOverHttp() throws Exception {
        // Builds one SonaDevice per running speaker from its address, uuid and name.
        ArrayList<SonaDevice> speakers = new ArrayList<>();
        for (SpeakerState st : Speakers.start()) {
            SonaDevice d = new SonaDevice();
            d.setIp(st.ip);
            d.setDeviceid(st.uuid);
            d.setDevicename(st.getName());
            speakers.add(d);
        }
        Group.startCreateGroup(host(), speakers);
        FragmentActivity a = next();
        ListView all = (ListView) a.findViewById(R.id.lv_all_device), chosen = (ListView) a.findViewById(R.id.lv_selected_device);
        click(all, 0);
        click(all, 0);
        // The assertions below expect the bedroom speaker as host, with its uuid as group id, and
        // the living speaker as its slave.
        click(chosen, 1); // the bedroom hosts
        a.findViewById(R.id.tv_sona_titlebar_right).performClick();
        await(a::isFinishing);
        SpeakerState bedroom = Speakers.start().get(1);
        assertEquals("host " + bedroom.uuid, bedroom.group().optString("type") + " " + bedroom.group().optString("group_id"));
        assertEquals("slave " + bedroom.uuid, LIVING.group().optString("type") + " " + LIVING.group().optString("group_id"));

        // Reopens the group for editing with the devices still listed in the chosen list.
        Group.startEditGroup(host(), "Home", chosenDevices(chosen), new ArrayList<SonaDevice>());
        FragmentActivity edit = next();
        assertEquals("Home", text(edit, R.id.et_group_name));
        edit.findViewById(R.id.tv_remove_group).performClick();
        // Dissolving clears enable on both speakers, and the edit screen closes.
        await(() -> edit.isFinishing() && !LIVING.group().optBoolean("enable") && !bedroom.group().optBoolean("enable"));
    }

    /**
     * Copies every adapter item of a list as SonaDevice; an item of another type would throw
     * ClassCastException.
     */
    @SuppressWarnings("unchecked")
    private static List<SonaDevice> chosenDevices(ListView lv) {
        List<SonaDevice> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) out.add((SonaDevice) lv.getAdapter().getItem(i));
        return out;
    }

    @Test
    public void systemInfoRenameInputModesAndFirmware() throws Exception {
        SpeakerState bedroom = LIVING; // the other speaker's firmware is changed by the firmware test
        String name = bedroom.getName();
        // The firmware server answers the latest-version query and serves the download that the
        // upgrade button pushes.
        FirmwareServer.start();
        try {
            SysInfo.startMe(host(), bedroom.ip, bedroom.uuid);
            FragmentActivity a = next();
            await(() -> name.equals(text(a, R.id.tv_info_devicename)));
            assertEquals("2.1.7.3g", text(a, R.id.tv_info_fmversion)); // the speaker's app version, cut after its "g"
            assertEquals(bedroom.uuid, text(a, R.id.tv_info_deviceid));
            a.findViewById(R.id.item_devicename).performClick();
            ((TextView) last(a, R.id.et_input)).setText("Den");
            last(a, R.id.tv_confirm).performClick();
            await(() -> "Den".equals(bedroom.getName()) && "Den".equals(text(a, R.id.tv_info_devicename)));

            a.findViewById(R.id.rl_inputmodes).performClick();
            FragmentActivity modes = next();
            await(() -> ((ListView) modes.findViewById(R.id.lv_inputmodes)).getCount() > 0);
            assertEquals("[wifi, bluetooth, linein, sdc]", texts(modes.findViewById(R.id.lv_inputmodes)).toString());

            a.findViewById(R.id.item_fmversion).performClick();
            FragmentActivity fw = next();
            await(() -> "2.1.8.0".equals(text(fw, R.id.tv_info_latest_version)));
            assertEquals("2.1.7.3g", text(fw, R.id.tv_info_cur_version));
            assertEquals(View.VISIBLE, fw.findViewById(R.id.firmware_gradebtn).getVisibility()); // the release is newer
            fw.findViewById(R.id.firmware_gradebtn).performClick();
            await(fw::isFinishing); // downloaded from the firmware server and pushed to the speaker

            ProtocolVersion.setCurrentDeviceProtocolHttp();
            SysInfo.startMe(host(), bedroom.ip, bedroom.uuid);
            FragmentActivity http = next();
            await(() -> "sona".equals(text(http, R.id.tv_info_product)) && "Den".equals(text(http, R.id.tv_info_devicename)));
            // Over HTTP the screen reads the version the upgrade just installed.
            assertEquals("2.1.8.0", text(http, R.id.tv_info_fmversion));
            // The first SysInfo activity is still alive, so its rename dialog is reused to restore
            // the name.
            a.findViewById(R.id.item_devicename).performClick(); // the first screen renames it back
            ((TextView) last(a, R.id.et_input)).setText(name);
            last(a, R.id.tv_confirm).performClick();
            await(() -> name.equals(bedroom.getName()));
            bedroom.appVersion = "3.0.0.0"; // a speaker ahead of the release is offered no upgrade
            Firmware.startMe(host(), bedroom.ip, bedroom.uuid, bedroom.appVersion);
            FragmentActivity ahead = next();
            await(() -> "2.1.8.0".equals(text(ahead, R.id.tv_info_latest_version)));
            assertEquals(View.GONE, ahead.findViewById(R.id.firmware_gradebtn).getVisibility());
        } finally {
            bedroom.setName(name); // other tests of this sandbox expect the speaker as it was
            bedroom.appVersion = SpeakerState.SHIPPED_FIRMWARE;
        }
    }

    private static String text(Activity a, int id) {
        // Casts the view to TextView, so an id for any other kind of view throws
        // ClassCastException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // ---- helpers ---------------------------------------------------------------------------------

    /** The activity the screens are opened from. */
    private static Activity host() {
        // A fresh plain activity on each call; the screens only use it to start their own
        // activity.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Starts the activity the app asked for last, as Android would. */
    private FragmentActivity next() {
        // Takes a started intent off Robolectric's queue, so each call consumes one. It always
        // builds ComFragActivity from that intent and idles the main looper before returning.
        Intent intent = shadowOf(app).getNextStartedActivity();
        FragmentActivity a = Robolectric.buildActivity(ComFragActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Returns the first fragment that is an instance of type, or null when none is.
     */
    private static <T> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    private static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
        T t = find(a.getSupportFragmentManager().getFragments(), type);
        // Fails with the missing type's name, so a test stops with a clear message instead of a
        // NullPointerException later.
        if (t == null) throw new AssertionError("no " + type.getSimpleName());
        return t;
    }

    /** A page of the pager inside a screen, once the pager has built it. */
    private static <T extends Fragment> T page(FragmentActivity a, Class<? extends Fragment> host, Class<T> type) {
        Fragment h = fragment(a, host);
        // Polls the host fragment's child fragment manager, because the pager adds its pages after
        // the host is shown.
        await(() -> find(h.getChildFragmentManager().getFragments(), type) != null);
        return find(h.getChildFragmentManager().getFragments(), type);
    }

    private static String favs() {
        try {
            // Turns the checked JSONException into an AssertionError, so callers inside lambdas
            // need not handle it.
            return LIVING.favorites().toString();
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens a list row's "more" menu and picks one of its actions. */
    private static void moreAction(ListView lv, int dataRow, int action) {
        // Offsets the data row by the header count, so dataRow 0 is the first real row. Action 0,
        // 1 or 2 maps to function1, function2 or function3; any other index throws
        // ArrayIndexOutOfBoundsException.
        View row = lv.getAdapter().getView(lv.getHeaderViewsCount() + dataRow, null, lv);
        row.findViewById(R.id.base_item_morebtn).performClick();
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        int[] ids = {R.id.function1, R.id.function2, R.id.function3};
        d.findViewById(ids[action]).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last view with this id in the activity's window (a bottom dialog sits above the screen). */
    private static View last(Activity a, int id) {
        List<View> found = new ArrayList<>();
        // Depth-first order puts later-added children after earlier ones, so the view added last
        // to the window wins. If no view matches, get(-1) throws.
        collect(a.getWindow().getDecorView(), id, found);
        return found.get(found.size() - 1);
    }

    private static void collect(View v, int id, List<View> out) {
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
        }
    }

    public static ListView list(Fragment f) {
        return (ListView) f.getView().findViewById(R.id.list_view);
    }

    /** The texts of each data row of a list (headers and footers left out). */
    public static List<List<String>> rows(ListView lv) {
        List<List<String>> out = new ArrayList<>();
        // An empty result for a missing list or adapter lets waits poll before the fragment has
        // built its list.
        if (lv == null || lv.getAdapter() == null) return out;
        // Skips headers and footers. With one of each and an adapter count of 4, only positions 1
        // and 2 are read.
        for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
            out.add(texts(lv.getAdapter().getView(i, null, lv)));
        }
        return out;
    }

    private static void click(ListView lv, int position) {
        Adapter a = lv.getAdapter();
        // Clicks through the adapter's view and id without layout, then idles the looper so posted
        // handlers run before the test goes on.
        lv.performItemClick(a.getView(position, null, lv), position, a.getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Only the TextView itself is checked for visibility and emptiness, so children of a
        // hidden group are still read. Texts come out in depth-first order.
        if (v.getVisibility() == View.VISIBLE && v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }
}
