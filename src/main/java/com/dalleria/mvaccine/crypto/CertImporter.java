/*
 * Static entry points that give certificate and key import to a new SignCertKeyManager on each
 * call and return its status code, plus a helper that deletes a directory's entries and then the
 * directory itself.
 */
package com.dalleria.mvaccine.crypto;

import java.io.File;
import java.io.IOException;

public final class CertImporter {
    public static int importCert(String path, byte[] cert) throws CryptoException, IOException {
        return new SignCertKeyManager().importCert(path, cert);
    }

    public static int importCertPair(String path, byte[] cert, byte[] key) throws CryptoException, IOException {
        SignCertKeyManager signCertKeyManager = new SignCertKeyManager();
        // Logs the certificate and key bytes through LogStub before delegating.
        LogStub.log(ErrorStrings.decodeString(""), cert);
        LogStub.log(MultiPrecisionInt.decodeString(""), key);
        return signCertKeyManager.importCertPair(path, cert, key);
    }

    /**
     * Each entry path is path + "" + name, so path must end with a file separator for the entries
     * to resolve. Returns ERROR_301 when File.list gives null (not a directory or an I/O error) or
     * when the final delete fails. Returns ERROR_300 on the first entry that cannot be deleted and
     * stops, leaving the later entries and any non-empty subdirectory in place. Returns 0 on
     * success.
     */
    public static int deleteDirectory(String path) {
        File file = new File(path);
        String[] list = file.list();
        if (list == null) {
            return ErrorCodes.ERROR_301;
        }
        for (int i = 0; i < list.length; i++) {
            if (!new File(new StringBuilder(String.valueOf(path)).append("").append(list[i]).toString()).delete()) {
                return ErrorCodes.ERROR_300;
            }
        }
        if (!file.delete()) {
            return ErrorCodes.ERROR_301;
        }
        return 0;
    }
}
