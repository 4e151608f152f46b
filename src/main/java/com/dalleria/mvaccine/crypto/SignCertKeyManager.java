/*
 * Manages a signing certificate and its password-protected private key file in a store directory,
 * unwrapping key files with the inherited open and treating a null result as a failed password.
 * Checks return 0 on success and ErrorCodes.ERROR_102 on failure. changePassword first applies a
 * password policy, then reseals the same key under the new password and overwrites the file.
 * loadPrivateKey caches the unwrapped envelope for getLoadedKeyInfo, so a successful load must
 * come first.
 */
package com.dalleria.mvaccine.crypto;

import java.io.IOException;

public final class SignCertKeyManager extends CmsEnvelope {

    static final String SIGN_CERT_FILE_NAME = "signCert.der";
    static final String SIGN_PRI_KEY_FILE_NAME = "signPri.key";
    static final String PROPERTY_VALUE = System.getProperties().getProperty(SecretStore.resolve(""));

    CertificateEnvelope signCert;
    CertificateEnvelope loadedKeyInfo = null;

    public SignCertKeyManager() {
        super();
    }

    /**
     * The String password becomes bytes in the platform default charset, the same conversion
     * loadPrivateKey(byte[], String) uses.
     */
    public int checkPassword(byte[] keyFile, String password) throws CryptoException {
        CertificateEnvelope keyInfo = open(keyFile, password.getBytes());

        if (keyInfo == null) {
            return ErrorCodes.ERROR_102;
        }

        return 0;
    }

    public int changePassword(String storePath, byte[] oldPassword, byte[] newPassword) throws CryptoException, IOException {
        // The policy runs on the new password before the key file is read, so a rejected password
        // leaves the file untouched and returns the policy's negative code.
        int checkResult = checkPasswordPolicy(newPassword, newPassword.length);

        if (checkResult < 0) {
            return checkResult;
        }

        // No separator is inserted, so storePath must already end with one.
        String filePath = storePath + "" + SIGN_PRI_KEY_FILE_NAME;
        byte[] keyData = IoUtils.readFile(filePath);
        LogStub.logInfo(SecretStore.resolve(""));

        byte[] resealed = reseal(keyData, oldPassword, newPassword);

        // A null result means the old password did not open the key; the file is then left as it
        // was and ERROR_102 is returned.
        if (resealed != null) {
            LogStub.logInfo(ErrorStrings.lookup("") + filePath + SecretStore.resolve(""));
            IoUtils.writeFile(filePath, resealed, false);
            return 0;
        }

        LogStub.logInfo(ErrorStrings.lookup(""));
        return ErrorCodes.ERROR_102;
    }

    public byte[] loadPrivateKey(byte[] keyFile, byte[] password) throws CryptoException {
        CertificateEnvelope keyInfo = open(keyFile, password);

        // On failure any previously cached key info is kept.
        if (keyInfo == null) {
            return null;
        }

        loadedKeyInfo = keyInfo;
        return keyInfo.getPrivateKey();
    }

    public int importCert(String path, byte[] cert) throws CryptoException, IOException {
        IoUtils.writeFile(path + SIGN_CERT_FILE_NAME, cert, false);
        return 0;
    }

    /**
     * The certificate is written before the key, so if the second write throws, the new
     * certificate is already on disk.
     */
    public int importCertPair(String path, byte[] cert, byte[] key) throws CryptoException, IOException {
        IoUtils.writeFile(path + SIGN_CERT_FILE_NAME, cert, false);
        IoUtils.writeFile(path + SIGN_PRI_KEY_FILE_NAME, key, false);
        return 0;
    }

    public byte[] loadPrivateKey(byte[] keyFile, String password) throws CryptoException {
        return loadPrivateKey(keyFile, password.getBytes());
    }

    public int checkStoredPassword(String storePath, byte[] password) throws CryptoException, IOException {
        String filePath = storePath + "" + SIGN_PRI_KEY_FILE_NAME;
        byte[] keyData = IoUtils.readFile(filePath);

        CertificateEnvelope keyInfo = open(keyData, password);

        if (keyInfo == null) {
            return ErrorCodes.ERROR_102;
        }

        return 0;
    }

    // Password policy: returns the negative code of the first rule that is broken, else 1.
    private int checkPasswordPolicy(byte[] data, int length) {
        // Rules run in a fixed order and the first broken one decides the code: "111111" reports
        // ERROR_401 although it also fails later rules.
        if (isRepeatedByte(data, length) < 0) {
            return ErrorCodes.ERROR_401;
        }

        if (checkSequential(data, length) < 0) {
            return ErrorCodes.ERROR_402;
        }

        if (checkPairs(data, length) < 0) {
            return ErrorCodes.ERROR_403;
        }

        if (checkCharClasses(data, length) < 0) {
            return ErrorCodes.ERROR_404;
        }

        if (checkRepeatedDigits(data, length) < 0) {
            return ErrorCodes.ERROR_405;
        }

        return 1;
    }

    private int isRepeatedByte(byte[] data, int length) {
        // Zero or one byte counts as repeated, since the loop never finds a differing byte.
        byte first = length > 0 ? data[0] : 0;

        for (int i = 1; i < length; i++) {
            if (data[i] != first) {
                return 1;
            }
        }

        return -1;
    }

    /**
     * Rejects runs that step by one in either direction, such as "123456" or "fedcba".
     */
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
        // An odd length cannot be all pairs, and this check also keeps data[i + 1] inside length;
        // "aabbcc" fails while "aabbc" passes.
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
        // Needs at least one ASCII digit and one ASCII letter of either case: "abcdefgh" gives -1,
        // "13572468" gives -2, and both map to ERROR_404.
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
        // Returns -1 when any byte is not an ASCII digit or letter, since the three counts then
        // fall short of length.
        int total = countDigits(data, length) + countUppercase(data, length) + countLowercase(data, length);

        if (total != length) {
            return -1;
        }

        return 1;
    }

    private int checkRepeatedDigits(byte[] data, int length) {
        LogStub.logInfo(new StringBuilder(ErrorStrings.lookup("")).append(data.length).append(SecretStore.resolve("")).append(length).append(ErrorStrings.lookup("")).toString());

        int consecutiveCount = 0;

        // Counts adjacent equal-digit pairs anywhere, not one run: "a1111b" has three and fails,
        // as does "11a22b33", while "111a" has two and passes.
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

    private byte[] reseal(byte[] keyData, byte[] oldPassword, byte[] newPassword) throws CryptoException, IOException {
        CertificateEnvelope keyInfo = open(keyData, oldPassword);

        if (keyInfo == null) {
            return null;
        }

        // The new envelope keeps the old private key and random number; only the password changes.
        return buildSealedEnvelope(keyInfo.getPrivateKey(), newPassword, keyInfo.getRandomNum());
    }

    public CertificateEnvelope getLoadedKeyInfo() throws CryptoException {
        // Set only by a successful loadPrivateKey on this instance.
        if (loadedKeyInfo == null) {
            throw new CryptoException(ErrorStrings.lookup(""));
        }

        return loadedKeyInfo;
    }
}
