package com.alvitra.sdo.jms;

/**
 * The JMS StreamMessage kind of message datagram.
 */
public class StreamMessage extends Message {
    public static final String EVENT_ID = "e.sys.jms.StreamMessage";

    public StreamMessage() {
        eventId = EVENT_ID;
    }
}
