/*
 * Drives the app through a Phone from LoaderActivity to the machine list against PurifierCloud and
 * its LAN, then through one job per test. The jobs are discovery and binding on the radar screen,
 * one-key Wi-Fi set-up, a P107 frame heard during the wait, the no-network path with retries and
 * the service call, and a row's icon and name change. The guide shown on first start only is
 * tested as well. started, rowWith and oneKey are shared steps; every test builds its own Phone,
 * and most use an IMEI of their own so the cloud's bindings for one test do not reach another.
 */
package com.galneto.haiermofang.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galneto.haiermofang.MainApplication;
import com.galneto.haiermofang.Phone;
import com.galneto.haiermofang.R;
import com.galneto.haiermofang.activities.connect.NoNetworkActivity;
import com.galneto.haiermofang.activities.connect.OnekeyActivity;
import com.galneto.haiermofang.activities.connect.SConnectFailActivity;
import com.galneto.haiermofang.activities.connect.SConnectRetryActivity;
import com.galneto.haiermofang.activities.connect.SConnectingActivity;
import com.galneto.haiermofang.activities.connect.SRadarActivity;
import com.galneto.haiermofang.activities.connect.Step_2_1_Activity;
import com.galneto.haiermofang.activities.connect.Step_2_2_Activity;
import com.galneto.haiermofang.activities.connect.Step_2_Activity;
import com.galneto.haiermofang.activities.guide.GuideActivity;
import com.galneto.haiermofang.activities.machine.ChangeIconActivity;
import com.galneto.haiermofang.activities.machine.NewMachineListActivity;
import com.galneto.haiermofang.manager.UdpBroadcaster;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.hosts.purifier.PurifierCloud;

/**
 * The jobs of adding a machine and of the screens joined to the start, each from the
 * start (loader, then the machine list) against the purifier cloud and its LAN on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class AddMachineJobsTest {

    @BeforeClass
    public static void hosts() {
        PurifierCloud.start();
    }

    /** A phone that starts the app, the first-run guide already seen. */
    static Phone started(String imei, String ssid) {
        Phone phone = new Phone(imei, ssid);
        // Setting this flag makes the loader skip the first-run guide; guideOnTheFirstStartOnly
        // leaves it unset.
        phone.app.getSharedPreferences("Frist_start", 0).edit().putBoolean("Frist_start", true).commit();
        phone.launch(LoaderActivity.class).until(NewMachineListActivity.class, 20000);
        // An extra second lets the list fill after the screen appears.
        phone.run(1000);
        return phone;
    }

    static int rowWith(Phone phone, String text) {
        ListView list = (ListView) phone.top().findViewById(R.id.list_view);
        // contains, so an empty text matches the first row; -1 when no row matches, which makes a
        // later row(-1) fail in the adapter.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((TextView) phone.row(R.id.list_view, i).findViewById(R.id.name_text_view)).getText().toString().contains(text)) return i;
        }
        return -1;
    }

    /** The one-key set-up screens with this Wi-Fi password, up to the connecting screen. */
    static void oneKey(Phone phone, String password) {
        phone.until(OnekeyActivity.class, 1000);
        phone.run(600); // the SSID is filled in from the Wi-Fi connection
        // The quotes stored by Phone are gone from the shown SSID.
        assertEquals("HomeWiFi", ((TextView) phone.top().findViewById(R.id.username_edit_text)).getText().toString());
        ((EditText) phone.top().findViewById(R.id.password_edit_text)).setText(password);
        phone.click(R.id.yes_btn);
        // The three guide screens come in this fixed order, each left by prompt_next_btn.
        for (Class<?> step : new Class<?>[] {Step_2_Activity.class, Step_2_1_Activity.class, Step_2_2_Activity.class}) {
            assertEquals(step, phone.top().getClass());
            phone.click(R.id.prompt_next_btn);
        }
        phone.until(SConnectingActivity.class, 500);
    }

    @Test
    public void machineFoundOnTheLanIsBoundAndListed() {
        Phone phone = started("860000000000011", "HomeWiFi");
        phone.click(R.id.add_button);
        phone.until(SRadarActivity.class, 1000);
        // discovery broadcasts every second, P101 answers of the purifiers on line
        phone.until(() -> Phone.texts(phone.top()).toString().contains("HA02B1B2C3D4"), 20000, "P101 of HA02");
        String radar = Phone.texts(phone.top()).toString();
        // The radar must report a found count of 3 to 9 and show HA02B1B2C3D4 with its model name.
        assertTrue(radar, radar.matches(".*已发现[3-9]台.*") && radar.contains("HA02B1B2C3D4") && radar.contains("魔方净化器Pro"));
        assertFalse(radar, radar.contains("HA06C9D0E1F2")); // off line: no answer
        // Tapping the row binds that machine, and the app returns to the list.
        phone.row(R.id.list_view, rowWith(phone, "HA02B1B2C3D4")).findViewById(R.id.item_layout).performClick();
        phone.until(NewMachineListActivity.class, 5000);
        phone.until(() -> Phone.texts(phone.top()).toString().contains("HA02B1B2C3D4"), 5000, "HA02 listed");
    }

    @Test
    public void oneKeySetUpHandsTheWifiToThePurifierWhichJoinsAndIsBound() {
        Phone phone = started("860000000000012", "HomeWiFi");
        phone.click(R.id.add_button);
        phone.click(R.id.radar_add_btn);
        oneKey(phone, "12345678");
        // Up to 50 s of Robolectric's clock for the purifier to join and be bound.
        phone.until(NewMachineListActivity.class, 50000); // P106, bind, back to the list
        phone.until(() -> Phone.texts(phone.top()).toString().contains("HA01F1E2D3C4"), 5000, "HA01F listed");
        phone.run(2000); // the phone's P002 answers the purifier, which stops announcing itself
    }

    /** A purifier's P107 heard while no P106 came is bound when the wait ends, though other frames came after it. */
    @Test
    public void p107HeardWhileWaitingIsBoundAfterOtherFrames() {
        Phone phone = started("860000000000016", "HomeWiFi");
        phone.click(R.id.add_button);
        phone.click(R.id.radar_add_btn);
        oneKey(phone, "wrong password"); // no purifier joins: no P106
        // The test sends frames on the LAN itself through the app's broadcaster; their answers
        // arrive during the following run(2000) calls.
        UdpBroadcaster lan = UdpBroadcaster.getInstance();
        lan.broadcast("$0AM0000T000P002HA02B1B2C3D40004" + "00000000000000000000000000000000\n"); // answered with P107
        phone.run(2000);
        lan.broadcast("$0AM0000T000P001W7001XXHDI0CYYYY9b285879407e49ae991ea09984c862a0\n"); // discovery, answered with P101
        phone.run(2000);
        phone.until(NewMachineListActivity.class, 60000);
        // start() hands back the running cloud; the phone's app id must be among the apps bound to
        // this ID16.
        assertTrue(PurifierCloud.start().appsOf("HA02B1B2C3D40004").contains(((MainApplication) phone.app).getAppId()));
    }

    @Test
    public void noNetworkThenTwoRetriesThenFailureDialsTheServicePhone() {
        Phone phone = started("860000000000013", "HomeWiFi");
        ConnectivityManager cm = (ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The Wi-Fi network info is kept so it can be restored after the settings screen.
        android.net.NetworkInfo wifi = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        phone.click(R.id.add_button);
        phone.click(R.id.radar_add_btn);
        phone.until(NoNetworkActivity.class, 500);
        phone.click(R.id.yes_btn); // to the Wi-Fi settings, where the user connects
        // The settings screen belongs to another app, so it lands in outside rather than on the
        // stack.
        assertEquals(android.provider.Settings.ACTION_WIFI_SETTINGS, phone.outside.get(0).getAction());
        shadowOf(cm).setActiveNetworkInfo(wifi);
        // Phone passes results only from its own screens, so the return from the settings screen
        // is delivered by hand: request 100, cancelled, no data.
        shadowOf(phone.top()).callOnActivityResult(100, android.app.Activity.RESULT_CANCELED, null);
        // Three attempts: after each, 59 s of waiting must still leave the connecting screen; the
        // first two end on the retry screen and the third on the fail screen.
        for (int time = 1; time <= 3; time++) {
            oneKey(phone, "wrong password"); // the purifier does not join: no P106
            phone.run(59000);
            assertEquals(SConnectingActivity.class, phone.top().getClass());
            if (time < 3) {
                phone.until(SConnectRetryActivity.class, 2000);
                phone.click(R.id.yes_btn);
            }
        }
        phone.until(SConnectFailActivity.class, 2000);
        phone.click(R.id.yes_btn);
        // The dial intent is the last one sent outside the app.
        Intent call = phone.outside.get(phone.outside.size() - 1);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4006999999", call.getDataString());
    }

    @Test
    public void iconAndNameChangedFromTheListsRowIcon() {
        Phone phone = started("860000000000001", "HomeWiFi");
        // An empty text picks the first row of the list.
        int row = rowWith(phone, "");
        phone.row(R.id.list_view, row).findViewById(R.id.icon_image_view).performClick();
        phone.until(ChangeIconActivity.class, 500);
        phone.row(R.id.list_view, 3).findViewById(R.id.item_layout).performClick(); // 书房
        // right_btn confirms the chosen icon and returns to the list.
        phone.click(R.id.right_btn);
        phone.until(NewMachineListActivity.class, 500);
        // The same row index is read again from the refreshed list.
        View changed = phone.row(R.id.list_view, row);
        assertEquals("书房", ((TextView) changed.findViewById(R.id.name_text_view)).getText().toString());
    }

    @Test
    public void guideOnTheFirstStartOnly() {
        // The first-start flag is not set, so the loader shows the guide.
        Phone phone = new Phone("860000000000015", "HomeWiFi");
        phone.launch(LoaderActivity.class).until(GuideActivity.class, 20000);
        // The flag is already stored by the time the guide appears.
        assertTrue(phone.app.getSharedPreferences("Frist_start", 0).getBoolean("Frist_start", false));
        phone.click(R.id.activity_guide_close);
        phone.until(NewMachineListActivity.class, 1000);
        // A second launch on the same phone, with the flag now set, skips the guide and stays on
        // the list.
        phone.launch(LoaderActivity.class).until(NewMachineListActivity.class, 20000);
        phone.run(2000);
        assertEquals(NewMachineListActivity.class, phone.top().getClass());
    }
}
