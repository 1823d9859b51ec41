package arn.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import arn.utils.baseB4.Base64;

import com.google.gson.reflect.TypeToken;
import com.quavitia.deviceapi.entity.FirmwarePackage;
import com.quavitia.splay.entity.SerialTrans;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/** The rules of the arn helpers that the device and firmware jobs rest on. */
public class ArnHelpersTest {

    /** A serial-pass-through reply: the packet body is parsed into SerialTrans, whose msg is Base64 of the payload. */
    @Test
    public void serialReplyIsParsedAndItsBase64PayloadDecoded() {
        String payload = "AT+VOL=35\r\n音量";
        String reply = "{\"args\":{\"msg\":\"" + Base64.encode(payload) + "\"}}";
        SerialTrans trans = JsonParse.parseObjFromType(reply, SerialTrans.class);
        assertEquals(payload, trans.getArgs().getMsg());

        // Shared's alphabet and pads agree with RFC 4648 for every length of the last group
        for (String s : new String[]{"", "M", "Ma", "Man", "Mani", "音量+/?>"}) {
            String expected = java.util.Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
            assertEquals(expected, Base64.encode(s));
            assertEquals(s, Base64.decode(expected));
        }
        // a long text is written as one line
        char[] many = new char[200];
        Arrays.fill(many, 'x');
        assertTrue(Base64.encode(new String(many)).indexOf('\n') < 0);
    }

    /** Listeners typed on String get the body itself; replies that are no JSON give null, which callers check. */
    @Test
    public void jsonParseGivesBeansRawTextOrNull() {
        String body = "{\"errno\":\"0\",\"data\":{\"fmversion\":\"SONA_V2.1.7\",\"filepath\":\"http://127.0.0.1/fw.bin\"}}";
        FirmwarePackage pkg = JsonParse.parse(body, FirmwarePackage.class);
        assertEquals("0", pkg.errno);
        assertEquals("SONA_V2.1.7", pkg.data.fmversion);

        assertSame(body, JsonParse.parseObjFromType(body, String.class));
        List<FirmwarePackage> list = JsonParse.parseObjFromType("[" + body + "," + body + "]",
                new TypeToken<List<FirmwarePackage>>() {}.getType());
        assertEquals(2, list.size());

        assertNull(JsonParse.parse("<html>502 Bad Gateway</html>", FirmwarePackage.class));
        assertNull(JsonParse.parse(null, FirmwarePackage.class));
    }
}
