package com.evdero.sqlife.xterm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TerminalScreenTest {
    private final List<String> replies = new ArrayList<>();
    private final TerminalScreen screen = new TerminalScreen(10, 4, replies::add);

    private String cursor() {
        replies.clear();
        screen.acceptUnicode("\u001B[6n");
        return replies.getLast();
    }

    @Test
    public void textWrapsAtTheRightMarginOnlyWhenTheNextGlyphArrives() {
        screen.acceptUnicode("0123456789");
        assertEquals("\u001B[1;10R", cursor());
        screen.acceptUnicode("ab\r\ncd");
        assertEquals("0123456789", screen.screenLine(0));
        assertEquals("ab", screen.screenLine(1));
        assertEquals("cd", screen.screenLine(2));
        screen.acceptUnicode("\r\n\r\nlast");
        assertEquals("ab", screen.screenLine(0));
        assertEquals("last", screen.screenLine(3));
    }

    @Test
    public void cursorMovesAndErasesWithinTheScreen() {
        screen.acceptUnicode("aaaaaaaaaa\r\nbbbbbbbbbb\r\ncccccccccc");
        screen.acceptUnicode("\u001B[2;4H\u001B[K");
        assertEquals("bbb", screen.screenLine(1));
        screen.acceptUnicode("\u001B[1;3H\u001B[1K");
        assertEquals("   aaaaaaa", screen.screenLine(0));
        screen.acceptUnicode("\u001B[99;99H");
        assertEquals("\u001B[4;10R", cursor());
        screen.acceptUnicode("\u001B[2;1H\u001B[J");
        assertEquals("", screen.screenLine(1));
        assertEquals("", screen.screenLine(2));
        screen.acceptUnicode("\u001B[1;1Hxy\u001B[1P");
        assertEquals("xyaaaaaaa", screen.screenLine(0));
    }

    @Test
    public void scrollRegionScrollsOnlyItsLines() {
        screen.acceptUnicode("top\r\none\r\ntwo\r\nbottom");
        screen.acceptUnicode("\u001B[2;3r\u001B[3;1H\nnew");
        assertEquals("top", screen.screenLine(0));
        assertEquals("two", screen.screenLine(1));
        assertEquals("new", screen.screenLine(2));
        assertEquals("bottom", screen.screenLine(3));
        screen.acceptUnicode("\u001B[2;1H\u001BM");
        assertEquals("", screen.screenLine(1));
        assertEquals("two", screen.screenLine(2));
    }

    @Test
    public void alternateScreenLeavesTheMainScreenAndCursorAsTheyWere() {
        screen.acceptUnicode("shell$ \u001B[?1049h\u001B[2J\u001B[3;3Hfull-screen");
        assertEquals("", screen.screenLine(0));
        screen.acceptUnicode("\u001B[?1049l");
        assertEquals("shell$", screen.screenLine(0));
        assertEquals("\u001B[1;8R", cursor());
    }

    @Test
    public void wideGlyphsTakeTwoCellsAndOverwritingHalfBlanksTheOther() {
        screen.acceptUnicode("a\u65E5\u672Cb");
        TerminalFrame frame = screen.snapshot();
        assertEquals(2, frame.cell(0, 1).width());
        assertTrue(frame.cell(0, 2).continuation());
        assertEquals("b", frame.cell(0, 5).value());
        screen.acceptUnicode("\u001B[1;3Hx");
        assertEquals("a x\u672Cb", screen.screenLine(0));
        // A wide glyph that does not fit in the last column moves to the next line.
        screen.acceptUnicode("\u001B[2;10H\u65E5");
        assertEquals("\u65E5", screen.screenLine(2));
        screen.acceptUnicode("\u001B[4;1He\u0301");
        assertEquals("e\u0301", screen.snapshot().cell(3, 0).value());
    }

    @Test
    public void graphicRenditionColoursTheCellsWritten() {
        screen.acceptUnicode("\u001B[31ma\u001B[1mb\u001B[0;38;2;1;2;3;48;5;196mc\u001B[7md\u001B[0m");
        TerminalFrame frame = screen.snapshot();
        assertEquals(0xCD3131, frame.cell(0, 0).foreground());
        assertEquals(0xF14C4C, frame.cell(0, 1).foreground());
        assertTrue(frame.cell(0, 1).bold());
        assertEquals(0x010203, frame.cell(0, 2).foreground());
        assertEquals(0xFF0000, frame.cell(0, 2).background());
        assertEquals(0xFF0000, frame.cell(0, 3).foreground());
        assertEquals(0x010203, frame.cell(0, 3).background());
        assertEquals(TerminalScreen.DEFAULT_BACKGROUND, frame.cell(0, 4).background());
    }

    @Test
    public void titlesLinksAndModesFollowTheHost() {
        screen.acceptUnicode("\u001B]0;user@host: ~\u0007\u001B]8;;https://example.org\u001B\\L\u001B]8;;\u001B\\N");
        TerminalFrame frame = screen.snapshot();
        assertEquals("user@host: ~", frame.title);
        assertEquals("https://example.org", frame.cell(0, 0).hyperlink());
        assertNull(frame.cell(0, 1).hyperlink());
        screen.acceptUnicode("\u001B[?1h\u001B[?2004h\u001B[2h\u001B[?25l");
        assertTrue(screen.applicationCursor());
        assertTrue(screen.bracketedPaste());
        assertTrue(screen.keyboardLocked());
        assertFalse(screen.snapshot().cursorVisible);
        screen.acceptUnicode("\u001Bc");
        assertFalse(screen.applicationCursor() || screen.bracketedPaste() || screen.keyboardLocked());
        assertEquals("", screen.screenLine(0));
    }

    @Test
    public void resizeKeepsTheCursorLineInView() {
        screen.acceptUnicode("one\r\ntwo\r\nthree\r\nfour");
        screen.resizeViewport(6, 2);
        assertEquals("three", screen.screenLine(0));
        assertEquals("four", screen.screenLine(1));
        assertEquals("\u001B[2;5R", cursor());
        screen.acceptUnicode("\u001B[?3h");
        assertEquals(132, screen.columns());
        assertTrue(screen.columnModeRequested());
    }

    @Test
    public void mouseReportsFollowTheTrackingMode() {
        assertNull(screen.mouse(0, 1, 2, false, false, false, false, false));
        screen.acceptUnicode("\u001B[?1000h");
        assertEquals("\u001B[M" + (char) 32 + (char) 34 + (char) 35, screen.mouse(0, 1, 2, false, false, false, false, false));
        assertEquals("\u001B[M" + (char) 35 + (char) 34 + (char) 35, screen.mouse(0, 1, 2, true, false, false, false, false));
        assertNull(screen.mouse(0, 1, 2, false, true, false, false, false));
        screen.acceptUnicode("\u001B[?1006h");
        assertEquals("\u001B[<16;2;3m", screen.mouse(0, 1, 2, true, false, false, false, true));
        assertEquals("\u001B[<64;2;3M", screen.mouse(64, 1, 2, false, false, false, false, false));
        screen.acceptUnicode("\u001B[?1004h");
        screen.focus(true);
        assertEquals("\u001B[I", replies.getLast());
    }
}
