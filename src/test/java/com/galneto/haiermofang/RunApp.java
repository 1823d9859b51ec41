package com.galneto.haiermofang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.hosts.purifier.PurifierCloud;
import stubs.hosts.weather.WeatherHost;

/**
 * The start command (README): starts the app as Android would, under Robolectric, and prints each
 * screen it shows. Run with {@code mvn test -Dtest=RunApp}; {@code -Drun.millis=N} sets how long
 * (Robolectric's clock). Surefire's default includes do not match this name, so {@code mvn test}
 * skips it.
 */
public class RunApp {

    static final String[] NEEDED = {"com.galneto.haiermofang.MainApplication",
            "com.galneto.haiermofang.activities.LoaderActivity"};

    @Test
    public void run() {
        for (String name : NEEDED) {
            try {
                Class.forName(name, false, RunApp.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                System.out.println("[run] stops: " + name + " is not in the build yet");
                return;
            }
        }
        Result r = new JUnitCore().run(App.class);
        for (Failure f : r.getFailures()) {
            System.out.println("[run] stops: " + f.getTrace());
        }
        if (!r.wasSuccessful()) throw new AssertionError("the app stopped; see [run] lines");
    }

    /** The app itself, in Robolectric's sandbox. */
    @RunWith(RobolectricTestRunner.class)
    public static class App {
        /** The hosts the app talks to, on this machine. */
        @BeforeClass
        public static void hosts() {
            PurifierCloud.start();
            WeatherHost.start();
        }

        @Test
        public void run() throws Exception {
            long millis = Long.getLong("run.millis", 8000L);
            stubs.hosts.online.OnlineHost.start(); // the online sources and backend files (stand-in)
            stubs.hosts.speaker.Speakers.start(); // the speakers on the LAN (stand-in)
            stubs.hosts.firmware.FirmwareServer.start(); // the speaker firmware server (stand-in)
            stubs.hosts.IpLookupHost.start();
            Application app = RuntimeEnvironment.getApplication();
            // the phone: its IMEI (the cloud stand-in binds its purifiers to it) and the location
            // permission the user grants
            shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                    .setDeviceId("860000000000001");
            shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
            launch.setClassName(app.getPackageName(), found.get(0).activityInfo.name);

            ActivityController<? extends Activity> current = start(launch);
            ShadowLooper main = shadowOf(Looper.getMainLooper());
            String tap = System.getProperty("run.tap", ""); // a machine's ID12 to tap in the list
            boolean tapped = false;
            for (long t = 0; t < millis; t += 100) {
                main.idleFor(Duration.ofMillis(100));
                Thread.sleep(5); // let the app's own threads (network) run
                boolean justTapped = !tap.isEmpty() && !tapped && t % 1000 == 0
                        && tap(current.get().getWindow().getDecorView(), tap);
                if (justTapped) System.out.println("[run] tap " + tap);
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null) {
                    tapped |= justTapped; // the machine opened (offline ones only show a toast)
                    current.pause();
                    ActivityController<? extends Activity> started = start(next);
                    if (current.get().isFinishing()) current.stop().destroy(); else current.stop();
                    current = started;
                } else if (current.get().isFinishing()) {
                    System.out.println("[run] " + current.get().getClass().getName() + " finished");
                    current.pause().stop().destroy();
                    break;
                }
            }
            print(current.get());
            System.out.println("[run] done after " + millis + " ms; current: "
                    + current.get().getClass().getName());
        }

        private static ActivityController<? extends Activity> start(Intent intent) throws Exception {
            String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                    : RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(intent, 0).activityInfo.name;
            ActivityController<? extends Activity> c = Robolectric
                    .buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
            print(c.get());
            return c;
        }

        /** Taps the row showing the text, as the user would: its nearest clickable view. */
        static boolean tap(View v, String text) {
            if (v instanceof TextView && ((TextView) v).getText().toString().equalsIgnoreCase(text)) {
                for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
                    if (p.hasOnClickListeners()) return p.performClick();
                }
            }
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                if (tap(((ViewGroup) v).getChildAt(i), text)) return true;
            }
            return false;
        }

        static void print(Activity a) {
            List<String> texts = new ArrayList<>();
            collect(a.getWindow().getDecorView(), texts);
            System.out.println("[run] screen " + a.getClass().getName() + " texts=" + texts);
        }

        static void collect(View v, List<String> out) {
            if (v.getVisibility() != View.VISIBLE) return;
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                out.add(((TextView) v).getText().toString());
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    collect(((ViewGroup) v).getChildAt(i), out);
                }
            }
        }
    }
}
