/*
 * Holds DER byte constants for algorithm identifiers, object identifiers and one attribute prefix,
 * used both for matching decoded input and for writing encodings. The arrays come in two layouts.
 * Each *_ALG array is a complete sequence that can be copied straight into output. Each *_OID
 * array is a single OID element whose two-byte header ends in a byte counting the bytes after it.
 * CmsEnvelope compares decoded OID content against these arrays from index 2 on, but writes
 * PBE_SHA1_SEED_CBC_OID out whole.
 */
package com.dalleria.mvaccine.crypto;

/**
 * ASN.1 object identifier and algorithm identifier byte arrays.
 */
public final class ObjectIds {

    public static final byte[] EMPTY_I = {};

    // DER AlgorithmIdentifier: rsaEncryption with NULL parameters
    public static final byte[] RSA_ENCRYPTION_ALG = {
            0x30, 0x0D, 0x06, 0x09, 0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 0x01, 0x01, 0x01, 0x05, 0x00
    };

    public static final byte[] EMPTY_W = {};

    public static final byte[] EMPTY_G = {};

    public static final byte[] EMPTY_L = {};

    /**
     * Same 15-byte layout as the RSA identifier above; the MD5, SHA-1 and SHA-256 variants differ
     * only at index 12, so a byte-wise comparison tells them apart.
     */
    public static final byte[] MD5_WITH_RSA_ALG = {
            0x30, 0x0D, 0x06, 0x09, 0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 0x01, 0x01, 0x04, 0x05, 0x00
    };

    public static final byte[] SHA1_WITH_RSA_ALG = {
            0x30, 0x0D, 0x06, 0x09, 0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 0x01, 0x01, 0x05, 0x05, 0x00
    };

    public static final byte[] SHA256_WITH_RSA_ALG = {
            0x30, 0x0D, 0x06, 0x09, 0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 0x01, 0x01, 0x0B, 0x05, 0x00
    };

    /**
     * Byte-for-byte identical to RSA_ENCRYPTION_ALG, so any input that matches one also matches
     * the other.
     */
    public static final byte[] RSA_PKCS1_ALG = {
            0x30, 0x0D, 0x06, 0x09, 0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 0x01, 0x01, 0x01, 0x05, 0x00
    };

    /**
     * Shorter than the RSA identifiers (11 bytes against 15), so comparisons must use each
     * constant's own length.
     */
    public static final byte[] SHA1_ALG = {
            0x30, 0x09, 0x06, 0x05, 0x2B, 0x0E, 0x03, 0x02, 0x1A, 0x05, 0x00
    };

    public static final byte[] EMPTY_T = {};

    public static final byte[] EMPTY_H = {};

    public static final byte[] EMPTY_BIG_G = {};

    public static final byte[] EMPTY_Z = {};

    public static final byte[] EMPTY_D = {};

    public static final byte[] EMPTY_B = {};

    public static final byte[] EMPTY_A = {};

    public static final byte[] EMPTY_K = {};

    public static final byte[] EMPTY_K2 = {};

    public static final byte[] EMPTY_O = {};

    public static final byte[] EMPTY_J = {};

    public static final byte[] EMPTY_P = {};

    public static final byte[] EMPTY_N = {};

    public static final byte[] EMPTY_Q = {};

    public static final byte[] EMPTY_B2 = {};

    public static final byte[] EMPTY_C = {};

    public static final byte[] EMPTY_L2 = {};

    public static final byte[] EMPTY_M = {};

    public static final byte[] EMPTY_X = {};

    public static final byte[] EMPTY_O2 = {};

    public static final byte[] EMPTY_R = {};

    public static final byte[] EMPTY_F = {};

    public static final byte[] EMPTY_H2 = {};

    public static final byte[] EMPTY_Q2 = {};

    /**
     * Matched by CmsEnvelope in both parseAlgorithm and parseEncryptionScheme, from index 2 over
     * the decoded OID's length.
     */
    public static final byte[] SEED_CBC_OID = {
            0x06, 0x08, 0x2A, (byte) 0x83, 0x1A, (byte) 0x8C, (byte) 0x9A, 0x44, 0x01, 0x04
    };

    /**
     * Differs from SEED_CBC_OID only in its last byte; encodeAlgorithm always writes this
     * identifier.
     */
    public static final byte[] PBE_SHA1_SEED_CBC_OID = {
            0x06, 0x08, 0x2A, (byte) 0x83, 0x1A, (byte) 0x8C, (byte) 0x9A, 0x44, 0x01, 0x0F
    };

    /**
     * Accepted only inside the nested structure, by parseKeyDerivation; any other key-derivation
     * OID throws there.
     */
    public static final byte[] PBKDF2_OID = {
            0x06, 0x09, 0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 0x01, 0x05, 0x0C
    };

    /**
     * The only outer OID that makes CmsEnvelope parse nested key-derivation and scheme structures
     * and read an IV.
     */
    public static final byte[] PBES2_OID = {
            0x06, 0x09, 0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 0x01, 0x05, 0x0D
    };

    public static final byte[] EMPTY_J2 = {};

    /**
     * This is only a prefix: each length byte in it counts 20 more bytes than the array holds
     * (0x27 is 39, while 19 bytes follow it here), so the caller must append exactly 20 value
     * bytes for the encoding to close.
     */
    public static final byte[] RANDOM_NUM_ATTRIBUTE_HEADER = {
            (byte) 0xA0, 0x27, 0x30, 0x25, 0x06, 0x0A, 0x2A, (byte) 0x83, 0x1A, (byte) 0x8C, (byte) 0x9A, 0x44, 0x0A, 0x01, 0x01, 0x03, 0x31, 0x17, 0x03, 0x15, 0x00
    };

    /**
     * This and the next two identifiers differ only in their last byte.
     */
    public static final byte[] DATA_OID = {
            0x06, 0x09, 0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 0x01, 0x07, 0x01
    };

    public static final byte[] SIGNED_DATA_OID = {
            0x06, 0x09, 0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 0x01, 0x07, 0x02
    };

    public static final byte[] ENVELOPED_DATA_OID = {
            0x06, 0x09, 0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 0x01, 0x07, 0x03
    };

    // X.500 name attributes: commonName, organizationalUnitName, organizationName, countryName
    public static final byte[] COMMON_NAME_OID = {0x06, 0x03, 0x55, 0x04, 0x03};
    public static final byte[] ORGANIZATIONAL_UNIT_OID = {0x06, 0x03, 0x55, 0x04, 0x0B};
    public static final byte[] ORGANIZATION_OID = {0x06, 0x03, 0x55, 0x04, 0x0A};
    public static final byte[] COUNTRY_OID = {0x06, 0x03, 0x55, 0x04, 0x06};

    // certificate extensions: authorityKeyIdentifier, subjectKeyIdentifier, keyUsage, certificatePolicies,
    // subjectAltName, cRLDistributionPoints, authorityInfoAccess, basicConstraints
    public static final byte[] AUTHORITY_KEY_ID_OID = {0x06, 0x03, 0x55, 0x1D, 0x23};
    public static final byte[] SUBJECT_KEY_ID_OID = {0x06, 0x03, 0x55, 0x1D, 0x0E};
    public static final byte[] KEY_USAGE_OID = {0x06, 0x03, 0x55, 0x1D, 0x0F};
    public static final byte[] CERTIFICATE_POLICIES_OID = {0x06, 0x03, 0x55, 0x1D, 0x20};
    public static final byte[] SUBJECT_ALT_NAME_OID = {0x06, 0x03, 0x55, 0x1D, 0x11};
    public static final byte[] CRL_DISTRIBUTION_POINTS_OID = {0x06, 0x03, 0x55, 0x1D, 0x1F};
    /**
     * The only extension identifier here outside the five-byte group; its header declares 8
     * content bytes, against 3 for the others.
     */
    public static final byte[] AUTHORITY_INFO_ACCESS_OID = {0x06, 0x08, 0x2B, 0x06, 0x01, 0x05, 0x05, 0x07, 0x01, 0x01};
    public static final byte[] BASIC_CONSTRAINTS_OID = {0x06, 0x03, 0x55, 0x1D, 0x13};

    // certificate policy OIDs (content bytes) mapped to usage names; which policy each names is hidden with those names
    public static final byte[] POLICY_OID_1 = {};
    public static final byte[] POLICY_OID_2 = {};
    public static final byte[] POLICY_OID_3 = {};
    public static final byte[] POLICY_OID_4 = {};
    public static final byte[] POLICY_OID_5 = {};
    public static final byte[] POLICY_OID_6 = {};
    public static final byte[] POLICY_OID_7 = {};
    public static final byte[] POLICY_OID_8 = {};
    public static final byte[] POLICY_OID_9 = {};
    public static final byte[] POLICY_OID_10 = {};
    public static final byte[] POLICY_OID_11 = {};
    public static final byte[] POLICY_OID_12 = {};
    public static final byte[] POLICY_OID_13 = {};
    public static final byte[] POLICY_OID_14 = {};
    public static final byte[] POLICY_OID_15 = {};
}
