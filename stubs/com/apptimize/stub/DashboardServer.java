/*
 * Every message a client sends is also kept in a synchronized list that getReceived copies under
 * its lock, and sendCommand broadcasts each command to all open connections.
 */
package com.apptimize.stub;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * Stand-in for the live dashboard, which can't be reached here: a WebSocket server on 127.0.0.1 that logs what the
 * SDK sends and sends the commands it is told to (each line of its standard input, or {@link #sendCommand}).
 * Run: java -cp ... com.apptimize.stub.DashboardServer [port]
 */
public class DashboardServer extends WebSocketServer {
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    public DashboardServer(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
    }

    public String getEndpoint() {
        return "ws://127.0.0.1:" + getPort() + "/";
    }

    public List<String> getReceived() {
        synchronized (received) {
            return new ArrayList<String>(received);
        }
    }

    public void sendCommand(String command) {
        System.out.println("dashboard -> " + command);
        broadcast(command);
    }

    @Override
    public void onStart() {
        System.out.println("dashboard listening at " + getEndpoint());
    }

    @Override
    public void onOpen(WebSocket connection, ClientHandshake handshake) {
        System.out.println("dashboard: connected " + connection.getRemoteSocketAddress());
    }

    @Override
    public void onMessage(WebSocket connection, String message) {
        System.out.println("dashboard <- " + message);
        received.add(message);
    }

    @Override
    public void onClose(WebSocket connection, int code, String reason, boolean remote) {
        System.out.println("dashboard: closed " + code);
    }

    @Override
    public void onError(WebSocket connection, Exception e) {
        System.out.println("dashboard: error " + e);
    }

    public static void main(String[] args) throws Exception {
        DashboardServer server = new DashboardServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        server.start();
        BufferedReader commands = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line = commands.readLine(); line != null; line = commands.readLine()) {
            server.sendCommand(line);
        }
        server.stop();
    }
}
