/*
 * Checks the version texts the modules report. It also checks that running the root Version class
 * as a program rewrites the minor build constant in a source file found relative to its working
 * directory. The second test works on a copy inside a temporary directory, so the module's own
 * source is left as it was. It runs the compiled classes from target/classes in a fresh JVM.
 */
package com.alvitra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.Test;

public class VersionTest {

    @Test
    public void versionStrings() {
        assertEquals("Service Application Engine: Release 3.8.043.77", Version.getVersionString());
        assertEquals("Fabric Client: Release 3.8 b133", com.alvitra.cli.Version.getVersionString());
        assertEquals("3.8 b266", com.alvitra.ds.Version.getVersion());
        assertEquals("Entity Repository: Release 3.8 b194", com.alvitra.repository.Version.getVersionString());
        assertEquals("Fabric Runtime: Release 3.8 b450", com.alvitra.runtime.Version.getVersionString());
        assertEquals("SLANG Tool: Release 3.8 b104", com.alvitra.tools.slang.Version.getVersionString());
    }

    /** main() with no arguments raises the minor build in the module's source file by one. */
    @Test
    public void mainRaisesMinorBuildInSource() throws Exception {
        Path dir = Files.createTempDirectory("version");
        Path source = dir.resolve("src/main/java/com/alvitra/Version.java");
        Files.createDirectories(source.getParent());
        Files.copy(new File("src/main/java/com/alvitra/Version.java").toPath(), source);
        // The child uses the JVM that runs the tests. Its working directory is the temporary one,
        // so the relative source path it edits resolves to the copy made above.
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                new File("target/classes").getAbsolutePath(), "com.alvitra.Version")
                .directory(dir.toFile()).inheritIO().start();
        assertEquals(0, process.waitFor());
        List<String> lines = Files.readAllLines(source);
        // The expected line is built from the value compiled in now, so one run must raise it by
        // exactly one. The spacing has to match the source layout character for character.
        assertTrue(lines.contains("    private static final int    MINOR_BUILD = " + (Version.getMinorBuild() + 1) + ";"));
        // Exactly one unquoted MINOR_BUILD assignment remains, which shows the old line was
        // replaced rather than a new one added.
        assertEquals(1, lines.stream().filter(line -> line.contains("int    MINOR_BUILD = ") && line.endsWith(";") && !line.contains("\"")).count());
    }
}
