package com.alvitra.sdo;

/**
 * An event datagram as its receivers see it.
 */
public interface ImmutableEventDatagram {

    /** What kind of event it is. */
    String getEventId();
}
