/*
 * Connects a client ConnectionFactoryImpl to a server-side one over loopback TCP. The server
 * factory's new-connection callback puts each accepted connection into a bounded queue that the
 * tests poll, and a ConnectionAcceptor listens for it on a free port. The client factory's own
 * callback does nothing. Teardown closes the acceptor first and then destroys both factories. One
 * test matches the unique keys on both ends, and the other checks how connection type bytes are
 * validated.
 */
package com.alvitra.sef.network.tlp.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alvitra.lib.concurrent.ThreadPoolType;
import com.alvitra.sef.FabricException;
import com.alvitra.sef.network.LinkAddress;
import com.alvitra.sef.network.LinkProtocol;
import com.alvitra.sef.network.tlp.Connection;
import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ConnectionFactoryImplTest {
    /**
     * With capacity 4, accepted::add throws IllegalStateException on a fifth connection that is
     * not polled.
     */
    private final BlockingQueue<Connection> accepted = new ArrayBlockingQueue<>(4);
    private ConnectionFactoryImpl server;
    private ConnectionFactoryImpl client;
    private ConnectionAcceptor acceptor;
    private LinkAddress address;

    @Before
    public void listen() throws Exception {
        server = new ConnectionFactoryImpl(accepted::add, ThreadPoolType.FIXED, 2);
        acceptor = new ConnectionAcceptor(server, new InetSocketAddress("127.0.0.1", 0));
        acceptor.start();
        // The address is built after start, so getLocalPort returns the port actually bound.
        address = new LinkAddress(LinkProtocol.TLP, new InetSocketAddress("127.0.0.1", acceptor.getLocalPort()));
        client = new ConnectionFactoryImpl(connection -> { }, ThreadPoolType.FIXED, 2);
    }

    @After
    public void close() throws Exception {
        acceptor.close();
        client.destroy();
        server.destroy();
    }

    /** Both channels of a new connection are confirmed, and both sides know it by one key. */
    @Test
    public void clientCompletesHandshake() throws Exception {
        Connection connection = client.createConnection(address, 5000);
        // poll waits up to ten seconds and returns null on timeout, in which case the next line
        // fails.
        Connection other = accepted.poll(10, TimeUnit.SECONDS);
        assertEquals(connection.getUniqueKey(), other.getUniqueKey());
        connection.close();
        other.close();
    }

    @Test
    public void connectionTypeWithoutHandlerRefused() throws Exception {
        // Type 7 has a handler on the client only. The create still fails, reported as a
        // FabricException whose cause is InvalidConnectionTypeException.
        client.addConnectionStateHandler((byte) 7, connection -> { });
        try {
            client.createConnection(address, 5000, (byte) 7);
            fail();
        } catch (FabricException expected) {
            assertEquals("Validation of connection channel failed.", expected.getMessage());
            assertTrue(expected.getCause() instanceof InvalidConnectionTypeException);
        }
        try {
            // Type 8 has no handler on the client, so InvalidConnectionTypeException is thrown
            // directly.
            client.createConnection(address, 5000, (byte) 8);
            fail();
        } catch (InvalidConnectionTypeException expected) {
            assertEquals("State handler for connection type '8' does not exist.", expected.getMessage());
        }
        // Neither refused attempt reached the server's callback.
        assertTrue(accepted.isEmpty());
    }
}
