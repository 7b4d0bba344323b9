/*
 * An event asking for a mail, with recipients, subject and body; its event id comes from the
 * constructor.
 */
package com.alvitra.sdo.event;

import com.alvitra.sdo.EventDatagram;

import java.util.Arrays;

/**
 * An event asking for a mail to be sent.
 */
public class MailEvent extends EventDatagram {
    private String[] to;
    private String subject;
    private String body;

    public MailEvent(String eventId) {
        this.eventId = eventId;
    }

    public String[] getTo() {
        return to;
    }

    /**
     * Keeps the caller's array itself, so later changes to that array show in the event.
     */
    public void setTo(String[] to) {
        this.to = to;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    @Override
    public String toString() {
        // Leaves out the body; a null recipient array prints as null.
        return eventId + " to=" + Arrays.toString(to) + " subject=" + subject;
    }
}
