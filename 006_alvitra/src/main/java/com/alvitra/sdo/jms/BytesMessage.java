package com.alvitra.sdo.jms;

/**
 * The JMS BytesMessage kind of message datagram.
 */
public class BytesMessage extends Message {
    public static final String EVENT_ID = "e.sys.jms.BytesMessage";

    public BytesMessage() {
        eventId = EVENT_ID;
    }
}
