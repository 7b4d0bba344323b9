/*
 * Starts an HTTP server on the loopback address and gives each of the five function handlers its
 * own path, taken from the handler's Function annotation. Every request is wrapped in a new
 * HttpExchangeImpl with that handler's logger and one IndexSearcherCache, which all handlers
 * share, and is then passed to serve with the handler.
 */
package com.elnenia.jlucene;

import com.elnenia.jlucene.handlers.AnalyzerVerify;
import com.elnenia.jlucene.handlers.Index;
import com.elnenia.jlucene.handlers.Search;
import com.elnenia.jlucene.handlers.SearchWithStats;
import com.elnenia.jlucene.handlers.Stats;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.logging.Logger;

/**
 * Serves each function handler at "/" + its {@link Function} name on 127.0.0.1. The port is the
 * first argument, 8080 when none is given.
 */
public class JLuceneServer {

    public static HttpServer start(int port) throws IOException {
        // A backlog of 0 leaves the queue length to the system default, and port 0 lets the system
        // pick a free port.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        IndexSearcherCache cache = new IndexSearcherCache();
        for (HttpHandler handler : List.of(new Index(), new Search(), new SearchWithStats(), new Stats(), new AnalyzerVerify())) {
            Logger logger = Logger.getLogger(handler.getClass().getName());
            // A handler class without the Function annotation makes getAnnotation return null, so
            // start fails here before the server starts.
            server.createContext("/" + handler.getClass().getAnnotation(Function.class).name(),
                    exchange -> new HttpExchangeImpl(exchange, logger, cache).serve(handler));
        }
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        // A first argument that is not a number makes parseInt throw NumberFormatException.
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        // The port is read back from the bound address, so it is the real one even when 0 was
        // asked for.
        System.out.println("Serving on http://127.0.0.1:" + server.getAddress().getPort());
    }
}
