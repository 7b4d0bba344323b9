package com.alvitra.sdo.jms;

/**
 * The JMS MapMessage kind of message datagram.
 */
public class MapMessage extends Message {
    public static final String EVENT_ID = "e.sys.jms.MapMessage";

    public MapMessage() {
        eventId = EVENT_ID;
    }
}
