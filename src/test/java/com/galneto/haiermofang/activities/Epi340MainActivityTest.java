package com.galneto.haiermofang.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.galneto.haiermofang.MainApplication;
import com.galneto.haiermofang.Phone;
import com.galneto.haiermofang.PurifierCloudJobsTest;
import com.galneto.haiermofang.R;
import com.galneto.haiermofang.config.RegisterAppService;
import com.galneto.haiermofang.entities.Machine;
import com.galneto.haiermofang.manager.SocketManager;
import com.galneto.haiermofang.util.MachineUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubs.hosts.purifier.PurifierCloud;

/**
 * The second EPI340 control screen, which nothing in the app starts: started on a
 * machine of the phone, it shows the machine's status frames and its buttons command it at the cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class Epi340MainActivityTest {
    static final String ID = "HA06D5E6F7A80005"; // an EPI340 of the phone, on line

    @BeforeClass
    public static void hosts() {
        PurifierCloud.start();
    }

    @Test
    public void showsTheMachinesStatusAndSwitchesItOffAndOn() throws Exception {
        // nothing starts the screen: the app as the loader and the list leave it (registered, its
        // relay connection up), then the screen on one of its machines
        Phone phone = new Phone("860000000000001", "HomeWiFi");
        MainApplication app = (MainApplication) phone.app;
        PurifierCloudJobsTest.await(() -> app.getToken() != null);
        PurifierCloudJobsTest.Result r = new PurifierCloudJobsTest.Result();
        RegisterAppService reg = new RegisterAppService(app, MachineUtils.getDeviceId2(app), null, r);
        assertEquals(1, r.run(reg));
        app.setAppIdWithoutSave(reg.getRegisterInfo().getUuid());
        SocketManager.getDefault().setAutoConnect(true);
        SocketManager.getDefault().connectToServer();
        Machine machine = new Machine();
        machine.setMachineID16(ID);
        phone.launch(new Intent(app, Epi340MainActivity.class).putExtra("machine", machine));
        // "001" after 3 s, the machine's status frame
        phone.until(() -> Phone.texts(phone.top()).contains("滤网剩余85小时"), 10000, "status frame");
        // a 6-hour timer, set at the machine, comes with the next frames
        PurifierCloud.start().purifier(ID).apply("201", "00000000000000000000" + "0600" + "00000000");
        for (char power : new char[] {'0', '1'}) {
            phone.click(R.id.epi340_power_view_on_off);
            phone.until(() -> PurifierCloud.start().purifier(ID).statusFrame(null).charAt(64) == power, 5000, "011");
            assertEquals(power == '1', phone.top().findViewById(R.id.epi340_lock_view_on_off).isEnabled());
        }
        View timer = phone.top().findViewById(R.id.myTimerCustomSeekBar);
        phone.until(() -> (int) ReflectionHelpers.getField(timer, "progress") == 4, 10000, "the 8-hour step");
    }
}
