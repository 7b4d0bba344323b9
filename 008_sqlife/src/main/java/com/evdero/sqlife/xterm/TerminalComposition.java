package com.evdero.sqlife.xterm;

/**
 * The input method's preedit text and caret, and the text it committed last. A platform may
 * deliver committed text a second time as KEY_TYPED; such repeats are recognised until the next
 * key press.
 */
public final class TerminalComposition {
    private String composed = "";
    private int caret;
    private String committed = "";

    public String composed() {
        return composed;
    }

    public int caret() {
        return caret;
    }

    public void update(String preedit, String committed, int caret) {
        composed = preedit == null ? "" : preedit;
        this.caret = Math.max(0, Math.min(composed.length(), caret));
        if (committed != null && !committed.isEmpty()) this.committed = committed;
    }

    /** True, and the text is used up, when it repeats the start of the last committed text. */
    public boolean suppressTyped(String character) {
        if (character.isEmpty() || !committed.startsWith(character)) return false;
        committed = committed.substring(character.length());
        return true;
    }

    public void newKey() {
        committed = "";
    }

    public void clear() {
        composed = "";
        caret = 0;
        committed = "";
    }

    /** Terminal columns taken by the first offset characters of the preedit. */
    public int columnOffset(int offset) {
        int columns = 0;
        int end = Math.max(0, Math.min(offset, composed.length()));
        for (int i = 0; i < end; i += Character.charCount(composed.codePointAt(i))) {
            columns += TerminalScreen.width(composed.codePointAt(i));
        }
        return columns;
    }

    /** The preedit character offset at a column from the preedit start. */
    public int offsetAtColumn(int column) {
        int columns = 0;
        int i = 0;
        while (i < composed.length()) {
            int width = TerminalScreen.width(composed.codePointAt(i));
            if (columns + width > column) break;
            columns += width;
            i += Character.charCount(composed.codePointAt(i));
        }
        return i;
    }
}
