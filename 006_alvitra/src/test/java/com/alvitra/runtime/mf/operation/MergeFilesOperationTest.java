/*
 * Drives MergeFilesOperation directly, without the statement dispatcher: run parses the command
 * words with the operation's own syntax, converts the result and invokes it. One test checks that
 * the sources are concatenated in the listed order and deleted afterwards. The other checks three
 * refusals, and that none of them creates the output or touches the input.
 */
package com.alvitra.runtime.mf.operation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alvitra.runtime.RuntimeContext;
import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MergeFilesOperationTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final MergeFilesOperation operation = new MergeFilesOperation();

    private void run(String command) throws Exception {
        // The operation needs RuntimeContext as its callable before invoke, and run sets it on
        // every call.
        operation.setCallable(RuntimeContext.getInstance());
        // The command is split on single spaces, so the quoted paths must not contain spaces.
        operation.invoke(operation.convertDslToSl(operation.getSyntax().parse(command.split(" "))), null, 0);
    }

    private File file(String name, String text) throws Exception {
        File file = folder.newFile(name);
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    @Test
    public void filesMergedInOrderAndSourcesDeleted() throws Exception {
        File first = file("part1.txt", "alpha,");
        File second = file("part2.txt", "beta");
        File merged = new File(folder.getRoot(), "merged.txt");
        // second is listed before first, so its text comes first: beta then alpha, giving
        // betaalpha,.
        run("merge files ('" + second + "', '" + first + "') to '" + merged + "' codec binary delete source");
        assertArrayEquals("betaalpha,".getBytes(), Files.readAllBytes(merged.toPath()));
        assertFalse(first.exists() || second.exists());
    }

    @Test
    public void missingInputExistingOutputAndAudioRefused() throws Exception {
        File part = file("part.txt", "x");
        File missing = new File(folder.getRoot(), "none.txt");
        File merged = new File(folder.getRoot(), "merged.txt");
        // The messages use File.toString, so they hold the paths exactly as the commands write
        // them.
        String[] expected = {"File " + missing + " doesn't exist.", "Output file " + part + " already exist.", "Audio codec is not available."};
        String[] commands = {"merge files ('" + part + "', '" + missing + "') to '" + merged + "' codec binary",
                "merge files ('" + part + "') to '" + part + "' codec binary",
                "merge files ('" + part + "') to '" + merged + "' codec audio"};
        for (int i = 0; i < commands.length; i++) {
            try {
                run(commands[i]);
                fail(commands[i]);
            } catch (Exception refused) {
                assertEquals(expected[i], refused.getMessage());
            }
        }
        // No refused merge may create merged.txt, and the merge onto part itself must not delete
        // or replace that file.
        assertFalse(merged.exists());
        assertTrue(part.exists());
    }
}
