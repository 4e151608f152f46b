package com.dalleria.mvaccine.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.security.Signature;
import java.util.Arrays;

import javax.crypto.Cipher;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.asn1.pkcs.SignerInfo;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Checks the PKCS#7 signed and enveloped data against BouncyCastle and JCE readers.
 */
public class CryptoEnvelopeTest {
    private static TestPki pki;

    @BeforeClass
    public static void makeKeys() throws Exception {
        pki = new TestPki("Lee Younghee", 4096);
    }

    // the SignedData that signWithKeyFile builds once the key file is open
    @Test
    public void signsContentAsPkcs7SignedData() throws Exception {
        byte[] content = "text to sign for the relay".getBytes();
        byte[] der = new CryptoEnvelope().buildSignedContentInfo(content, pki.cert, pki.rsaPrivateKey());

        ContentInfo info = ContentInfo.getInstance(der);
        assertEquals(PKCSObjectIdentifiers.signedData, info.getContentType());
        SignedData signed = SignedData.getInstance(info.getContent());
        assertArrayEquals(content, ASN1OctetString.getInstance(signed.getContentInfo().getContent()).getOctets());
        // The signer's certificate must be embedded byte for byte.
        assertArrayEquals(pki.cert, signed.getCertificates().getObjectAt(0).toASN1Primitive().getEncoded());
        SignerInfo signer = SignerInfo.getInstance(signed.getSignerInfos().getObjectAt(0));
        Signature check = Signature.getInstance("SHA1withRSA");
        check.initVerify(pki.keys.getPublic());
        check.update(content);
        // The encrypted digest must verify as SHA1withRSA over the plain content.
        assertTrue(check.verify(signer.getEncryptedDigest().getOctets()));
    }

    @Test
    public void encryptsForRecipientAndDecrypts() throws Exception {
        byte[] data = "secret for the certificate holder, longer than one block".getBytes();
        byte[] enveloped = new CryptoEnvelope().encryptAndWrap(data, pki.cert);

        CryptoEnvelope receiver = new CryptoEnvelope();
        receiver.setPrivateKey(pki.rsaPrivateKey());
        new CryptoEnvelope().setPrivateKey(new TestPki("Park Minsu", 5).rsaPrivateKey()); // another holder's envelope
        // receiver still opens its envelope, so a key set on one instance must not affect another.
        assertArrayEquals(data, receiver.unwrapPayload(enveloped));

        // a standard reader: RSA PKCS#1 unwraps the key, SEED-CBC with the IV of the algorithm parameters opens the content
        int keyAt = indexOf(enveloped, ObjectIds.RSA_PKCS1_ALG) + ObjectIds.RSA_PKCS1_ALG.length + 3;
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, pki.keys.getPrivate());
        // The wrapped key is 128 bytes, one RSA block of the test key.
        byte[] key = rsa.doFinal(Arrays.copyOfRange(enveloped, keyAt, keyAt + 128));
        // The IV is one 16-byte SEED block, read after the OID's parameter header.
        int at = indexOf(enveloped, ObjectIds.SEED_CBC_OID) + ObjectIds.SEED_CBC_OID.length + 2;
        byte[] iv = Arrays.copyOfRange(enveloped, at, at + 16);
        // The last 64 bytes are the ciphertext: the 56 data bytes padded up to the next multiple
        // of 16.
        byte[] plain = new CbcCipher().decrypt(Arrays.copyOfRange(enveloped, enveloped.length - 64, enveloped.length), key, iv);
        // Only data.length bytes are compared, so the padding is left unchecked here.
        assertArrayEquals(data, Arrays.copyOf(plain, data.length));

        // A flipped bit in the wrapped key must raise CryptoException rather than give wrong data.
        enveloped[keyAt] ^= 1;
        try {
            receiver.unwrapPayload(enveloped);
            fail();
        } catch (CryptoException expected) {
        }
    }

    // session keys and IVs longer than one SHA-1 block do not repeat it
    @Test
    public void generatesStreamWithoutRepeats() {
        byte[] stream = new HexStreamGenerator().generate(40);
        assertFalse(Arrays.equals(Arrays.copyOf(stream, 20), Arrays.copyOfRange(stream, 20, 40)));
    }

    // the type-2 block of the private-key step: the data follows the first zero byte after the padding
    @Test
    public void stripsPaddingUpToTheZeroByte() throws Exception {
        byte[] block = new byte[20];
        Arrays.fill(block, (byte) 7);
        // Byte 0 is block type 2, and the zero at index 17 ends the padding, leaving bytes 18 and
        // 19.
        block[0] = 2;
        block[17] = 0;
        assertArrayEquals(new byte[]{7, 7}, new RsaPaddingCodec().stripPadding(block));

        block[17] = 7; // no zero byte, as a wrong key leaves it
        try {
            // stripPadding must throw rather than return data.
            new RsaPaddingCodec().stripPadding(block);
            fail();
        } catch (CryptoException expected) {
        }
    }

    /**
     * Gives the first index where part occurs, or -1.
     */
    private static int indexOf(byte[] data, byte[] part) {
        for (int i = 0; i + part.length <= data.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(data, i, i + part.length), part)) {
                return i;
            }
        }
        return -1;
    }
}
