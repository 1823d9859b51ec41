/*
 * Checks three rules the machine list depends on. DigitImageUtils.splitRecords cuts link text into
 * records, BaseSocketData rejects a frame shorter than its layout, and
 * MachineListUtils.normalizeMachines names machines. Machines without a server name are named by
 * type prefix plus a counter, and the counter skips numbers already taken.
 */
package com.galneto.haiermofang.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galneto.haiermofang.MainApplication;
import com.galneto.haiermofang.entities.Machine;
import com.galneto.haiermofang.su.BaseSocketData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the list rests on: splitting link records, parsing a frame, naming the machines. */
@RunWith(RobolectricTestRunner.class)
public class RecordRulesTest {
    static final String ZEROS = "00000000000000000000000000000000";

    @Test
    public void linkRecordsSplitOnCrLfOnlyWhenTheTextStartsWithAServerRecord() throws Exception {
        String a = "$0SA0000T000S111HA01A1B2C3D40001" + ZEROS, b = "$0SA0000T000S000HA06C9D0E1F20003" + ZEROS;
        // The two records are joined by CRLF, and the text ends with a bare LF.
        String[] records = DigitImageUtils.splitRecords(a + "\r\n" + b + "\n");
        assertEquals(2, records.length);
        // The second record parses on its own. Its control-type slot holds 'S', its command is
        // "000", and its serial is the HA06 id.
        BaseSocketData second = new BaseSocketData(records[1], ProtocolFieldMap.getFieldLayout());
        assertEquals('S', second.getControlCMDType());
        assertEquals("000", second.getControlCMD());
        assertEquals("HA06C9D0E1F20003", second.getApparatusSerial());
        // With only LF between the records the text is not split, so one record comes back.
        assertEquals(1, DigitImageUtils.splitRecords(a + "\n" + b).length);
        // Text that starts with a non-server record, or that is not a frame at all, gives null
        // rather than an empty array.
        assertNull(DigitImageUtils.splitRecords("$0MA0000T000A101HA01A1B2C3D40001" + ZEROS));
        assertNull(DigitImageUtils.splitRecords("CLOSE_ACTION"));
    }

    @Test(expected = ParseException.class)
    public void frameShorterThanItsLayoutDoesNotParse() throws Exception {
        // These 20 characters fall far short of the 64 the layout needs, so parsing must throw.
        new BaseSocketData("$0SA0000T000S111HA01", ProtocolFieldMap.getFieldLayout());
    }

    @Test
    public void normalizingKeepsServerNamesAndNamesTheRestByTypeTable() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // Maps the HA05 prefix to the type name used for numbering.
        app.getStringMap().put("HA05", "KJ340");
        List<Machine> server = new ArrayList<>(Arrays.asList(machine("HA05E5F6A7B80002", ""),
                machine("HA01A1B2C3D40001", "客厅"), machine("HA05E5F6A7B80005", ""), machine("HA09000000000009", "")));
        List<Machine> out = MachineListUtils.normalizeMachines(server, app);
        // The input list is emptied: its machines are moved into the result.
        assertEquals(0, server.size());
        assertEquals("KJ340-1", out.get(0).getName());
        assertEquals("客厅", out.get(1).getName());
        assertEquals("KJ340-2", out.get(2).getName());
        // HA09 has no entry in the map, so it gets the default name and its own counter, which
        // starts at 1.
        assertEquals("空气净化器-1", out.get(3).getName());
        List<Machine> laterNamed = MachineListUtils.normalizeMachines(new ArrayList<>(Arrays.asList(
                machine("HA05E5F6A7B80002", ""), machine("HA05E5F6A7B80005", "KJ340-1"))), app);
        // KJ340-1 is already held by the second machine, so the unnamed one is numbered 2 even
        // though it comes first.
        assertEquals("KJ340-2", laterNamed.get(0).getName());
        List<Machine> unnamed = MachineListUtils.normalizeMachines(new ArrayList<>(Arrays.asList(
                machine("HA05E5F6A7B80002", null))), app);
        // A null name is treated like an empty one and numbered.
        assertEquals("KJ340-1", unnamed.get(0).getName());
    }

    private static Machine machine(String id16, String name) {
        Machine m = new Machine();
        m.setMachineID16(id16);
        m.setName(name);
        return m;
    }
}
