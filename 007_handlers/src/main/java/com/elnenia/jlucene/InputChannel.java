package com.elnenia.jlucene;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * A file handed to a request beside its body (request parameter "aux", a path on this machine),
 * such as an index that jlucene_index returned.
 */
public class InputChannel {
    private final Path path;

    public InputChannel(Path path) {
        this.path = path;
    }

    /** Names the file's current content: the same path, size and modification time give the same key. */
    public String key() throws IOException {
        BasicFileAttributes attributes = Files.readAttributes(path, BasicFileAttributes.class);
        return path.toAbsolutePath() + "|" + attributes.size() + "|" + attributes.lastModifiedTime();
    }

    public FileChannel open() throws IOException {
        return FileChannel.open(path);
    }
}
