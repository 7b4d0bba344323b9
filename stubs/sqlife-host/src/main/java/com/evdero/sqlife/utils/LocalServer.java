package com.evdero.sqlife.utils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the app's local MCP server, whose tools work on database connections that are not
 * part of this source. It listens on 127.0.0.1 at the given port and answers every request to
 * /mcp with 503, so the address shown in the preferences is reachable but serves no tools.
 */
public final class LocalServer {
    private static HttpServer server;

    private LocalServer() {
    }

    public static synchronized void start(int port) {
        if (server != null) return;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/mcp", exchange -> {
            var body = "MCP tools are not available in this build".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(503, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        server = null;
    }
}
