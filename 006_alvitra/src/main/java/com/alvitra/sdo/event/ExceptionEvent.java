package com.alvitra.sdo.event;

import com.alvitra.sdo.EventDatagram;

/**
 * An event that reports an exception to its observers.
 */
public class ExceptionEvent extends EventDatagram {
}
