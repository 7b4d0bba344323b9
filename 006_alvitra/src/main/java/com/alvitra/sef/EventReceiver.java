package com.alvitra.sef;

import com.alvitra.sdo.EventDatagram;

/**
 * Hands a component the events routed to it, one at a time, in arrival order.
 */
public interface EventReceiver {

    /**
     * Waits for the next event at most timeout milliseconds; null when none came.
     */
    EventDatagram receive(long timeout) throws Exception;

    /**
     * Waits for the next event until one comes or the receiver is closed (then null).
     */
    EventDatagram receive() throws Exception;

    void close();
}
