/*
 * Checks RemoteNodeLock for a node folder whose lock file sits at .tfcache/lock. A lock file alone
 * does not count as locked by another VM; only a real OS file lock held by a second JVM does. The
 * test writes a small Java program, runs it from its source in a child process to lock the file,
 * and waits for it to print "locked". While the lock is held, removeLockFile leaves the file and
 * its content in place. After the child ends, the lock is gone and the remove deletes the file.
 */
package com.alvitra.sef.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ContainerLockSupportTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The lock file of a node that another JVM holds is reported as locked by that JVM. */
    @Test
    public void lockHeldByAnotherJvm() throws Exception {
        File node = folder.newFolder("node");
        File cache = new File(node, ".tfcache");
        cache.mkdirs();
        File lockFile = new File(cache, "lock");
        Files.write(lockFile.toPath(), "4242".getBytes());
        ContainerLockSupport.RemoteNodeLock remote = ContainerLockSupport.getRemoteNodeLock(node.getPath());
        assertTrue(remote.existsLockFile());
        assertFalse(remote.isLockedByAnotherVM());

        File locker = folder.newFile("Locker.java");
        Files.write(locker.toPath(), ("public class Locker { public static void main(String[] a) throws Exception {"
                + " try (java.nio.channels.FileChannel c = new java.io.RandomAccessFile(a[0], \"rw\").getChannel();"
                + " java.nio.channels.FileLock l = c.lock()) { System.out.println(\"locked\"); System.in.read(); } } }").getBytes());
        // The java launcher runs the .java file directly from source, with the lock file path as
        // the program's only argument.
        Process other = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", locker.getPath(), lockFile.getPath()).start();
        try {
            // readLine blocks until the child prints "locked", so the checks below run only while
            // the lock is held.
            assertEquals("locked", new BufferedReader(new InputStreamReader(other.getInputStream())).readLine());
            assertTrue(remote.isLockedByAnotherVM());
            remote.removeLockFile();
            assertTrue(remote.existsLockFile());
            assertEquals("4242", remote.getLockFileContent());
        } finally {
            // waitFor after destroy makes sure the child has exited and released its lock before
            // the final checks.
            other.destroy();
            other.waitFor();
        }
        assertFalse(remote.isLockedByAnotherVM());
        remote.removeLockFile();
        assertFalse(remote.existsLockFile());
    }
}
