/*
 * Fills a BaseSocketData built on ProtocolFieldMap's layout, turns it into a frame string and
 * checks each field's slot. It then parses the frame back with the same layout. Values are fitted
 * to their slot's width.
 */
package com.galneto.haiermofang.su;

import static org.junit.Assert.assertEquals;

import com.galneto.haiermofang.util.ProtocolFieldMap;

import org.junit.Test;

/** The 64-character command frame, laid out field by field as ProtocolFieldMap says. */
public class SocketDataTest {

    @Test
    public void commandFrameHoldsEachFieldInItsSlot() throws Exception {
        BaseSocketData out = new BaseSocketData(ProtocolFieldMap.getFieldLayout());
        out.setDataSource('1');
        out.setDataPurpose('2');
        out.setDataSerial(1234);
        out.setDataType('A');
        out.setControlCMDType('1');
        out.setControlCMD("012");
        out.setApparatusSerial("HA01000000000042");
        out.setUuid("0123456789abcdef0123456789abcdef");
        String frame = out.toString();

        // The frame is 64 characters plus a closing newline.
        assertEquals(65, frame.length());
        assertEquals('\n', frame.charAt(64));
        assertEquals("$0", frame.substring(0, 2));
        // Source '1' and purpose '2' sit together right after the fixed "$0" prefix.
        assertEquals("12", frame.substring(2, 4));
        // The serial 1234 fills the four-character slot at 4 to 8.
        assertEquals("1234", frame.substring(4, 8));
        assertEquals("A", frame.substring(8, 9));
        // No value is set for the three characters at 9 to 12, so they stay "000".
        assertEquals("000", frame.substring(9, 12));
        // The command type '1' comes first, then the three-character command "012".
        assertEquals("1012", frame.substring(12, 16));
        assertEquals("HA01000000000042", frame.substring(16, 32));
        assertEquals("0123456789abcdef0123456789abcdef", frame.substring(32, 64));

        BaseSocketData back = new BaseSocketData(frame, ProtocolFieldMap.getFieldLayout());
        assertEquals(1234, back.getDataSerial());
        assertEquals('A', back.getDataType());
        assertEquals("012", back.getControlCMD());
        assertEquals("HA01000000000042", back.getApparatusSerial());
    }

    @Test
    public void shortValueBecomesZerosAndLongValueIsCut() {
        BaseSocketData out = new BaseSocketData(ProtocolFieldMap.getFieldLayout());
        out.setControlCMD("1");
        out.setApparatusSerial("HA01000000000042XYZ");
        String frame = out.toString();
        // A one-character command does not fit its three-character slot, so the slot is written as
        // "000" rather than padded. The 19-character serial is cut to its first 16.
        assertEquals("000", frame.substring(13, 16));
        assertEquals("HA01000000000042", frame.substring(16, 32));
    }
}
