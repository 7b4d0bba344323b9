/*
 * Builds a small .mlm zip, reads its model info with MlmUtils, and finds the service property
 * files under an install root that refer to the model. It also checks the error for a model file
 * that is not there.
 */
package com.alvitra.tools.slang.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.alvitra.runtime.RuntimeContext;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MlmUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readsModelInfoAndFindsTheServicesUsingIt() throws Exception {
        File model = folder.newFile("topics.mlm");
        // The archive holds a 16-byte zeroed entry and the model-info JSON entry.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(model))) {
            zip.putNextEntry(new ZipEntry("model.bin"));
            zip.write(new byte[16]);
            zip.putNextEntry(new ZipEntry(MlmUtils.CAS_MODEL_INFO_FILENAME));
            zip.write("{\"name\":\"topics\",\"serviceType\":\"com.acme.TXCluster\",\"providerName\":\"Smile\",\"lastModified\":0}"
                    .getBytes(StandardCharsets.UTF_8));
        }

        Map<String, Object> info = MlmUtils.getModelInfoFromMlm(model.getPath(), "STText");
        assertEquals("topics", info.get(MlmUtils.COMMON_PROPERTY_NAME));
        // serviceType "com.acme.TXCluster" comes back as "TXCluster", the part after the last dot.
        assertEquals("TXCluster", info.get(MlmUtils.COMMON_PROPERTY_SERVICETYPE));
        assertEquals("topics.mlm", info.get(MlmUtils.COMMON_PROPERTY_FILENAME));
        // Size and last-modified come from the .mlm file itself, not from the JSON's lastModified
        // of 0.
        assertEquals(model.length(), info.get(MlmUtils.CAS_PROPERTY_FILESIZE));
        assertEquals(model.lastModified(), info.get(MlmUtils.COMMON_PROPERTY_LASTMODIFIED));

        File services = folder.newFolder("repository", "TXCluster");
        Files.write(new File(services, "news.properties").toPath(), "model.name=topics\n".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(services, "mail.properties").toPath(), "operating.flow=clean > topics > store\n".getBytes(StandardCharsets.UTF_8));
        // A service naming "topics2" must not be found, so the name is not matched as a prefix.
        Files.write(new File(services, "other.properties").toPath(), "model.name=topics2\n".getBytes(StandardCharsets.UTF_8));
        // The install root points at the temporary folder and is cleared in finally, so other
        // tests do not see it.
        System.setProperty(RuntimeContext.INSTALL_ROOT, folder.getRoot().getPath());
        try {
            List<String> users = MlmUtils.getMlmUsageServices(RuntimeContext.getInstance(), info);
            // The order in which services come back is not relied on, so the list is sorted before
            // comparing.
            users.sort(null);
            assertEquals(List.of("mail", "news"), users);
        } finally {
            System.clearProperty(RuntimeContext.INSTALL_ROOT);
        }

        try {
            // A missing file fails with a RuntimeException whose message is "Model doesn't
            // exist.", here with a null second argument.
            MlmUtils.getModelInfoFromMlm(new File(folder.getRoot(), "none.mlm").getPath(), null);
            fail("missing model read");
        } catch (RuntimeException expected) {
            assertEquals("Model doesn't exist.", expected.getMessage());
        }
    }
}
