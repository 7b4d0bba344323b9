package com.alvitra.sef;

import com.alvitra.sdo.EventDatagram;

/**
 * Receives the events a consumer subscribed to.
 */
public interface FabricEventListener {
    void onEvent(EventDatagram event);
}
