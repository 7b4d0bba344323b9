package com.alvitra.sdo.event;

import com.alvitra.sdo.EventDatagram;

/**
 * An event whose content only its sender and receiver interpret.
 */
public class OpaqueEvent extends EventDatagram {
    private Object data;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
