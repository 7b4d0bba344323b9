/*
 * Drives the file LOB manager against a dataspace store rooted in a JUnit temporary folder.
 * Writing happens in two steps. First, createFlobTmpFile copies at most the given number of bytes
 * into a temporary file and returns that path, the final path and the byte count. Only
 * moveTmpFileToFlob then makes the LOB file exist. Reads, truncation and length checks after that
 * go by file name plus directory, resolved under the store location.
 */
package com.alvitra.ds.persist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alvitra.ds.DataspaceException;
import com.alvitra.ds.DataspaceStore;
import com.alvitra.ds.types.FlobData;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FlobFileManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A file LOB is written through a temporary file, moved in place, read and cut. */
    @Test
    public void storedReadAndTruncated() throws Exception {
        DataspaceStore store = new DataspaceStore();
        store.dataspaceLocation = folder.getRoot().getPath();
        FlobFileManager flobs = new FlobFileManager(store);
        FlobData flob = new FlobData("lobs/a", "doc.bin");
        byte[] data = "0123456789".getBytes(StandardCharsets.US_ASCII);

        // The limit is 8 and the data holds 10 bytes, so only 01234567 is copied and the count is
        // 8.
        Object[] written = flobs.createFlobTmpFile(flob, new ByteArrayInputStream(data), 8);
        assertEquals(8L, written[2]);
        // Until the move, only the temporary file exists.
        assertFalse(flobs.isFlobFileExists(flob));
        flobs.moveTmpFileToFlob((String) written[0], (String) written[1]);

        assertTrue(flobs.isFlobFileExists(flob));
        assertEquals(new File(folder.getRoot(), "lobs/a/doc.bin").getPath(), written[1]);
        // Reads 4 bytes from offset 2 of 01234567, which gives 2345.
        assertEquals("2345", new String(flobs.getBytes("doc.bin", "lobs/a", 2, 4), StandardCharsets.US_ASCII));
        // Cutting to 3 bytes leaves 012. The call returns 3, and the length reads back as 3.
        assertEquals(3L, flobs.truncate("doc.bin", "lobs/a", 3));
        assertEquals(3L, flobs.getLength("doc.bin", "lobs/a"));
    }

    /** The length of a file LOB whose file is gone is refused. */
    @Test
    public void missingFileRefused() {
        DataspaceStore store = new DataspaceStore();
        store.dataspaceLocation = folder.getRoot().getPath();
        try {
            new FlobFileManager(store).getLength("gone.bin", "lobs");
            fail();
        } catch (Exception expected) {
            assertTrue(expected instanceof DataspaceException);
            // The message names the full path under the store location, not the relative name.
            assertEquals("File '" + new File(folder.getRoot(), "lobs/gone.bin").getPath() + "' does not exist.", expected.getMessage());
        }
    }
}
