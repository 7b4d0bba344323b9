package com.alvitra.sef.network.tlp.impl;

import com.alvitra.sef.FabricException;

/**
 * A connection of a type that no state handler takes.
 */
public class InvalidConnectionTypeException extends FabricException {
    public InvalidConnectionTypeException(String message) {
        super(message);
    }
}
