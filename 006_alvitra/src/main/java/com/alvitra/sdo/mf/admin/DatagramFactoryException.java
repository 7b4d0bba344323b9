package com.alvitra.sdo.mf.admin;

import com.alvitra.sdo.SDOException;

/**
 * A datagram factory could not give the datagram asked for.
 */
public class DatagramFactoryException extends SDOException {
    private static final long serialVersionUID = 1L;

    public DatagramFactoryException(String message) {
        super(message);
    }
}
