package com.alvitra.lib.selector;

/**
 * A selector expression that does not follow the selector syntax.
 */
public class SelectorFormatException extends Exception {
    private final int position;

    public SelectorFormatException(String message, int position) {
        super(message + " (at " + position + ")");
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
