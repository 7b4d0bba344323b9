/*
 * Checks a random-access reader over a dataspace file. After the reader has hit end of file, it
 * still sees bytes that another writer appends. A missing file is reported on the first read, not
 * when the reader is built.
 */
package com.alvitra.ds.persist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.alvitra.ds.DataspaceStore;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ScaledRAAppendableFileTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Bytes appended by a writer after a read are seen by the next read. */
    @Test
    public void readsWhatIsAppended() throws Exception {
        File data = folder.newFile("table.dat");
        Files.write(data.toPath(), "ab".getBytes());
        ScaledRAAppendableFile file = new ScaledRAAppendableFile(new DataspaceStore(), data.getPath());
        assertEquals('a', file.read());
        assertEquals('b', file.read());
        // End of file gives -1, but the reader stays usable for the appended bytes below.
        assertEquals(-1, file.read());
        Files.write(data.toPath(), "cd".getBytes(), StandardOpenOption.APPEND);
        // The length includes the two bytes appended outside the reader.
        assertEquals(4, file.length());
        file.seek(2);
        assertEquals('c', file.read());
        assertEquals('d', file.read());
        byte[] head = new byte[3];
        file.seek(0);
        // A bulk read of 3 bytes from offset 0 leaves the position at 3, so the next single read
        // returns d.
        file.read(head, 0, 3);
        assertEquals("abc", new String(head));
        assertEquals('d', file.read());
    }

    @Test
    public void missingFileReported() throws Exception {
        ScaledRAAppendableFile file = new ScaledRAAppendableFile(new DataspaceStore(), new File(folder.getRoot(), "gone.dat").getPath());
        try {
            // Building the reader on a missing path did not fail; the first read raises
            // FileNotFoundException with the path in its message.
            file.read();
            fail();
        } catch (FileNotFoundException expected) {
            assertEquals("File " + new File(folder.getRoot(), "gone.dat").getPath() + " not found.", expected.getMessage());
        }
    }
}
