package com.dalleria.mvaccine.crypto;

import android.content.Context;

import java.io.ByteArrayOutputStream;

/**
 * Relay payloads under KSHsmNet's frames: a payload is a list of fields, each a big-endian 16-bit length and its bytes;
 * a reply starts with a signed 16-bit status (0 = done).
 */
public class HsmBase {
    protected final Context context;
    protected final String name;
    protected int mode = 1;
    protected int flag;
    protected byte[][] blocks;
    protected int count;
    protected byte[] tail;
    protected byte[] payload;
    protected int errorCode;
    protected byte[][] acceptablePolicies;
    protected int policyCount;
    protected byte[] certificate;
    protected byte[] keyFile;

    public HsmBase(Context context) {
        this("", context);
    }

    public HsmBase(String name, Context context) {
        this.name = name;
        this.context = context;
    }

    static byte[] fields(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part.length >>> 8);
            out.write(part.length);
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    static byte[][] split(byte[] data, int offset) {
        java.util.ArrayList<byte[]> parts = new java.util.ArrayList<byte[]>();
        while (offset + 2 <= data.length) {
            int length = (data[offset] & 255) << 8 | data[offset + 1] & 255;
            offset += 2;
            byte[] part = new byte[length];
            System.arraycopy(data, offset, part, 0, length);
            parts.add(part);
            offset += length;
        }
        return parts.toArray(new byte[0][]);
    }

    static int status(byte[] reply) {
        return (short) ((reply[0] & 255) << 8 | reply[1] & 255);
    }

    // key exchange (frame 1): the client's name; the reply is status, then the mode of the session
    byte[] requestExchange() {
        return fields(name.getBytes());
    }

    int parseExchangeResult(byte[] reply) {
        mode = reply[2];
        return status(reply);
    }

    // acceptable certificate policies (frame 101): the reply lists the policy OIDs
    byte[] requestAcceptableList() {
        return fields();
    }

    void parseAcceptableList(byte[] reply) {
        acceptablePolicies = split(reply, 0);
        policyCount = acceptablePolicies.length;
    }

    // a signing request by its code (frame 111)
    byte[] encodeSignRequest(String request) {
        return fields(request.getBytes());
    }

    int checkSignResult(byte[] reply) {
        return status(reply);
    }

    // the text to sign (frame 103): the flag, then the blocks (or, for flags 3, 4, 19 and 20, one tail)
    byte[] buildSourceRequest() {
        return fields();
    }

    void parseSource(byte[] reply) {
        byte[][] parts = split(reply, 0);
        flag = parts[0][0];
        blocks = new byte[parts.length - 1][];
        System.arraycopy(parts, 1, blocks, 0, blocks.length);
        count = blocks.length;
        tail = count > 0 ? blocks[count - 1] : null;
    }

    // the plain text to sign in mode 2 (frame 10)
    byte[] encodePlainRequest() {
        return fields();
    }

    void processPlainResponse(byte[] reply) {
        payload = reply;
    }

    // mode 2 (frame 12): the signer's certificate goes first, the reply is the text to sign
    byte[] encodeCertificate(String certPath) {
        return IoUtils.readFile(certPath + SignCertKeyManager.SIGN_CERT_FILE_NAME);
    }

    void handleSignResponse(byte[] reply) {
        payload = reply;
    }

    // the PKCS#7 SignedData of the source with the key pair under certPath (frame 105); null with errorCode set on failure
    byte[] signBytes(String certPath, byte[] password) {
        byte[] source = mode == 2 ? payload : (flag == 3 || flag == 4 || flag == 19 || flag == 20) ? tail : joinBlocks();
        try {
            return new CryptoEnvelope().signWithKeyFile(source, IoUtils.readFile(certPath + SignCertKeyManager.SIGN_CERT_FILE_NAME),
                    IoUtils.readFile(certPath + SignCertKeyManager.SIGN_PRI_KEY_FILE_NAME), new String(password));
        } catch (CryptoException e) {
            errorCode = ErrorCodes.ERROR_GENERIC;
            return null;
        }
    }

    private byte[] joinBlocks() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < count; i++) {
            out.write(blocks[i], 0, blocks[i].length);
        }
        return out.toByteArray();
    }

    int parseSignatureResult(byte[] reply) {
        return status(reply);
    }

    // frame 102 without a certificate request
    byte[] encodeKeyBlock() {
        return fields();
    }

    int processEmResult(byte[] reply) {
        return status(reply);
    }

    // a message for the bill (frame 230) goes and comes back as it is
    byte[] wrapMessage(byte[] message) {
        return message;
    }

    byte[] decodeResponse(byte[] reply) {
        return reply;
    }

    // frame 2: the reply is status, then the purpose byte
    byte[] requestPurpose() {
        return fields();
    }

    // a certificate and its key file handed over (frame 102): status, then the certificate and the key file
    byte[] requestCertificate() {
        return fields(new byte[]{1});
    }

    int parseCertificateResponse(byte[] reply) {
        byte[][] parts = split(reply, 2);
        if (parts.length < 2) {
            return ErrorCodes.ERROR_GENERIC;
        }
        certificate = parts[0];
        keyFile = parts[1];
        return status(reply);
    }
}
