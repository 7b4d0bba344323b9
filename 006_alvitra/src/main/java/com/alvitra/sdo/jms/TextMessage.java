package com.alvitra.sdo.jms;

/**
 * The JMS TextMessage kind of message datagram.
 */
public class TextMessage extends Message {
    public static final String EVENT_ID = "e.sys.jms.TextMessage";

    public TextMessage() {
        eventId = EVENT_ID;
    }
}
