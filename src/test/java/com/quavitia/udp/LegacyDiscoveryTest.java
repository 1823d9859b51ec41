/*
 * Checks that AliveService finds speakers on a loopback network and lists them, both as they run
 * and after each of two Wi-Fi provisioning paths brings a new one online. Before each test,
 * startDiscovery starts the speakers, clears the service's static player list, shortens the detect
 * period and starts the service; stopDiscovery destroys it after. Each test then polls that shared
 * list through found inside await until the expected device ids appear. The two provisioning tests
 * first register an unprovisioned speaker, push credentials through their path, and check the
 * network string the speaker stored.
 */
package com.quavitia.udp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.quavitia.sound.entity.Player;
import com.quavitia.sound.service.AliveService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import stubs.hosts.speaker.LegacyPorts;
import stubs.hosts.speaker.Speakers;

/**
 * Legacy discovery ("whois" broadcast, BOX-ALIVE replies) once the service is started, and the two
 * Wi-Fi provisioning ways, after which a new speaker shows up in it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LegacyDiscoveryTest {

    /** What AliveService (the app's discovery service) has found, by device id: "ip name". */
    private static String found(String deviceId) {
        // Reads the static list AliveService fills; it returns null until the id shows up, which
        // is what lets await poll on it.
        for (Player p : AliveService.mPlayers) {
            if (p.deviceId.equals(deviceId)) return p.ip + " " + p.name;
        }
        return null;
    }

    private ServiceController<AliveService> service;

    /**
     * Polls up to 400 rounds, running the main looper's pending work and sleeping 20 ms in each,
     * so about 8 seconds pass before the final check fails with "timed out".
     */
    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.call());
    }

    private String net; // the speakers' loopback network, "127.x.y."

    @Before
    public void startDiscovery() {
        String ip = Speakers.start().get(0).ip;
        net = ip.substring(0, ip.lastIndexOf('.') + 1);
        // Clears the static list so speakers found by an earlier test can't satisfy this test's
        // waits; the shorter detect period makes rescans come sooner.
        AliveService.playClear();
        DeviceDetectService.setDetectPeriod(300);
        // Runs create and then startCommand as Android would; stopDiscovery's destroy ends it
        // after each test.
        service = Robolectric.buildService(AliveService.class).create().startCommand(0, 1);
    }

    @After
    public void stopDiscovery() {
        service.destroy();
    }

    @Test
    public void startingTheServiceDiscoversTheSpeakers() throws Exception {
        final String living = Speakers.all().get(0).uuid, bedroom = Speakers.all().get(1).uuid;
        await(() -> found(living) != null && found(bedroom) != null);
        // The first speaker is expected at host number 2 under its own name, and the second at
        // host number 3.
        assertEquals(net + "2 " + Speakers.all().get(0).getName(), found(living));
        assertTrue(found(bedroom).startsWith(net + "3 "));
    }

    @Test
    public void captiveSettingsBringANewSpeakerOnline() throws Exception {
        LegacyPorts fresh = LegacyPorts.unprovisioned(net + "4", "sona-5704-" + net + "4", "Sona New");
        DeviceCaptiveNetwork.getInstance().searchDevice(RuntimeEnvironment.getApplication(), "HomeNet", "s3cret", 3000);
        await(() -> found(fresh.deviceId()) != null);
        assertEquals(net + "4 Sona New", found(fresh.deviceId()));
        assertEquals("HomeNet/s3cret/null", fresh.network()); // no saved network matches here: security "null"
        // Stops the captive search so it does not keep running into later tests.
        DeviceCaptiveNetwork.getInstance().stop();
    }

    @Test
    public void omniCfgSettingsBringANewSpeakerOnline() throws Exception {
        LegacyPorts fresh = LegacyPorts.unprovisioned(net + "5", "sona-5704-" + net + "5", "Sona Attic");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the listener lambda set a flag the await condition can read.
        final boolean[] configured = {false};
        DeviceOmniCfgNetwork.getInstance().addOnConfigAllSuccessListener(() -> configured[0] = true);
        DeviceOmniCfgNetwork.getInstance().searchDevice(activity, "HomeNet", "s3cret", 1000);
        await(() -> configured[0] && found(fresh.deviceId()) != null);
        // Unlike the captive path, this path records WPA_PSK as the security.
        assertEquals("HomeNet/s3cret/WPA_PSK", fresh.network());
    }
}
