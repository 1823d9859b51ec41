/*
 * Robolectric tests of the parsing and framing rules under the control screens, run against the
 * PurifierCloud and WeatherHost servers started once for the class. One test parses a purifier's
 * status frame with CommandData and checks each field. One checks the exact text of a 201 timer
 * query and a 016 control message. One runs both weather services, for a city given by name and
 * for two city codes.
 */
package com.galneto.haiermofang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galneto.haiermofang.config.BaiduWeatherService;
import com.galneto.haiermofang.config.WeatherRealTimeService;
import com.galneto.haiermofang.entities.Machine;
import com.galneto.haiermofang.socket.message.SocketMessageBuilder;
import com.galneto.haiermofang.su.CommandData;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.hosts.purifier.PurifierCloud;
import stubs.hosts.weather.WeatherHost;

/**
 * The rules the control screens rest on: the fields of a 101 status frame, the 201 timer frame,
 * and the weather services' answers for the city asked.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlRulesTest {
    /**
     * 32 characters long; the frames put it right after the 16-character machine id, so its length
     * fixes where every later field starts.
     */
    static final String APP_ID = "0123456789abcdef0123456789abcdef";

    @BeforeClass
    public static void hosts() {
        PurifierCloud.start();
        WeatherHost.start();
    }

    @Test
    public void statusFrameFieldsByPosition() {
        CommandData cd = new CommandData();
        // statusFrame builds the frame the purifier would send for this app id, and parase splits
        // it into the fields read below by position.
        cd.parase(PurifierCloud.start().purifier("HA05E5F6A7B80002").statusFrame(APP_ID));
        assertEquals("1", cd.getPowerStatus());
        assertEquals("45", cd.getShidu());
        assertEquals("+023", cd.getT());
        assertEquals("090", cd.getPre());
        assertEquals("085", cd.getHeap());
        assertEquals("0000", cd.getTimerClose());
    }

    @Test
    public void timerFrameKeepsHhmmAfterA32CharacterAppId() {
        Machine m = new Machine();
        m.setMachineID16("HA01A1B2C3D40001");
        // Trace: "$0AM0000T000A201", then the 16-character id, the 32-character app id, "0000",
        // the HHMM "0130", eight zeros and a newline.
        assertEquals("$0AM0000T000A201HA01A1B2C3D40001" + APP_ID + "0000013000000000\n",
                new String(SocketMessageBuilder.getInstance().buildQueryMessage(APP_ID, m, "0130")));
        // A control message puts its code where 201 stood and ends right after the app id, with no
        // payload.
        assertEquals("$0AM0000T000A016HA01A1B2C3D40001" + APP_ID + "\n",
                new String(SocketMessageBuilder.getInstance().buildControlMessage(APP_ID, m, "016")));
    }

    @Test
    public void weatherForTheCityAskedByNameAndByCode() throws Exception {
        // r.run executes a service and returns a result code; each of the three runs here must
        // give 1.
        PurifierCloudJobsTest.Result r = new PurifierCloudJobsTest.Result();
        BaiduWeatherService daily = new BaiduWeatherService(RuntimeEnvironment.getApplication(), "上海市", r);
        assertEquals(1, r.run(daily));
        // The daily service gives a range such as "12 ~ 20℃", with negative ends allowed.
        assertTrue(daily.getWeather().getTemperature().matches("-?\\d+ ~ -?\\d+℃"));
        WeatherRealTimeService now = new WeatherRealTimeService(RuntimeEnvironment.getApplication(), 101020100, r);
        assertEquals(1, r.run(now));
        assertEquals("上海市", now.getWeather().getCity());
        assertEquals("101020100", now.getWeather().getCityId());
        WeatherRealTimeService other = new WeatherRealTimeService(RuntimeEnvironment.getApplication(), 101210101, r);
        assertEquals(1, r.run(other)); // a code the service has no city for
        assertTrue(other.getWeather().getSD().endsWith("%"));
    }
}
