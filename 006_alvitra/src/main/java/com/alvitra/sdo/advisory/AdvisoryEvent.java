package com.alvitra.sdo.advisory;

import com.alvitra.sdo.EventDatagram;

/**
 * An event that reports something a component did or met, for observers.
 */
public class AdvisoryEvent extends EventDatagram {
}
