/*
 * Runs statement text through RuntimeContext.execute as the sysadmin user and checks the resulting
 * files, archives, shares and errors. Inputs are written into a per-test temporary folder. Tests
 * that depend on the install or drop-box location point a system property at that folder and clear
 * it in finally, because system properties are global to the JVM and would leak into later tests.
 * One test also starts an HTTP server on a free port and fetches shared files from it.
 */
package com.alvitra.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alvitra.sdo.operation.SLResponse;
import com.alvitra.sdo.rowset.RowSet;
import com.alvitra.sef.dropbox.DropBoxManager;
import com.alvitra.sef.network.http.server.jetty.HTTPServer;
import com.alvitra.slex.LocalMFSession;
import com.alvitra.slex.MFSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Statements run on this node through its operation layer, in a local session. */
public class RuntimeContextTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final MFSession session = new LocalMFSession("test", "sysadmin");

    private SLResponse run(String statement) throws Exception {
        return RuntimeContext.getInstance().execute(statement, session, 0);
    }

    private File file(String name, String text) throws Exception {
        File file = new File(folder.getRoot(), name);
        // Names such as box1/inbox/report.txt need their parent directories created before
        // writing.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void filesMergedAndLogExported() throws Exception {
        File a = file("a.txt", "alpha,");
        File b = file("b.txt", "beta");
        File log = file("node.log", "one\ntwo\n");
        String root = folder.getRoot().getPath();
        // The parts are joined in the order listed, a then b, with nothing between them.
        run("merge files ('" + a + "', '" + b + "') to '" + root + "/ab.txt' codec binary");
        assertEquals("alpha,beta", new String(Files.readAllBytes(new File(root, "ab.txt").toPath())));

        run("export log '" + log + "' as '" + root + "/copy.log' no compress");
        assertEquals("one\ntwo\n", new String(Files.readAllBytes(new File(root, "copy.log").toPath())));
        // With compress, the log goes into copy.log.zip, and its first entry is named after the
        // source file node.log, not after the target name.
        run("export log '" + log + "' as '" + root + "/copy.log' compress");
        try (ZipFile zip = new ZipFile(new File(root, "copy.log.zip"))) {
            assertEquals("node.log", zip.entries().nextElement().getName());
        }
        try {
            // copy.log still exists from the first export, so an uncompressed export to it is
            // refused rather than overwriting it. The three exports must keep this order.
            run("export log '" + log + "' as '" + root + "/copy.log' no compress");
            fail("existing file overwritten");
        } catch (java.io.IOException expected) {
            assertTrue(expected.getMessage().endsWith("copy.log already exists."));
        }
        try {
            run("drop everything");
            fail("unknown statement run");
        } catch (com.alvitra.sdo.operation.ParsingException expected) {
            assertEquals("Invalid operation syntax: Unknown command 'drop everything'.", expected.getMessage());
        }
    }

    @Test
    public void modelDescribedAndImportRefusedWithoutItsService() throws Exception {
        File model = new File(folder.getRoot(), "topics.mlm");
        // Here a model archive is just a zip holding casmodelinfo.json with the model's name,
        // service type and license.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(model))) {
            zip.putNextEntry(new ZipEntry("casmodelinfo.json"));
            zip.write("{\"name\":\"topics\",\"serviceType\":\"com.acme.TXCluster\",\"license\":\"MIT\"}".getBytes(StandardCharsets.UTF_8));
        }
        RowSet info = run("describe mlm at '" + model + "'").getRowSet();
        assertEquals(7, info.getRowCount());
        // The license option returns only the license field as text, not the row set.
        assertEquals("MIT", run("describe mlm at '" + model + "' license").getText());
        // Pointing the install root at the temporary folder, which holds only the model archive,
        // ensures that the model's service type is not installed.
        System.setProperty(RuntimeContext.INSTALL_ROOT, folder.getRoot().getPath());
        try {
            run("import mlm at '" + model + "'");
            fail("model of a service not installed imported");
        } catch (Exception expected) {
            // The warning names the last segment of the service type and the archive's file name.
            assertTrue(expected.getMessage().startsWith("Warning: Service Type TXCluster for Model Archive topics.mlm is not installed."));
        } finally {
            System.clearProperty(RuntimeContext.INSTALL_ROOT);
        }
    }

    @Test
    public void sharedFileDownloadedThroughTheServer() throws Exception {
        file("box1/inbox/report.txt", "shared text");
        System.setProperty(DropBoxManager.DROPBOX_ROOT, folder.getRoot().getPath());
        // Port 0 lets the system pick a free port, which getHttpPort reads back for the URLs
        // below.
        HTTPServer server = new HTTPServer("127.0.0.1", 0, 0);
        try {
            // With as report1, the share uses the given id. Without it, as for the 1 ms share on
            // the next line, the statement returns a generated id.
            assertEquals("report1", run("share file dropbox://box1/inbox/report.txt as report1").getText());
            String id = run("share file dropbox://box1/inbox/report.txt expires in 1 ms").getText();
            // The share URL holds the box name and the share id, but not the inbox path.
            HttpURLConnection shared = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getHttpPort() + "/dropbox/share/box1/report1").openConnection();
            try (InputStream input = shared.getInputStream()) {
                assertEquals("shared text", new String(input.readAllBytes(), StandardCharsets.UTF_8));
            }
            // A share expiring on a date a year ahead is served until then.
            String later = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new java.util.Date(System.currentTimeMillis() + 365L * 24 * 3600 * 1000));
            // later lies a year ahead. The L on 365L keeps the product, 31536000000 ms, in long
            // arithmetic, beyond the int range.
            String dated = run("share file dropbox://box1/inbox/report.txt expires on '" + later + "'").getText();
            assertEquals(200, ((HttpURLConnection) new URL("http://127.0.0.1:" + server.getHttpPort() + "/dropbox/share/box1/" + dated).openConnection()).getResponseCode());
            // Sleeping 5 ms takes the share in id past its 1 ms lifetime, so it is now answered
            // with 403.
            Thread.sleep(5);
            assertEquals(403, ((HttpURLConnection) new URL("http://127.0.0.1:" + server.getHttpPort() + "/dropbox/share/box1/" + id).openConnection()).getResponseCode());
            try {
                run("share file dropbox://box1/inbox/report.txt as report1");
                fail("share id given twice");
            } catch (Exception expected) {
                assertEquals("Resource with ID report1 already exists.", expected.getMessage());
            }
        } finally {
            // Stopping the server and clearing the root in finally keeps a failed assertion from
            // leaving the port bound or the property set.
            server.stop();
            System.clearProperty(DropBoxManager.DROPBOX_ROOT);
        }
    }

    @Test
    public void dropBoxFilesPutRenamedMergedAndRemoved() throws Exception {
        File source = file("a.txt", "hello put");
        File part1 = file("p1.txt", "part one,");
        File part2 = file("p2.txt", "part two");
        file("box1/inbox/old/x.txt", "old");
        File inbox = new File(folder.getRoot(), "box1/inbox");
        System.setProperty(DropBoxManager.DROPBOX_ROOT, folder.getRoot().getPath());
        try {
            run("put '" + source + "' dropbox://box1/inbox/");
            run("rename dropbox://box1/inbox/a.txt dropbox://box1/inbox/b.txt");
            // mput writes numbered parts into big.txt, and the second part carries close. The
            // result is part one followed by part two.
            run("mput " + part1 + " dropbox://box1/inbox/big.txt 1 codec binary");
            run("mput " + part2 + " dropbox://box1/inbox/big.txt 2 codec binary close");
            // rm -r removes the old directory together with its file, leaving only b.txt and
            // big.txt.
            run("rm -r dropbox://box1/inbox/old");
            // File.list has no defined order, so the names are sorted before comparing.
            assertEquals(java.util.Arrays.asList("b.txt", "big.txt"), java.util.Arrays.asList(inbox.list()).stream().sorted().collect(java.util.stream.Collectors.toList()));
            assertEquals("hello put", new String(Files.readAllBytes(new File(inbox, "b.txt").toPath())));
            assertEquals("part one,part two", new String(Files.readAllBytes(new File(inbox, "big.txt").toPath())));
            try {
                run("put '" + folder.getRoot() + "/none.txt' dropbox://box1/inbox/");
                fail("missing source put");
            } catch (Exception expected) {
                assertEquals("Source file doesn't exist.", expected.getMessage());
            }
        } finally {
            System.clearProperty(DropBoxManager.DROPBOX_ROOT);
        }
    }
}
