/*
 * Builds an encrypted index by piping a newline-separated command stream into LuceneStreamCommands
 * run in a child JVM. It then reopens the index in-process through the static Lucene calls with
 * the same type, cipher and password. The tests check that no index file shows the words or file
 * names in clear, and that a search finds the right document key and its words. They also check
 * that a wrong password makes readIndexInit return 1 and that a failing command ends the process
 * with exit code 1.
 */
package de.cyvelix.util.lucene;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LuceneStreamCommandsTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final String HARBOUR = "Invoices from the harbour office in Bremen";
    private static final String ROWING = "Minutes of the rowing club meeting";

    /** Runs the command stream in its own JVM, as the program is started, and returns its exit code. */
    private static int runCommands(String commands) throws Exception
    {
        // Starts the same java binary with the test's own class path, so the child loads the
        // classes under test.
        ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), LuceneStreamCommands.class.getName());
        // Standard output is thrown away, so it cannot fill a pipe and stall the child. Error
        // output goes to the test log.
        pb.redirectOutput(ProcessBuilder.Redirect.DISCARD);
        pb.redirectError(ProcessBuilder.Redirect.INHERIT);
        Process p = pb.start();
        p.getOutputStream().write(commands.getBytes(StandardCharsets.UTF_8));
        // Closing stdin gives the child end of input after the last command.
        p.getOutputStream().close();
        return p.waitFor();
    }

    private static String addFile(File f) throws IOException
    {
        String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        // The text is preceded by its length in chars, 42 for the harbour file. The file name
        // serves as the document key that the searches later return.
        return "writeIndexAddTextFile\nidx\n" + f.getName() + "\n" + text.length() + "\n" + text + "\n"
               + f.lastModified() + "\n" + f.getPath() + "\n" + f.getName() + "\n";
    }

    private File buildIndex(String password) throws Exception
    {
        File a = tmp.newFile("harbour.txt");
        Files.write(a.toPath(), HARBOUR.getBytes(StandardCharsets.UTF_8));
        File b = tmp.newFile("rowing.txt");
        Files.write(b.toPath(), ROWING.getBytes(StandardCharsets.UTF_8));
        File index = tmp.newFolder("index");
        // Every command names the index "idx", so the adds and the close act on the handle that
        // writeIndexInit opened.
        String commands = "writeIndexInit\n3\nidx\n" + index.getPath() + "\nAES/CBC/PKCS5Padding\n" + password + "\ntrue\n"
                          + addFile(a) + addFile(b) + "writeIndexClose\nidx\n";
        // Exit code 0 means every command in the stream succeeded.
        assertEquals(0, runCommands(commands));
        return index;
    }

    @Test
    public void commandsBuildAnEncryptedIndexThatSearchFinds() throws Exception
    {
        File index = buildIndex("s3cret");

        File[] files = index.listFiles(File::isFile);
        assertTrue(files.length > 0);
        for(File f : files)
        {
            // ISO-8859-1 maps each byte to one char, so binary index files decode without loss.
            // Lowercasing lets the checks see capitalised words too.
            String onDisk = new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1).toLowerCase();
            assertFalse(f.getName(), onDisk.contains("harbour") || onDisk.contains("rowing") || onDisk.contains(".txt"));
        }

        // Zero signals that the index opened under the handle "read"; the wrong-password test
        // expects 1.
        assertEquals(0, Lucene.readIndexInit(Lucene.TYPE_DW_TRANS_ENCRYPTED_COMPRESSED_FILE, "read", index.getPath(),
                                             "AES/CBC/PKCS5Padding", "s3cret", 0));
        try
        {
            assertArrayEquals(new String[]{"rowing.txt"}, Lucene.readIndexFindDocumentKeys("read", "rowing", Lucene.FIELD_CONTENT));
            assertArrayEquals(new String[]{"rowing"}, Lucene.readIndexGetWords("read", "rowing.txt", false, null, null));
        }
        finally
        {
            // Closing in finally frees the handle even when an assertion fails.
            Lucene.readIndexClose("read");
        }
    }

    @Test
    public void wrongPasswordFailsToOpenTheIndex() throws Exception
    {
        File index = buildIndex("s3cret");
        assertEquals(1, Lucene.readIndexInit(Lucene.TYPE_DW_TRANS_ENCRYPTED_COMPRESSED_FILE, "wrong", index.getPath(),
                                             "AES/CBC/PKCS5Padding", "guess", 0));
    }

    @Test
    public void failingCommandEndsTheProcessWithOne() throws Exception
    {
        // writeIndexClose for an index that was never opened returns 1, which aborts the stream
        assertEquals(1, runCommands("writeIndexClose\nnever-opened\n"));
    }
}
