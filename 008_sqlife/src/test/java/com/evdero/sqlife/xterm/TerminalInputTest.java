package com.evdero.sqlife.xterm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import org.junit.Test;

public class TerminalInputTest {
    private static KeyEvent key(KeyCode code, boolean shift, boolean control, boolean alt) {
        return new KeyEvent(KeyEvent.KEY_PRESSED, "", "", code, shift, control, alt, false);
    }

    @Test
    public void keysAreEncodedForTheTerminalModes() {
        assertEquals("\u001B[A", TerminalKeyboard.pressed(key(KeyCode.UP, false, false, false), false, false, false, false));
        assertEquals("\u001BOA", TerminalKeyboard.pressed(key(KeyCode.UP, false, false, false), true, false, false, false));
        assertEquals("\u001B[1;5C", TerminalKeyboard.pressed(key(KeyCode.RIGHT, false, true, false), true, false, false, false));
        assertEquals("\u0003", TerminalKeyboard.pressed(key(KeyCode.C, false, true, false), false, false, false, false));
        assertEquals("\u007F", TerminalKeyboard.pressed(key(KeyCode.BACK_SPACE, false, false, false), false, false, false, false));
        assertEquals("\b", TerminalKeyboard.pressed(key(KeyCode.BACK_SPACE, false, false, false), false, false, true, false));
        assertEquals("\u001B[3~", TerminalKeyboard.pressed(key(KeyCode.DELETE, false, false, false), false, false, false, false));
        assertEquals("\u001BOq", TerminalKeyboard.pressed(key(KeyCode.NUMPAD1, false, false, false), false, true, false, true));
        assertNull(TerminalKeyboard.pressed(key(KeyCode.A, false, false, false), false, false, false, false));
        assertEquals("a\rb", TerminalKeyboard.paste("a\nb", false));
        assertEquals("\u001B[200~xy\u001B[201~", TerminalKeyboard.paste("x\u001B[201~y", true));
    }

    @Test
    public void transportDecodesSplitUtf8AndEndsOnEndOfStream() throws Exception {
        byte[] bytes = "h\u00E9\u65E5".getBytes(StandardCharsets.UTF_8);
        // One byte at a time, so every multi-byte sequence is split across reads.
        var input = new ByteArrayInputStream(bytes) {
            @Override
            public synchronized int read(byte[] buffer, int offset, int length) {
                return super.read(buffer, offset, Math.min(1, length));
            }
        };
        var output = new ByteArrayOutputStream();
        var received = new StringBuilder();
        var ended = new CountDownLatch(1);
        var disconnected = new CountDownLatch(1);
        var transport = new TerminalTransport(input, output, received::append, ended::countDown,
                e -> { }, disconnected::countDown);
        assertTrue(transport.send("ls\r"));
        transport.start();
        assertTrue(ended.await(5, TimeUnit.SECONDS));
        assertTrue(disconnected.await(5, TimeUnit.SECONDS));
        assertTrue(transport.awaitStopped(5000));
        assertEquals("h\u00E9\u65E5", received.toString());
        assertEquals("ls\r", output.toString(StandardCharsets.UTF_8));
        assertFalse(transport.send("late"));
    }

    @Test
    public void leaseKeepsOnlyTheNewestAttemptsResource() {
        List<String> closed = new ArrayList<>();
        var lease = new TerminalLease<String>(closed::add);
        long first = lease.begin();
        long second = lease.begin();
        assertFalse(lease.replace("stale", first));
        assertTrue(lease.replace("fresh", second));
        assertTrue(lease.current("fresh"));
        long third = lease.begin();
        assertTrue(lease.replace("newer", third));
        lease.close();
        assertFalse(lease.replace("after", lease.begin()));
        assertEquals(List.of("stale", "fresh", "newer", "after"), closed);
    }

    @Test
    public void resizeRequestsCoalesceToTheNewestSize() {
        List<Runnable> queued = new ArrayList<>();
        List<TerminalResize.Size> applied = new ArrayList<>();
        var resize = new TerminalResize(queued::add, applied::add);
        resize.request(new TerminalResize.Size(80, 24, 800, 480));
        resize.request(new TerminalResize.Size(100, 30, 1000, 600));
        assertEquals(1, queued.size());
        queued.removeFirst().run();
        resize.request(new TerminalResize.Size(100, 30, 1000, 600));
        queued.removeFirst().run();
        resize.close();
        resize.request(new TerminalResize.Size(1, 1, 1, 1));
        assertEquals(List.of(new TerminalResize.Size(100, 30, 1000, 600)), applied);
        assertTrue(queued.isEmpty());
    }

    @Test
    public void selectionCopiesWideGlyphsOnceAndDropsTrailingBlanks() {
        var screen = new TerminalScreen(8, 2, text -> { });
        screen.acceptUnicode("ab\u65E5c  \r\nxyz");
        var selection = new TerminalSelection();
        selection.start(screen.snapshot(), 0, 1);
        selection.finish(1, 1);
        assertEquals("b\u65E5c\nxy", selection.text());
        screen.acceptUnicode("\u001B[1;3HQ");
        assertFalse(selection.validate(screen.snapshot()));
        assertTrue(selection.empty());
    }
}
