package com.dalleria.mvaccine.crypto;

import java.io.File;
import java.util.Vector;

/**
 * The NPKI certificates stored on the device (USER folders, one folder per certificate with its signCert.der).
 */
public final class CertificateStore {
    private static final String[] USER_PATHS = {NpkiPaths.YESSIGN_USER_PATH, NpkiPaths.SIGN_KOREA_USER_PATH,
            NpkiPaths.CROSS_CERT_USER_PATH, NpkiPaths.KICA_USER_PATH, NpkiPaths.TRADE_SIGN_USER_PATH, NpkiPaths.NCA_SIGN_USER_PATH};
    private static Vector stored;

    public static void refresh() {
        stored = null;
    }

    // the stored certificates whose policy the relay accepts (all of them while it has sent no list)
    public static Vector listAllCertificates(KSHsmNet hsm) {
        if (stored == null) {
            stored = new Vector();
            for (String path : USER_PATHS) {
                String[] names = new File(path).list();
                for (int i = 0; names != null && i < names.length; i++) {
                    File cert = new File(new File(path, names[i]), SignCertKeyManager.SIGN_CERT_FILE_NAME);
                    try {
                        if (cert.isFile()) {
                            stored.addElement(new CertificateInfo(IoUtils.readFile(cert.getPath()), names[i]));
                        }
                    } catch (CryptoException e) {
                        LogStub.logInfo(e.toString());
                    }
                }
            }
        }
        Vector list = new Vector();
        byte[][] accepted = hsm.getAcceptablelist();
        for (int i = 0; i < stored.size(); i++) {
            CertificateInfo info = (CertificateInfo) stored.elementAt(i);
            for (int k = 0; accepted != null && k < accepted.length; k++) {
                if (info.extensions != null && info.extensions.policies != null
                        && IoUtils.equalBytes(accepted[k], info.extensions.policies.policyOid)) {
                    list.addElement(info);
                    break;
                }
            }
            if (accepted == null) {
                list.addElement(info);
            }
        }
        return list;
    }
}
