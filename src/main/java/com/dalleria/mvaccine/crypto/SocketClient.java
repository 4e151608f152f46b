package com.dalleria.mvaccine.crypto;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * TCP 소켓 클라이언트 — 바이너리 메시지 프레이밍.
 *
 * 프로토콜 프레임 구조:
 * - byte[0]: message type
 * - byte[1-2]: 페이로드 길이 (big-endian 2바이트, 최대 65536)
 * - byte[3+]: 페이로드 데이터
 *
 * 4인자 생성자는 주 서버 연결 실패 시 예비 서버로 재시도하고
 * SO_TIMEOUT을 TIMEOUT_MS (300초)로 설정.
 */
public final class SocketClient {

    protected Socket socket = null;
    protected DataOutputStream outputStream = null;
    protected DataInputStream inputStream = null;
    protected byte messageType;
    private boolean connected = false;

    public static final int TIMEOUT_MS = 300000;  // 300초 = 300,000ms


    /**
     * 3바이트 헤더를 읽고, 길이를 파싱하여 페이로드를 반환.
     * @return 페이로드 byte 배열 (길이 0이면 null)
     * @throws ConnectionException 길이 초과(>65536) 또는 IO 오류
     */
    public byte[] readMessage() throws ConnectionException {
        byte[] header = new byte[3];

        try {
            this.inputStream.readFully(header);
            this.messageType = header[0];
            // 2바이트 길이 파싱 (big-endian)
            int length = (header[1] & 255) * 256;
            length += header[2] & 255;

            if(length < 0 || length > 65536) {
                throw new ConnectionException(BerCodec.decode("") + length);
            }

            if(length == 0) {
                return null;
            }

            byte[] payload = new byte[length];
            this.inputStream.readFully(payload);
            return payload;
        } catch(IOException e) {
            throw new ConnectionException(SecretStore.decode(""));
        }
    }

    public SocketClient(String host, int port, String fallbackHost, int fallbackPort) throws ConnectionException {
        // ── 주 서버 접속 시도 ──
        try {
            InetAddress address = InetAddress.getByName(host);
            this.socket = new Socket(address, port);
            this.outputStream = new DataOutputStream(this.socket.getOutputStream());
            this.inputStream = new DataInputStream(this.socket.getInputStream());
            this.connected = true;
        } catch(IOException e) {}

        LogStub.logKeyed("", SecretStore.decode("") + this.connected);

        // ── 예비 서버 접속 ──
        if(!this.connected) {
            try {
                InetAddress fallbackAddress = InetAddress.getByName(fallbackHost);
                LogStub.logKeyed("", BerCodec.decode(""));
                LogStub.logKeyed("", SecretStore.decode("") + fallbackAddress + BerCodec.decode("") + fallbackPort);
                this.socket = new Socket(fallbackAddress, fallbackPort);
                LogStub.logKeyed("", SecretStore.decode(""));
                this.outputStream = new DataOutputStream(this.socket.getOutputStream());
                this.inputStream = new DataInputStream(this.socket.getInputStream());
            } catch(IOException e) {
                throw new ConnectionException(BerCodec.decode(""));
            }
        }

        // ── 수신 타임아웃 설정 (300초 = 5분) ──
        try {
            this.socket.setSoTimeout(TIMEOUT_MS);
        } catch(SocketException e) {
            e.printStackTrace();
        }
    }

    public SocketClient(String host, int port) throws ConnectionException {
        try {
            InetAddress address = InetAddress.getByName(host);
            this.socket = new Socket(address, port);
            this.outputStream = new DataOutputStream(this.socket.getOutputStream());
            this.inputStream = new DataInputStream(this.socket.getInputStream());
        } catch(IOException e) {
            throw new ConnectionException(BerCodec.decode(""));
        }
    }

    public void close() throws ConnectionException {
        try {
            if(this.inputStream != null) {
                this.inputStream.close();
            }

            if(this.outputStream != null) {
                this.outputStream.close();
            }

            if(this.socket != null) {
                this.socket.close();
            }

        } catch(IOException e) {
            throw new ConnectionException(SecretStore.decode("") + e.getMessage());
        }
    }

    /**
     * 3바이트 헤더(타입+길이)를 붙여서 소켓에 전송.
     * 페이로드 길이를 big-endian 2바이트로 헤더에 삽입.
     */
    public void writeMessage(byte[] payload, byte type) throws ConnectionException {
        try {
            byte[] frame = new byte[payload.length + 3];
            frame[0] = type;
            // 2바이트 길이 (big-endian)
            frame[1] = (byte)(payload.length >> 8 & 255);
            frame[2] = (byte)(payload.length & 255);
            System.arraycopy(payload, 0, frame, 3, payload.length);
            this.outputStream.write(frame);
        } catch(IOException e) {
            throw new ConnectionException(SecretStore.decode(""));
        }
    }

    public void readFully(byte[] buffer) throws IOException {
        int remaining = buffer.length;
        int offset =0;

        while (remaining > 0) {
            int read = inputStream.read(buffer, offset, remaining);
            if (read == -1) {
                break;
            }
            remaining -= read;
            offset += read;
        }

    }

    public void writeRaw(byte[] data) throws IOException {
        this.outputStream.write(data);
    }

    public void readRaw(byte[] buffer) throws Exception, IOException {
        this.readFully(buffer);
    }

    public static String decode(String encoded) {
        int length = encoded.length();
        char[] chars = new char[length];
        int index = length - 1;

        while(index >= 0) {
            char current = encoded.charAt(index);
            int previous = index - 1;
            chars[index] = (char)(current ^ 0x3a);
            if(previous < 0) {
                break;
            }

            index = previous - 1;
            chars[previous] = (char)(encoded.charAt(previous) ^ 0x31);
        }

        return new String(chars);
    }

    public static String decodeText(String encoded) {
        return encoded;
    }
}
