/*
 * A hand-written WebSocket client. connect starts a thread that opens a plain or TLS socket,
 * performs the HTTP upgrade handshake, then loops in readFrames, passing complete text or binary
 * messages, closes and errors to the ConnectionCallback. Outgoing frames go through the
 * synchronized sendFrame, so pongs and close echoes from the reader thread do not interleave with
 * callers' sends. The volatile closed flag links both sides: close sets it, the read loop stops on
 * it, and an IOException after it is set is not reported.
 */
package com.apptimize;

import android.util.Base64;
import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

/**
 * A WebSocket connection (RFC 6455) over a socket: the handshake, then text frames out and frames in.
 */
class ConnectionRequest {
    /**
     * Appended to the client key before SHA-1 hashing to compute the Sec-WebSocket-Accept value
     * the server must return.
     */
    private static final String ACCEPT_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
    /**
     * Opcodes are the low four bits of a frame's first byte; pong (10) is written as a literal in
     * readFrames.
     */
    private static final int OP_CONTINUATION = 0;
    private static final int OP_TEXT = 1;
    private static final int OP_BINARY = 2;
    private static final int OP_CLOSE = 8;
    private static final int OP_PING = 9;

    private final URI uri;
    private final ConnectionCallback callback;
    private final List<Pair<String, String>> headers;
    private final SecureRandom random = new SecureRandom();
    private Socket socket;
    private OutputStream out;
    private volatile boolean closed;

    ConnectionRequest(URI uri, ConnectionCallback callback, List<Pair<String, String>> headers) {
        this.uri = uri;
        this.callback = callback;
        this.headers = headers;
    }

    // Opens the connection on its own thread, which then reads the incoming frames
    void connect() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    PrefixedDataInputStream in = open();
                    callback.onOpen();
                    readFrames(in);
                } catch (IOException e) {
                    if (!closed) {
                        callback.onError(e);
                    }
                } finally {
                    // The socket is closed whenever the reader thread ends, whether by close
                    // frame, closed flag or error.
                    closeSocket();
                }
            }
        }, ConnectionRequest.class.getSimpleName()).start();
    }

    private PrefixedDataInputStream open() throws IOException {
        boolean secure = "wss".equals(uri.getScheme());
        int port = uri.getPort() != -1 ? uri.getPort() : secure ? 443 : 80;
        socket = secure ? SSLSocketFactory.getDefault().createSocket(uri.getHost(), port) : new Socket(uri.getHost(), port);
        out = socket.getOutputStream();
        PrefixedDataInputStream in = new PrefixedDataInputStream(socket.getInputStream());

        // Sixteen random bytes encode to a 24-character base64 key sent as Sec-WebSocket-Key.
        byte[] nonce = new byte[16];
        random.nextBytes(nonce);
        String key = Base64.encodeToString(nonce, Base64.NO_WRAP);
        String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
        StringBuilder request = new StringBuilder()
                .append("GET ").append(uri.getRawQuery() == null ? path : path + '?' + uri.getRawQuery()).append(" HTTP/1.1\r\n")
                .append("Host: ").append(uri.getHost()).append(':').append(port).append("\r\n")
                .append("Upgrade: websocket\r\nConnection: Upgrade\r\n")
                .append("Sec-WebSocket-Key: ").append(key).append("\r\n")
                .append("Sec-WebSocket-Version: 13\r\n");
        for (Pair<String, String> header : headers) {
            request.append(header.first).append(": ").append(header.second).append("\r\n");
        }
        out.write(request.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
        out.flush();

        StatusLine status = StatusLine.parse(readLine(in));
        // A null parse result or any code other than 101 fails the connection.
        if (status == null || status.statusCode != 101) {
            throw new IOException(String.valueOf(status));
        }
        String accepted = null;
        // Headers are read until the blank line or end of stream; the last Sec-WebSocket-Accept,
        // matched case-insensitively, wins.
        for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Sec-WebSocket-Accept")) {
                accepted = line.substring(colon + 1).trim();
            }
        }
        // acceptKey never returns null, so a missing header fails here just like a wrong value.
        if (!acceptKey(key).equals(accepted)) {
            throw new IOException(accepted);
        }
        return in;
    }

    private static String acceptKey(String key) throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest((key + ACCEPT_GUID).getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    /**
     * Reads up to LF, dropping every CR; null only when the stream ends before any byte of the
     * line.
     */
    private static String readLine(PrefixedDataInputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return c == -1 && line.size() == 0 ? null : line.toString("UTF-8");
    }

    private void readFrames(PrefixedDataInputStream in) throws IOException {
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        int messageOpcode = OP_TEXT;
        while (!closed) {
            int first = in.readUnsignedByte();
            int second = in.readUnsignedByte();
            // The top bit of the first byte is FIN; the second byte holds the mask bit and a 7-bit
            // length.
            int opcode = first & 0x0F;
            long length = second & 0x7F;
            // 126 means a 16-bit length follows and 127 a 64-bit one; e.g. a 300-byte payload
            // arrives as 126 then 0x012C.
            if (length == 126) {
                length = in.readUnsignedShort();
            } else if (length == 127) {
                length = in.readLong();
            }
            byte[] mask = (second & 0x80) != 0 ? in.readFully(4) : null;
            byte[] payload = in.readFully((int) length);
            // A masked frame is XORed with its 4-byte key cycled over the payload.
            if (mask != null) {
                for (int i = 0; i < payload.length; i++) {
                    payload[i] ^= mask[i % 4];
                }
            }
            if (opcode == OP_CLOSE) {
                // Without a two-byte status the code is 1005; e.g. payload 03 E8 gives 1000 and an
                // empty reason.
                int code = payload.length >= 2 ? ((payload[0] & 0xFF) << 8) | (payload[1] & 0xFF) : 1005;
                String reason = payload.length > 2 ? new String(payload, 2, payload.length - 2, StandardCharsets.UTF_8) : "";
                // The close payload is echoed back before the flag is set and the callback told,
                // which ends the loop.
                sendFrame(OP_CLOSE, payload);
                closed = true;
                callback.onClose(code, reason);
                return;
            } else if (opcode == OP_PING) {
                // A ping is answered with a pong (0x0A) carrying the same payload.
                sendFrame(0x0A, payload);
            } else if (opcode == OP_TEXT || opcode == OP_BINARY || opcode == OP_CONTINUATION) {
                // A text or binary frame starts a new message and fixes its type; continuation
                // frames append until a frame with FIN set delivers the whole message. Frames with
                // other opcodes are skipped.
                if (opcode != OP_CONTINUATION) {
                    messageOpcode = opcode;
                    message.reset();
                }
                message.write(payload);
                if ((first & 0x80) != 0) {
                    if (messageOpcode == OP_TEXT) {
                        callback.onMessage(message.toString("UTF-8"));
                    } else {
                        callback.onBinary(message.toByteArray());
                    }
                }
            }
        }
    }

    void send(String text) throws IOException {
        // Text always goes out as one unfragmented frame with FIN set.
        sendFrame(OP_TEXT, text.getBytes(StandardCharsets.UTF_8));
    }

    // Client frames are always masked
    private synchronized void sendFrame(int opcode, byte[] payload) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0x80 | opcode);
        // The shortest length form is chosen, each with mask bit 0x80; e.g. 200 bytes give 0xFE,
        // 0x00, 0xC8.
        if (payload.length < 126) {
            frame.write(0x80 | payload.length);
        } else if (payload.length <= 0xFFFF) {
            frame.write(0x80 | 126);
            frame.write(payload.length >> 8);
            frame.write(payload.length);
        } else {
            frame.write(0x80 | 127);
            for (int shift = 56; shift >= 0; shift -= 8) {
                frame.write((int) ((long) payload.length >> shift));
            }
        }
        // A fresh random mask per frame is written after the length and XORed over the payload.
        byte[] mask = new byte[4];
        random.nextBytes(mask);
        frame.write(mask);
        for (int i = 0; i < payload.length; i++) {
            frame.write(payload[i] ^ mask[i % 4]);
        }
        out.write(frame.toByteArray());
        out.flush();
    }

    void close() {
        if (closed) {
            return;
        }
        // The flag is set first so the reader loop treats the coming socket failure as expected,
        // not as an error.
        closed = true;
        try {
            if (out != null) {
                // The close frame carries status 1000 (0x03E8) and is sent only once an output
                // stream exists.
                sendFrame(OP_CLOSE, new byte[] {0x03, (byte) 0xE8});
            }
        } catch (IOException e) {
            // the socket is closed below either way
        } finally {
            closeSocket();
        }
    }

    private void closeSocket() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            // nothing left to release
        }
    }
}
