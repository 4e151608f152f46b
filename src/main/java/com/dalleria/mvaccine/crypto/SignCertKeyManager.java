package com.dalleria.mvaccine.crypto;

import java.io.IOException;

public final class SignCertKeyManager extends CmsEnvelope {

    static final String SIGN_CERT_FILE_NAME = "signCert.der";
    static final String SIGN_PRI_KEY_FILE_NAME = "signPri.key";
    static final String PROPERTY_VALUE = System.getProperties().getProperty(SecretStore.resolve(""));

    CertificateEnvelope signCert;
    CertificateEnvelope loadedCert = null;

    public SignCertKeyManager() {
        super();
    }

    public int checkSignature(byte[] privateKey, String password) throws CryptoException {
        CertificateEnvelope cert = open(privateKey, password.getBytes());

        if (cert == null) {
            return -102;
        }

        return 0;
    }

    public int sign(String storePath, byte[] privateKey, byte[] messageData) throws CryptoException, IOException {
        int checkResult = validateInput(messageData, messageData.length);

        if (checkResult < 0) {
            return checkResult;
        }

        String filePath = storePath + "" + SIGN_PRI_KEY_FILE_NAME;
        byte[] keyData = IoUtils.readFile(filePath);
        LogStub.logInfo(SecretStore.resolve(""));

        byte[] certPrivateKey = signWithCertPair(keyData, privateKey, messageData);

        if (certPrivateKey != null) {
            LogStub.logInfo(ErrorStrings.lookup("") + filePath + SecretStore.resolve(""));
            IoUtils.writeFile(filePath, certPrivateKey, false);
            return 0;
        }

        LogStub.logInfo(ErrorStrings.lookup(""));
        return -102;
    }

    public byte[] loadCertificate(byte[] privateKey, byte[] password) throws CryptoException {
        CertificateEnvelope cert = open(privateKey, password);

        if (cert == null) {
            return null;
        }

        loadedCert = cert;
        return cert.getPublicKey();
    }

    public int importCert(String path, byte[] cert) throws CryptoException, IOException {
        IoUtils.writeFile(path + SIGN_CERT_FILE_NAME, cert, false);
        return 0;
    }

    public int importCertPair(String path, byte[] cert, byte[] key) throws CryptoException, IOException {
        IoUtils.writeFile(path + SIGN_CERT_FILE_NAME, cert, false);
        IoUtils.writeFile(path + SIGN_PRI_KEY_FILE_NAME, key, false);
        return 0;
    }

    public byte[] loadCertificate(byte[] privateKey, String password) throws CryptoException {
        return loadCertificate(privateKey, password.getBytes());
    }

    public int verifyStored(String storePath, byte[] messageData) throws CryptoException, IOException {
        String filePath = storePath + "" + SIGN_PRI_KEY_FILE_NAME;
        byte[] keyData = IoUtils.readFile(filePath);

        CertificateEnvelope cert = open(keyData, messageData);

        if (cert == null) {
            return -102;
        }

        return 0;
    }

    // Password policy: returns the negative code of the first rule that is broken, else 1.
    private int validateInput(byte[] data, int length) {
        if (isRepeatedByte(data, length) < 0) {
            return -401;
        }

        if (checkSequential(data, length) < 0) {
            return -402;
        }

        if (checkPairs(data, length) < 0) {
            return -403;
        }

        if (checkCharClasses(data, length) < 0) {
            return -404;
        }

        if (checkRepeatedDigits(data, length) < 0) {
            return -405;
        }

        return 1;
    }

    private int isRepeatedByte(byte[] data, int length) {
        byte first = length > 0 ? data[0] : 0;

        for (int i = 1; i < length; i++) {
            if (data[i] != first) {
                return 1;
            }
        }

        return -1;
    }

    private int checkSequential(byte[] data, int length) {
        if (isAscending(data, length) < 0) {
            return -1;
        }

        if (isDescending(data, length) < 0) {
            return -1;
        }

        return 1;
    }

    // -1 when every byte is one above the previous one; '9' followed by '0' also counts.
    private int isAscending(byte[] data, int length) {
        for (int i = 1; i < length; i++) {
            if (data[i] == 48 && data[i - 1] == 57) {
                continue;
            }

            if (data[i] != data[i - 1] + 1) {
                return 1;
            }
        }

        return -1;
    }

    // -1 when every byte is one below the previous one; '0' followed by '9' also counts.
    private int isDescending(byte[] data, int length) {
        for (int i = 1; i < length; i++) {
            if (data[i] == 57 && data[i - 1] == 48) {
                continue;
            }

            if (data[i] != data[i - 1] - 1) {
                return 1;
            }
        }

        return -1;
    }

    // -1 when the data is made only of pairs of identical bytes.
    private int checkPairs(byte[] data, int length) {
        if (length % 2 != 0) {
            return 1;
        }

        int i = 0;
        while (i < length) {
            if (data[i] != data[i + 1]) {
                return 1;
            }
            i += 2;
        }

        return -1;
    }

    private int checkCharClasses(byte[] data, int length) {
        int digitCount = countDigits(data, length);
        int upperCount = countUppercase(data, length);
        int lowerCount = countLowercase(data, length);

        if (digitCount == 0) {
            return -1;
        }

        if (upperCount == 0 && lowerCount == 0) {
            return -2;
        }

        return 1;
    }

    private int countDigits(byte[] data, int length) {
        int count = 0;

        for (int i = 0; i < length; i++) {
            if (data[i] >= 48 && data[i] <= 57) {
                count++;
            }
        }

        return count;
    }

    private int countUppercase(byte[] data, int length) {
        int count = 0;

        for (int i = 0; i < length; i++) {
            if (data[i] >= 65 && data[i] <= 90) {
                count++;
            }
        }

        return count;
    }

    private int countLowercase(byte[] data, int length) {
        int count = 0;

        for (int i = 0; i < length; i++) {
            if (data[i] >= 97 && data[i] <= 122) {
                count++;
            }
        }

        return count;
    }

    private int checkCharCounts(byte[] data, int length) {
        int total = countDigits(data, length) + countUppercase(data, length) + countLowercase(data, length);

        if (total != length) {
            return -1;
        }

        return 1;
    }

    private int checkRepeatedDigits(byte[] data, int length) {
        LogStub.logInfo(new StringBuilder(ErrorStrings.lookup("")).append(data.length).append(SecretStore.resolve("")).append(length).append(ErrorStrings.lookup("")).toString());

        int consecutiveCount = 0;

        for (int i = 0; i < length - 1; i++) {
            if (data[i] >= 48 && data[i] <= 57 && data[i + 1] >= 48 && data[i + 1] <= 57 && data[i] == data[i + 1]) {
                consecutiveCount++;
            }
        }

        if (consecutiveCount > 2) {
            return -1;
        }

        return 1;
    }

    private byte[] signWithCertPair(byte[] keyData, byte[] password, byte[] data) throws CryptoException, IOException {
        CertificateEnvelope cert = open(keyData, password);

        if (cert == null) {
            return null;
        }

        byte[] signedData = buildSealedEnvelope(cert.getPublicKey(), data, cert.getSignature());
        return signedData;
    }

    public CertificateEnvelope getLoadedCert() throws CryptoException {
        if (loadedCert == null) {
            throw new CryptoException(ErrorStrings.lookup(""));
        }

        return loadedCert;
    }
}
