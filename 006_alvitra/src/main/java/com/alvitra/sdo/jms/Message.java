package com.alvitra.sdo.jms;

import com.alvitra.sdo.MessageDatagram;

/**
 * The JMS Message kind of message datagram.
 */
public class Message extends MessageDatagram {
    public static final String EVENT_ID = "e.sys.jms.Message";

    public Message() {
        eventId = EVENT_ID;
    }
}
