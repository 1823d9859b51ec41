/*
 * Drives LoaderActivity and NewMachineListActivity under Robolectric against the stubbed purifier
 * cloud, the same way the app runs them at start-up. Before each test the application gets a fixed
 * device id and the location permission. list() runs the loader through loader() when the app has
 * no app id yet, then builds the list screen. rows() polls that screen until enough rows appear,
 * and menuItem() picks entries from the long-click dialog. After each test the relay session is
 * closed.
 */
package com.galneto.haiermofang.activities;

import static com.galneto.haiermofang.PurifierCloudJobsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galneto.haiermofang.MainApplication;
import com.galneto.haiermofang.PurifierCloudJobsTest;
import com.galneto.haiermofang.R;
import com.galneto.haiermofang.activities.machine.NewMachineListActivity;
import com.galneto.haiermofang.config.BindMachineService;
import com.galneto.haiermofang.config.MachineListService;
import com.galneto.haiermofang.entities.Machine;
import com.galneto.haiermofang.util.MachineUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import stubs.hosts.purifier.PurifierCloud;

/** The start-up and machine-list jobs, from the loader and the list as the app runs them. */
@RunWith(RobolectricTestRunner.class)
public class StartUpAndListJobsTest {
    /**
     * For this phone the list shows three rows: HA01, HA05 and HA06. HA02 is bound only by the
     * delete test, and there it becomes a fourth row.
     */
    static final String HA01 = "HA01A1B2C3D40001", HA05 = "HA05E5F6A7B80002", HA06 = "HA06C9D0E1F20003", HA02 = "HA02B1B2C3D40004";
    /**
     * Set afresh before each test to the Robolectric application, which is cast to the app's own
     * MainApplication.
     */
    MainApplication app;

    @BeforeClass
    public static void cloud() {
        PurifierCloud.start();
    }

    @After
    public void hangUp() throws Exception {
        // Closes the relay session through ControlScreensTest's helper after every test, so one
        // test's connection is not carried into the next.
        com.galneto.haiermofang.ControlScreensTest.endRelaySession();
    }

    @Before
    public void phone() throws Exception {
        app = (MainApplication) RuntimeEnvironment.getApplication();
        // The device id and the location permission are set before any activity is built, so the
        // loader already sees both when it starts.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void startUpRegistersOnceThenReusesTheAppIdAndOpensTheListOnce() throws Exception {
        // The first loader run registers with the cloud and stores a 32-character app id. The
        // second run must return that same id instead of registering again.
        String first = loader();
        assertEquals(32, first.length());
        assertEquals(first, loader());
        // The loader also fills the app's string map, which is keyed by type prefix. The list uses
        // it to name machines (see RecordRulesTest).
        assertFalse(app.getStringMap().isEmpty());
    }

    @Test
    public void listShowsTheBoundMachinesWithTypeNamesAndRelayStates() throws Exception {
        ActivityController<NewMachineListActivity> list = list(true);
        Map<String, View> rows = rows(list.get(), 3);
        // HA05 has no name from the server, so it is named from the map's entry for its type plus
        // a counter. The model text is the first 12 of its 16 ID characters.
        assertEquals("KJ340-1", text(rows.get(HA05), R.id.name_text_view));
        assertEquals("HA05E5F6A7B8", text(rows.get(HA05), R.id.model_text_view));
        // Relay states arrive after the rows are shown, so the check is polled. HA01's row is
        // looked up again on each try, while HA06's row is the view captured above.
        await(() -> state(rows.get(HA06)) == R.drawable.device_list_offline_icon
                && state(rows(list.get(), 3).get(HA01)) == R.drawable.device_list_online_icon);
    }

    @Test
    public void listNotFromTheLoaderOpensTheLastUsedMachine() throws Exception {
        Machine last = new Machine();
        last.setMachineID16(HA01);
        // peekNextStartedActivity reads the queued start without removing it, so polling it again
        // does not lose it.
        rows(list(true).get(), 3); // the machines are stored on this phone
        MachineUtils.saveOperationMachine(app, last);
        list(false);
        await(() -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && HA01.equals(((Machine) next.getSerializableExtra("machine")).getMachineID16());
        });
    }

    @Test
    public void renameFromTheListShowsAndSurvivesARefresh() throws Exception {
        ActivityController<NewMachineListActivity> list = list(true);
        // A long click on a row opens the dialog menu that menuItem() then searches.
        rows(list.get(), 3).get(HA01).findViewById(R.id.item_layout).performLongClick();
        menuItem(R.string.rename);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_input)).setText("书房净化器");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confim_button).performClick();
        // The new name shows at once in the current list. The list built after the destroy below
        // must show it again once its data reloads.
        assertEquals("书房净化器", text(rows(list.get(), 3).get(HA01), R.id.name_text_view));
        list.pause().stop().destroy();
        ActivityController<NewMachineListActivity> again = list(true);
        await(() -> "书房净化器".equals(text(rows(again.get(), 3).get(HA01), R.id.name_text_view)));
    }

    @Test
    public void deleteFromTheListMakesTheCloudForgetIt() throws Exception {
        // Running the loader first makes sure the app has an app id to bind with.
        loader();
        PurifierCloudJobsTest.Result r = new PurifierCloudJobsTest.Result();
        // HA02 is bound straight through the service, not through the UI. The run is expected to
        // return 1.
        assertEquals(1, r.run(new BindMachineService(app, app.getAppId(), HA02, "上海市", r)));
        ActivityController<NewMachineListActivity> list = list(true);
        // With HA02 bound, the list now has to show four rows before the long click.
        rows(list.get(), 4).get(HA02).findViewById(R.id.item_layout).performLongClick();
        menuItem(R.string.delete);
        await(() -> !rows(list.get(), 3).containsKey(HA02));
        // Asks the cloud itself, not the list, so the check proves the server dropped the binding.
        MachineListService cloud = new MachineListService(app, app.getAppId(), r);
        assertEquals(1, r.run(cloud));
        for (Machine m : cloud.getMachines()) assertFalse(HA02.equals(m.getMachineID16()));
    }

    @Test
    public void backTwiceExitsAndTheLocationReachedTheApp() throws Exception {
        ActivityController<NewMachineListActivity> list = list(true);
        // The city reaches the app asynchronously after the list starts, so it is polled. The stub
        // reports it as 上海市.
        await(() -> app.locationInfo.city != null);
        assertEquals("上海市", app.locationInfo.city.getName());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press must not finish the screen. Only the second one finishes it and
        // kills the app's own process.
        list.get().onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(list.get().isFinishing());
        list.get().onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(list.get().isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** Runs the loader until it opens the list; returns the app id it left. */
    private String loader() throws Exception {
        app.getSharedPreferences("Frist_start", 0).edit().putBoolean("Frist_start", true).commit(); // guide seen (AddMachineJobsTest)
        ActivityController<LoaderActivity> loader = Robolectric.buildActivity(LoaderActivity.class).setup();
        // Once the loader finishes, the main looper runs 3 more seconds. Any later start is then
        // queued, so the null check below proves the list was opened exactly once.
        await(() -> loader.get().isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(NewMachineListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("version", false));
        assertNull(shadowOf(app).getNextStartedActivity());
        loader.pause().stop().destroy();
        // Reads the app id the loader stored. It is the empty string if nothing was saved.
        return app.getSharedPreferences("shareAppid", Activity.MODE_PRIVATE).getString("appId", "");
    }

    private ActivityController<NewMachineListActivity> list(boolean fromLoader) throws Exception {
        // The loader runs only while the app holds no app id, so the list always starts on a
        // registered app.
        if (app.getAppId() == null) loader();
        ActivityController<NewMachineListActivity> c = Robolectric.buildActivity(NewMachineListActivity.class,
                new Intent(app, NewMachineListActivity.class).putExtra("version", fromLoader)).setup();
        return c;
    }

    /** The list's rows by machine ID16, once at least n are shown. */
    private static Map<String, View> rows(NewMachineListActivity a, int n) throws Exception {
        ListView lv = a.findViewById(R.id.list_view);
        Map<String, View> rows = new LinkedHashMap<>();
        // Each poll clears and repopulates the map, so rows left over from a previous adapter
        // state never count. Rows are keyed by ID16 in display order, and a repeated ID keeps only
        // its last row.
        await(() -> {
            rows.clear();
            shadowOf(lv).populateItems();
            for (int i = 0; i < lv.getChildCount(); i++) {
                rows.put(((Machine) lv.getAdapter().getItem(i)).getMachineID16(), lv.getChildAt(i));
            }
            return lv.getVisibility() == View.VISIBLE && rows.size() >= n;
        });
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int state(View row) {
        // getCreatedFromResId gives the resource id the status drawable was loaded from. Callers
        // compare it with the online and offline icon ids.
        return shadowOf(((ImageView) row.findViewById(R.id.status_image_view)).getDrawable()).getCreatedFromResId();
    }

    private static void menuItem(int text) {
        String label = RuntimeEnvironment.getApplication().getString(text);
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // Searches the latest dialog's whole view tree for the label text and clicks the first
        // match. It throws if no view carries that text.
        root.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // Idling the main looper runs the work the click posted before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
