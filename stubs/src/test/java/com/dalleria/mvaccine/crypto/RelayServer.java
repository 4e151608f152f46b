// Stand-in for the signing relay server and the PC on its far side: speaks KSHsmNet's frames on a local port.
package com.dalleria.mvaccine.crypto;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class RelayServer extends Thread {
    private final ServerSocket server;
    public int mode = 1;
    public short exchangeStatus; // the status of the key exchange (frame 1)
    public short signStatus; // the status of the signed text's reply (frame 105)
    public byte purpose;
    public byte[][] policies = {};
    public List<String> requestCodes = new ArrayList<String>();
    public byte sourceFlag;
    public byte[][] sourceBlocks = {};
    public byte[] plainText = {};
    public byte[] handedCert;
    public byte[] handedKey;
    public final List<byte[]> received = new ArrayList<byte[]>();

    public RelayServer() throws IOException {
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        setDaemon(true);
    }

    public int port() {
        return server.getLocalPort();
    }

    @Override
    public void run() {
        try (Socket socket = server.accept()) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            while (true) {
                int type = in.read();
                if (type < 0) {
                    return;
                }
                byte[] payload = new byte[in.readUnsignedShort()];
                in.readFully(payload);
                byte[] reply = answer(type, payload);
                out.write(new byte[]{(byte) type, (byte) (reply.length >>> 8), (byte) reply.length});
                out.write(reply);
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private byte[] answer(int type, byte[] payload) {
        switch (type) {
            case 1:
                return new byte[]{(byte) (exchangeStatus >>> 8), (byte) exchangeStatus, (byte) mode};
            case 2:
                return new byte[]{0, 0, purpose};
            case 101:
                return HsmBase.fields(policies);
            case 111:
                return status(requestCodes.contains(new String(HsmBase.split(payload, 0)[0])) ? 0 : -501);
            case 103:
                byte[][] parts = new byte[sourceBlocks.length + 1][];
                parts[0] = new byte[]{sourceFlag};
                System.arraycopy(sourceBlocks, 0, parts, 1, sourceBlocks.length);
                return HsmBase.fields(parts);
            case 10:
            case 12:
                return plainText;
            case 102:
                if (payload.length == 0) {
                    return status(0);
                }
                byte[] handed = HsmBase.fields(handedCert, handedKey);
                byte[] reply = Arrays.copyOf(status(0), 2 + handed.length);
                System.arraycopy(handed, 0, reply, 2, handed.length);
                return reply;
            case 105:
            case 230:
                received.add(payload);
                return status(type == 105 ? signStatus : 0);
            default:
                return status(-1);
        }
    }

    private static byte[] status(int code) {
        return new byte[]{(byte) (code >>> 8), (byte) code};
    }
}
