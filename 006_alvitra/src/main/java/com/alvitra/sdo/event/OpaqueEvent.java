package com.alvitra.sdo.event;

import com.alvitra.sdo.EventDatagram;

/**
 * An event whose content only its sender and receiver interpret.
 */
public class OpaqueEvent extends EventDatagram {
}
