package com.alvitra.sdo;

/**
 * An event datagram that is a message of a messaging system.
 */
public abstract class MessageDatagram extends EventDatagram {
}
