/*
 * Reads and answers the channel UID packet that opens each TLP socket, closes sockets that failed
 * setup, and exposes the SSL context. getUid runs a ConnectionChannelUidReader on the socket
 * through TaskExecutor, with TIMEOUT as the limit. The reader collects the fixed-size packet,
 * checks MAGIC and type 0, and decodes the UUID and connection type. It then optionally validates
 * them and optionally writes a reply. The connecting side in ConnectionFactoryImpl uses a reader
 * that neither validates nor replies.
 */
package com.alvitra.sef.network.tlp.impl;

import com.alvitra.Trace;
import com.alvitra.lib.concurrent.ExecutedTask;
import com.alvitra.lib.concurrent.TaskExecutor;
import com.alvitra.lib.utils.Pair;
import com.alvitra.sef.FabricException;
import com.alvitra.sef.dispatcher.AbstractTLPUtils;

import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.UUID;

import javax.net.ssl.SSLContext;

class TLPUtils extends AbstractTLPUtils
{
    /**
     * The limit passed is ConnectionChannelUidReader.TIMEOUT, 10000 milliseconds.
     */
    static Pair <UUID, Byte> getUid (ConnectionChannelUidReader reader, Socket socket) throws Throwable
    {
        return new TaskExecutor <Pair <UUID, Byte>> ().execute (reader, socket, ConnectionChannelUidReader.TIMEOUT);
    }

    static class ConnectionChannelUidReader implements ExecutedTask <Pair <UUID, Byte>, Socket>
    {
        final static long TIMEOUT = 10000;

        /**
         * A null validator skips checking, and writeReply decides whether the received packet, or
         * a rejection, is sent back to the peer.
         */
        ConnectionChannelUidReader (String name, String description, ConnectionTypeValidator validator, boolean writeReply)
        {
            this.name = name;
            this.description = description;
            this.validator = validator;
            this.writeReply = writeReply;
        }

        String name;
        String description;
        ConnectionTypeValidator validator;
        boolean writeReply;

        @Override
        public Pair <UUID, Byte> execute (Socket socket) throws Exception
        {
            ByteBuffer uuidBuffer = ByteBuffer.allocate (PacketUtils.SOCKET_UID_SIZE);

            // Reads until the whole channel UID packet has arrived.
            while (uuidBuffer.hasRemaining ())
            {
                // read may return fewer bytes than asked, so the position advances by the count
                // and each pass asks only for what remains. -1 means the peer closed before all 22
                // bytes arrived.
                int readBytesNumber = socket.getInputStream ().read (uuidBuffer.array (), uuidBuffer.position (), uuidBuffer.remaining ());

                if (readBytesNumber == -1)
                    throw new IOException ("Socket closed.");
                else
                    uuidBuffer.position (uuidBuffer.position () + readBytesNumber);
            }

            // flip makes the received bytes readable from the start, and isMagic consumes the
            // first four of them.
            if (PacketUtils.isMagic ((ByteBuffer) uuidBuffer.flip ()))
            {
                byte type = uuidBuffer.get ();

                // Type 0 is the value createPacketChannelUid writes for this packet.
                if (type == 0)
                {
                    // Arguments are evaluated left to right, so the first long becomes the most
                    // significant bits, matching the order the writer used. The final byte is the
                    // connection type.
                    Pair <UUID, Byte> result = new Pair <UUID, Byte> (new UUID (uuidBuffer.getLong (), uuidBuffer.getLong ()), uuidBuffer.get ());
                    // After the reads the position is 22, so flip makes the whole received packet
                    // the reply, and by default it is echoed unchanged.
                    ByteBuffer replyBuffer = (ByteBuffer) uuidBuffer.flip ();
                    Exception validationException = null;

                    // A rejection swaps the reply for one with the same UUID but NULL_REPLY in the
                    // connection-type byte, which createSocket checks for.
                    if (validator != null && (validationException = validator.validate (result)) != null)
                        replyBuffer = PacketUtils.createPacketChannelUid (result.first, PacketUtils.NULL_REPLY [0]);

                    // The reply is written before the validation exception is thrown, so the peer
                    // receives the rejection packet before this side fails.
                    if (writeReply)
                        socket.getOutputStream ().write (replyBuffer.array ());

                    if (validationException != null)
                        throw validationException;
                    else
                        return result;
                }
                else
                    throw new FabricException ("Wrong type.");
            }
            else
                throw new FabricException ("Wrong MAGIC field. Probably attempt to establish SSL session with plain acceptor.");
        }

        @Override
        public String getType ()
        {
            return "EXCH";
        }

        @Override
        public String getName ()
        {
            return name;
        }

        @Override
        public String getDescription ()
        {
            return description;
        }
    }

    interface ConnectionTypeValidator
    {
        /**
         * Returns null to accept the UID and type, or the exception that execute sends a rejection
         * for and then throws.
         */
        InvalidConnectionTypeException validate (Pair <UUID, Byte> uid);
    }

    static void closeInvalidSocket (Socket socket)
    {
        try
        {
            // Close failures are logged, not thrown, so they don't replace the exception that led
            // the caller here.
            socket.close ();
        }
        catch (Exception innerException)
        {
            Trace.logException (TLPUtils.class, innerException, true);
            Trace.logError (TLPUtils.class, "Closing invalid socket '" + socket.getInetAddress () + "' failed.");
        }
    }

    protected static SSLContext createSSLContext () throws FabricException
    {
        // Calls the superclass method by name, because this static method hides it and an
        // unqualified call would call itself.
        return AbstractTLPUtils.createSSLContext ();
    }
}
