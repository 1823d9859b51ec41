/*
 * Drives the app's screens under Robolectric as a stack of ActivityControllers and flattens what
 * they show into text. Every public driver (until, run, click) advances time through step(), which
 * moves the main looper 100 ms, gives the app's background threads 5 ms of real time, and then
 * starts whatever intents the app fired. In-package intents are pushed with their request codes,
 * and CLEAR_TOP pops back to an earlier instance first; intents for other packages or with no
 * component go to outside. step() then removes finishing screens, hands a finished top's result to
 * the screen under it and resumes the new top, tracked by topResumed. texts and collect read
 * visible TextViews, building list rows from the adapter.
 */
package com.galneto.haiermofang;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Test helper: the phone under Robolectric, its screens stacked as Android stacks them (results to
 * the screen that asked, CLEAR_TOP), the app's own threads given real time, and what the user sees.
 */
public final class Phone {
    /**
     * Robolectric's application for this test; the constructor configures its telephony,
     * permission and Wi-Fi shadows.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Bottom to top; top() reads the last entry, so calling anything but launch on an empty phone
     * throws IndexOutOfBoundsException.
     */
    final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Request code per activity instance, keyed by identity; -1 means the screen was not started
     * for a result.
     */
    final Map<Activity, Integer> requests = new IdentityHashMap<>();
    /** intents for other apps (Wi-Fi settings, the dialer) */
    public final List<Intent> outside = new ArrayList<>();
    /**
     * Whether the top controller is resumed: start() pauses and stops it only when true, and
     * remove() or CLEAR_TOP clear it so step() resumes the screen left on top.
     */
    private boolean topResumed;

    /**
     * ssid may be null, which leaves the Wi-Fi shadow's connection info untouched; otherwise the
     * SSID is stored in quotes, the form WifiInfo reports.
     */
    public Phone(String imei, String ssid) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        if (ssid != null) {
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setSSID("\"" + ssid + "\"");
            shadowOf(info).setBSSID("02:00:00:00:01:00");
            shadowOf(info).setNetworkId(1);
            shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        }
    }

    public Activity top() {
        // Throws if no screen has been launched yet.
        return stack.get(stack.size() - 1).get();
    }

    public Phone launch(Class<? extends Activity> c) {
        return launch(new Intent(app, c));
    }

    public Phone launch(Intent i) {
        // Request -1: when this screen finishes, remove() passes no result down.
        start(i, -1);
        return this;
    }

    /** Runs the app for up to max ms (Robolectric's clock) until the top screen is a c. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T until(Class<T> c, long max) {
        // isInstance, so a subclass of c also ends the wait.
        until(() -> c.isInstance(top()), max, c.getSimpleName());
        return (T) top();
    }

    /** Runs the app for up to max ms (Robolectric's clock) until done. */
    public void until(BooleanSupplier done, long max, String what) {
        // The check runs before each 100 ms step, so max 1000 checks at 0, 100, …, 1000 ms; the
        // state left by the final step is not checked before the failure.
        for (long t = 0; t <= max; t += 100) {
            if (done.getAsBoolean()) return;
            step();
        }
        // The failure names the current top screen and lists its texts.
        fail("no " + what + " after " + max + " ms; on " + top().getClass().getSimpleName() + " " + texts(top()));
    }

    public void run(long ms) {
        // Rounds up to whole steps: ms 150 gives two steps (t 0 and 100), ms 0 gives none.
        for (long t = 0; t < ms; t += 100) step();
    }

    public void click(int id) {
        // Throws NullPointerException if the top screen has no view with this id; the following
        // step runs whatever the click posted or started.
        top().findViewById(id).performClick();
        step();
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            // Background threads run on real time, unlike the looper's clock, so they get a short
            // real pause each step.
            Thread.sleep(5); // the app's network threads
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        // Only the top screen's for-result starts are read, since the click or task that started
        // them ran there.
        ShadowActivity top = shadowOf(top());
        Map<Intent, Integer> forResult = new IdentityHashMap<>();
        List<Intent> started = new ArrayList<>();
        for (ShadowActivity.IntentForResult r; (r = top.getNextStartedActivityForResult()) != null; ) {
            forResult.put(r.intent, r.requestCode);
        }
        // Adding at index 0 reverses the drained order.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) started.add(0, i); // latest first
        // A for-result start that the application's queue did not also hold is appended after the
        // others.
        for (Intent i : forResult.keySet()) if (!started.contains(i)) started.add(i);
        // Each start pushes onto the stack, so the last intent in this list ends on top; a
        // for-result intent keeps its request code.
        for (Intent i : started) start(i, forResult.containsKey(i) ? forResult.get(i) : -1);
        // Scanning from the top down keeps lower indices valid while finished screens are removed.
        for (int k = stack.size() - 1; k >= 0; k--) {
            if (stack.get(k).get().isFinishing()) remove(k, true);
        }
        // A removal or CLEAR_TOP leaves a stopped screen on top; restart().resume() brings it
        // back, as Android does when the screen above finishes.
        if (!topResumed && !stack.isEmpty()) {
            stack.get(stack.size() - 1).restart().resume();
            topResumed = true;
        }
    }

    private void start(Intent intent, int request) {
        // No component (an implicit intent such as the Wi-Fi settings or the dialer) counts as
        // another app's screen.
        String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
        if (name == null || !name.startsWith(app.getPackageName())) {
            outside.add(intent);
            return;
        }
        // CLEAR_TOP finds the topmost screen of the same class and removes it and everything above
        // it without results; a fresh instance of the class is then built below in any case.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int k = stack.size() - 1; k >= 0; k--) {
                if (stack.get(k).get().getClass().getName().equals(name)) {
                    while (stack.size() > k) remove(stack.size() - 1, false);
                    // The screen now on top is already stopped, so no pause or stop must be
                    // applied to it at the next line.
                    topResumed = false;
                    break;
                }
            }
        }
        // The covered screen is paused and stopped before the new one is built, matching Android's
        // order.
        if (topResumed) stack.get(stack.size() - 1).pause().stop();
        try {
            ActivityController<? extends Activity> c = Robolectric.buildActivity(
                    Class.forName(name).asSubclass(Activity.class), intent).setup();
            requests.put(c.get(), request);
            stack.add(c);
            topResumed = true;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Ends the screen at k; a top screen's result goes to the screen below that asked for it. */
    private void remove(int k, boolean result) {
        // Only the top screen can be resumed, so only it needs pause and stop before destroy.
        boolean wasTop = k == stack.size() - 1;
        ActivityController<? extends Activity> c = stack.remove(k);
        if (wasTop && topResumed) c.pause().stop();
        if (wasTop) topResumed = false;
        c.destroy();
        Integer request = requests.remove(c.get());
        // A result goes down only from a finished top screen that was started for a result and has
        // a screen under it; e.g. request 100 makes the screen below receive onActivityResult(100,
        // the finished screen's result code, its result intent).
        if (result && wasTop && k > 0 && request != null && request >= 0) {
            ShadowActivity done = shadowOf(c.get());
            shadowOf(stack.get(k - 1).get()).callOnActivityResult(request, done.getResultCode(), done.getResultIntent());
        }
    }

    /** The visible texts of a screen, rows of its lists included. */
    public static List<String> texts(Activity a) {
        List<String> out = new ArrayList<>();
        collect(a.getWindow().getDecorView(), out);
        return out;
    }

    static void collect(View v, List<String> out) {
        // Hidden views and everything inside them are skipped.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        // List rows come from the adapter rather than the ListView's children, so every row counts
        // whether or not it was laid out.
        if (v instanceof ListView) {
            ListView l = (ListView) v;
            for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) {
                collect(l.getAdapter().getView(i, null, l), out);
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Row i of the top screen's list. */
    public View row(int listId, int i) {
        // The row is a new view from the adapter, not the ListView's child, so clicks on it run
        // the listeners the adapter set on that view.
        ListView l = (ListView) top().findViewById(listId);
        return l.getAdapter().getView(i, null, l);
    }
}
