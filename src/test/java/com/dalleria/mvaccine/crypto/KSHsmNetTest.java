package com.dalleria.mvaccine.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.SignedData;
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
        // The second policy has a different length from the first; reading back index 1 checks
        // that entries are kept whole and in order.
        relay.policies = new byte[][]{{0x55, 0x1D, 0x20, 0x00}, {0x2A, 0x03}};
        // Only "TX-1" is a known request code here, so any other code is answered with -501.
        relay.requestCodes = Arrays.asList("TX-1");
        relay.start();
        client = new KSHsmNet("localhost", relay.port(), null);
    }

    @After
    public void close() {
        // Each test starts its own relay, so the client's socket is closed after every test.
        client.closeHsmSocket();
    }

    @Test
    public void getsAcceptablePoliciesAndChecksRequest() {
        // Every test calls this first. It is the request that does the key exchange, and the later
        // getters read what it loaded.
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
        // Success is two zero bytes. The relay keeps the bill bytes exactly as sent as its first
        // received message.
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

    // a failed key exchange fails the request; the next request shakes hands again
    @Test
    public void failedKeyExchangeIsRetried() {
        relay.exchangeStatus = -101;
        assertEquals(-101, client.getAcceptableList());
        relay.exchangeStatus = 0;
        assertEquals(0, client.getAcceptableList());
    }

    // plain mode: the certificate goes first, the signed text after; the relay's answer is the result
    @Test
    public void plainModeSignsWithStoredKey() throws Exception {
        TestPki pki = new TestPki("Choi Jiwoo", 9);
        File dir = Files.createTempDirectory("npki").toFile();
        Files.write(new File(dir, "signCert.der").toPath(), pki.cert);
        Files.write(new File(dir, "signPri.key").toPath(), pki.keyFile("Passw0rd!"));
        String certPath = dir.getPath() + File.separator;
        relay.mode = 2;
        relay.plainText = "plain text to sign".getBytes();

        assertEquals(0, client.getAcceptableList());
        assertEquals(0, client.putSignature(certPath, "Passw0rd!".getBytes()));
        // The first message the relay receives is a ContentInfo holding SignedData, with the plain
        // text carried inside it.
        SignedData signed = SignedData.getInstance(ContentInfo.getInstance(relay.received.get(0)).getContent());
        assertArrayEquals(relay.plainText, ASN1OctetString.getInstance(signed.getContentInfo().getContent()).getOctets());
        // The result comes from the relay's status, not from local signing: the same key and
        // password now give -601.
        relay.signStatus = -601;
        assertEquals(-601, client.putSignature(certPath, "Passw0rd!".getBytes()));
    }
}
