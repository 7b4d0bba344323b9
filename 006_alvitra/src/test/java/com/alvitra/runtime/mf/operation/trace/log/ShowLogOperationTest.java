/*
 * Writes three info lines to a node log in a temporary folder and reads them back through
 * ShowLogOperation using its first, last and full options and no option. It then checks the parse
 * error for a count-less option and the reply once the file is gone. The run helper splits the
 * command on spaces, parses it with the operation's own syntax, converts it, and invokes it
 * directly with no session.
 */
package com.alvitra.runtime.mf.operation.trace.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.alvitra.Trace;
import com.alvitra.sdo.operation.ParsingException;
import com.alvitra.sdo.operation.SLResponse;
import com.alvitra.sdo.rowset.RowSet;
import com.alvitra.sef.trace.TraceConfigurator;
import com.alvitra.tools.slang.SLANGTool;
import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ShowLogOperationTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final ShowLogOperation<SLANGTool> operation = new ShowLogOperation<>(false);

    private SLResponse run(String command) throws Exception {
        return operation.invoke(operation.convertDslToSl(operation.getSyntax().parse(command.split(" "))), null, 0);
    }

    private static String line(RowSet rows, int row) throws Exception {
        return (String) rows.getRowAt(row).getColumn(1);
    }

    @Test
    public void nodeLogShownAndMissingLogReported() throws Exception {
        File log = new File(folder.getRoot(), "node.log");
        // The property must be set before TraceConfigurator is asked for the log file; the
        // assertion confirms the path was taken up.
        System.setProperty("alvitra.trace.file", log.getPath());
        assertEquals(log, TraceConfigurator.getInstance().getLogFile());
        Trace.logInfo(operation, "line one");
        Trace.logInfo(operation, "line two");
        Trace.logInfo(operation, "line three");

        RowSet last = run("show log last 1").getRowSet();
        assertEquals(1, last.getRowCount());
        assertEquals("INFO: line three", line(last, 1));
        RowSet first = run("show log first 2").getRowSet();
        assertEquals("INFO: line one", line(first, 2));
        // Three messages give six lines, and "first 2" puts line one at row 2, so each entry takes
        // two lines with the message line second. That is why line two appears at row 4 in the
        // default output.
        assertEquals(6, run("show log full").getRowSet().getRowCount());
        assertEquals("INFO: line two", line(run("show log").getRowSet(), 4));
        try {
            run("show log first");
            fail();
        } catch (ParsingException expected) {
            assertEquals("Invalid operation syntax: Lines should be specified. Syntax: show log [{full | {{first | last} <Lines>}}]", expected.getMessage());
        }

        // Once the file is deleted, show log returns a response that is not OK instead of
        // throwing.
        log.delete();
        SLResponse missing = run("show log last 5");
        assertEquals("Log file not found.", missing.getText());
        assertFalse(missing.isOK());
    }
}
