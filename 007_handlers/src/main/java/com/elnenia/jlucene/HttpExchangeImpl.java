/*
 * Wraps the server's HttpExchange for a function handler. The constructor parses the query into
 * options and auxiliary file channels. The static getters cast the exchange a handler receives
 * back to this class to reach that per-request state, so they throw ClassCastException for any
 * exchange not built here. serve runs the handler against this object, collects its output in
 * memory, closes the request-body file if one was made, and only then sends status, length and
 * body through the wrapped exchange. The other overrides pass straight through to the wrapped
 * exchange.
 */
package com.elnenia.jlucene;

import com.elnenia.jlucene.options.JLuceneOptions;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpPrincipal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The exchange a function handler gets: the server's exchange with the request's options,
 * auxiliary files, logger and searcher cache, and a response body that is held until the handler
 * returns, then sent with status 200, or replaced by the error's message with status 400.
 */
public class HttpExchangeImpl extends HttpExchange {
    private final HttpExchange exchange;
    private final Logger logger;
    private final IndexSearcherCache indexSearcherCache;
    private final JLuceneOptions options;
    /**
     * Null when the query has no "aux" parameter; otherwise one channel per value, in the order
     * the values appear.
     */
    private final InputChannel[] auxiliaryFiles;
    /**
     * Handlers write here through getResponseBody, and nothing reaches the client until serve
     * sends it.
     */
    private final ByteArrayOutputStream responseBody = new ByteArrayOutputStream();
    /**
     * Created on the first getRequestChannel call and closed in serve.
     */
    private FileChannel requestChannel;

    public HttpExchangeImpl(HttpExchange exchange, Logger logger, IndexSearcherCache indexSearcherCache) {
        this.exchange = exchange;
        this.logger = logger;
        this.indexSearcherCache = indexSearcherCache;
        Map<String, List<String>> parameters = Util.queryParameters(exchange.getRequestURI());
        this.options = new JLuceneOptions(parameters);
        List<String> aux = parameters.get("aux");
        this.auxiliaryFiles = aux == null ? null : aux.stream().map(p -> new InputChannel(Path.of(p))).toArray(InputChannel[]::new);
    }

    public static Logger getLogger(HttpExchange exchange) {
        return ((HttpExchangeImpl) exchange).logger;
    }

    public static JLuceneOptions getOptions(HttpExchange exchange) {
        return ((HttpExchangeImpl) exchange).options;
    }

    public static InputChannel[] getAuxiliaryFiles(HttpExchange exchange) {
        return ((HttpExchangeImpl) exchange).auxiliaryFiles;
    }

    public static IndexSearcherCache getIndexSearcherCache(HttpExchange exchange) {
        return ((HttpExchangeImpl) exchange).indexSearcherCache;
    }

    /** The request body as a file, deleted when the request ends. */
    public static FileChannel getRequestChannel(HttpExchange exchange) throws IOException {
        HttpExchangeImpl impl = (HttpExchangeImpl) exchange;
        // The body is copied from its stream only on the first call; later calls return the same
        // channel, which shares one position.
        if (impl.requestChannel == null) {
            Path file = Files.createTempFile("jlucene", ".request");
            try {
                Files.copy(impl.getRequestBody(), file, StandardCopyOption.REPLACE_EXISTING);
                // DELETE_ON_CLOSE removes the temp file when serve closes this channel.
                impl.requestChannel = FileChannel.open(file, StandardOpenOption.READ, StandardOpenOption.DELETE_ON_CLOSE);
            } catch (IOException | RuntimeException e) {
                // No channel owns the file yet, so it is deleted here and the error rethrown;
                // requestChannel stays null, so a later call starts over.
                Files.deleteIfExists(file);
                throw e;
            }
        }
        return impl.requestChannel;
    }

    /** Runs the handler on this exchange and answers the request. */
    public void serve(HttpHandler handler) throws IOException {
        int status = 200;
        byte[] body;
        try {
            handler.handle(this);
            // The buffered body is used only when the handler returns normally; anything it wrote
            // before throwing is dropped.
            body = responseBody.toByteArray();
        } catch (Exception e) {
            logger.log(Level.WARNING, "Request " + getRequestURI() + " failed", e);
            status = 400;
            // String.valueOf turns a null message into "null", so the 400 reply always has text.
            body = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
        } finally {
            // Runs on success and on failure, so the request's temp file is gone before the reply
            // is sent.
            if (requestChannel != null) {
                requestChannel.close();
            }
        }
        // A length of -1 tells the server there is no body; for example, a handler that writes
        // nothing gets 200 with -1 and no body.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            // The wrapped exchange's stream is written here, because this class's getResponseBody
            // returns the buffer.
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    @Override
    public OutputStream getResponseBody() {
        // Overridden so that handler output lands in the buffer and is sent only by serve.
        return responseBody;
    }

    @Override
    public Headers getRequestHeaders() {
        return exchange.getRequestHeaders();
    }

    @Override
    public Headers getResponseHeaders() {
        return exchange.getResponseHeaders();
    }

    @Override
    public URI getRequestURI() {
        return exchange.getRequestURI();
    }

    @Override
    public String getRequestMethod() {
        return exchange.getRequestMethod();
    }

    @Override
    public HttpContext getHttpContext() {
        return exchange.getHttpContext();
    }

    @Override
    public void close() {
        exchange.close();
    }

    @Override
    public InputStream getRequestBody() {
        return exchange.getRequestBody();
    }

    @Override
    public void sendResponseHeaders(int rCode, long responseLength) throws IOException {
        exchange.sendResponseHeaders(rCode, responseLength);
    }

    @Override
    public InetSocketAddress getRemoteAddress() {
        return exchange.getRemoteAddress();
    }

    @Override
    public int getResponseCode() {
        return exchange.getResponseCode();
    }

    @Override
    public InetSocketAddress getLocalAddress() {
        return exchange.getLocalAddress();
    }

    @Override
    public String getProtocol() {
        return exchange.getProtocol();
    }

    @Override
    public Object getAttribute(String name) {
        return exchange.getAttribute(name);
    }

    @Override
    public void setAttribute(String name, Object value) {
        exchange.setAttribute(name, value);
    }

    @Override
    public void setStreams(InputStream i, OutputStream o) {
        exchange.setStreams(i, o);
    }

    @Override
    public HttpPrincipal getPrincipal() {
        return exchange.getPrincipal();
    }
}
