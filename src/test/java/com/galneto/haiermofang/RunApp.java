package com.galneto.haiermofang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
            Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
            // texts to tap in turn: a machine's ID12 in the list, then e.g. its speaker button "音箱"
            String[] taps = System.getProperty("run.tap", "").split(",");
            int tapped = 0;
            for (long t = 0; t < millis; t += 100) {
                main.idleFor(Duration.ofMillis(100));
                Thread.sleep(5); // let the app's own threads (network) run
                // Android's part for services: a started service is created once, then gets each start command
                Intent service;
                for (int n = 0; n < 20 && (service = shadowOf(app).getNextStartedService()) != null; n++) {
                    Class<? extends Service> c = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                    if (!services.containsKey(c)) services.put(c, Robolectric.buildService(c, service).create());
                    services.get(c).startCommand(0, n + 1);
                }
                boolean justTapped = tapped < taps.length && !taps[tapped].isEmpty() && t % 1000 == 0
                        && tap(current.get().getWindow().getDecorView(), taps[tapped]);
                if (justTapped) System.out.println("[run] tap " + taps[tapped]);
                if (justTapped && tapped > 0) tapped++;
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null) {
                    if (justTapped && tapped == 0) tapped++; // the machine opened (offline ones only show a toast)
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
