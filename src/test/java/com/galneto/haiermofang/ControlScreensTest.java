/*
 * Robolectric tests that drive the purifier app screen by screen. open starts LoaderActivity.
 * follow plays each started Intent forward by building the next activity, and tap clicks a
 * machine's row once the list shows it ready. touch sends down and up events to buttons. The app's
 * sockets and the PurifierCloud and WeatherHost servers run on real threads, so every wait goes
 * through until, which idles the main looper and sleeps between checks. Screens left behind sit on
 * stack for back, and the relay session is ended after each test.
 */
package com.galneto.haiermofang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galneto.haiermofang.activities.AirQualityActivity;
import com.galneto.haiermofang.activities.FilterActivity;
import com.galneto.haiermofang.activities.LoaderActivity;
import com.galneto.haiermofang.activities.MainActivity;
import com.galneto.haiermofang.activities.MenuActivity;
import com.galneto.haiermofang.activities.TimerActivity;
import com.galneto.haiermofang.activities.VersionRemindActivity;
import com.galneto.haiermofang.activities.epi340.EPI340AirQualityActivity;
import com.galneto.haiermofang.activities.epi340.EPI340FilterActivity;
import com.galneto.haiermofang.activities.epi340.EPI340MainActivity;
import com.galneto.haiermofang.activities.epi340.EPI340TimerActivity;
import com.galneto.haiermofang.activities.epi340.KJ340MainActivity;
import com.galneto.haiermofang.activities.machine.NewMachineListActivity;
import com.galneto.haiermofang.entities.Machine;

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

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.concurrent.Callable;

import stubs.hosts.purifier.PurifierCloud;
import stubs.hosts.weather.WeatherHost;

/**
 * The control screens and their detail screens as the user reaches them: loader, list, a tap on a
 * machine, then its buttons, against the purifier cloud and weather stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlScreensTest {
    /**
     * id16 values of machines the PurifierCloud server knows; rows in the list are matched by the
     * first 12 characters only.
     */
    static final String HA01 = "HA01A1B2C3D40001", KJ340 = "HA05E5F6A7B80002", EPI340 = "HA06D5E6F7A80005",
            OFFLINE = "HA01B5B6B7B80006", UPGRADE = "HA01C5C6C7C80007";
    MainApplication app;
    /**
     * The activity in front; open, follow and back replace it.
     */
    ActivityController<? extends Activity> screen;
    /**
     * Screens under the front one: follow pushes them and back pops them, and a CLEAR_TOP intent
     * destroys them all.
     */
    final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    @BeforeClass
    public static void hosts() {
        PurifierCloud.start();
        WeatherHost.start();
    }

    @Before
    public void phone() {
        app = (MainApplication) RuntimeEnvironment.getApplication();
        // Set before each test, so screens that read the phone's device id or ask for location
        // find a value and a granted permission.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void hangUp() throws Exception {
        endRelaySession();
    }

    /**
     * Ends the app's relay session within the test: a frame that its thread delivers after the test has
     * no Android environment, kills the thread, and leaves the next test of the class a dead link.
     */
    public static void endRelaySession() throws InterruptedException {
        // disconnect comes first, then the loop polls up to 100 times 50 ms (5 s) for any thread
        // still inside a SocketSession run method, ending as soon as none is left.
        com.galneto.haiermofang.manager.SocketManager.getDefault().disconnect();
        for (int i = 0; i < 100 && Thread.getAllStackTraces().values().stream().anyMatch(t -> Arrays.stream(t)
                .anyMatch(e -> e.getClassName().endsWith(".SocketSession") && e.getMethodName().equals("run"))); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void controlScreenSendsEachButtonsCodeAndShowsTheNextStatusFrame() throws Exception {
        open(HA01, MainActivity.class);
        until(() -> text(R.id.air_quality_text_view).length() > 0); // the answer to 001
        assertEquals("45", text(R.id.shidu_textView)); // the purifier's humidity, not its PM
        assertEquals(View.GONE, view(R.id.shutdown_layer).getVisibility());
        touch(R.id.power_supply_button); // 011
        until(() -> view(R.id.shutdown_layer).getVisibility() == View.VISIBLE);
        touch(R.id.power_supply_button);
        until(() -> view(R.id.shutdown_layer).getVisibility() == View.GONE);
        // The fan level is read as the drawable resource the windmill image was made from, so a
        // level change shows as a different resource id.
        int before = level(R.id.windmill_image_view);
        touch(R.id.win_view); // 012
        until(() -> level(R.id.windmill_image_view) != before);
        touch(R.id.auto_view); // 013: level 5
        until(() -> level(R.id.windmill_image_view) == R.drawable.feng_shan_animation_5);
        touch(R.id.sleep_view); // 014: level 1
        until(() -> level(R.id.windmill_image_view) == R.drawable.feng_shan_animation_1);
        touch(R.id.ion_view); // 015
        until(() -> bg((View) view(R.id.ion_view).getParent()) == R.drawable.bg_qlzq_press);
        assertTrue(((ViewGroup) view(R.id.shuzi_layout_wendu)).getChildCount() > 0);
        com.galneto.haiermofang.manager.SocketManager.getDefault().disconnect(); // the link drops
        // Waiting for isConnected after the drop checks that the app links up again by itself
        // before the next button.
        until(() -> com.galneto.haiermofang.manager.SocketManager.getDefault().isConnected());
        touch(R.id.mute_view); // 016 over the new link
        // Checked straight after the touch, without until, so the screen must switch the mute
        // background before any frame answers.
        assertEquals(R.drawable.bg_jy_press, bg((View) view(R.id.mute_view).getParent())); // mute is now on
        // Position 67 of the purifier's own frame must read '1', which shows the 016 reached the
        // purifier over the new link.
        until(() -> bg((View) view(R.id.ion_view).getParent()) == R.drawable.bg_qlzq_press
                && PurifierCloud.start().purifier(HA01).statusFrame("").charAt(64 + 3) == '1');
    }

    @Test
    public void kj340AndEpi340UseTheirOwnCodes() throws Exception {
        open(KJ340, KJ340MainActivity.class);
        until(() -> text(R.id.air_quality_text_view).length() > 0);
        touch(R.id.auto_view); // 017: model 6, auto
        until(() -> level(R.id.wind_speed_image_view) == R.drawable.wind_speed_zd);
        assertEquals(R.drawable.bg_zd_press, bg((View) view(R.id.auto_view).getParent()));
        touch(R.id.ion_view); // 018
        until(() -> bg((View) view(R.id.ion_view).getParent()) != R.drawable.bg_qlzq_normal);
        // Returns to the list so another machine can be tapped.
        back();
        tap(EPI340, EPI340MainActivity.class);
        until(() -> text(R.id.air_quality_text_view).length() > 0);
        assertEquals("45", text(R.id.shidu_textView)); // the purifier's humidity, not its PM
        touch(R.id.auto_view); // 017
        until(() -> level(R.id.wind_speed_image_view) == R.drawable.wind_speed_zd);
        assertEquals(R.drawable.bg_zd_press, bg((View) view(R.id.auto_view).getParent()));
        // Only a change is asserted, so the lock may start either on or off.
        int lock = bg((View) view(R.id.sleep_view).getParent());
        touch(R.id.sleep_view); // 020: the child lock
        until(() -> bg((View) view(R.id.sleep_view).getParent()) != lock);
    }

    @Test
    public void weatherOfTheLocatedCityOnTheControlScreen() throws Exception {
        open(HA01, MainActivity.class);
        until(() -> text(R.id.humidity_text_view).endsWith("%")); // the real-time report by city code
        assertEquals("上海市", text(R.id.city_text_view));
        // The daily range and the current temperature are separate texts, and both allow
        // negatives.
        assertTrue(text(R.id.temperature2_text_view).matches("-?\\d+ ~ -?\\d+℃"));
        assertTrue(text(R.id.temperature_text_view).matches("-?\\d+℃"));
    }

    @Test
    public void airQualityFromTheFrameUntilTheMachineGoesOffline() throws Exception {
        open(OFFLINE, MainActivity.class);
        until(() -> text(R.id.air_quality_text_view).length() > 0);
        // performClick rather than touch, since this button reacts to clicks.
        screen.get().findViewById(R.id.detail_air_quality).performClick(); // 021
        follow(AirQualityActivity.class);
        until(() -> text(R.id.aq_value).equals(aqi(OFFLINE)));
        assertTrue(bg(view(R.id.aq_image)) != 0);
        PurifierCloud.start().purifier(OFFLINE).apply("301", null); // the machine starts upgrading: 222
        // follow waits until the app itself starts the list screen after the 222.
        follow(NewMachineListActivity.class);
        tap(EPI340, EPI340MainActivity.class);
        until(() -> text(R.id.air_quality_text_view).length() > 0);
        screen.get().findViewById(R.id.detail_air_quality).performClick();
        follow(EPI340AirQualityActivity.class);
        // The EPI340 detail screen must show its own machine's AQI, so the value follows the
        // machine that was opened.
        until(() -> text(R.id.aq_value).equals(aqi(EPI340)));
    }

    /** The AQI the purifier reports now. */
    static String aqi(String id16) {
        // Characters 73 to 75 of the frame, parsed as a number so that leading zeros drop ("045"
        // becomes "45") to match the screen text.
        return String.valueOf(Integer.parseInt(PurifierCloud.start().purifier(id16).statusFrame("").substring(73, 76)));
    }

    @Test
    public void filterPercentagesOnTheEpi340ScreenAndFromTheMenu() throws Exception {
        open(EPI340, EPI340MainActivity.class);
        until(() -> text(R.id.air_quality_text_view).length() > 0);
        assertEquals("滤网", text(R.id.detail_filter_info)); // the button names the screen it opens
        screen.get().findViewById(R.id.detail_filter_info).performClick();
        follow(EPI340FilterActivity.class);
        until(() -> app.getUserIdValue() != null); // a live frame on this screen keeps the values
        assertEquals("80", text(R.id.filter_epi340_cto_text));
        assertEquals("85", text(R.id.filter_epi340_hepa_text));
        screen.get().findViewById(R.id.right_btn).performClick();
        follow(MenuActivity.class);
        screen.get().findViewById(R.id.menu_jump_filter).performClick();
        follow(FilterActivity.class);
        // FilterActivity shows the values with a percent sign, and the pre-filter prompt stays
        // hidden at these values.
        assertEquals("90%", text(R.id.filter_pre_value_text));
        assertEquals("80%", text(R.id.filter_cto_value_text));
        assertEquals(View.GONE, view(R.id.filter_pre_prompt_layout).getVisibility());
    }

    @Test
    public void timerSends201AndShowsTheTimerTheNextFrameReports() throws Exception {
        open(HA01, MainActivity.class);
        until(() -> text(R.id.air_quality_text_view).length() > 0);
        touch(R.id.win_jiaqiang_view);
        follow(TimerActivity.class);
        ((EditText) view(R.id.timer_set_hour_edittext)).setText("3");
        screen.get().findViewById(R.id.timer_start_btn).performClick();
        // Reads the purifier's own frame, not the screen, so the 201 is known to have arrived.
        until(() -> PurifierCloud.start().purifier(HA01).statusFrame("").endsWith("0300\n"));
        back(); // the control screen shows the timer the frames report as on
        until(() -> bg((View) view(R.id.win_jiaqiang_view).getParent()) == R.drawable.bg_fs_press);
        back();
        tap(EPI340, EPI340MainActivity.class);
        until(() -> text(R.id.air_quality_text_view).length() > 0);
        touch(R.id.win_jiaqiang_view);
        follow(EPI340TimerActivity.class);
        // The two-hour button; the timer text must then contain "02".
        screen.get().findViewById(R.id.epi340_timer_2h).performClick();
        until(() -> text(R.id.epi340_timer_text).contains("02"));
    }

    @Test
    public void menuOpensTheDialogsAndGoesBackToTheList() throws Exception {
        open(HA01, MainActivity.class);
        touch(R.id.win_jiaqiang_view);
        follow(TimerActivity.class);
        screen.get().findViewById(R.id.right_btn).performClick();
        follow(MenuActivity.class);
        screen.get().findViewById(R.id.menu_version).performClick();
        assertTrue(dialogText().contains("最新版本"));
        ShadowDialog.getLatestDialog().dismiss();
        screen.get().findViewById(R.id.menu_machine_version).performClick();
        // The machine version dialog shows the version the purifier reports for this machine.
        assertTrue(dialogText().contains("0102"));
        ShadowDialog.getLatestDialog().dismiss();
        screen.get().findViewById(R.id.menu_rename).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.dialog_input)).setText("客厅净化器");
        input.findViewById(R.id.dialog_confim_button).performClick();
        follow(NewMachineListActivity.class); // back to the list, the machine renamed
        // The rename is checked twice: in the app's machine list, and in the drawn row found by
        // its id12.
        until(() -> "客厅净化器".equals(machine(HA01).getName()) && row(HA01.substring(0, 12)) != null
                && find(row(HA01.substring(0, 12)), "客厅净化器"));
    }

    @Test
    public void firmwareUpgradeSends30xThen311AfterA321() throws Exception {
        open(UPGRADE, MainActivity.class);
        touch(R.id.win_jiaqiang_view);
        follow(TimerActivity.class);
        screen.get().findViewById(R.id.right_btn).performClick();
        follow(MenuActivity.class);
        screen.get().findViewById(R.id.menu_machine_version).performClick();
        // Confirming the dialog opens VersionRemindActivity, where the upgrade is started.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confim_button).performClick();
        follow(VersionRemindActivity.class);
        screen.get().findViewById(R.id.version_sure_btn).performClick(); // 301, the purifier answers A321
        follow(NewMachineListActivity.class);
        // after the A321 the app sent 311: the purifier is back online with its new version
        until(() -> PurifierCloud.start().purifier(UPGRADE).linkRecord("").startsWith("111", 13));
        screen.pause().resume(); // the list loads the machines again
        // The new version is read from the app's machine list, not from the purifier server.
        until(() -> "0103".equals(version(UPGRADE)));
    }

    @Test
    public void speakerButtonSendsTheIntent() throws Exception {
        open(HA01, MainActivity.class);
        screen.get().findViewById(R.id.detail_filter_info).performClick();
        Intent sent = shadowOf(app).getNextStartedActivity();
        // The button starts a screen named by this class name and passes the full 16-character id
        // as MACHINE_ID_16.
        assertEquals("com.quavitia.sound.ui.SonaMainActivity", sent.getComponent().getClassName());
        assertEquals(HA01, sent.getStringExtra("MACHINE_ID_16"));
    }

    // ---------------------------------------------------------------- driving the app

    /** Starts the app, waits for the list to show the machine online and taps it. */
    void open(String id16, Class<? extends Activity> expected) throws Exception {
        // setup runs create, start and resume, so the loader begins its work at once.
        screen = Robolectric.buildActivity(LoaderActivity.class).setup();
        follow(NewMachineListActivity.class);
        tap(id16, expected);
    }

    void tap(String id16, Class<? extends Activity> expected) throws Exception {
        String id12 = id16.substring(0, 12);
        // Waits for three things: the row is drawn, the app's list holds state "111" for the
        // machine, and a city has been located.
        until(() -> row(id12) != null && "111".equals(state(id16)) && app.locationInfo.city != null);
        row(id12).performClick();
        follow(expected);
    }

    View row(String id12) {
        ListView list = (ListView) view(R.id.list_view);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Rows are built fresh through the adapter, so a row off screen is found too; the
            // clickable item_layout inside it is returned.
            View r = list.getAdapter().getView(i, null, list); // the row as the list draws it
            if (find(r, id12)) return r.findViewById(R.id.item_layout);
        }
        return null;
    }

    static boolean find(View v, String text) {
        // Whole-text match ignoring case, so id12 is found whatever case the row shows it in.
        if (v instanceof TextView && ((TextView) v).getText().toString().equalsIgnoreCase(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (find(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Follows the started screens until the expected one is in front. */
    void follow(Class<? extends Activity> expected) throws Exception {
        until(() -> {
            // Each started Intent is taken once; one call may play several in turn until the
            // expected screen is in front.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screen.pause().stop();
                // A finishing screen is destroyed, and one left open is kept on stack for back.
                if (screen.get().isFinishing()) screen.destroy(); else stack.push(screen);
                if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) { // the screens above the list close
                    while (!stack.isEmpty()) stack.pop().destroy();
                }
                // Built from the Intent so its extras reach the new screen.
                screen = Robolectric.buildActivity(c, next).setup();
            }
            // If nothing was started and the front screen is a different one, until keeps polling
            // up to its limit.
            return expected.isInstance(screen.get());
        });
    }

    /** Back from a screen to the one under it. */
    void back() {
        // The screen runs its own back handling first, then is torn down; stack must hold a
        // screen, since pop on an empty deque throws.
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        screen = stack.pop().restart().resume();
    }

    Machine machine(String id16) {
        if (app.getMachines() != null) {
            // Matched by id16 ignoring case; null while the app has no machine list yet or lacks
            // the machine.
            for (Machine m : app.getMachines()) if (id16.equalsIgnoreCase(m.getMachineID16())) return m;
        }
        return null;
    }

    String state(String id16) {
        return machine(id16) == null ? null : machine(id16).getMachineState();
    }

    String version(String id16) {
        return machine(id16) == null ? null : machine(id16).getIcVer();
    }

    View view(int id) {
        return screen.get().findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    static int bg(View v) {
        // 0 when there is no background; otherwise the resource id the drawable was made from,
        // compared against R.drawable values.
        return v.getBackground() == null ? 0 : shadowOf(v.getBackground()).getCreatedFromResId();
    }

    int level(int id) {
        return bg(view(id));
    }

    String dialogText() {
        StringBuilder sb = new StringBuilder();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), sb);
        return sb.toString();
    }

    static void collect(View v, StringBuilder out) {
        // Texts are joined with '|', so a contains check cannot run two neighbouring texts
        // together.
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    void touch(int id) {
        View v = view(id);
        long t = SystemClock.uptimeMillis();
        // Down, then up 50 ms later at (1,1) inside the view, so listeners that act on touch
        // events rather than clicks fire.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    static void until(Callable<Boolean> done) throws Exception {
        // 600 rounds of 100 ms of looper time plus a 50 ms real sleep, which is at least 30 s of
        // real time before the test fails.
        for (int i = 0; i < 600; i++) {
            if (done.call()) return;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50); // the app's network threads and the stand-ins run in real time
        }
        fail("timed out");
    }
}
