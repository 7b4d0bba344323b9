package com.alvitra.sef;

/**
 * An event trigger whose definition does not compile.
 */
public class EventTriggerCompileException extends FabricException {
    public EventTriggerCompileException(String message) {
        super(message);
    }
}
