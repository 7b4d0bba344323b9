package com.alvitra.sdo.jms;

/**
 * The JMS ObjectMessage kind of message datagram.
 */
public class ObjectMessage extends Message {
    public static final String EVENT_ID = "e.sys.jms.ObjectMessage";

    public ObjectMessage() {
        eventId = EVENT_ID;
    }
}
