/*
 * Builds and inspects the byte layouts exchanged over TLP sockets. Each packet built here starts
 * with the four MAGIC bytes and a type byte, followed by fixed-size fields and, except for the
 * channel UID packet, a four-byte body length and the body. The *_SIZE constants give the header
 * lengths. Builders given only a length return a buffer positioned just after the header for the
 * caller to fill. Builders given a body copy it in and return the buffer flipped, ready to be read
 * or written out.
 */
package com.alvitra.sef.network.tlp.impl;

import java.nio.ByteBuffer;
import java.util.UUID;

class PacketUtils
{
    final static byte [] MAGIC = new byte [] {(byte) 0x9e, (byte) 0xe5, (byte) 0xe2, (byte) 0xec};

    /**
     * Status byte that sync replies carry for a true or false status.
     */
    final static byte NOK = 0x00;
    final static byte OK = 0x01;
    /**
     * One-byte marker. It is placed in the connection-type byte of a channel UID reply to reject a
     * type, and a one-byte reply holding it is what normalizeReply maps to null.
     */
    final static byte [] NULL_REPLY = new byte [] {(byte) 0xff};

    final static int MAGIC_SIZE = MAGIC.length;
    final static int TYPE_SIZE = 1;
    final static int REQUEST_ID_SIZE = 8;
    final static int TIMEOUT_SIZE = 8;
    final static int STATUS_SIZE = 1;
    final static int NUMBER_SIZE = 8;
    final static int BODY_LENGTH_SIZE = 4;
    /**
     * 4 magic + 1 type + 16 UUID bytes + 1 connection type = 22 bytes.
     */
    final static int SOCKET_UID_SIZE = MAGIC_SIZE + TYPE_SIZE + 2 * NUMBER_SIZE + TYPE_SIZE;
    final static int CHANNEL_CONFIRMATION_SIZE = MAGIC_SIZE + STATUS_SIZE;
    /**
     * Header sizes: async 4+1+4 = 9, peer-to-peer sync request 4+1+8+8+4 = 25, pub-sub sync
     * request 4+1+8+4 = 17, sync reply 4+1+8+1+4 = 18.
     */
    final static int ASYNC_HEADER_SIZE = MAGIC_SIZE + TYPE_SIZE + BODY_LENGTH_SIZE;
    final static int PEER_TO_PEER_SYNC_REQUEST_HEADER_SIZE = MAGIC_SIZE + TYPE_SIZE + REQUEST_ID_SIZE + TIMEOUT_SIZE + BODY_LENGTH_SIZE;
    final static int PUB_SUB_SYNC_REQUEST_HEADER_SIZE = MAGIC_SIZE + TYPE_SIZE + REQUEST_ID_SIZE + BODY_LENGTH_SIZE;
    final static int SYNC_REPLY_HEADER_SIZE = MAGIC_SIZE + TYPE_SIZE + REQUEST_ID_SIZE + STATUS_SIZE + BODY_LENGTH_SIZE;

    static ByteBuffer createPacketChannelUid (UUID uid, byte connectionType)
    {
        // Left unflipped with position 22, so callers either flip it or write its backing array
        // directly.
        ByteBuffer result = ByteBuffer.allocate (SOCKET_UID_SIZE);
        result.put (MAGIC).put ((byte) 0).putLong (uid.getMostSignificantBits ()).putLong (uid.getLeastSignificantBits ()).put (connectionType);

        return result;
    }

    static ByteBuffer createAsyncPacket (byte type, byte [] packet)
    {
        return (ByteBuffer) createAsyncPacket (type, packet.length).put (packet).flip ();
    }

    static ByteBuffer createAsyncPacket (byte type, ByteBuffer packet)
    {
        // A buffer still in write mode (position past 0) is flipped so its limit marks the written
        // bytes; 10 written bytes give a 9 + 10 = 19-byte packet. A buffer at position 0 is used
        // as is, up to its limit.
        if (packet.position () > 0)
            packet.flip ();

        return (ByteBuffer) createAsyncPacket (type, packet.limit ()).put (packet).flip ();
    }

    static ByteBuffer createAsyncPacket (byte type, int packetLength)
    {
        // The returned buffer's position is just after the header, leaving room for exactly
        // packetLength body bytes.
        ByteBuffer result = ByteBuffer.allocate (ASYNC_HEADER_SIZE + packetLength);
        result.put (MAGIC).put (type).putInt (packetLength);

        return result;
    }

    static ByteBuffer createPeerToPeerSyncPacket (long requestId, long timeout, byte [] packet)
    {
        return (ByteBuffer) createPeerToPeerSyncPacket (requestId, timeout, packet.length).put (packet).flip ();
    }

    static ByteBuffer createPeerToPeerSyncPacket (long requestId, long timeout, int packetLength)
    {
        ByteBuffer result = ByteBuffer.allocate (PEER_TO_PEER_SYNC_REQUEST_HEADER_SIZE + packetLength);
        // Unlike the pub-sub request, this header carries the timeout as a long after the request
        // id.
        result.put (MAGIC).put ((byte) 3).putLong (requestId).putLong (timeout).putInt (packetLength);

        return result;
    }

    static ByteBuffer createPubSubSyncPacket (long requestId, byte [] packet)
    {
        return (ByteBuffer) createPubSubSyncPacket (requestId, packet.length).put (packet).flip ();
    }

    static ByteBuffer createPubSubSyncPacket (long requestId, int packetLength)
    {
        ByteBuffer result = ByteBuffer.allocate (PUB_SUB_SYNC_REQUEST_HEADER_SIZE + packetLength);
        result.put (MAGIC).put ((byte) 5).putLong (requestId).putInt (packetLength);

        return result;
    }

    static ByteBuffer createSyncReplyPacket (long requestId, boolean status, byte [] packet)
    {
        return (ByteBuffer) createSyncReplyPacket (requestId, status, packet.length).put (packet).flip ();
    }

    static ByteBuffer createSyncReplyPacket (long requestId, boolean status, ByteBuffer packet)
    {
        if (packet.position () > 0)
            packet.flip ();

        return (ByteBuffer) createSyncReplyPacket (requestId, status, packet.limit ()).put (packet).flip ();
    }

    static ByteBuffer createSyncReplyPacket (long requestId, boolean status, int packetLength)
    {
        ByteBuffer result = ByteBuffer.allocate (SYNC_REPLY_HEADER_SIZE + packetLength);
        // The status becomes one byte, OK or NOK, between the request id and the body length.
        result.put (MAGIC).put ((byte) 6).putLong (requestId).put (status ? OK : NOK).putInt (packetLength);

        return result;
    }

    /**
     * 4+1+8+4 = 17 bytes, with an eight-byte event number between the type and the body length.
     */
    final static int PACKET_SQX_ASYNC_HEADER_SIZE = MAGIC_SIZE + TYPE_SIZE + NUMBER_SIZE + BODY_LENGTH_SIZE;

    static ByteBuffer createPacket (long eventNumber, byte [] packet)
    {
        ByteBuffer result = ByteBuffer.allocate (PACKET_SQX_ASYNC_HEADER_SIZE + packet.length);
        // Unlike the other builders, this one writes the header and body and flips in a single
        // chain.
        result.put (MAGIC).put ((byte) 2).putLong (eventNumber).putInt (packet.length).put (packet).flip ();

        return result;
    }

    static boolean isMagic (byte [] data)
    {
        // Needs an array of at least four bytes, and compares only the header, ignoring the rest.
        return data [0] == MAGIC [0] && data [1] == MAGIC [1] && data [2] == MAGIC [2] && data [3] == MAGIC [3];
    }

    static boolean isMagic (ByteBuffer buffer)
    {
        // Reads advance the buffer, and && stops at the first mismatch. On false the position may
        // be left anywhere in the first four bytes; on true it sits on the type byte.
        return buffer.get () == MAGIC [0] && buffer.get () == MAGIC [1] && buffer.get () == MAGIC [2] && buffer.get () == MAGIC [3];
    }

    static byte [] normalizeReply (byte [] reply)
    {
        // A reply of exactly one NULL_REPLY byte means no value and becomes null. Any other array,
        // including an empty one, is returned unchanged.
        return reply.length == 1 && reply [0] == NULL_REPLY [0] ? null : reply;
    }
}
