/*
 * Takes in TLP links on a server socket bound at construction. One thread accepts sockets and
 * starts a handshake thread for each. A handshake reads the channel's UUID and connection type
 * through uidReader, and pairs sockets by UUID through firstSockets. The first socket of a pair is
 * parked. The second one completes the pair into a ConnectionImpl, keyed by that UUID, which goes
 * to the factory's state handler for the type. close() stops the accept loop by closing the server
 * socket.
 */
package com.alvitra.sef.network.tlp.impl;

import com.alvitra.Trace;
import com.alvitra.lib.concurrent.FabricThreadManager;
import com.alvitra.lib.utils.Pair;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The listening side of TLP links: accepts the two sockets a connecting node opens, answers the
 * channel UID of each (a null reply for a connection type without state handler), and once both
 * have come makes the connection and hands it to the state handler of its type.
 */
public class ConnectionAcceptor {
    private final ConnectionFactoryImpl factory;
    private final ServerSocket serverSocket;
    /**
     * Concurrent because handshake threads run in parallel. It holds the first socket of each pair
     * until its partner with the same UUID arrives.
     */
    private final Map<UUID, Socket> firstSockets = new ConcurrentHashMap<>();
    private final TLPUtils.ConnectionChannelUidReader uidReader;

    public ConnectionAcceptor(ConnectionFactoryImpl factory, InetSocketAddress address) throws IOException {
        this.factory = factory;
        this.serverSocket = new ServerSocket();
        // If binding fails, the unbound socket is closed before the error is rethrown, so a failed
        // constructor leaves no socket open.
        try {
            serverSocket.bind(address);
        } catch (IOException | RuntimeException exception) {
            serverSocket.close();
            throw exception;
        }
        // The check given to the reader yields null when the factory has a state handler for the
        // channel's connection type (uid.second), and otherwise an InvalidConnectionTypeException
        // naming that type.
        uidReader = new TLPUtils.ConnectionChannelUidReader("EXCH:TLP.ConnectionChannel.UidReader",
                "Reads and answers the UID of a new connection channel.",
                uid -> factory.stateHandlers.containsKey(uid.second) ? null
                        : new InvalidConnectionTypeException("State handler for connection type '" + uid.second + "' does not exist."),
                true);
    }

    /**
     * Reports the port actually bound, which differs from the requested one when the address asked
     * for port 0.
     */
    public int getLocalPort() {
        return serverSocket.getLocalPort();
    }

    public void start() {
        FabricThreadManager.getInstance().createThread("EXCH:TLP.Acceptor", "Accepts TLP connection channels.", () -> {
            // The loop ends once close() has closed the server socket.
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    // A handshake runs on its own thread, so a slow peer does not hold up
                    // accepting other sockets.
                    FabricThreadManager.getInstance().createThread("EXCH:TLP.Handshake", "Validates a TLP connection channel.",
                            () -> handshake(socket)).start();
                } catch (IOException exception) {
                    // accept() throws once the socket is closed, so errors are logged only while
                    // it is still open.
                    if (!serverSocket.isClosed()) {
                        Trace.logException(this, exception, false);
                    }
                }
            }
        }).start();
    }

    private void handshake(Socket socket) {
        Socket first = null;
        try {
            Pair<UUID, Byte> uid = TLPUtils.getUid(uidReader, socket);
            // putIfAbsent is atomic: of two handshakes with one UUID, exactly one gets null and
            // parks its socket, then returns with the socket left open.
            first = firstSockets.putIfAbsent(uid.first, socket);
            if (first == null) {
                return;
            }
            // The two-argument remove drops the entry only if it still maps to this partner
            // socket.
            firstSockets.remove(uid.first, first);
            // The connecting node opens its sending channel first: it is this side's receiving one.
            ClientConnectionChannelImpl client = factory.channelFactory.createClientChannel(false);
            client.init(socket, false);
            ServerConnectionChannelImpl server = factory.channelFactory.createServerChannel(false);
            server.init(first, false);
            ConnectionImpl connection = factory.createConnection(client, server, uid.second);
            connection.setUniqueKey(uid.first);
            factory.getConnectionStateHandler(uid.second).connectionCreated(connection);
        } catch (Throwable exception) {
            Trace.logException(this, exception, false);
            TLPUtils.closeInvalidSocket(socket);
            if (first != null) {
                TLPUtils.closeInvalidSocket(first);
            }
        }
    }

    public void close() throws IOException {
        serverSocket.close();
    }
}
