/*
 * Interprets a stream of code points as terminal control and text: consume routes each one by the
 * parser state, printable ones go through print into the active grid, and finished sequences reach
 * escape, line, csi and osc. The fields grid and sizes alias either the main or the alternate
 * buffer; switchScreen swaps them, and resize and reset rebuild both buffers together. Cursor,
 * scroll margins, SGR attributes and modes are state that the handlers share, and wrapPending
 * defers the wrap of a filled line until the next printed glyph. snapshot copies the rows for
 * drawing, while mouse and focus encode host reports from the current modes.
 */
package com.evdero.sqlife.xterm;

import java.util.Arrays;
import java.util.Objects;
import java.util.function.Consumer;

/**
 * The terminal model: an xterm-compatible parser over a main and an alternate screen buffer.
 * Text from the transport goes in through acceptUnicode; replies the terminal owes the host
 * (device attributes, cursor reports, mouse and focus reports) go out through the reply
 * consumer. Callers serialize access by synchronizing on the instance.
 */
public final class TerminalScreen {
    /**
     * The four style bits are copied into each printed cell; the private BOLD, FAINT, INVERSE and
     * INVISIBLE flags use bits 8 to 11 of the same flags word, so print can mask the style bits
     * out apart from them.
     */
    public static final int UNDERLINE = 1;
    public static final int ITALIC = 2;
    public static final int BLINK = 4;
    public static final int STRIKE = 8;
    /** Cursor shapes of the frame's cursorStyle. */
    public static final int CURSOR_BLOCK = 0;
    public static final int CURSOR_UNDERLINE = 1;
    public static final int CURSOR_BAR = 2;
    /**
     * Used when a colour is -1, for fresh grids and erased cells, and handed to each frame.
     */
    static final int DEFAULT_FOREGROUND = 0xD4D4D4;
    static final int DEFAULT_BACKGROUND = 0x1E1E1E;
    /**
     * Model width while DECCOLM (private mode 3) is set, whatever the drawing area's width.
     */
    private static final int COLUMN_MODE_COLUMNS = 132;
    /**
     * Filled once by the static block below; color indexes it with values 0 to 255.
     */
    private static final int[] PALETTE = new int[256];
    /**
     * One shared instance fills fresh grids and replaces cut wide glyphs; its colours are always
     * the defaults, unlike blank(), which follows the current background.
     */
    private static final TerminalFrame.Cell DEFAULT_BLANK =
            new TerminalFrame.Cell(" ", 1, false, DEFAULT_FOREGROUND, DEFAULT_BACKGROUND, false, 0);
    /** DEC special graphics for 0x5F to 0x7E, used by applications to draw boxes. */
    private static final String DEC_GRAPHICS =
            "\u00A0\u25C6\u2592\u2409\u240C\u240D\u240A\u00B0\u00B1\u2424\u240B\u2518\u2510\u250C\u2514\u253C"
                    + "\u23BA\u23BB\u2500\u23BC\u23BD\u251C\u2524\u2534\u252C\u2502\u2264\u2265\u03C0\u2260\u00A3\u00B7";

    static {
        // The first 16 entries come straight from this table; color adds 8 to indexes 0 to 7 for
        // bold text, so entries 8 to 15 serve as the bright forms.
        int[] base = {0x000000, 0xCD3131, 0x0DBC79, 0xE5E510, 0x2472C8, 0xBC3FBC, 0x11A8CD, 0xE5E5E5,
                0x666666, 0xF14C4C, 0x23D18B, 0xF5F543, 0x3B8EEA, 0xD670D6, 0x29B8DB, 0xFFFFFF};
        System.arraycopy(base, 0, PALETTE, 0, 16);
        // Entries 16 to 231 form a 6 by 6 by 6 cube with i = 36r + 6g + b; for entry 196, i is
        // 180, which gives levels[5], levels[0] and levels[0], that is 0xFF0000.
        int[] levels = {0, 95, 135, 175, 215, 255};
        for (int i = 0; i < 216; i++) {
            PALETTE[16 + i] = levels[i / 36] << 16 | levels[i / 6 % 6] << 8 | levels[i % 6];
        }
        // Entries 232 to 255 form a grey ramp in steps of 10 from 8 up to 238; entry 244 has i =
        // 12, level 128, giving 0x808080.
        for (int i = 0; i < 24; i++) {
            int level = 8 + i * 10;
            PALETTE[232 + i] = level << 16 | level << 8 | level;
        }
    }

    /**
     * CHARSET waits for the designator after ESC ( ) * +, LINE waits for the digit after ESC #,
     * STRING swallows a string body until its terminator, OSC collects its text, and the two
     * _ESCAPE states hold an ESC seen inside a string until the next character shows whether it
     * ends the string.
     */
    private enum State { GROUND, ESCAPE, CHARSET, LINE, CSI, OSC, STRING, STRING_ESCAPE, OSC_ESCAPE }

    /**
     * The state DECSC and CSI s record; charsets is stored as a clone, so designations made after
     * the save do not alter it.
     */
    private record Saved(int row, int column, int foreground, int background, int flags, boolean originMode,
                         char[] charsets, int shift) {
    }

    /**
     * Receives every report the terminal sends back to the host, such as device attributes, cursor
     * position and window size.
     */
    private final Consumer<String> reply;
    /**
     * Remembers the drawing area's width, so that leaving 132-column mode can return the model to
     * it; columns is the model's actual width.
     */
    private int viewportColumns;
    private int columns;
    private int rows;
    /**
     * Each buffer is an array of row arrays; scrolling moves whole row references, so a row array
     * always belongs to exactly one position.
     */
    private TerminalFrame.Cell[][] main;
    private TerminalFrame.Cell[][] alternate;
    /**
     * One byte per row: 0 for a normal line, or the ESC # digit 3, 4 or 6 for a double-size line,
     * which lineColumns gives half the width.
     */
    private byte[] mainSizes;
    private byte[] alternateSizes;
    /**
     * Aliases of the active buffer's grid and sizes; every change of buffer must update both
     * together.
     */
    private TerminalFrame.Cell[][] grid;
    private byte[] sizes;
    private boolean alternateActive;
    /**
     * One entry per model column; true marks a tab stop.
     */
    private boolean[] tabs;

    private int row;
    private int column;
    /**
     * Set when a glyph fills the last usable column with autowrap on; the cursor stays on that
     * column and the next printed glyph wraps first. Cursor moves, erases and line feeds clear it.
     */
    private boolean wrapPending;
    /**
     * Scroll margins, both inclusive and zero-based; top is always less than bottom once DECSTBM
     * accepts them, and they reset to the whole screen on resize.
     */
    private int top;
    private int bottom;
    /** Colours: -1 is the default, 0 to 255 the palette, anything with bit 24 set a direct RGB. */
    private int foreground = -1;
    private int background = -1;
    /**
     * Holds the style bits plus BOLD, FAINT, INVERSE and INVISIBLE, all set and cleared by sgr.
     */
    private int flags;
    private static final int BOLD = 1 << 8;
    private static final int FAINT = 1 << 9;
    private static final int INVERSE = 1 << 10;
    private static final int INVISIBLE = 1 << 11;
    /**
     * URI from OSC 8 attached to each printed cell; null when no link is open.
     */
    private String hyperlink;

    private boolean originMode;
    private boolean autoWrap = true;
    private boolean insertMode;
    private boolean newlineMode;
    private boolean keyboardLocked;
    private boolean applicationCursor;
    private boolean applicationKeypad;
    private boolean backarrowKey;
    private boolean bracketedPaste;
    private boolean cursorVisible = true;
    private boolean cursorBlink;
    private int cursorStyle = CURSOR_BLOCK;
    private boolean reverseVideo;
    private boolean columnMode;
    /**
     * Holds the private mode number that enabled tracking (9, 1000, 1002 or 1003) or 0; mouse
     * compares against these numbers to decide what to report.
     */
    private int mouseTracking;
    private boolean mouseSgr;
    private boolean focusReporting;
    /**
     * Designators of G0 to G3; shift picks the active set (SO sets 1, SI sets 0), and a designator
     * of '0' makes print map characters through DEC_GRAPHICS.
     */
    private final char[] charsets = {'B', 'B', 'B', 'B'};
    private int shift;
    /**
     * Index 0 to 3 of the set that the next CHARSET character designates.
     */
    private char designating;
    /**
     * The main buffer and the alternate buffer each keep their own saved cursor, chosen by
     * alternateActive at the time of saving.
     */
    private Saved saved;
    private Saved savedAlternate;
    private String title = "";
    /**
     * Only reported back to the host by CSI 14 t; nothing in the model depends on it.
     */
    private int pixelWidth;
    private int pixelHeight;
    /**
     * The last non-combining code point printed, which REP (CSI b) repeats; -1 until something has
     * been printed.
     */
    private int lastPrinted = -1;

    private State state = State.GROUND;
    /**
     * Shared by CSI and OSC; startCsi and the OSC openers clear it before collecting.
     */
    private final StringBuilder sequence = new StringBuilder();

    /**
     * Both sizes are clamped to at least 1, so lineColumns and the cursor clamps never see an
     * empty grid; both buffers are allocated at the same size and the main one starts active.
     */
    public TerminalScreen(int columns, int rows, Consumer<String> reply) {
        this.reply = Objects.requireNonNull(reply);
        this.viewportColumns = Math.max(1, columns);
        this.columns = viewportColumns;
        this.rows = Math.max(1, rows);
        main = blankGrid(this.columns, this.rows);
        alternate = blankGrid(this.columns, this.rows);
        mainSizes = new byte[this.rows];
        alternateSizes = new byte[this.rows];
        grid = main;
        sizes = mainSizes;
        tabs = defaultTabs(this.columns);
        bottom = this.rows - 1;
    }

    /** Feeds text to the terminal; the same as acceptUnicode. */
    public void accept(String text) {
        acceptUnicode(text);
    }

    /** Feeds decoded text from the host, one code point at a time. */
    public void acceptUnicode(String text) {
        // Advances by the char count, so a surrogate pair reaches consume as one code point.
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            i += Character.charCount(codePoint);
            consume(codePoint);
        }
    }

    /** The host closed the stream: a sequence it left unfinished is dropped. */
    public void endOfInput() {
        // Any text already collected in sequence is discarded, so a partial escape sequence never
        // leaks into the next stream.
        state = State.GROUND;
        sequence.setLength(0);
    }

    /**
     * Rows are cloned, so cells the model replaces later do not show up in a frame already taken;
     * the cell objects themselves are shared.
     */
    public TerminalFrame snapshot() {
        TerminalFrame.Cell[][] lines = new TerminalFrame.Cell[rows][];
        boolean sized = false;
        for (int i = 0; i < rows; i++) {
            lines[i] = grid[i].clone();
            // Per-row sizes go into the frame only when at least one row is double-size; otherwise
            // it carries null.
            sized |= sizes[i] != 0;
        }
        // The cursor column is clamped to the cursor row's width: on 80 columns a double-width row
        // has 40, so a cursor left at column 50 is drawn at 39.
        int lineColumns = sizes[row] == 0 ? columns : Math.max(1, columns / 2);
        return new TerminalFrame(lines, columns, row, Math.min(column, lineColumns - 1), cursorStyle, cursorVisible,
                cursorBlink, reverseVideo, DEFAULT_FOREGROUND, DEFAULT_BACKGROUND, title, sized ? sizes.clone() : null);
    }

    public int columns() {
        return columns;
    }

    public int rows() {
        return rows;
    }

    public boolean columnModeRequested() {
        return columnMode;
    }

    public int mouseTracking() {
        return mouseTracking;
    }

    public boolean keyboardLocked() {
        return keyboardLocked;
    }

    public boolean applicationCursor() {
        return applicationCursor;
    }

    public boolean applicationKeypad() {
        return applicationKeypad;
    }

    public boolean backarrowKey() {
        return backarrowKey;
    }

    public boolean newlineMode() {
        return newlineMode;
    }

    public boolean bracketedPaste() {
        return bracketedPaste;
    }

    /** The row's text, wide glyphs once, without trailing blanks. */
    public String screenLine(int line) {
        StringBuilder text = new StringBuilder();
        // Continuation cells hold the right half of a wide glyph and are skipped; combining marks
        // already sit in their base cell's value.
        for (TerminalFrame.Cell cell : grid[line]) {
            if (!cell.continuation()) text.append(cell.value());
        }
        return text.toString().stripTrailing();
    }

    public void setPixelSize(int width, int height) {
        pixelWidth = width;
        pixelHeight = height;
    }

    /** Resizes to the drawing area's grid; in 132-column mode the model keeps 132 columns. */
    public void resizeViewport(int newColumns, int newRows) {
        viewportColumns = Math.max(1, newColumns);
        resize(columnMode ? COLUMN_MODE_COLUMNS : viewportColumns, Math.max(1, newRows));
    }

    /** Reports a focus change to the host while it asked for focus events (mode 1004). */
    public void focus(boolean focused) {
        if (focusReporting) reply.accept(focused ? "\u001B[I" : "\u001B[O");
    }

    /**
     * Encodes a mouse event for the host's tracking mode, or gives null when the host does not
     * want it. Button 0 to 2 are pressed buttons, -1 none, 64 and 65 the wheel.
     */
    public String mouse(int button, int x, int y, boolean release, boolean motion,
                        boolean shiftDown, boolean altDown, boolean controlDown) {
        // Mode 1000 and above and mode 9 are the only non-zero values privateMode stores, so 0
        // means the host wants no mouse events.
        if (mouseTracking == 0) return null;
        // Motion is reported only in mode 1003, or in 1002 while a button is held; modes 9 and
        // 1000 drop it.
        if (motion && (mouseTracking < 1002 || mouseTracking == 1002 && button < 0)) return null;
        // Mode 9 and wheel buttons produce no release report.
        if (release && (mouseTracking == 9 || button >= 64)) return null;
        // No button is encoded as 3; shift, alt and control add 4, 8 and 16 except in mode 9, and
        // motion adds 32.
        int code = button < 0 ? 3 : button;
        if (mouseTracking != 9) {
            code += (shiftDown ? 4 : 0) + (altDown ? 8 : 0) + (controlDown ? 16 : 0);
        }
        if (motion) code += 32;
        // SGR form: coordinates become 1-based, the button code stays as computed, and the final
        // letter tells press from release.
        if (mouseSgr) return "\u001B[<" + code + ";" + (x + 1) + ";" + (y + 1) + (release ? "m" : "M");
        // The legacy form cannot say which button was released, so the low two bits are forced to
        // 3: button 1 with shift is 5, which becomes 7.
        if (release) code = code & ~3 | 3;
        // Each legacy coordinate is a single character 33 + x, so positions past 222 cannot be
        // encoded and no report is given.
        if (x + 33 > 255 || y + 33 > 255) return null;
        // A press of button 0 at the top-left corner encodes as ESC [ M followed by the characters
        // 32, 33 and 33.
        return "\u001B[M" + (char) (32 + code) + (char) (33 + x) + (char) (33 + y);
    }

    /** Display width of a code point: 0 for combining marks, 2 for wide East Asian glyphs. */
    public static int width(int codePoint) {
        // A zero width joiner has width 0, so it and what follows are appended to the preceding
        // cell by combine.
        if (codePoint == 0x200D) return 0;
        int type = Character.getType(codePoint);
        // Marks and format characters take no cell of their own; print hands them to combine.
        if (type == Character.NON_SPACING_MARK || type == Character.ENCLOSING_MARK || type == Character.FORMAT) return 0;
        // The first test skips every code point below 0x1100, so most text reaches the return of 1
        // after only a few comparisons.
        if (codePoint >= 0x1100 && (codePoint <= 0x115F || codePoint == 0x2329 || codePoint == 0x232A
                || (codePoint >= 0x2E80 && codePoint <= 0xA4CF && codePoint != 0x303F)
                || (codePoint >= 0xAC00 && codePoint <= 0xD7A3)
                || (codePoint >= 0xF900 && codePoint <= 0xFAFF)
                || (codePoint >= 0xFE30 && codePoint <= 0xFE4F)
                || (codePoint >= 0xFF00 && codePoint <= 0xFF60)
                || (codePoint >= 0xFFE0 && codePoint <= 0xFFE6)
                || (codePoint >= 0x1F300 && codePoint <= 0x1F64F)
                || (codePoint >= 0x1F900 && codePoint <= 0x1F9FF)
                || (codePoint >= 0x20000 && codePoint <= 0x3FFFD))) return 2;
        return 1;
    }

    private void consume(int c) {
        // CAN and SUB abort any sequence; ESC starts a new one except inside strings, where it
        // may begin the string terminator.
        if (c == 0x18 || c == 0x1A) {
            state = State.GROUND;
            return;
        }
        switch (state) {
            case GROUND -> ground(c);
            case ESCAPE -> escape(c);
            // Any character is taken as the designator, and the sequence ends there.
            case CHARSET -> {
                charsets[designating] = (char) c;
                state = State.GROUND;
            }
            // The character after ESC # is always consumed, whether or not line acts on it.
            case LINE -> {
                line(c);
                state = State.GROUND;
            }
            case CSI -> csiChar(c);
            case OSC -> {
                // BEL or the 8-bit ST ends the OSC; text beyond 4096 characters is dropped, but
                // the command still runs on the kept prefix.
                if (c == 0x07 || c == 0x9C) {
                    osc(sequence.toString());
                    state = State.GROUND;
                } else if (c == 0x1B) state = State.OSC_ESCAPE;
                else if (sequence.length() < 4096) sequence.appendCodePoint(c);
            }
            // ESC followed by a backslash is ST; ESC followed by anything else is dropped together
            // with that character, and collection goes on.
            case OSC_ESCAPE -> {
                if (c == '\\') osc(sequence.toString());
                state = c == '\\' ? State.GROUND : State.OSC;
            }
            // String bodies are discarded; only the terminators are watched for.
            case STRING -> {
                if (c == 0x1B) state = State.STRING_ESCAPE;
                else if (c == 0x9C || c == 0x07) state = State.GROUND;
            }
            case STRING_ESCAPE -> state = c == '\\' ? State.GROUND : State.STRING;
        }
    }

    private void ground(int c) {
        // Printable means at or above 0x20, not DEL, and outside the C1 range 0x80 to 0x9F;
        // everything else is a control.
        if (c >= 0x20 && c != 0x7F && (c < 0x80 || c > 0x9F)) {
            print(c);
            return;
        }
        switch (c) {
            case 0x07, 0x7F -> { }
            case 0x08 -> {
                // The column is first clamped to the row's last usable column, so a backspace made
                // while a wrap is pending on an 80-column line moves from 79 to 78.
                column = Math.max(0, Math.min(column, lineColumns(row) - 1) - 1);
                wrapPending = false;
            }
            case 0x09 -> tab(1);
            // LF, VT and FF all feed a line; the carriage return only follows in newline mode.
            case 0x0A, 0x0B, 0x0C -> {
                lineFeed();
                if (newlineMode) column = 0;
            }
            case 0x0D -> {
                column = 0;
                wrapPending = false;
            }
            case 0x0E -> shift = 1;
            case 0x0F -> shift = 0;
            case 0x1B -> state = State.ESCAPE;
            // 8-bit C1 forms of ESC D, ESC E, ESC H and ESC M.
            case 0x84 -> lineFeed();
            case 0x85 -> nextLine();
            case 0x88 -> tabs[Math.min(column, columns - 1)] = true;
            case 0x8D -> reverseIndex();
            // 8-bit openers of the strings whose bodies are skipped, like ESC P, X, ^ and _ below.
            case 0x90, 0x98, 0x9E, 0x9F -> state = State.STRING;
            case 0x9B -> startCsi();
            case 0x9D -> {
                sequence.setLength(0);
                state = State.OSC;
            }
            default -> { }
        }
    }

    private void escape(int c) {
        // GROUND is set first, so any case that does not choose a new state ends the sequence
        // here.
        state = State.GROUND;
        switch (c) {
            case '[' -> startCsi();
            case ']' -> {
                sequence.setLength(0);
                state = State.OSC;
            }
            case 'P', 'X', '^', '_' -> state = State.STRING;
            case '(', ')', '*', '+' -> {
                // Maps the intermediate character to the G-set index 0 to 3 that CHARSET then
                // fills.
                designating = (char) (c == '(' ? 0 : c == ')' ? 1 : c == '*' ? 2 : 3);
                state = State.CHARSET;
            }
            case '#' -> state = State.LINE;
            case '7' -> saveCursor();
            case '8' -> restoreCursor();
            case 'D' -> lineFeed();
            case 'E' -> nextLine();
            case 'M' -> reverseIndex();
            case 'H' -> tabs[Math.min(column, columns - 1)] = true;
            // Full reset keeps the current model size.
            case 'c' -> reset();
            case '=' -> applicationKeypad = true;
            case '>' -> applicationKeypad = false;
            // ESC ESC starts the escape over instead of ending it.
            case 0x1B -> state = State.ESCAPE;
            default -> { }
        }
    }

    /** ESC # 3/4 double height, 5 single width, 6 double width, 8 fills the screen with E. */
    private void line(int c) {
        switch (c) {
            case '3', '4', '6' -> {
                // Stores the digit itself as the row's size byte; the cursor is pulled back into
                // the halved width, so column 70 on an 80-column screen becomes 39.
                sizes[row] = (byte) (c - '0');
                column = Math.min(column, lineColumns(row) - 1);
            }
            case '5' -> sizes[row] = 0;
            case '8' -> {
                // Clearing the sizes first makes each row full width before it is filled.
                for (int r = 0; r < rows; r++) {
                    sizes[r] = 0;
                    for (int col = 0; col < columns; col++) {
                        grid[r][col] = new TerminalFrame.Cell("E", 1, false, DEFAULT_FOREGROUND, DEFAULT_BACKGROUND, false, 0);
                    }
                }
                // Margins are reset before moveTo, so the home position is the true top-left even
                // in origin mode.
                top = 0;
                bottom = rows - 1;
                moveTo(0, 0);
            }
            default -> { }
        }
    }

    private void startCsi() {
        sequence.setLength(0);
        state = State.CSI;
    }

    private void csiChar(int c) {
        // Final bytes 0x40 to 0x7E dispatch the sequence; ESC abandons it and starts a new escape;
        // controls below 0x20 are dropped, and text beyond 256 characters is dropped while the
        // final byte still dispatches the rest.
        if (c >= 0x40 && c <= 0x7E) {
            state = State.GROUND;
            csi(sequence.toString(), (char) c);
        } else if (c == 0x1B) {
            state = State.ESCAPE;
        } else if (c >= 0x20 && sequence.length() < 256) {
            sequence.append((char) c);
        }
    }

    private void print(int c) {
        // Applies only while the active set is designated '0'; characters 0x5F to 0x7E are
        // replaced by the entry at c - 0x5F.
        if (c >= 0x5F && c <= 0x7E && charsets[shift] == '0') c = DEC_GRAPHICS.charAt(c - 0x5F);
        int width = width(c);
        // Zero-width code points neither move the cursor nor become lastPrinted.
        if (width == 0) {
            combine(c);
            return;
        }
        lastPrinted = c;
        int lineColumns = lineColumns(row);
        // The wrap deferred by the previous glyph happens now; if autowrap was turned off
        // meanwhile, the glyph overwrites the last column instead.
        if (wrapPending && autoWrap) {
            column = 0;
            lineFeed();
            lineColumns = lineColumns(row);
        }
        wrapPending = false;
        column = Math.min(column, lineColumns - 1);
        // A wide glyph cannot start in the last column: with autowrap, that cell is blanked and
        // the glyph goes to columns 0 and 1 of the next line; without it, the glyph lands in
        // columns 78 and 79 of an 80-column line.
        if (width == 2 && column == lineColumns - 1) {
            if (!autoWrap || lineColumns < 2) {
                column = Math.max(0, lineColumns - 2);
            } else {
                grid[row][column] = blank();
                column = 0;
                lineFeed();
            }
            // A one-column line cannot hold a wide glyph, so the glyph is dropped.
            if (lineColumns < 2) return;
        }
        // In insert mode the rest of the line first shifts right by the glyph's width.
        if (insertMode) insertCells(width);
        TerminalFrame.Cell[] line = grid[row];
        // A glyph overwriting half of a wide glyph blanks its other half.
        if (line[column].continuation() && column > 0) line[column - 1] = blank();
        // For a wide glyph this checks the cell after both of its halves, which would otherwise be
        // a right half left without its left half.
        int after = column + width;
        if (after < columns && line[after].continuation()) line[after] = blank();
        // Colours are resolved when the glyph is printed, so later SGR changes leave written cells
        // as they are.
        int fg = resolvedForeground();
        int bg = resolvedBackground();
        int style = flags & (UNDERLINE | ITALIC | BLINK | STRIKE);
        boolean bold = (flags & BOLD) != 0;
        line[column] = new TerminalFrame.Cell(new String(Character.toChars(c)), width, false, fg, bg, bold, style, hyperlink);
        // The right half of a wide glyph is a continuation cell with empty text and width 0,
        // carrying the same colours and link.
        if (width == 2) line[column + 1] = new TerminalFrame.Cell("", 0, true, fg, bg, bold, style, hyperlink);
        column += width;
        // Filling the last usable column keeps the cursor there: a narrow glyph at column 79 of 80
        // moves it to 80, it goes back to 79, and the wrap becomes pending when autowrap is on.
        if (column >= lineColumns) {
            column = lineColumns - 1;
            wrapPending = autoWrap;
        }
    }

    /** A combining mark joins the glyph before the cursor. */
    private void combine(int c) {
        // With a wrap pending, the cursor still sits on the glyph just written; otherwise that
        // glyph is one column left. At column 0 with no wrap pending, the mark is dropped.
        int target = wrapPending ? column : column - 1;
        if (target < 0) return;
        TerminalFrame.Cell[] line = grid[row];
        // A right half stands for its wide glyph, so the mark goes to the left half.
        if (line[target].continuation() && target > 0) target--;
        TerminalFrame.Cell cell = line[target];
        // The mark is appended to the cell's text and the width stays the same.
        line[target] = new TerminalFrame.Cell(cell.value() + new String(Character.toChars(c)), cell.width(),
                false, cell.foreground(), cell.background(), cell.bold(), cell.style(), cell.hyperlink());
    }

    private int resolvedForeground() {
        // Inverse swaps the two colours; bold brightens only the foreground and only outside
        // inverse, since the inverse path passes false.
        int fg = (flags & INVERSE) != 0 ? color(background, DEFAULT_BACKGROUND, false) : color(foreground, DEFAULT_FOREGROUND, (flags & BOLD) != 0);
        int bg = resolvedBackground();
        // Invisible text takes the background colour, so it is drawn but cannot be seen.
        if ((flags & INVISIBLE) != 0) return bg;
        // Faint averages each channel with the background: 0xFFFFFF over 0x000000 gives 0x7F7F7F.
        if ((flags & FAINT) != 0) {
            fg = ((fg >> 16 & 255) + (bg >> 16 & 255)) / 2 << 16 | ((fg >> 8 & 255) + (bg >> 8 & 255)) / 2 << 8
                    | ((fg & 255) + (bg & 255)) / 2;
        }
        return fg;
    }

    private int resolvedBackground() {
        return (flags & INVERSE) != 0 ? color(foreground, DEFAULT_FOREGROUND, false) : color(background, DEFAULT_BACKGROUND, false);
    }

    /** Bold text in one of the eight basic colours is shown in its bright variant. */
    private static int color(int value, int fallback, boolean bright) {
        // After SGR 1;31, value 1 with bright set reads PALETTE[9]; a direct colour keeps its low
        // 24 bits, and -1 gives the fallback.
        if (value < 0) return fallback;
        if ((value & 1 << 24) != 0) return value & 0xFFFFFF;
        return PALETTE[bright && value < 8 ? value + 8 : value];
    }

    /** An erased cell keeps the current background colour. */
    private TerminalFrame.Cell blank() {
        // Erased cells have the default foreground and no style; under inverse they take the
        // default background instead of the current one.
        return new TerminalFrame.Cell(" ", 1, false, DEFAULT_FOREGROUND,
                (flags & INVERSE) == 0 ? color(background, DEFAULT_BACKGROUND, false) : DEFAULT_BACKGROUND, false, 0);
    }

    private int lineColumns(int line) {
        // A double-size row has half the width, with at least 1: 80 gives 40, 3 gives 1.
        return sizes[line] == 0 ? columns : Math.max(1, columns / 2);
    }

    /**
     * Scrolls only at the bottom margin; below the margin the cursor moves down to the last screen
     * row and then stays there without scrolling.
     */
    private void lineFeed() {
        wrapPending = false;
        if (row == bottom) scrollUp(1);
        else if (row < rows - 1) row++;
    }

    private void nextLine() {
        column = 0;
        lineFeed();
    }

    /**
     * Mirrors lineFeed: scrolls down only at the top margin and stops at row 0 above it.
     */
    private void reverseIndex() {
        wrapPending = false;
        if (row == top) scrollDown(1);
        else if (row > 0) row--;
    }

    /**
     * Each step goes to the next stop, or to the last usable column when none is left: with the
     * default stops, column 3 goes to 8, and column 75 on 80 columns goes to 79.
     */
    private void tab(int count) {
        wrapPending = false;
        int last = lineColumns(row) - 1;
        while (count-- > 0 && column < last) {
            column++;
            while (column < last && !tabs[column]) column++;
        }
    }

    /**
     * Each step goes to the previous stop, or to column 0 when none is left.
     */
    private void backTab(int count) {
        wrapPending = false;
        while (count-- > 0 && column > 0) {
            column--;
            while (column > 0 && !tabs[column]) column--;
        }
    }

    private void scrollUp(int count) {
        // Counts beyond the region's height are capped, so a large count just blanks the whole
        // region.
        count = Math.min(count, bottom - top + 1);
        for (int i = 0; i < count; i++) {
            // Row references and their size bytes move together, so a double-size row keeps its
            // size as it scrolls.
            System.arraycopy(grid, top + 1, grid, top, bottom - top);
            System.arraycopy(sizes, top + 1, sizes, top, bottom - top);
            grid[bottom] = blankLine();
            sizes[bottom] = 0;
        }
    }

    private void scrollDown(int count) {
        // The same as scrollUp in the other direction: rows shift toward bottom and a fresh blank
        // line enters at top.
        count = Math.min(count, bottom - top + 1);
        for (int i = 0; i < count; i++) {
            System.arraycopy(grid, top, grid, top + 1, bottom - top);
            System.arraycopy(sizes, top, sizes, top + 1, bottom - top);
            grid[top] = blankLine();
            sizes[top] = 0;
        }
    }

    private TerminalFrame.Cell[] blankLine() {
        TerminalFrame.Cell[] line = new TerminalFrame.Cell[columns];
        // One blank cell instance fills every slot, using the background in effect at the time of
        // the call.
        Arrays.fill(line, blank());
        return line;
    }

    /**
     * Erases the half-open range [from, to), clamped to the row; when cell 10 is a right half,
     * erasing 5 to 10 widens to 11 so that both halves of the glyph go.
     */
    private void erase(int line, int from, int to) {
        TerminalFrame.Cell[] cells = grid[line];
        from = Math.max(0, from);
        to = Math.min(columns, to);
        // Erasing half of a wide glyph erases the whole glyph.
        if (from > 0 && from < columns && cells[from].continuation()) from--;
        if (to < columns && cells[to].continuation()) to++;
        for (int col = from; col < to; col++) cells[col] = blank();
    }

    private void insertCells(int count) {
        TerminalFrame.Cell[] line = grid[row];
        // The count is capped at the cells left from the cursor; cells pushed past the right edge
        // are lost.
        count = Math.min(count, columns - column);
        System.arraycopy(line, column, line, column + count, columns - column - count);
        for (int col = column; col < column + count; col++) line[col] = blank();
        // A left half shifted into the last column has lost its right half, so it is blanked.
        if (line[columns - 1].width() == 2) line[columns - 1] = blank();
    }

    private void deleteCells(int count) {
        TerminalFrame.Cell[] line = grid[row];
        count = Math.min(count, columns - column);
        // Cells right of the deleted span shift left, and blanks fill the freed columns at the
        // right edge.
        System.arraycopy(line, column + count, line, column, columns - column - count);
        for (int col = columns - count; col < columns; col++) line[col] = blank();
        // When the deleted span removed a wide glyph's left half, its orphaned right half now at
        // the cursor is blanked.
        if (line[column].continuation()) line[column] = blank();
    }

    private void moveTo(int newRow, int newColumn) {
        // In origin mode rows count from top and stay within the margins: with margins 5 to 20,
        // moveTo(0, 0) lands on row 5 and moveTo(30, 0) on row 20.
        int minRow = originMode ? top : 0;
        int maxRow = originMode ? bottom : rows - 1;
        row = Math.max(minRow, Math.min(maxRow, newRow + minRow));
        column = Math.max(0, Math.min(lineColumns(row) - 1, newColumn));
        wrapPending = false;
    }

    private void saveCursor() {
        Saved state = new Saved(row, column, foreground, background, flags, originMode, charsets.clone(), shift);
        // The slot is chosen by the active buffer, so callers must save before switching buffers
        // and restore after switching back.
        if (alternateActive) savedAlternate = state;
        else saved = state;
    }

    private void restoreCursor() {
        Saved state = alternateActive ? savedAlternate : saved;
        // With nothing saved, restore homes the cursor and turns origin mode off.
        if (state == null) {
            originMode = false;
            moveTo(0, 0);
            return;
        }
        foreground = state.foreground();
        background = state.background();
        flags = state.flags();
        originMode = state.originMode();
        System.arraycopy(state.charsets(), 0, charsets, 0, 4);
        shift = state.shift();
        // The saved row and column are clamped, since the screen may have shrunk since the save.
        row = Math.min(state.row(), rows - 1);
        column = Math.min(state.column(), lineColumns(row) - 1);
        wrapPending = false;
    }

    private void reset() {
        // Replaces both buffers at the current size and returns attributes, charsets, saved
        // cursors, title, margins and most modes to their startup values.
        main = blankGrid(columns, rows);
        alternate = blankGrid(columns, rows);
        mainSizes = new byte[rows];
        alternateSizes = new byte[rows];
        grid = main;
        sizes = mainSizes;
        alternateActive = false;
        tabs = defaultTabs(columns);
        foreground = -1;
        background = -1;
        flags = 0;
        hyperlink = null;
        originMode = insertMode = newlineMode = keyboardLocked = false;
        applicationCursor = applicationKeypad = backarrowKey = bracketedPaste = false;
        autoWrap = cursorVisible = true;
        cursorBlink = reverseVideo = mouseSgr = focusReporting = false;
        cursorStyle = CURSOR_BLOCK;
        mouseTracking = 0;
        Arrays.fill(charsets, 'B');
        shift = 0;
        saved = savedAlternate = null;
        title = "";
        top = 0;
        bottom = rows - 1;
        row = column = 0;
        wrapPending = false;
        lastPrinted = -1;
    }

    private static TerminalFrame.Cell[][] blankGrid(int columns, int rows) {
        TerminalFrame.Cell[][] cells = new TerminalFrame.Cell[rows][columns];
        // Every slot of a fresh grid shares the one DEFAULT_BLANK cell.
        for (TerminalFrame.Cell[] line : cells) Arrays.fill(line, DEFAULT_BLANK);
        return cells;
    }

    private static boolean[] defaultTabs(int columns) {
        boolean[] stops = new boolean[columns];
        // Stops every 8 columns starting at 8, with none at column 0: a 20-column screen gets
        // stops at 8 and 16.
        for (int col = 8; col < columns; col += 8) stops[col] = true;
        return stops;
    }

    /**
     * Both buffers take the new size. When the screen loses rows below the cursor, the active
     * buffer's top lines go first, so the cursor's line stays in view.
     */
    private void resize(int newColumns, int newRows) {
        // An unchanged size returns early, leaving the cursor, margins and tab stops as they are.
        if (newColumns == columns && newRows == rows) return;
        // Lines dropped so the cursor row still fits: cursor row 30 shrinking to 24 rows drops 7,
        // so rows 7 to 30 stay and the cursor ends on row 23.
        int drop = Math.max(0, row - newRows + 1);
        // Only the active buffer loses its top lines; the other keeps its first rows.
        TerminalFrame.Cell[][] newMain = resized(main, mainSizes, newColumns, newRows, alternateActive ? 0 : drop);
        TerminalFrame.Cell[][] newAlternate = resized(alternate, alternateSizes, newColumns, newRows, alternateActive ? drop : 0);
        mainSizes = resizedSizes(mainSizes, newRows, alternateActive ? 0 : drop);
        alternateSizes = resizedSizes(alternateSizes, newRows, alternateActive ? drop : 0);
        main = newMain;
        alternate = newAlternate;
        grid = alternateActive ? alternate : main;
        sizes = alternateActive ? alternateSizes : mainSizes;
        boolean[] newTabs = defaultTabs(newColumns);
        // Existing stops are kept up to the new width; added columns take the default stops.
        System.arraycopy(tabs, 0, newTabs, 0, Math.min(tabs.length, newColumns));
        tabs = newTabs;
        columns = newColumns;
        rows = newRows;
        top = 0;
        bottom = rows - 1;
        row = Math.max(0, Math.min(rows - 1, row - drop));
        column = Math.min(column, lineColumns(row) - 1);
        wrapPending = false;
    }

    private static TerminalFrame.Cell[][] resized(TerminalFrame.Cell[][] old, byte[] oldSizes, int newColumns, int newRows, int drop) {
        TerminalFrame.Cell[][] cells = blankGrid(newColumns, newRows);
        // Rows are copied into fresh arrays: narrower sources leave blanks on the right, and wider
        // ones are cut off at the new width.
        for (int r = 0; r < newRows && r + drop < old.length; r++) {
            TerminalFrame.Cell[] source = old[r + drop];
            int count = Math.min(newColumns, source.length);
            System.arraycopy(source, 0, cells[r], 0, count);
            // A wide glyph cut in half at the new right edge is blanked.
            if (count == newColumns && cells[r][count - 1].width() == 2) cells[r][count - 1] = DEFAULT_BLANK;
        }
        return cells;
    }

    private static byte[] resizedSizes(byte[] old, int newRows, int drop) {
        byte[] sizes = new byte[newRows];
        // Shifts the size bytes by the same drop as the rows, so each byte stays with its line.
        for (int r = 0; r < newRows && r + drop < old.length; r++) sizes[r] = old[r + drop];
        return sizes;
    }

    private void switchScreen(boolean toAlternate, boolean clear) {
        // Already on the requested buffer: only entering the alternate with clear does anything,
        // by blanking it again.
        if (toAlternate == alternateActive) {
            if (clear && toAlternate) for (int r = 0; r < rows; r++) erase(r, 0, columns);
            return;
        }
        // Leaving with clear blanks the alternate buffer while it is still active, before the
        // switch.
        if (clear && !toAlternate) {
            for (int r = 0; r < rows; r++) {
                erase(r, 0, columns);
                sizes[r] = 0;
            }
        }
        alternateActive = toAlternate;
        grid = toAlternate ? alternate : main;
        sizes = toAlternate ? alternateSizes : mainSizes;
        // Entering with clear blanks the alternate buffer after the switch; the cursor position
        // carries over unchanged.
        if (clear && toAlternate) {
            for (int r = 0; r < rows; r++) {
                erase(r, 0, columns);
                sizes[r] = 0;
            }
        }
        wrapPending = false;
    }

    private static int[] params(String text) {
        if (text.isEmpty()) return new int[0];
        // Splitting with -1 keeps empty fields: "5;;7:2" gives 5, -1 and 7, with sub-parameters
        // after a colon dropped and values capped at 65535.
        String[] parts = text.split(";", -1);
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            int colon = part.indexOf(':');
            if (colon >= 0) part = part.substring(0, colon);
            // A digit run too long for a long throws NumberFormatException, which csi catches.
            values[i] = part.isEmpty() ? -1 : (int) Math.min(65535, Long.parseLong(part));
        }
        return values;
    }

    private static int param(int[] values, int index, int fallback) {
        // Zero and missing both give the fallback, so CSI 0 A moves one row just like CSI A.
        return index < values.length && values[index] > 0 ? values[index] : fallback;
    }

    private void csi(String text, char finalChar) {
        // One private marker from <, =, > or ? may lead the parameters.
        char prefix = !text.isEmpty() && "<=>?".indexOf(text.charAt(0)) >= 0 ? text.charAt(0) : 0;
        String body = prefix == 0 ? text : text.substring(1);
        int end = body.length();
        while (end > 0 && body.charAt(end - 1) >= 0x20 && body.charAt(end - 1) <= 0x2F) end--;
        String intermediate = body.substring(end);
        body = body.substring(0, end);
        int[] p;
        try {
            // Any byte other than a digit, ';' or ':' in the parameters makes the whole sequence
            // ignored.
            if (!body.chars().allMatch(ch -> ch >= '0' && ch <= '9' || ch == ';' || ch == ':')) return;
            p = params(body);
        } catch (NumberFormatException e) {
            return;
        }
        if (!intermediate.isEmpty()) {
            // With intermediates only DECSCUSR (space q) and DECSTR (! p) are acted on.
            if (intermediate.equals(" ") && finalChar == 'q') cursorShape(param(p, 0, 0));
            else if (intermediate.equals("!") && finalChar == 'p') softReset();
            return;
        }
        if (prefix == '?') {
            // Each parameter sets or resets its private mode in order, so "?1049;25h" applies 1049
            // and then 25.
            if (finalChar == 'h' || finalChar == 'l') for (int mode : p) privateMode(mode, finalChar == 'h');
            return;
        }
        if (prefix == '>') {
            if (finalChar == 'c') reply.accept("\u001B[>0;10;1c");
            return;
        }
        // The < and = markers are ignored past this point.
        if (prefix != 0) return;
        int n = param(p, 0, 1);
        switch (finalChar) {
            case '@' -> {
                wrapPending = false;
                insertCells(n);
            }
            case 'A' -> moveClamped(row - n, column, true);
            case 'B', 'e' -> moveClamped(row + n, column, true);
            case 'C', 'a' -> moveClamped(row, column + n, false);
            // The column is clamped first, so CUB made while a wrap is pending counts back from
            // the last usable column.
            case 'D' -> moveClamped(row, Math.min(column, lineColumns(row) - 1) - n, false);
            case 'E' -> moveClamped(row + n, 0, true);
            case 'F' -> moveClamped(row - n, 0, true);
            case 'G', '`' -> {
                // Absolute column, 1-based, not affected by origin mode.
                column = Math.max(0, Math.min(lineColumns(row) - 1, n - 1));
                wrapPending = false;
            }
            // Both coordinates are 1-based and go through moveTo, so origin mode makes the row
            // relative to top.
            case 'H', 'f' -> moveTo(param(p, 0, 1) - 1, param(p, 1, 1) - 1);
            case 'I' -> tab(n);
            case 'Z' -> backTab(n);
            case 'J' -> eraseDisplay(param(p, 0, 0));
            case 'K' -> eraseLine(param(p, 0, 0));
            case 'L' -> insertLines(n);
            case 'M' -> deleteLines(n);
            case 'P' -> {
                wrapPending = false;
                deleteCells(n);
            }
            // SU and SD scroll within the margins wherever the cursor is.
            case 'S' -> scrollUp(n);
            case 'T' -> scrollDown(n);
            case 'X' -> {
                wrapPending = false;
                erase(row, column, column + n);
            }
            case 'b' -> {
                // REP prints lastPrinted again n times through print, so wrapping and insert mode
                // apply as for new text.
                if (lastPrinted >= 0) for (int i = 0; i < Math.min(n, 65535); i++) print(lastPrinted);
            }
            case 'c' -> {
                if (param(p, 0, 0) == 0) reply.accept("\u001B[?62;22c");
            }
            // VPA goes through moveTo, so in origin mode the row counts from top.
            case 'd' -> moveTo(n - 1, column);
            case 'g' -> {
                int mode = param(p, 0, 0);
                // Mode 0 clears the stop under the cursor and mode 3 clears every stop.
                if (mode == 0) tabs[Math.min(column, columns - 1)] = false;
                else if (mode == 3) Arrays.fill(tabs, false);
            }
            case 'h', 'l' -> {
                for (int mode : p) ansiMode(mode, finalChar == 'h');
            }
            case 'm' -> sgr(body);
            case 'n' -> {
                int mode = param(p, 0, 0);
                if (mode == 5) reply.accept("\u001B[0n");
                else if (mode == 6) reply.accept("\u001B[" + (row - (originMode ? top : 0) + 1) + ";"
                        + (Math.min(column, lineColumns(row) - 1) + 1) + "R");
            }
            case 'r' -> {
                int newTop = param(p, 0, 1) - 1;
                // The bottom defaults to the last row and is clamped to the screen; on 24 rows
                // "5;20" gives margins 4 to 19, while "20;5" fails the test below and is ignored.
                int newBottom = Math.min(rows, param(p, 1, rows)) - 1;
                if (newTop < newBottom) {
                    top = newTop;
                    bottom = newBottom;
                    // An accepted region homes the cursor, which in origin mode means the new top
                    // margin.
                    moveTo(0, 0);
                }
            }
            case 's' -> saveCursor();
            case 'u' -> restoreCursor();
            case 't' -> {
                int op = param(p, 0, 0);
                // Op 14 reports the pixel size from setPixelSize; op 18 reports the model size in
                // cells.
                if (op == 14) reply.accept("\u001B[4;" + pixelHeight + ";" + pixelWidth + "t");
                else if (op == 18) reply.accept("\u001B[8;" + rows + ";" + columns + "t");
            }
            default -> { }
        }
    }

    /** Vertical moves stop at the scroll margins when they start inside them. */
    private void moveClamped(int newRow, int newColumn, boolean vertical) {
        // Margins bind only when the move starts inside them: with margins 5 to 10, CUU 10 from
        // row 7 stops at 5, while from row 2 it goes to 0 and CUD 20 from row 2 still stops at 10.
        int minRow = vertical && row >= top ? top : 0;
        int maxRow = vertical && row <= bottom ? bottom : rows - 1;
        row = Math.max(minRow, Math.min(maxRow, newRow));
        column = Math.max(0, Math.min(lineColumns(row) - 1, newColumn));
        wrapPending = false;
    }

    private void eraseDisplay(int mode) {
        wrapPending = false;
        switch (mode) {
            case 0 -> {
                // Rows erased in full lose their double size; the cursor row is erased only in
                // part and keeps its size.
                erase(row, column, columns);
                for (int r = row + 1; r < rows; r++) {
                    erase(r, 0, columns);
                    sizes[r] = 0;
                }
            }
            case 1 -> {
                for (int r = 0; r < row; r++) {
                    erase(r, 0, columns);
                    sizes[r] = 0;
                }
                erase(row, 0, column + 1);
            }
            // Mode 3 is handled like mode 2.
            case 2, 3 -> {
                for (int r = 0; r < rows; r++) {
                    erase(r, 0, columns);
                    sizes[r] = 0;
                }
            }
            default -> { }
        }
    }

    private void eraseLine(int mode) {
        wrapPending = false;
        switch (mode) {
            case 0 -> erase(row, column, columns);
            // Mode 1 erases up to and including the cursor column.
            case 1 -> erase(row, 0, column + 1);
            case 2 -> erase(row, 0, columns);
            default -> { }
        }
    }

    private void insertLines(int count) {
        // Outside the margins, insert and delete lines do nothing.
        if (row < top || row > bottom) return;
        int savedTop = top;
        // The region's top moves to the cursor row for the duration of the scroll, so only lines
        // from the cursor down to bottom move; the real top is then put back.
        top = row;
        scrollDown(count);
        top = savedTop;
        column = 0;
        wrapPending = false;
    }

    private void deleteLines(int count) {
        if (row < top || row > bottom) return;
        int savedTop = top;
        top = row;
        scrollUp(count);
        top = savedTop;
        column = 0;
        wrapPending = false;
    }

    private void ansiMode(int mode, boolean set) {
        switch (mode) {
            case 2 -> keyboardLocked = set;
            case 4 -> insertMode = set;
            case 20 -> newlineMode = set;
            default -> { }
        }
    }

    private void privateMode(int mode, boolean set) {
        switch (mode) {
            case 1 -> applicationCursor = set;
            case 3 -> {
                // Sets the flag before resizing, so resizeViewport afterwards keeps 132 columns;
                // the screen is then cleared, the margins reset and the cursor homed.
                columnMode = set;
                resize(set ? COLUMN_MODE_COLUMNS : viewportColumns, rows);
                eraseDisplay(2);
                top = 0;
                bottom = rows - 1;
                moveTo(0, 0);
            }
            case 5 -> reverseVideo = set;
            case 6 -> {
                originMode = set;
                moveTo(0, 0);
            }
            case 7 -> autoWrap = set;
            case 12 -> cursorBlink = set;
            case 25 -> cursorVisible = set;
            // Resetting any of the four tracking modes turns tracking off altogether.
            case 9, 1000, 1002, 1003 -> mouseTracking = set ? mode : 0;
            case 1004 -> focusReporting = set;
            case 1006 -> mouseSgr = set;
            case 66 -> applicationKeypad = set;
            case 67 -> backarrowKey = set;
            // Mode 1047 clears the alternate buffer as it is left; mode 47 never clears.
            case 47, 1047 -> switchScreen(set, mode == 1047 && !set);
            case 1048 -> {
                if (set) saveCursor();
                else restoreCursor();
            }
            case 1049 -> {
                // The cursor is saved before switching, so it lands in the main buffer's slot; on
                // leaving, the switch back comes before the restore so the same slot is read.
                if (set) {
                    saveCursor();
                    switchScreen(true, true);
                } else {
                    switchScreen(false, false);
                    restoreCursor();
                }
            }
            case 2004 -> bracketedPaste = set;
            default -> { }
        }
    }

    private void softReset() {
        // Screen contents, cursor position, mouse, paste and screen modes stay as they are.
        cursorVisible = true;
        originMode = insertMode = keyboardLocked = applicationCursor = applicationKeypad = false;
        autoWrap = true;
        top = 0;
        bottom = rows - 1;
        foreground = background = -1;
        flags = 0;
        Arrays.fill(charsets, 'B');
        shift = 0;
        saved = savedAlternate = null;
    }

    /** DECSCUSR: 0 to 2 block, 3 and 4 underline, 5 and 6 bar; odd values and 0 blink. */
    private void cursorShape(int value) {
        // Values above 6 fall through to the bar; 7 is odd, so it also blinks.
        cursorStyle = value <= 2 ? CURSOR_BLOCK : value <= 4 ? CURSOR_UNDERLINE : CURSOR_BAR;
        cursorBlink = value == 0 || value % 2 == 1;
    }

    private void sgr(String body) {
        // An empty body means SGR 0; the raw body is parsed here instead of through params because
        // colon sub-parameters carry colour data.
        if (body.isEmpty()) body = "0";
        String[] parts = body.split(";", -1);
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            if (part.contains(":")) {
                String[] sub = part.split(":", -1);
                int code = number(sub[0]);
                if (code == 38 || code == 48 || code == 58) {
                    int color = -1;
                    // "38:5:n" picks palette entry n, masked to 0 to 255.
                    if (number(sub[1]) == 5 && sub.length > 2) color = number(sub[2]) & 255;
                    // The colon form may carry a colour space id before r, g and b.
                    if (number(sub[1]) == 2 && sub.length >= 5) {
                        // Six or more parts put the colour space id before r, g and b:
                        // "38:2::255:0:0" starts r at index 3 and sets the foreground to 0x1FF0000
                        // with bit 24 marking direct RGB.
                        int first = sub.length >= 6 ? 3 : 2;
                        color = 1 << 24 | (number(sub[first]) & 255) << 16 | (number(sub[first + 1]) & 255) << 8
                                | number(sub[first + 2]) & 255;
                    }
                    // Code 58 is parsed but changes neither colour.
                    if (code == 38) foreground = color;
                    else if (code == 48) background = color;
                } else if (code == 4) {
                    // "4:0" turns underline off; any other "4:n" turns it on.
                    flags = sub.length > 1 && number(sub[1]) == 0 ? flags & ~UNDERLINE : flags | UNDERLINE;
                }
                continue;
            }
            int code = number(part);
            if (code == 38 || code == 48) {
                int color = -1;
                // "1;38;5;196" sets bold, then palette entry 196, skipping the two parts it
                // consumed.
                if (i + 2 < parts.length && number(parts[i + 1]) == 5) {
                    color = number(parts[i + 2]) & 255;
                    i += 2;
                } else if (i + 4 < parts.length && number(parts[i + 1]) == 2) {
                    color = 1 << 24 | (number(parts[i + 2]) & 255) << 16 | (number(parts[i + 3]) & 255) << 8
                            | number(parts[i + 4]) & 255;
                    i += 4;
                }
                if (code == 38) foreground = color;
                else background = color;
                continue;
            }
            switch (code) {
                case 0 -> {
                    foreground = background = -1;
                    flags = 0;
                }
                case 1 -> flags |= BOLD;
                case 2 -> flags |= FAINT;
                case 3 -> flags |= ITALIC;
                case 4 -> flags |= UNDERLINE;
                case 5, 6 -> flags |= BLINK;
                case 7 -> flags |= INVERSE;
                case 8 -> flags |= INVISIBLE;
                case 9 -> flags |= STRIKE;
                case 22 -> flags &= ~(BOLD | FAINT);
                case 23 -> flags &= ~ITALIC;
                case 24 -> flags &= ~UNDERLINE;
                case 25 -> flags &= ~BLINK;
                case 27 -> flags &= ~INVERSE;
                case 28 -> flags &= ~INVISIBLE;
                case 29 -> flags &= ~STRIKE;
                case 39 -> foreground = -1;
                case 49 -> background = -1;
                default -> {
                    // 30 to 37 and 40 to 47 select palette 0 to 7; 90 to 97 and 100 to 107 select
                    // 8 to 15.
                    if (code >= 30 && code <= 37) foreground = code - 30;
                    else if (code >= 40 && code <= 47) background = code - 40;
                    else if (code >= 90 && code <= 97) foreground = code - 90 + 8;
                    else if (code >= 100 && code <= 107) background = code - 100 + 8;
                }
            }
        }
    }

    private static int number(String text) {
        // Empty or non-numeric text gives 0, and large values are capped at 65535.
        if (text.isEmpty()) return 0;
        try {
            return (int) Math.min(65535, Long.parseLong(text));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** OSC 0 and 2 set the title; OSC 8 starts a hyperlink, or ends it with an empty URI. */
    private void osc(String text) {
        // The command is the text before the first ';'; text with no ';' is ignored.
        int separator = text.indexOf(';');
        if (separator < 0) return;
        String command = text.substring(0, separator);
        String value = text.substring(separator + 1);
        switch (command) {
            // The title is cut to 256 characters.
            case "0", "2" -> title = value.length() > 256 ? value.substring(0, 256) : value;
            case "8" -> {
                int uriStart = value.indexOf(';');
                // The value is "params;uri", so the URI follows its first ';': "8;;" yields an
                // empty URI and closes the link.
                String uri = uriStart < 0 ? "" : value.substring(uriStart + 1);
                hyperlink = uri.isEmpty() ? null : uri;
            }
            default -> { }
        }
    }
}
