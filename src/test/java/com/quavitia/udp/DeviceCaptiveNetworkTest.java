package com.quavitia.udp;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class DeviceCaptiveNetworkTest {

    /** Byte i of the payload rides in the address <first>.i.byte.254 (first octet 127 here, 239 on a phone). */
    @Test
    public void eachPayloadByteRidesInTheAddressOctets() throws Exception {
        // no saved network matches on this device, so the security line reads "null"
        byte[] text = ("Home\npw1\nnull\n" + "coap.box.example".substring("null\n".length())).getBytes();
        byte[] payload = new byte[text.length + 4];
        payload[3] = (byte) payload.length;
        System.arraycopy(text, 0, payload, 4, text.length);

        DatagramSocket[] rx = new DatagramSocket[9];
        for (int i = 0; i < rx.length; i++) {
            int at = 3 + i; // the length byte, then "Home\npw1"
            rx[i] = new DatagramSocket(null);
            rx[i].setReuseAddress(true);
            rx[i].setSoTimeout(3000);
            rx[i].bind(new InetSocketAddress("127." + at + "." + (payload[at] & 0xff) + ".254", 9957));
        }
        DeviceCaptiveNetwork.getInstance().searchDevice(RuntimeEnvironment.getApplication(), "Home", "pw1", 1500);
        for (DatagramSocket s : rx) {
            DatagramPacket p = new DatagramPacket(new byte[256], 256);
            s.receive(p);
            s.close();
            assertArrayEquals(payload, Arrays.copyOf(p.getData(), p.getLength()));
        }
    }
}
