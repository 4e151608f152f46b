package com.dalleria.mvaccine.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// The relay client against the stand-in relay; a null Context, as KSHsmNet only hands it on.
public class KSHsmNetTest {
    private RelayServer relay;
    private KSHsmNet client;

    @Before
    public void connect() throws Exception {
        relay = new RelayServer();
        relay.policies = new byte[][]{{0x55, 0x1D, 0x20, 0x00}, {0x2A, 0x03}};
        relay.requestCodes = Arrays.asList("TX-1");
        relay.start();
        client = new KSHsmNet("localhost", relay.port(), null);
    }

    @After
    public void close() {
        client.closeHsmSocket();
    }

    @Test
    public void getsAcceptablePoliciesAndChecksRequest() {
        assertEquals(0, client.getAcceptableList());
        assertEquals(2, client.getNumberOfPolicy());
        assertArrayEquals(relay.policies[1], client.getAcceptablelist()[1]);
        assertEquals(-501, client.getAcceptableList("TX-9"));
        assertEquals(0, client.getAcceptableList("TX-1"));
    }

    @Test
    public void getsSourceAndSendsBill() throws Exception {
        relay.sourceFlag = 2;
        relay.sourceBlocks = new byte[][]{"pay 1000 won".getBytes()};
        relay.purpose = 7;

        assertEquals(0, client.getAcceptableList());
        assertEquals("pay 1000 won", client.getSource());
        assertEquals(2, client.getShouldShowSource());
        assertEquals(7, client.isPurpose());
        assertArrayEquals(new byte[]{0, 0}, client.putMsgToBill("bill".getBytes()));
        assertArrayEquals("bill".getBytes(), relay.received.get(0));
        assertEquals(0, client.putEM());
    }

    @Test
    public void plainModeGetsPayload() throws Exception {
        relay.mode = 2;
        relay.plainText = "plain text to sign".getBytes();

        assertEquals(0, client.getAcceptableList());
        assertEquals("plain text to sign", client.getSource());
        assertEquals("plain text to sign", client.getPlainText());
    }
}
