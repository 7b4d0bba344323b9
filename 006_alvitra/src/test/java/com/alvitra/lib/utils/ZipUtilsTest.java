/*
 * Round-trips a directory tree through ZipUtils.compress and extract, and a single file through
 * GzipUtils.compress and extract. It also checks two refusals: an archive entry whose name leads
 * outside the target directory, and FileIOUtils.deleteFileDir following a symbolic link out of the
 * tree it deletes. Each test builds its inputs inside a fresh TemporaryFolder.
 */
package com.alvitra.lib.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A tree with a nested file comes back whole under the target directory. */
    @Test
    public void zipRoundTripOfDirectoryTree() throws IOException {
        File source = folder.newFolder("source");
        // The a/b directories must exist before Files.write, which does not create parent
        // directories.
        new File(source, "a/b").mkdirs();
        Files.write(new File(source, "top.txt").toPath(), "top".getBytes());
        Files.write(new File(source, "a/b/deep.txt").toPath(), "deep".getBytes());
        // The archive sits beside source rather than inside it, so it is not among the files being
        // packed.
        File zip = new File(folder.getRoot(), "tree.zip");
        ZipUtils.compress(source, zip);
        File target = folder.newFolder("target");
        ZipUtils.extract(zip, target);
        assertEquals("top", new String(Files.readAllBytes(new File(target, "top.txt").toPath())));
        assertEquals("deep", new String(Files.readAllBytes(new File(target, "a/b/deep.txt").toPath())));
    }

    @Test
    public void entryClimbingOutOfTargetIsRefused() throws IOException {
        File zip = folder.newFile("evil.zip");
        // Closing the ZipOutputStream at the end of this block writes the archive's central
        // directory, and extract reads the file only after that.
        try (OutputStream out = Files.newOutputStream(zip.toPath()); ZipOutputStream zipOut = new ZipOutputStream(out)) {
            // The entry name ../evil.txt resolves one level above out, to the folder root that is
            // checked below.
            zipOut.putNextEntry(new ZipEntry("../evil.txt"));
            zipOut.write(1);
        }
        try {
            ZipUtils.extract(zip, folder.newFolder("out"));
            fail();
        } catch (IOException expected) {
            // Refusal alone is not enough: the entry must not have been written into the parent
            // before the exception was thrown.
            assertEquals(false, new File(folder.getRoot(), "evil.txt").exists());
        }
    }

    @Test
    public void gzipRoundTrip() throws IOException {
        // 200000 bytes of the repeating pattern 0, 1, ..., 6, 0, 1, ...
        byte[] data = new byte[200000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i % 7);
        }
        File source = folder.newFile("data.bin");
        Files.write(source.toPath(), data);
        File gz = new File(folder.getRoot(), "data.bin.gz");
        GzipUtils.compress(source, gz);
        File back = new File(folder.getRoot(), "back.bin");
        GzipUtils.extract(gz, back);
        assertArrayEquals(data, Files.readAllBytes(back.toPath()));
    }

    /** Deleting a tree removes a link inside it, not what the link points to. */
    @Test
    public void deleteFileDirLeavesLinkedTargetAlone() throws IOException {
        File outside = folder.newFolder("outside");
        Files.write(new File(outside, "keep.txt").toPath(), "keep".getBytes());
        File tree = folder.newFolder("tree");
        // The link named link inside tree points at outside, which is not under tree.
        Files.createSymbolicLink(new File(tree, "link").toPath(), outside.toPath());
        assertEquals(true, FileIOUtils.deleteFileDir(tree));
        assertEquals(true, new File(outside, "keep.txt").exists());
    }
}
