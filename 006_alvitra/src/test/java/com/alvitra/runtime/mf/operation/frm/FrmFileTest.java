/*
 * Packs module directories with FrmFileWriterFromDirectory and extracts them again through
 * FrmFile. Extraction is tested with the two-argument and five-argument extract, from a
 * gzip-compressed copy, and from an archive encrypted with zip4j. packed builds a manifest plus
 * two files two directory levels deep. assertUnpacked checks all three by content, so a lost
 * directory level or a missing manifest fails.
 */
package com.alvitra.runtime.mf.operation.frm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FrmFileTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static String read(File file) throws IOException {
        // Bytes are decoded with the platform default charset, and all test contents are ASCII.
        return new String(Files.readAllBytes(file.toPath()));
    }

    private File packed() throws IOException {
        File dir = folder.newFolder("module");
        new File(dir, "conf/sub").mkdirs();
        Files.write(new File(dir, FrmFile.MANIFEST).toPath(), "name=demo".getBytes());
        Files.write(new File(dir, "conf/app.properties").toPath(), "a=1".getBytes());
        Files.write(new File(dir, "conf/sub/deep.txt").toPath(), "deep".getBytes());
        // The archive is written into the folder root, outside the module directory being packed.
        File frm = new File(folder.getRoot(), "module" + FrmFile.FRM_FILE_EXT);
        FrmFileWriterFromDirectory.main(new String[] {dir.getPath(), frm.getPath()});
        return frm;
    }

    private void assertUnpacked(File to) throws IOException {
        assertEquals("name=demo", read(new File(to, FrmFile.MANIFEST)));
        assertEquals("a=1", read(new File(to, "conf/app.properties")));
        assertEquals("deep", read(new File(to, "conf/sub/deep.txt")));
    }

    @Test
    public void directoryPackedAndExtractedAgain() throws IOException {
        File frm = packed();
        File zipTarget = folder.newFolder("zip");
        FrmFile.extract(frm, zipTarget);
        assertUnpacked(zipTarget);
        File streamTarget = folder.newFolder("stream");
        // The five-argument form with false and two nulls must yield the same tree as the
        // two-argument form.
        FrmFile.extract(frm, streamTarget, false, null, null);
        assertUnpacked(streamTarget);
    }

    @Test
    public void nestedFileNamedLikeManifestPacked() throws IOException {
        File dir = folder.newFolder("nested");
        new File(dir, "conf").mkdirs();
        // A file named like the build manifest but placed under conf/ must be packed and extracted
        // as an ordinary file at its nested path.
        Files.write(new File(dir, "conf/" + FrmFile.BUILD_MANIFEST).toPath(), "b".getBytes());
        File frm = new File(folder.getRoot(), "nested" + FrmFile.FRM_FILE_EXT);
        FrmFileWriterFromDirectory.main(new String[] {dir.getPath(), frm.getPath()});
        File to = folder.newFolder("nestedOut");
        FrmFile.extract(frm, to);
        assertEquals("b", read(new File(to, "conf/" + FrmFile.BUILD_MANIFEST)));
    }

    @Test
    public void gzippedModuleExtracted() throws Exception {
        File frm = packed();
        File gz = new File(folder.getRoot(), "module.frm.gz");
        // Closing the GZIPOutputStream at the end of this block writes the gzip trailer, and
        // extractGzip runs only after that.
        try (FileInputStream in = new FileInputStream(frm); GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(gz))) {
            in.transferTo(out);
        }
        File to = folder.newFolder("gz");
        FrmFile.extractGzip(gz, to);
        assertUnpacked(to);
    }

    @Test
    public void encryptedModuleNeedsPassword() throws Exception {
        File secret = folder.newFile("secret.txt");
        Files.write(secret.toPath(), "s".getBytes());
        ZipParameters parameters = new ZipParameters();
        parameters.setEncryptFiles(true);
        parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
        parameters.setPassword("pw");
        File frm = new File(folder.getRoot(), "secret.frm");
        // zip4j creates secret.frm holding secret.txt under standard zip encryption with the
        // password pw.
        new net.lingala.zip4j.core.ZipFile(frm).addFile(secret, parameters);
        try {
            // Without a password, the two-argument extract refuses the encrypted archive.
            FrmFile.extract(frm, folder.newFolder("none"));
            fail();
        } catch (IOException expected) {
            assertEquals("ZIP is encrypted. Password must be specified.", expected.getMessage());
        }
        try {
            // Passing true with a wrong password gives a different message from the
            // missing-password case.
            FrmFile.extract(frm, folder.newFolder("wrong"), true, "bad", null);
            fail();
        } catch (IOException expected) {
            assertEquals("Wrong password.", expected.getMessage());
        }
        File to = folder.newFolder("right");
        // Only the matching password extracts the file.
        FrmFile.extract(frm, to, true, "pw", null);
        assertEquals("s", read(new File(to, "secret.txt")));
    }
}
