package com.alvitra.runtime;

import com.alvitra.lib.numalloc.LongNumberAllocatorSimple;
import com.alvitra.sef.exchange.FabricAddress;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * This implements a client context identifier. This class is NOT thread safe,
 * and should be accessed only by it's owner. The ContextId is not serializable.
 * 
 */
public class ContextId {

    private long uuid = UUID_ALLOCATOR.getNumber();
    private FabricAddress fabricAddress = FabricAddress.NULL;
    private InetAddress ipAddress = null;
    private final static LongNumberAllocatorSimple UUID_ALLOCATOR = new LongNumberAllocatorSimple();

    /**
     * Constructs an instance of <code>ContextId</code>.
     */
    public ContextId() {
    }

    /**
     * Constructs an instance of <code>ContextId</code>.
     * 
     * @param address
     *        The fabric address.
     */
    public ContextId( FabricAddress address ) {
        acquire( address );
    }

    /**
     * Acquires a fabric address.
     * 
     * @param address
     *        The fabric address.
     */
    public void acquire( FabricAddress address ) {
        fabricAddress = address;
        ipAddress = getLocalIPAddress();
    }

    /**
     * Releases a fabric address.
     */
    public void release() {
        fabricAddress = FabricAddress.NULL;
        ipAddress = null;
    }

    /**
     * Returns the unique identifier.
     * 
     * @return the unique identifier.
     */
    public long getUUID() {
        return ( uuid );
    }

    /**
     * Returns the IP address.
     * 
     * @return the IP address.
     */
    public InetAddress getIpAddress() {
        return ( ipAddress );
    }

    /**
     * Returns the fabric address.
     * 
     * @return the fabric address.
     */
    public FabricAddress getFabricAddress() {
        return ( fabricAddress );
    }

    @Override
    public String toString() {
        return ( fabricAddress.toString() + ":" + uuid );
    }

    @Override
    public boolean equals( Object other ) {
        if ( this != other ) {
            if ( other == null || !( other instanceof ContextId ) ) {
                return false;
            }
            ContextId otherId = ( ContextId ) other;
            return ( uuid == otherId.uuid );
        }
        return true;
    }

    @Override
    public int hashCode() {
        return ( ( int ) uuid );
    }

    /**
     * Gets the local IP address.
     * 
     * @return the local IP address.
     */
    private InetAddress getLocalIPAddress() {
        try {
            return ( InetAddress.getLocalHost() );
        } catch ( UnknownHostException exception ) {
            return ( null );
        }
    }
}
