/*
 * Drives SLANGTool directly through execute, through main with a script file, and through
 * SLANGToolWrapper, checking settings, help and the refusal of bad values. Outputs are compared as
 * exact text, including trailing newlines and the error prefix.
 */
package com.alvitra.tools.slang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvitra.sdo.operation.ParsingException;
import com.alvitra.sdo.operation.SLResponse;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SLANGToolTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void scriptRunsThroughWrapper() throws Exception {
        File script = folder.newFile("settings.slang");
        // Four commands; main echoes each after "> " and then prints its result.
        Files.write(script.toPath(), "set reply timeout 60\nget reply timeout\nset noheader true\nshow settings\n".getBytes());
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // main prints to System.out, so output is captured here and the original stream is put
        // back in finally even if main throws.
        System.setOut(new PrintStream(printed, true));
        try {
            SLANGTool.main(new String[] {script.getPath()});
        } finally {
            System.setOut(out);
        }
        String text = printed.toString();
        assertTrue(text, text.contains("> get reply timeout\n60\n"));
        // After set noheader true, the first settings row follows the echoed command directly,
        // with no header lines.
        assertTrue(text, text.contains("> show settings\nmax column width   | 40\n"));
    }

    @Test
    public void settingsTakeEffect() {
        SLANGTool tool = new SLANGTool();
        // Width 5 cuts every cell: "Setting" becomes "Setti" and "max column width" becomes "max
        // c", as the expected table shows.
        tool.execute("set max column width 5");
        tool.execute("set session timeout 7");
        tool.execute("set reconnect attempts 2");
        tool.execute("set reconnect interval 9");
        tool.execute("set prompt basic");
        assertTrue(tool.execute("show settings").startsWith("Setti | Value\n------+------\nmax c | 5\n"));
        assertEquals("7\n", tool.execute("get session timeout"));
        assertEquals("2\n", tool.execute("get reconnect attempts"));
        assertEquals("9\n", tool.execute("get reconnect interval"));
        assertEquals("basic\n", tool.execute("get prompt"));
        tool.execute("set noheader true");
        assertTrue(tool.execute("show settings").startsWith("max c | 5\n"));
        tool.execute("set stats time on");
        // With stats time on, each result is followed by a "Time: N ms" line.
        assertTrue(tool.execute("get noheader").matches("true\nTime: \\d+ ms\n"));
    }

    @Test
    public void helpFromOperationsAndRegistry() {
        SLANGTool tool = new SLANGTool();
        assertTrue(tool.execute("help set prompt").contains("Syntax:\n   set prompt { basic | extended }"));
        assertTrue(tool.execute("help drop queue").startsWith("Drops specified queue."));
        assertTrue(tool.execute("help").contains("set stats time"));
        // An unknown help topic gives text beginning with a newline and "ERROR: ".
        assertTrue(tool.execute("help nothing").startsWith("\nERROR: "));
    }

    @Test
    public void badValueRefusedByParameter() throws Exception {
        SLANGTool tool = new SLANGTool();
        // -1 is outside 0 to 2147483647 (Integer.MAX_VALUE), and the message carries the
        // INVALID_OPERATION_SYNTAX prefix.
        assertEquals("\nERROR: " + ParsingException.INVALID_OPERATION_SYNTAX + "width must be from 0 to 2147483647.\n",
                tool.execute("set max column width -1"));
        assertTrue(tool.execute("set reconnect attempts many").contains("'many' is not an integer value of Attempts."));
        // The refused sets leave the reply timeout at the 30 a new tool reports.
        assertEquals("30\n", tool.execute("get reply timeout"));

        SLANGToolWrapper wrapper = new SLANGToolWrapper();
        // The wrapper is given the running JVM's home and the compiled classes under
        // target/classes.
        wrapper.setJavaHome(System.getProperty("java.home"));
        wrapper.setClasspath(new File("target/classes").getAbsolutePath());
        wrapper.start();
        try {
            // A negative timeout gets a response that is not OK; 45 is accepted and read back.
            SLResponse response = wrapper.setReplyTimeout(-5);
            assertFalse(response.isOK());
            assertTrue(wrapper.setReplyTimeout(45).isOK());
            assertEquals("45\n", wrapper.getReplyTimeout().getText());
        } finally {
            // Stopped in finally so a failed assertion does not leave the wrapper running.
            wrapper.stop();
        }
        assertFalse(wrapper.isRunning());
    }
}
