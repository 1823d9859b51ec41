/*
 * Runs the app's InterfaceBase services against the PurifierCloud host, each on its own thread,
 * the same way the app's jobs run them. Result starts a service and waits until its listener
 * reports a code; await pumps the main looper and sleeps in turn, so work posted to the main
 * thread and network threads both advance. Before each test the device IMEI is set and the test
 * waits for MainApplication's own server config call to leave a token. The tests check the cloud's
 * result codes for binding and deleting, and how long ServerConfigService takes to give up.
 */
package com.galneto.haiermofang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.galneto.haiermofang.config.BindMachineService;
import com.galneto.haiermofang.config.DeleteMachineService;
import com.galneto.haiermofang.config.MachineListService;
import com.galneto.haiermofang.config.RegisterAppService;
import com.galneto.haiermofang.config.ServerConfigService;
import com.galneto.haiermofang.entities.Machine;
import com.galneto.haiermofang.manager.SocketManager;
import com.galneto.haiermofang.util.MachineUtils;
import com.pelmelio.webInterface.InterfaceBase;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.hosts.purifier.PurifierCloud;

/**
 * The calls of the start-up and machine-list jobs as the app joins them (MainApplication's config,
 * the loader's and the list's services, the socket stack) against the purifier cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PurifierCloudJobsTest {
    /**
     * Set in phone() before each test.
     */
    MainApplication app;

    @BeforeClass
    public static void cloud() {
        PurifierCloud.start();
    }

    @Before
    public void phone() throws Exception {
        app = (MainApplication) RuntimeEnvironment.getApplication();
        // The IMEI fixes the device id the services send, so the cloud sees the same phone in
        // every test.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        // Waiting here keeps the tests from racing the application's start-up call that fetches
        // the token.
        await(() -> app.getToken() != null); // MainApplication's server config call
    }

    @Test
    public void deleteByTheId16ForgetsTheBinding() throws Exception {
        String appId = register();
        Result r = new Result();
        assertEquals(1, r.run(new BindMachineService(app, appId, "HA02B1B2C3D40004", "上海市", r)));
        // Binding the same ID16 a second time gives code 11 where the first gave 1.
        assertEquals(11, r.run(new BindMachineService(app, appId, "HA02B1B2C3D40004", "上海市", r)));
        // Deleting by the 12-character ID gives 0; only the 16-character ID removes the binding
        // (1).
        assertEquals(0, r.run(new DeleteMachineService(app, appId, "HA02B1B2C3D4", r)));
        assertEquals(1, r.run(new DeleteMachineService(app, appId, "HA02B1B2C3D40004", r)));
        // list() reads the app id from MainApplication, so the registered id is put there first.
        app.setAppIdWithoutSave(appId);
        for (Machine m : list()) assertFalse(m.getMachineID16().startsWith("HA02"));
    }

    @Test
    public void requestIsRetriedEvery2sUnlessTheServerSays404() throws Exception {
        // ServerConfigService takes its host from this property; the finally block restores it so
        // later tests reach the cloud.
        String cloud = System.getProperty("purifier.config.host");
        try {
            Result r = new Result();
            System.setProperty("purifier.config.host", cloud + "/none");
            long t = System.currentTimeMillis();
            // A 404 answer ends the call at once: under 4 s of real time.
            assertEquals(404, r.run(new ServerConfigService(app, r)));
            assertTrue(System.currentTimeMillis() - t < 4000);
            // Nothing listens on port 1, so each attempt fails; ending with -1 after at least 6 s
            // fits retries every 2 s.
            System.setProperty("purifier.config.host", "127.0.0.1:1");
            t = System.currentTimeMillis();
            assertEquals(-1, r.run(new ServerConfigService(app, r)));
            assertTrue(System.currentTimeMillis() - t >= 6000);
        } finally {
            System.setProperty("purifier.config.host", cloud);
        }
    }

    private String register() throws Exception {
        Result r = new Result();
        RegisterAppService reg = new RegisterAppService(app, MachineUtils.getDeviceId2(app), null, r);
        assertEquals(1, r.run(reg));
        return reg.getRegisterInfo().getUuid();
    }

    private List<Machine> list() throws Exception {
        Result r = new Result();
        MachineListService list = new MachineListService(app, app.getAppId(), r);
        assertEquals(1, r.run(list));
        return list.getMachines();
    }

    /** The listener's answer: the result code on success or error. */
    public static class Result implements InterfaceBase.OnServiceListener {
        /**
         * volatile: written on the service's thread and read by the waiting test thread.
         */
        volatile Integer code;

        public int run(InterfaceBase service) throws Exception {
            // Cleared first so a code left by an earlier run is not returned.
            code = null;
            new Thread(service).start();
            // Waits up to about 15 s of real time; a service whose listener never fires fails the
            // test with "timed out".
            await(() -> code != null);
            return code;
        }

        @Override
        public void onSuccess(InterfaceBase service, String description) {
            // On success the code comes from the service itself, not the description.
            code = service.getResultCode();
        }

        @Override
        public void onError(int resultCode, String description) {
            code = resultCode;
        }
    }

    public static void await(Callable<Boolean> done) throws Exception {
        // Each round advances the main looper 50 ms, then sleeps 50 ms of real time; 300 rounds at
        // most.
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // A final check after the loop, so a condition met in the last round still passes.
        assertTrue("timed out", done.call());
    }
}
