/*
 * Exercises FileUtils line extraction and file slicing on small files in a temporary folder.
 * Extraction takes an inclusive 1-based line range in which negative numbers count from the end.
 * Slicing is observed through a provider whose writers either collect text in memory or write
 * numbered slice files, and the slices are then joined again to compare with the source.
 */
package com.alvitra.tools.lexer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Five lines, each ending in a newline, so the line numbers are 1 to 5.
     */
    private File lines() throws IOException {
        File file = folder.newFile("lines.txt");
        Files.write(file.toPath(), "l1\nl2\nl3\nl4\nl5\n".getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Every call writes the same part.txt, and the second call in a test reads back only its own
     * range, so the target is replaced each time.
     */
    private String extract(File source, long start, long end) throws IOException {
        File target = new File(folder.getRoot(), "part.txt");
        FileUtils.extractFilePart(source, target, start, end, StandardCharsets.UTF_8);
        return new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void extractsInclusiveLineRange() throws IOException {
        File source = lines();
        assertEquals("l2\nl3\n", extract(source, 2, 3));
        // negative lines count back from the end: 5 lines, -2 is line 3
        assertEquals("l3\nl4\n", extract(source, -2, 4));
    }

    @Test
    public void startAfterEndIsRefused() throws IOException {
        try {
            // Start 4 is after end 2, so the call fails with an IOException.
            extract(lines(), 4, 2);
            fail();
        } catch (IOException expected) {
            assertEquals("Start line is greater than end line.", expected.getMessage());
        }
    }

    @Test
    public void lastLineWithoutNewLineIsSliced() throws IOException {
        File source = folder.newFile("tail.txt");
        Files.write(source.toPath(), "r1\nr2\nr3".getBytes(StandardCharsets.UTF_8));
        StringBuilder joined = new StringBuilder();
        FileUtils.sliceFile(source, StandardCharsets.UTF_8, new FileUtils.NextSliceOutputStreamProvider() {
            public String createSliceName(int index, int max) {
                return new File(folder.getRoot(), "tail" + index).getPath();
            }

            public java.io.OutputStream createNextSliceOutputStream(int index, int max) {
                return null;
            }

            public java.io.OutputStreamWriter createNextSliceOutputStreamWriter(int index, int max) {
                // OutputStreamWriter.close flushes into this buffer and then closes it, so each
                // slice's text is appended to joined in the order slices close.
                return new java.io.OutputStreamWriter(new java.io.ByteArrayOutputStream() {
                    public void close() {
                        joined.append(new String(toByteArray(), StandardCharsets.UTF_8));
                    }
                }, StandardCharsets.UTF_8);
            }
        }, false, 2, 0);
        // The joined text ends in "r3" with no newline added, so the unterminated last line is
        // kept as it was.
        assertEquals("r1\nr2\nr3", joined.toString());
    }

    @Test
    public void slicesKeepHeaderInEachSlice() throws IOException {
        File source = folder.newFile("data.csv");
        StringBuilder text = new StringBuilder("head\n");
        // Rows row00 to row29, zero-padded, so with the header the file has 31 lines, the total
        // expected below.
        for (int i = 0; i < 30; i++) {
            text.append("row").append(i < 10 ? "0" : "").append(i).append('\n');
        }
        Files.write(source.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        // Only slice indexes 1 to 3 are read back, so the array has four places.
        File[] slices = new File[4];
        FileUtils.SlicesInfo info = FileUtils.sliceFile(source, StandardCharsets.UTF_8, new FileUtils.NextSliceOutputStreamProvider() {
            public String createSliceName(int index, int max) {
                return new File(folder.getRoot(), "slice" + index).getPath();
            }

            public java.io.OutputStream createNextSliceOutputStream(int index, int max) {
                return null;
            }

            public java.io.OutputStreamWriter createNextSliceOutputStreamWriter(int index, int max) throws IOException {
                slices[index] = new File(createSliceName(index, max));
                return new java.io.OutputStreamWriter(new java.io.FileOutputStream(slices[index]), StandardCharsets.UTF_8);
            }
        }, true, 3, 0);
        assertEquals(3, info.getSliceCount());
        assertEquals(31, info.getTotalLineCount());
        StringBuilder joined = new StringBuilder("head\n");
        for (int i = 1; i <= 3; i++) {
            String slice = new String(Files.readAllBytes(slices[i].toPath()), StandardCharsets.UTF_8);
            // "head\n" is 5 characters; each slice must start with it, and joining the rest after
            // one header must rebuild the source exactly, so no row is lost or repeated.
            assertEquals("head\n", slice.substring(0, 5));
            joined.append(slice.substring(5));
        }
        assertEquals(text.toString(), joined.toString());
    }
}
