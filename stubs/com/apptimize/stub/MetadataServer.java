package com.apptimize.stub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the metadata server, which is not reachable here. Plain Java on com.sun.net.httpserver,
 * bound to 127.0.0.1. A GET answers with the file stored in its folder under the requested path and an
 * ETag header, or 404 where there is none; a POST stores its body beside that path (appended to
 * {@code <path>.post}). Each request is logged on standard output.
 *
 * Usage: {@code MetadataServer [port [folder]]}; port 0 or none picks a free one, the folder defaults
 * to {@code stubs/metadata}. Tests call {@link #start(int, File)}.
 */
public final class MetadataServer implements HttpHandler {
    private final File dir;

    private MetadataServer(File dir) {
        this.dir = dir;
    }

    public static HttpServer start(int port, File dir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new MetadataServer(dir));
        server.start();
        System.out.println("MetadataServer: http://127.0.0.1:" + server.getAddress().getPort()
                + "/ serving " + dir.getAbsolutePath());
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File dir = new File(args.length > 1 ? args[1] : "stubs/metadata");
        start(port, dir);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        File file = new File(dir, path);
        int status;
        byte[] body = new byte[0];
        if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
            status = 404;
        } else if ("POST".equals(method)) {
            byte[] posted = readAll(exchange.getRequestBody());
            OutputStream out = new FileOutputStream(file.getPath() + ".post", true);
            try {
                out.write(posted);
                out.write('\n');
            } finally {
                out.close();
            }
            status = 200;
            body = "{}".getBytes("UTF-8");
        } else if (file.isFile()) {
            status = 200;
            body = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("ETag", "\"" + Integer.toHexString(Arrays.hashCode(body)) + "\"");
        } else {
            status = 404;
        }
        System.out.println("MetadataServer: " + method + " " + exchange.getRequestURI() + " -> " + status);
        if (status == 200) {
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
