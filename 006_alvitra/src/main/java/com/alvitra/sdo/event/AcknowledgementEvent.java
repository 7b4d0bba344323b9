package com.alvitra.sdo.event;

import com.alvitra.sdo.EventDatagram;

/**
 * The answer to a request event, carrying the request's correlation id.
 */
public class AcknowledgementEvent extends EventDatagram {
    public static final String EVENT_ID = "event.Acknowledgement";

    public AcknowledgementEvent() {
        eventId = EVENT_ID;
    }
}
