package com.dalleria.mvaccine.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Base64;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Checks certificate parsing, the signature check and the date helpers against a certificate made
 * by TestPki.
 */
public class CertificateTest {
    private static TestPki pki;

    @BeforeClass
    public static void makeCertificate() throws Exception {
        // Made once for all tests; serial 0x1234AB comes back as "1234ab".
        pki = new TestPki("Hong Gildong", 0x1234ABL);
    }

    // the engine's integrity check: a Base64 signature file, the certificate's public key, verifyDigest
    @Test
    public void verifiesSignatureWithCertificateKey() throws Exception {
        byte[] data = "digest text of the package".getBytes();
        byte[] signatureFile = Base64.getEncoder().encode(TestPki.sign(pki.keys.getPrivate(), data));
        // The signature file is Base64 text, and transform turns it back into the raw signature.
        byte[] signature = ByteCodec.transform(signatureFile);
        RsaPaddingCodec rsa = new RsaPaddingCodec();
        byte[] key = new ByteReader(pki.cert).readPayload();

        // verifyDigest returns 0 on success, and nonzero for other data or a changed signature.
        assertEquals(0, rsa.verifyDigest(key, data, signature));
        assertNotEquals(0, rsa.verifyDigest(key, "other text".getBytes(), signature));
        signature[40] ^= 1;
        assertNotEquals(0, rsa.verifyDigest(key, data, signature));
    }

    @Test
    public void parsesCertificateFields() throws Exception {
        CertificateInfo info = new CertificateInfo(pki.cert, "label");

        assertEquals(3, info.version);
        assertEquals("1234ab", info.getSerialNumber());
        assertEquals("Hong Gildong", info.getCommonName());
        assertEquals("TestBank", info.getOrganization());
        assertEquals("TestCA", info.getIssuerOrganization());
        // Units are joined with a trailing "," after each one, the last included.
        assertEquals("RA,personal,", info.joinUnits("", ","));
        assertEquals("Hong Gildong,personal,RA,TestBank,KR", new String(info.subject.getEncoded()));
        assertTrue(info.getIssuerName().startsWith("Test Root"));
        assertArrayEquals(TestPki.SKI, info.getFingerprint());
        assertArrayEquals(new byte[]{0x55, 0x1D, 0x20, 0x00}, info.extensions.policies.policyOid);
        assertEquals("https://ca.test/cps", new String(info.extensions.policies.cpsUri));
        BigNumber key = info.toBigNumber();
        // Padded to 128 bytes; BigInteger(1, …) reads it as unsigned, so leading zeros don't
        // matter.
        byte[] modulus = RsaPaddingCodec.toByteArray(key.modulus, 128);
        assertEquals(((RSAPublicKey) pki.keys.getPublic()).getModulus(), new BigInteger(1, modulus));
        // 13 bytes, the YYMMDDHHMMSSZ form.
        assertEquals(13, info.validTo.length);
    }

    // dates in Korean time (UTC + 9 hours), day counts across the end of February
    @Test
    public void convertsCertificateDates() throws Exception {
        ByteReader reader = new ByteReader();
        // 10:00 UTC plus 9 hours stays on the same day, and month and day get no leading zero:
        // "2024229".
        assertEquals("2024229", reader.formatGeneralizedTime("240229100000Z", ""));
        // 20:00 UTC plus 9 hours passes midnight, so 31 January becomes "202521".
        assertEquals("202521", reader.formatGeneralizedTime("250131200000Z", ""));
        // The same rollover at year end gives "202611".
        assertEquals("202611", reader.formatGeneralizedTime("251231200000Z", ""));
        // 2023 has no 29 February, so 28 February to 1 March is one day.
        assertEquals(1, IoUtils.dayDifference("230228".getBytes(), "230301".getBytes()));

        CertificateInfo expired = new CertificateInfo(pki.cert, "label");
        // A validTo long past must make isValid false.
        expired.validTo = "200101000000Z".getBytes();
        assertFalse(expired.isValid());
    }

    @Test
    public void rejectsMalformedCertificate() {
        byte[] broken = Arrays.copyOf(pki.cert, pki.cert.length);
        broken[4] = 0x05; // the TBSCertificate's version tag
        try {
            // The constructor must reject the wrong tag with CryptoException.
            new ByteReader(broken);
            fail();
        } catch (CryptoException expected) {
        }
    }

    @Test
    public void encodesBase64() {
        byte[] data = {0, (byte) 0xFF, 0x10, 'a', 'b'};
        // Output must match java.util.Base64 both ways, 0x00 and 0xFF bytes included.
        assertEquals(Base64.getEncoder().encodeToString(data), new String(ByteCodec.encode(data)));
        assertArrayEquals(data, ByteCodec.decode(Base64.getEncoder().encodeToString(data)));
    }
}
