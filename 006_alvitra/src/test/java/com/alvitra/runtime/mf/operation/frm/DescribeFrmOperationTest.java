/*
 * Packs a small module directory into a frm archive with FrmFileWriterFromDirectory and checks
 * what DescribeFrmOperation reports. The checks cover the summary, the per-entry listing, the
 * build manifest text, and the error for a missing file.
 */
package com.alvitra.runtime.mf.operation.frm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alvitra.sdo.operation.SLResponse;
import com.alvitra.sdo.rowset.RowSetPrinter;
import com.alvitra.slex.lang.parameter.SLFilePathParameter;
import com.alvitra.tools.slang.SLANGTool;
import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DescribeFrmOperationTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final DescribeFrmOperation<SLANGTool> operation = new DescribeFrmOperation<>(SLFilePathParameter::new);

    private SLResponse run(String command) throws Exception {
        // The command is split on any run of whitespace. The path may appear with or without
        // quotes, and the tests use both forms.
        String[] words = command.split("\\s+");
        return operation.invoke(operation.convertDslToSl(operation.getSyntax().parse(words)), null, 0);
    }

    @Test
    public void packedDirectoryDescribed() throws Exception {
        File dir = folder.newFolder("module");
        new File(dir, "conf").mkdirs();
        // The manifest is an empty XML element named after the FrmManifest class.
        Files.write(new File(dir, FrmFile.MANIFEST).toPath(), "<com.alvitra.runtime.mf.operation.frm.FrmManifest/>".getBytes());
        Files.write(new File(dir, FrmFile.BUILD_MANIFEST).toPath(), "build=7".getBytes());
        // This is 3000 zero bytes, listed as 3000 / 1024 = 2.93 KB.
        Files.write(new File(dir, "conf/app.properties").toPath(), new byte[3000]);
        File frm = new File(folder.getRoot(), "module.frm");
        FrmFileWriterFromDirectory.main(new String[] {dir.getPath(), frm.getPath()});

        String summary = RowSetPrinter.print(run("describe frm '" + frm.getPath() + "'").getRowSet(), 40, true);
        // There are three entries, one for each file written, and the conf directory adds none.
        assertTrue(summary, summary.matches("(?s).*Entries Count +\\| 3.*Contains FRM Manifest +\\| true.*Contains Build Manifest +\\| true.*"));
        String entries = RowSetPrinter.print(run("describe frm " + frm.getPath() + " entries").getRowSet(), 40, true);
        assertTrue(entries, entries.contains("conf/app.properties | FILE           | 2.93 KB"));
        // build=7 is seven bytes. The build manifest is listed as build.mf with its own entry
        // type.
        assertTrue(entries, entries.contains("build.mf            | BUILD_MANIFEST | 7.00 BYTES"));
        assertEquals("build=7", run("describe frm " + frm.getPath() + " build manifest").getText());
    }

    @Test
    public void missingFileReported() throws Exception {
        try {
            run("describe frm " + new File(folder.getRoot(), "none.frm").getPath());
            fail();
        } catch (Exception expected) {
            assertEquals("File not found.", expected.getMessage());
        }
    }
}
