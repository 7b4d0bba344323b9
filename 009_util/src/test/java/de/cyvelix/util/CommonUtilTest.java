/*
 * Checks that CommonUtil.deleteRecursively removes a directory holding a symbolic link to another
 * folder without following the link. The tree is gone afterwards, while the file inside the link's
 * target remains.
 */
package de.cyvelix.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CommonUtilTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void deleteRecursivelyRemovesALinkButNotWhatItPointsTo() throws Exception
    {
        File outside = tmp.newFolder("outside");
        File kept = new File(outside, "kept.txt");
        Files.write(kept.toPath(), "kept".getBytes("UTF-8"));
        File tree = tmp.newFolder("tree");
        // The link points outside the tree, so descending through it would delete kept.txt.
        Files.createSymbolicLink(new File(tree, "link").toPath(), outside.toPath());
        assertTrue(CommonUtil.deleteRecursively(tree));
        assertFalse(tree.exists());
        assertTrue(kept.exists());
    }
}
