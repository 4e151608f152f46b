package com.dalleria.mvaccine.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo;
import org.junit.BeforeClass;
import org.junit.Test;

// SignCertKeyManager's key-file jobs run through its base class CmsEnvelope.
public class KeyFileTest {
    private static TestPki pki;

    @BeforeClass
    public static void makeKeys() throws Exception {
        pki = new TestPki("Kim Cheolsu", 77);
    }

    @Test
    public void opensKeyFileWithPasswordOnly() throws Exception {
        byte[] keyFile = pki.keyFile("Passw0rd!");

        CertificateEnvelope opened = new CmsEnvelope().open(keyFile, "Passw0rd!".getBytes());
        assertArrayEquals(pki.rsaPrivateKey(), opened.getPrivateKey());
        assertArrayEquals(TestPki.RANDOM_NUM, opened.getRandomNum());
        // A wrong password gives null, not an exception.
        assertNull(new CmsEnvelope().open(keyFile, "wrong-pass1".getBytes()));
    }

    // the password change: decrypt with the old password, seal again under the new one, open with it
    @Test
    public void resealsKeyUnderNewPassword() throws Exception {
        CertificateEnvelope old = new CmsEnvelope().open(pki.keyFile("Passw0rd!"), "Passw0rd!".getBytes());
        // The old randomNum is passed on, so the resealed file still carries the same value.
        byte[] resealed = new CmsEnvelope().buildSealedEnvelope(old.getPrivateKey(), "N3wPassword".getBytes(), old.getRandomNum());

        CertificateEnvelope opened = new CmsEnvelope().open(resealed, "N3wPassword".getBytes());
        assertArrayEquals(pki.rsaPrivateKey(), opened.getPrivateKey());
        assertArrayEquals(TestPki.RANDOM_NUM, opened.getRandomNum());
        assertNull(new CmsEnvelope().open(resealed, "Passw0rd!".getBytes()));
        // An empty first argument with an empty new password is refused with -401.
        assertEquals(-401, new SignCertKeyManager().changePassword("", "Passw0rd!".getBytes(), new byte[0]));
    }

    @Test
    public void buildsKeyInfoFromKeyAndRandomNum() throws Exception {
        CertificateEnvelope built = new CertificateEnvelope(pki.rsaPrivateKey(), TestPki.RANDOM_NUM);
        assertArrayEquals(pki.rsaPrivateKey(), built.getPrivateKey());
        assertArrayEquals(TestPki.RANDOM_NUM, built.getRandomNum());
    }

    // a standard reader takes the written iteration count as written, also when its top byte has the high bit set
    @Test
    public void writesIterationCountAsPositiveInteger() throws Exception {
        CmsEnvelope sealer = new CmsEnvelope();
        // 200 is 0xC8, so one byte with the high bit set. Without a leading zero byte it would
        // read back as -56.
        sealer.iterations = 200;
        byte[] resealed = sealer.buildSealedEnvelope(pki.rsaPrivateKey(), "N3wPassword".getBytes(), TestPki.RANDOM_NUM);

        ASN1Sequence params = ASN1Sequence.getInstance(EncryptedPrivateKeyInfo.getInstance(resealed).getEncryptionAlgorithm().getParameters());
        assertEquals(200, ASN1Integer.getInstance(params.getObjectAt(1)).intValueExact());
    }

    @Test
    public void packsSerialAndRandomNum() throws Exception {
        CertificateEnvelope key = new CmsEnvelope().open(pki.keyFile("Passw0rd!"), "Passw0rd!".getBytes());
        byte[] packed = new BlobPacker().pack(pki.cert, key, "abc");

        // packed[3] is 77, the serial given to TestPki. packed[4] is 20, the length of RANDOM_NUM,
        // whose bytes fill packed[5..24].
        assertArrayEquals(new byte[]{3, 2, 1, 77, 20}, new byte[]{packed[0], packed[1], packed[2], packed[3], packed[4]});
        assertEquals(TestPki.RANDOM_NUM[0], packed[5]);
        // The name's length byte sits at 5 + 20 = 25, then the name itself: "abc" puts 'c' at 26 +
        // 2 = 28.
        assertEquals(3, packed[25]);
        assertEquals('c', packed[28]);
        // The length counts encoded bytes in the platform charset, not characters: two Hangul
        // characters take more than two bytes.
        assertEquals("한글".getBytes().length, new BlobPacker().pack(pki.cert, key, "한글")[25]);
    }

    @Test
    public void deletesCertificateFolder() throws Exception {
        File dir = Files.createTempDirectory("npki").toFile();
        Files.write(new File(dir, "signCert.der").toPath(), pki.cert);

        assertEquals(0, CertImporter.deleteDirectory(dir.getPath() + File.separator));
        assertFalse(dir.exists());
        // Deleting a folder that no longer exists returns -301.
        assertEquals(-301, CertImporter.deleteDirectory(dir.getPath() + File.separator));
    }
}
