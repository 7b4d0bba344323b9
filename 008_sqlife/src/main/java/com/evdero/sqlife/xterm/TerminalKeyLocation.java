package com.evdero.sqlife.xterm;

import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

/** Tells keys of the numeric keypad from their twins on the main keyboard. */
public final class TerminalKeyLocation {
    private TerminalKeyLocation() {
    }

    public static boolean keypad(KeyEvent event) {
        var code = event.getCode();
        return code.isKeypadKey() || switch (code) {
            case NUMPAD0, NUMPAD1, NUMPAD2, NUMPAD3, NUMPAD4, NUMPAD5, NUMPAD6, NUMPAD7, NUMPAD8, NUMPAD9,
                 MULTIPLY, ADD, SEPARATOR, SUBTRACT, DECIMAL, DIVIDE -> true;
            default -> false;
        };
    }
}
