/*
 * Opens a two-socket connection to a link address and wraps it in a ConnectionImpl bound to a
 * state handler chosen by a connection-type byte. createConnection looks up the handler and
 * creates one random channel UUID. It then builds a client channel and a server channel, each over
 * its own socket. connect opens each socket (a plain SocketChannel for TLP, a handshaken SSLSocket
 * for TLPS), and createSocket validates it by sending the UUID packet and checking the peer's
 * reply. Handlers live in a concurrent map keyed by type, and the optional request thread pool is
 * created, replaced and stopped under the factory's lock.
 */
package com.alvitra.sef.network.tlp.impl;

import com.alvitra.lib.concurrent.FabricThreadManager;
import com.alvitra.lib.concurrent.FabricThreadPool;
import com.alvitra.lib.concurrent.ThreadPoolType;
import com.alvitra.lib.utils.Pair;
import com.alvitra.sef.FabricException;
import com.alvitra.sef.network.LinkAddress;
import com.alvitra.sef.network.LinkProtocol;
import com.alvitra.sef.network.tlp.ClientConnectionChannel;
import com.alvitra.sef.network.tlp.Connection;
import com.alvitra.sef.network.tlp.ConnectionFactory;
import com.alvitra.sef.network.tlp.ConnectionStateHandler;
import com.alvitra.sef.network.tlp.ServerConnectionChannel;
import com.alvitra.sef.network.tlp.SocketConfiguration;
import com.alvitra.sef.network.utils.NetworkUtils;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.channels.UnresolvedAddressException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;

public class ConnectionFactoryImpl implements ConnectionFactory
{
    /**
     * Keyed by connection-type byte. put replaces any handler already under that type, and as a
     * ConcurrentHashMap it rejects a null handler with a NullPointerException.
     */
    protected Map <Byte, ConnectionStateHandler> stateHandlers = new ConcurrentHashMap <Byte, ConnectionStateHandler> ();
    /**
     * Null when the configured pool size was zero or less, or after destroy, so users of
     * getRequestThreadPool must allow for null.
     */
    protected FabricThreadPool requestThreadPool;
    protected ConnectionChannelFactory channelFactory;

    /**
     * Creates connection factory.
     *
     * @param requestThreadPoolType pool type.
     * @param requestThreadPoolSize pool size. If size is less or equals then zero then no pool is used.
     */
    public ConnectionFactoryImpl (ThreadPoolType requestThreadPoolType, int requestThreadPoolSize)
    {
        this (null, requestThreadPoolType, requestThreadPoolSize);
    }

    /**
     * Creates connection factory.
     *
     * @param stateHandler connection state handler.
     * @param requestThreadPoolType pool type.
     * @param requestThreadPoolSize pool size. If size is less or equals then zero then no pool is used.
     */
    public ConnectionFactoryImpl (ConnectionStateHandler stateHandler, ThreadPoolType requestThreadPoolType, int requestThreadPoolSize)
    {
        // Registered under type 0, the type the two-argument createConnection uses. Without a
        // handler there, that overload fails with InvalidConnectionTypeException until one is
        // added.
        if (stateHandler != null)
            addConnectionStateHandler ((byte) 0, stateHandler);

        setRequestThreadPool (requestThreadPoolType, requestThreadPoolSize);
        // Goes through the overridable factory method, so a subclass can supply its own channel
        // factory. It runs during construction, before the subclass's own field initialisers.
        setConnectionChannelFactory (createConnectionChannelFactory ());
    }

    @Override
    public void addConnectionStateHandler (byte connectionType, ConnectionStateHandler handler)
    {
        stateHandlers.put (connectionType, handler);
    }

    @Override
    public void removeConnectionStateHandler (byte connectionType)
    {
        stateHandlers.remove (connectionType);
    }

    @Override
    public List <Byte> listConnectionStateHandlers ()
    {
        // Returns a copy, so later additions or removals don't show up in the returned list.
        return new ArrayList <Byte> (stateHandlers.keySet ());
    }

    protected ConnectionStateHandler getConnectionStateHandler (byte connectionType) throws InvalidConnectionTypeException
    {
        ConnectionStateHandler result = stateHandlers.get (connectionType);

        // An unregistered type is rejected here, before createConnection opens any socket.
        if (result == null)
            throw new InvalidConnectionTypeException ("State handler for connection type '" + connectionType + "' does not exist.");

        return result;
    }

    /**
     * Creates thread pool for handling synchronous requests.
     *
     * @param poolType pool type.
     * @param poolSize pool size. If size is less or equals then zero then no pool is used.
     */
    @Override
    public synchronized void setRequestThreadPool (ThreadPoolType poolType, int poolSize)
    {
        // Both branches stop any existing pool first, so at most one pool is held. For example,
        // size 4 replaces the old pool with a new pool of size 4, while size 0 leaves no pool.
        if (poolSize > 0)
        {
            destroyRequestThreadPool ();
            requestThreadPool = FabricThreadManager.getInstance ().createThreadPool (poolType, "EXCH:Request.Handler", "Handles synchronous requests.", poolSize);
        }
        else
            destroyRequestThreadPool ();
    }

    protected FabricThreadPool getRequestThreadPool ()
    {
        return requestThreadPool;
    }

    protected synchronized void destroyRequestThreadPool ()
    {
        // Does nothing when no pool exists, so setRequestThreadPool and destroy can both call it
        // repeatedly.
        if (requestThreadPool != null)
        {
            requestThreadPool.stop ();
            requestThreadPool = null;
        }
    }

    @Override
    public void setConnectionChannelFactory (ConnectionChannelFactory channelFactory)
    {
        this.channelFactory = channelFactory;
    }

    protected ConnectionChannelFactory createConnectionChannelFactory ()
    {
        return new ConnectionChannelFactory ();
    }

    @Override
    public synchronized Connection createConnection (LinkAddress address, long timeout) throws FabricException
    {
        return createConnection (address, timeout, (byte) 0);
    }

    /**
     * Synchronized, so one factory opens one connection at a time; both sockets of the connection
     * carry the same UUID and connection type.
     */
    @Override
    public synchronized Connection createConnection (LinkAddress address, long timeout, byte connectionType) throws FabricException
    {
        boolean isSSL = address.getProtocol () == LinkProtocol.TLPS;
        ConnectionStateHandler handler = getConnectionStateHandler (connectionType);

        // One UUID identifies both sockets and later becomes the connection's unique key, so the
        // two channels are tied to each other.
        UUID channelUid = UUID.randomUUID ();
        ByteBuffer channelUidPacket = PacketUtils.createPacketChannelUid (channelUid, connectionType);

        // The client socket is opened and validated before the server one, so if the client side
        // fails nothing else is open yet.
        ClientConnectionChannelImpl clientChannel = channelFactory.createClientChannel (isSSL);
        Socket clientSocket = createSocket (address, timeout, clientChannel.getSocketConfiguration (), channelUid, channelUidPacket);
        clientChannel.init (clientSocket, true);

        ServerConnectionChannelImpl serverChannel = channelFactory.createServerChannel (isSSL);
        try
        {
            serverChannel.init (createSocket (address, timeout, serverChannel.getSocketConfiguration (), channelUid, channelUidPacket), true);
        }
        catch (FabricException exception)
        {
            // Closes the already validated client socket, so a failure on the server side leaves
            // no half-built connection open.
            TLPUtils.closeInvalidSocket (clientSocket);
            throw exception;
        }

        ConnectionImpl result = createConnection (clientChannel, serverChannel, handler);
        result.setLinkAddress (address);
        result.setUniqueKey (channelUid);

        return result;
    }

    /**
     * Shared by every createSocket call. A null validator and writeReply false mean this side only
     * reads the peer's reply and neither checks nor answers it.
     */
    private final TLPUtils.ConnectionChannelUidReader uidReader =
        new TLPUtils.ConnectionChannelUidReader ("EXCH:TLP.ConnectionChannel.ConfirmationWaiter", "Waits for confirmation of successful creation of connection channel.", null, false);

    private Socket createSocket (LinkAddress address, long timeout, SocketConfiguration configuration, UUID uid, ByteBuffer uidPacket) throws FabricException
    {
        Socket socket = connect (address, timeout, configuration);

        try
        {
            // array() writes the whole backing array regardless of position and limit. So the full
            // SOCKET_UID_SIZE packet goes out for both sockets, even though the buffer is flipped
            // again on the second call.
            socket.getOutputStream ().write (((ByteBuffer) uidPacket.flip ()).array ());
            Pair <UUID, Byte> replyUid = TLPUtils.getUid (uidReader, socket);

            // The peer rejects a type by putting NULL_REPLY [0] in the connection-type byte of its
            // reply. Otherwise the UUID in the reply must equal the one sent.
            if (replyUid.second == PacketUtils.NULL_REPLY [0])
                throw new InvalidConnectionTypeException ("Invalid connection type.");
            else if (!uid.equals (replyUid.first))
                throw new FabricException ("UID of connection channel mismatch (sent '" + uid + "', but received '" + replyUid + "'.");
            else
                return socket;
        }
        catch (Throwable exception)
        {
            // Every failure here, including both checks above and any read error in getUid, closes
            // the socket and surfaces as one FabricException wrapping the cause.
            TLPUtils.closeInvalidSocket (socket);
            throw new FabricException ("Validation of connection channel failed.", exception);
        }
    }

    private Socket connect (LinkAddress address, long timeout, SocketConfiguration configuration) throws FabricException
    {
        try
        {
            if (address.getProtocol () == LinkProtocol.TLP)
            {
                // TLP opens a plain SocketChannel and returns the channel's socket.
                SocketChannel result = SocketChannel.open ();
                boolean connected = false;
                try
                {
                    doConnect (result.socket (), address, timeout, configuration);
                    connected = true;
                }
                finally
                {
                    // The flag closes the socket on any exception from connect or handshake, while
                    // still letting that exception reach the catch blocks below.
                    if (!connected)
                        TLPUtils.closeInvalidSocket (result.socket ());
                }
                return result.socket ();
            }
            else if (address.getProtocol () == LinkProtocol.TLPS)
            {
                SSLSocket socket = (SSLSocket) TLPUtils.createSSLContext ().getSocketFactory ().createSocket ();
                boolean connected = false;
                try
                {
                    doConnect (socket, address, timeout, configuration);

                    // The handshake runs before the socket is returned, so its failures surface
                    // here as SSLException rather than during the UID write in createSocket.
                    socket.startHandshake ();
                    connected = true;
                }
                finally
                {
                    if (!connected)
                        TLPUtils.closeInvalidSocket (socket);
                }

                return socket;
            }
            else
                throw new FabricException ("Invalid protocol " + address.getProtocol ().name () + "!");
        }
        catch (UnresolvedAddressException exception)
        {
            throw new FabricException ("Unknown host '" + address.getAddress ().getHostName () + "'.");
        }
        catch (SocketTimeoutException exception)
        {
            // SocketTimeoutException and SSLException are caught before IOException because both
            // are subclasses of it. A timeout is wrapped twice so the inner message names the
            // expired timeout.
            throw new FabricException ("Opening network connection failed.", new FabricException ("Connection timeout expired.", exception));
        }
        catch (SSLException exception)
        {
            throw new FabricException ("Establishing SSL session failed.", exception);
        }
        catch (IOException exception)
        {
            throw new FabricException ("Opening network connection failed.", exception);
        }
    }

    private void doConnect (Socket socket, LinkAddress address, long timeout, SocketConfiguration configuration) throws FabricException, IOException
    {
        NetworkUtils.configureSocket (socket, configuration, true);
        // A positive timeout is clamped to int range, so 5000000000 becomes 2147483647 ms. Zero or
        // a negative value passes 0, which Socket.connect treats as no limit.
        socket.connect (address.getAddress (), timeout > 0 ? (int) Math.min (timeout, Integer.MAX_VALUE) : 0);
    }

    ConnectionImpl createConnection (ClientConnectionChannel clientChannel, ServerConnectionChannel serverChannel, byte connectionType) throws FabricException
    {
        // Resolves the handler first, so an unregistered type throws
        // InvalidConnectionTypeException before any ConnectionImpl is built.
        return createConnection (clientChannel, serverChannel, getConnectionStateHandler (connectionType));
    }

    protected ConnectionImpl createConnection (ClientConnectionChannel clientChannel, ServerConnectionChannel serverChannel, ConnectionStateHandler stateHandler) throws FabricException
    {
        // Overridable so a subclass can return its own ConnectionImpl; the factory passes itself
        // to the new connection.
        return new ConnectionImpl (this, clientChannel, serverChannel, stateHandler);
    }

    ClientConnectionChannel cloneChannel (ClientConnectionChannel channel, Socket socket) throws FabricException
    {
        // Both cloneChannel overloads hand the existing channel and a new socket to the channel
        // factory.
        return channelFactory.cloneChannel (channel, socket);
    }

    ServerConnectionChannel cloneChannel (ServerConnectionChannel channel, Socket socket) throws FabricException
    {
        return channelFactory.cloneChannel (channel, socket);
    }

    @Override
    public void destroy ()
    {
        // Stops only the request pool; the handlers and the channel factory stay in place.
        destroyRequestThreadPool ();
    }
}
