package com.evdero.sqlife.xterm;

import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

/**
 * Encodes key presses as the byte sequences an xterm sends. Printable keys give null, so they
 * arrive as typed text instead.
 */
public final class TerminalKeyboard {
    private static final String ESC = "\u001B";

    private TerminalKeyboard() {
    }

    /**
     * Encodes one key press. Application cursor mode sends arrows as SS3; application keypad mode
     * sends keypad keys as SS3 codes; backarrowKey makes Backspace send BS instead of DEL.
     */
    public static String pressed(KeyEvent event, boolean applicationCursor, boolean applicationKeypad,
                                 boolean backarrowKey, boolean keypad) {
        KeyCode code = event.getCode();
        // xterm's modifier parameter: 1 + Shift 1 + Alt 2 + Ctrl 4.
        int modifier = 1 + (event.isShiftDown() ? 1 : 0) + (event.isAltDown() ? 2 : 0) + (event.isControlDown() ? 4 : 0);
        if (keypad && applicationKeypad) {
            String key = switch (code) {
                case NUMPAD0, INSERT -> "p";
                case NUMPAD1, END -> "q";
                case NUMPAD2, KP_DOWN -> "r";
                case NUMPAD3, PAGE_DOWN -> "s";
                case NUMPAD4, KP_LEFT -> "t";
                case NUMPAD5, CLEAR, BEGIN -> "u";
                case NUMPAD6, KP_RIGHT -> "v";
                case NUMPAD7, HOME -> "w";
                case NUMPAD8, KP_UP -> "x";
                case NUMPAD9, PAGE_UP -> "y";
                case MULTIPLY -> "j";
                case ADD -> "k";
                case SEPARATOR -> "l";
                case SUBTRACT -> "m";
                case DECIMAL, DELETE -> "n";
                case DIVIDE -> "o";
                case ENTER -> "M";
                default -> null;
            };
            if (key != null) return ESC + "O" + key;
        }
        String cursor = switch (code) {
            case UP, KP_UP -> "A";
            case DOWN, KP_DOWN -> "B";
            case RIGHT, KP_RIGHT -> "C";
            case LEFT, KP_LEFT -> "D";
            case HOME -> "H";
            case END -> "F";
            default -> null;
        };
        if (cursor != null) {
            if (modifier > 1) return ESC + "[1;" + modifier + cursor;
            return (applicationCursor ? ESC + "O" : ESC + "[") + cursor;
        }
        String tilde = switch (code) {
            case INSERT -> "2";
            case DELETE -> "3";
            case PAGE_UP -> "5";
            case PAGE_DOWN -> "6";
            case F5 -> "15";
            case F6 -> "17";
            case F7 -> "18";
            case F8 -> "19";
            case F9 -> "20";
            case F10 -> "21";
            case F11 -> "23";
            case F12 -> "24";
            default -> null;
        };
        if (tilde != null) return ESC + "[" + tilde + (modifier > 1 ? ";" + modifier : "") + "~";
        String function = switch (code) {
            case F1 -> "P";
            case F2 -> "Q";
            case F3 -> "R";
            case F4 -> "S";
            default -> null;
        };
        if (function != null) return modifier > 1 ? ESC + "[1;" + modifier + function : ESC + "O" + function;
        String alt = event.isAltDown() ? ESC : "";
        switch (code) {
            case ENTER:
                return alt + "\r";
            case BACK_SPACE:
                return alt + (event.isControlDown() ? (backarrowKey ? "\u007F" : "\b") : (backarrowKey ? "\b" : "\u007F"));
            case TAB:
                return event.isShiftDown() ? ESC + "[Z" : alt + "\t";
            case ESCAPE:
                return ESC;
            default:
                break;
        }
        if (event.isControlDown() && !event.isMetaDown()) {
            String control = control(code);
            if (control != null) return alt + control;
        }
        return null;
    }

    /** Ctrl with a letter gives its C0 code; Ctrl with Space, @, [, \, ], ^ or _ too. */
    private static String control(KeyCode code) {
        if (code.isLetterKey()) return String.valueOf((char) (code.getName().charAt(0) - 'A' + 1));
        return switch (code) {
            case SPACE, DIGIT2, AT -> "\u0000";
            case OPEN_BRACKET, DIGIT3 -> "\u001B";
            case BACK_SLASH, DIGIT4 -> "\u001C";
            case CLOSE_BRACKET, DIGIT5 -> "\u001D";
            case DIGIT6, CIRCUMFLEX -> "\u001E";
            case MINUS, UNDERSCORE, DIGIT7, SLASH -> "\u001F";
            case DIGIT8 -> "\u007F";
            default -> null;
        };
    }

    /**
     * Pasted text with line ends as CR. In bracketed paste mode it is framed by ESC[200~ and
     * ESC[201~, and any such marker inside the text is removed so the paste cannot end early.
     */
    public static String paste(String text, boolean bracketed) {
        String normalized = text.replace("\r\n", "\r").replace('\n', '\r');
        if (!bracketed) return normalized;
        String inner = normalized;
        while (inner.contains(ESC + "[200~") || inner.contains(ESC + "[201~")) {
            inner = inner.replace(ESC + "[201~", "").replace(ESC + "[200~", "");
        }
        return ESC + "[200~" + inner + ESC + "[201~";
    }
}
