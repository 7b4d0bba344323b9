/*
 * Assembles and starts an embedded Jetty server with one Jersey container under /dropbox, then a
 * TLP connection acceptor on a second port; the constructor returns only after both have started.
 * A servlet filter buffers multipart bodies in KeptBodyRequest, so AuthorizedRequestFilter and the
 * resource can each read them from the start. stop() closes the acceptor, then destroys the
 * connection factory, then stops Jetty; main reads the settings and blocks until Jetty stops.
 */
package com.alvitra.sef.network.http.server.jetty;

import com.alvitra.cli.tlp.FabricConnection;
import com.alvitra.lib.concurrent.ThreadPoolType;
import com.alvitra.sef.network.http.server.Version;
import com.alvitra.sef.network.http.server.dropbox.DropBoxConfigurator;
import com.alvitra.sef.network.http.server.dropbox.DropBoxException;
import com.alvitra.sef.network.http.server.dropbox.DropBoxResource;
import com.alvitra.sef.network.http.server.dropbox.DropBoxServiceImpl;
import com.alvitra.sef.network.http.server.dropbox.DropBoxSwaggerResource;
import com.alvitra.sef.network.http.server.jaxrs.AuthorizedRequestFilter;
import com.alvitra.sef.network.http.server.jaxrs.exception.AbstractExceptionMapper;
import com.alvitra.sef.network.http.server.jaxrs.injection.ServiceInjectResolver;
import com.alvitra.sef.network.http.server.jaxrs.swagger.FileParamProvider;
import com.alvitra.sef.network.tlp.impl.ConnectionAcceptor;
import com.alvitra.sef.network.tlp.impl.ConnectionFactoryImpl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ReadListener;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import com.fasterxml.jackson.jaxrs.json.JacksonJsonProvider;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;

/**
 * Starts the HTTP server with the DropBox REST resources under /dropbox, and the TLP listener.
 * Settings (system properties): alvitra.http.host (127.0.0.1), alvitra.http.port (8080),
 * alvitra.tlp.port (7070); a port of 0 takes a free one.
 */
public class HTTPServer {
    private final Server server;
    private final ConnectionFactoryImpl connectionFactory;
    private final ConnectionAcceptor acceptor;

    public HTTPServer(String host, int httpPort, int tlpPort) throws Exception {
        ServletContextHandler context = new ServletContextHandler();
        context.setContextPath("/dropbox");
        // The single service gets a fabric connection for the process's user, the servlet context
        // and an acceptor configuration named http with drop boxes on, all before the resolver is
        // given it.
        DropBoxServiceImpl dropBoxService = new DropBoxServiceImpl();
        dropBoxService.setFabricConnection(new FabricConnection(System.getProperty("user.name")));
        dropBoxService.setServletContext(context.getServletContext());
        dropBoxService.setDropBoxConfigurator(new DropBoxConfigurator(new DropBoxConfigurator.AcceptorConfiguration("http", true)));
        // Resources, the Jackson JSON provider and the authorization filter are registered by
        // class. The resolver gives @ServiceInject fields dropBoxService, FileParamProvider passes
        // FileParam parameters as null, and the anonymous mapper answers a DropBoxException with
        // its own status and a JSON error body.
        ResourceConfig config = new ResourceConfig(DropBoxSwaggerResource.class, DropBoxResource.class, JacksonJsonProvider.class, AuthorizedRequestFilter.class)
                .register(new ServiceInjectResolver(dropBoxService).binder())
                .register(FileParamProvider.binder())
                .register(new AbstractExceptionMapper<DropBoxException>() {
                    @Override
                    protected int getStatus(DropBoxException exception) {
                        return exception.getStatus();
                    }
                });
        // Mapped to every path for REQUEST dispatches; the filter wraps only multipart requests,
        // and all others pass through unchanged, so their bodies are streamed as usual.
        context.addFilter(new FilterHolder(new Filter() {
            @Override
            public void init(FilterConfig filterConfig) {
            }

            @Override
            public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
                // A request without a content type counts as not multipart, and the null check
                // keeps startsWith from being called on null.
                boolean multipart = request.getContentType() != null && request.getContentType().startsWith("multipart/");
                chain.doFilter(multipart ? new KeptBodyRequest((HttpServletRequest) request) : request, response);
            }

            @Override
            public void destroy() {
            }
        }), "/*", EnumSet.of(DispatcherType.REQUEST));
        context.addServlet(new ServletHolder(new ServletContainer(config)), "/*");
        // The server binds to the given host and port; getHttpPort later reads the port that was
        // actually bound.
        server = new Server(new InetSocketAddress(host, httpPort));
        server.setHandler(context);
        // Jetty starts before the TLP side, so a TLP failure below has to stop Jetty again.
        server.start();

        // These locals stay null until each object exists, which tells the cleanup which ones to
        // close.
        ConnectionFactoryImpl factory = null;
        ConnectionAcceptor tlpAcceptor = null;
        try {
            // The factory prints each new connection's unique key to standard output and runs on a
            // fixed pool of 2 threads.
            factory = new ConnectionFactoryImpl(
                    connection -> System.out.println("TLP connection " + connection.getUniqueKey()), ThreadPoolType.FIXED, 2);
            tlpAcceptor = new ConnectionAcceptor(factory, new InetSocketAddress(host, tlpPort));
            tlpAcceptor.start();
        } catch (Throwable e) {
            try {
                if (tlpAcceptor != null) {
                    tlpAcceptor.close();
                }
                if (factory != null) {
                    factory.destroy();
                }
            } finally {
                server.stop();
            }
            throw e;
        }
        // The final fields are assigned only after both TLP objects have started.
        connectionFactory = factory;
        acceptor = tlpAcceptor;
    }

    /** A request whose body is read anew from its start each time (the authorization filter reads a multipart form's fields before the resource). */
    private static class KeptBodyRequest extends HttpServletRequestWrapper {
        private final byte[] body;

        KeptBodyRequest(HttpServletRequest request) throws IOException {
            super(request);
            // The whole body is read into memory once, when the wrapper is built, so an upload is
            // held in full for the life of the request.
            body = request.getInputStream().readAllBytes();
        }

        @Override
        public ServletInputStream getInputStream() {
            // Each call makes a fresh stream over the same bytes, so every reader starts at byte
            // 0; a 10-byte body read fully by the filter is again 10 bytes for the resource.
            ByteArrayInputStream input = new ByteArrayInputStream(body);
            return new ServletInputStream() {
                @Override
                public int read() {
                    return input.read();
                }

                @Override
                public int read(byte[] buffer, int offset, int length) {
                    return input.read(buffer, offset, length);
                }

                @Override
                public boolean isFinished() {
                    // Finished once no bytes remain. Reads come from memory and never wait, which
                    // is why isReady returns true.
                    return input.available() == 0;
                }

                @Override
                public boolean isReady() {
                    return true;
                }

                @Override
                public void setReadListener(ReadListener listener) {
                    // Asynchronous reading is not offered by this wrapper: setting a read listener
                    // throws UnsupportedOperationException.
                    throw new UnsupportedOperationException();
                }
            };
        }
    }

    public int getHttpPort() {
        // Taken from the server's URI, so after a start on port 0 this is the port actually bound.
        return server.getURI().getPort();
    }

    public int getTlpPort() {
        // Likewise asks the acceptor for its bound local port rather than returning the port that
        // was requested.
        return acceptor.getLocalPort();
    }

    public void stop() throws Exception {
        // Shuts down in the reverse of the order in which the constructor started them: the TLP
        // acceptor, then the factory, then Jetty.
        acceptor.close();
        connectionFactory.destroy();
        server.stop();
    }

    public static void main(String[] args) throws Exception {
        // Each setting falls back to its default when the system property is unset.
        String host = System.getProperty("alvitra.http.host", "127.0.0.1");
        HTTPServer httpServer = new HTTPServer(host, Integer.getInteger("alvitra.http.port", 8080), Integer.getInteger("alvitra.tlp.port", 7070));
        System.out.println(Version.getVendorString());
        System.out.println("HTTP server on http://" + host + ":" + httpServer.getHttpPort() + "/dropbox, TLP listener on " + host + ":" + httpServer.getTlpPort());
        // join blocks the main thread until the Jetty server stops.
        httpServer.server.join();
    }
}
