package com.dalleria.mvaccine.crypto;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.EncryptionScheme;
import org.bouncycastle.asn1.pkcs.KeyDerivationFunc;
import org.bouncycastle.asn1.pkcs.PBES2Parameters;
import org.bouncycastle.asn1.pkcs.PBKDF2Params;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.RSAPrivateKey;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.ExtensionsGenerator;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.PolicyQualifierInfo;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.ParametersWithIV;

// A key pair, its SHA-1/RSA certificate and an NPKI key file (PBES2, PBKDF2-SHA1, SEED-CBC), made at test time.
final class TestPki {
    static final ASN1ObjectIdentifier POLICY = new ASN1ObjectIdentifier("2.5.29.32.0");
    /**
     * Exactly 20 bytes; KeyFileTest expects this length in the packed blob.
     */
    static final byte[] RANDOM_NUM = "twenty bytes random!".getBytes();
    /**
     * Also exactly 20 bytes.
     */
    static final byte[] SKI = "subject key id 20 by".getBytes();
    final KeyPair keys;
    final byte[] cert;

    TestPki(String cn, long serial) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // Key pairs are drawn until p >= q, so the loop may take several pairs.
        generator.initialize(1024);
        KeyPair pair;
        do { // the code's CRT step takes p > q, as keys from the CAs have it
            pair = generator.generateKeyPair();
        } while (((RSAPrivateCrtKey) pair.getPrivate()).getPrimeP().compareTo(((RSAPrivateCrtKey) pair.getPrivate()).getPrimeQ()) < 0);
        keys = pair;
        V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
        tbs.setSerialNumber(new org.bouncycastle.asn1.ASN1Integer(BigInteger.valueOf(serial)));
        AlgorithmIdentifier sha1Rsa = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha1WithRSAEncryption, DERNull.INSTANCE);
        tbs.setSignature(sha1Rsa);
        tbs.setIssuer(new X500Name("C=KR,O=TestCA,OU=AccreditedCA,CN=Test Root"));
        // The certificate is valid from one day before now, so it is already valid when the tests
        // run.
        tbs.setStartDate(new Time(new Date(System.currentTimeMillis() - 86400000L)));
        // The L keeps this multiplication in long: 365 * 86,400,000 = 31,536,000,000, which is
        // past Integer.MAX_VALUE.
        tbs.setEndDate(new Time(new Date(System.currentTimeMillis() + 365 * 86400000L)));
        tbs.setSubject(new X500Name("C=KR,O=TestBank,OU=personal,OU=RA,CN=" + cn));
        tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(keys.getPublic().getEncoded()));
        ExtensionsGenerator extensions = new ExtensionsGenerator();
        extensions.addExtension(Extension.subjectKeyIdentifier, false, new DEROctetString(SKI));
        extensions.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
        extensions.addExtension(Extension.certificatePolicies, false,
                new CertificatePolicies(new PolicyInformation(POLICY, new DERSequence(new PolicyQualifierInfo("https://ca.test/cps")))));
        extensions.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
        tbs.setExtensions(extensions.generate());
        TBSCertificate body = tbs.generateTBSCertificate();
        // A certificate is SEQUENCE {tbs, algorithm, signature}. The outer algorithm is the same
        // sha1Rsa written into the tbs, and the subject's own key signs it.
        cert = new DERSequence(new ASN1Encodable[]{body, sha1Rsa, new DERBitString(sign(keys.getPrivate(), body.getEncoded()))}).getEncoded();
    }

    static byte[] sign(PrivateKey key, byte[] data) throws Exception {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(key);
        signature.update(data);
        return signature.sign();
    }

    // the RSAPrivateKey DER inside the PKCS#8 structure
    byte[] rsaPrivateKey() {
        // Strips the PKCS#8 wrapper and returns only the RSAPrivateKey octets, which is the form
        // CertificateEnvelope hands back.
        return PrivateKeyInfo.getInstance(keys.getPrivate().getEncoded()).getPrivateKey().getOctets();
    }

    // signPri.key: PrivateKeyInfo with the randomNum attribute, encrypted with the password
    byte[] keyFile(String password) throws Exception {
        // The randomNum is stored as a BIT STRING in a single attribute of the PrivateKeyInfo.
        PrivateKeyInfo info = new PrivateKeyInfo(new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE),
                RSAPrivateKey.getInstance(rsaPrivateKey()), new DERSet(new Attribute(new ASN1ObjectIdentifier("1.2.410.200004.10.1.1.3"),
                new DERSet(new DERBitString(RANDOM_NUM)))));
        // A fixed salt and IV make the file identical for the same password. The IV is 16 bytes,
        // the SEED block size.
        byte[] salt = "saltsalt".getBytes();
        byte[] iv = "initial vector16".getBytes();
        int iterations = 2000;
        PKCS5S2ParametersGenerator kdf = new PKCS5S2ParametersGenerator(new SHA1Digest());
        kdf.init(password.getBytes(), salt, iterations);
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine()));
        // A 128-bit derived key is used, the key size SEED takes.
        cipher.init(true, new ParametersWithIV(kdf.generateDerivedParameters(128), iv));
        byte[] plain = info.getEncoded();
        // getOutputSize includes the padding block. doFinal writes after the bytes that
        // processBytes already produced.
        byte[] encrypted = new byte[cipher.getOutputSize(plain.length)];
        cipher.doFinal(encrypted, cipher.processBytes(plain, 0, plain.length, encrypted, 0));
        // The salt, iteration count and IV are written into the file, so a reader needs only the
        // password.
        return new EncryptedPrivateKeyInfo(new AlgorithmIdentifier(PKCSObjectIdentifiers.id_PBES2, new PBES2Parameters(
                new KeyDerivationFunc(PKCSObjectIdentifiers.id_PBKDF2, new PBKDF2Params(salt, iterations)),
                new EncryptionScheme(new ASN1ObjectIdentifier("1.2.410.200004.1.4"), new DEROctetString(iv)))), encrypted).getEncoded();
    }
}
