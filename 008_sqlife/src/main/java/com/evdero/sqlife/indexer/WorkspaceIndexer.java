/*
 * Writes a sorted list of every .sql file under a workspace folder, one "relative path, tab,
 * modification millis" line each, into an index file at the folder's root. A static set marks
 * folders being indexed across all instances, so a second index call on the same folder returns at
 * once instead of walking it again.
 */
package com.evdero.sqlife.indexer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Indexes the SQL scripts of a workspace folder. The index is a file in the workspace listing each
 * script's relative path and modification time.
 */
public class WorkspaceIndexer {
    /**
     * Keys are absolute, normalized paths, so "ws" and "./ws/../ws" count as one workspace.
     */
    private static final Set<Path> INDEXING = ConcurrentHashMap.newKeySet();
    private final Path workspace;
    private final Path indexFile;

    public WorkspaceIndexer(Path workspace) {
        this.workspace = workspace.toAbsolutePath().normalize();
        this.indexFile = this.workspace.resolve(".sqlife-index");
    }

    /** True while any indexer runs on this workspace. */
    public boolean isIndexing() {
        return INDEXING.contains(workspace);
    }

    public boolean isIndexed() {
        return Files.isRegularFile(indexFile);
    }

    public void index() throws IOException {
        if (!INDEXING.add(workspace)) return;
        try (var files = Files.walk(workspace)) {
            var lines = files.filter(Files::isRegularFile)
                    .filter(file -> file.getFileName().toString().toLowerCase().endsWith(".sql"))
                    .map(file -> {
                        try {
                            return workspace.relativize(file) + "\t" + Files.getLastModifiedTime(file).toMillis();
                        } catch (IOException e) {
                            throw new java.io.UncheckedIOException(e);
                        }
                    })
                    .sorted()
                    .toList();
            Files.write(indexFile, lines);
        } catch (java.io.UncheckedIOException e) {
            // Per-file and walk failures inside the stream are unwrapped and rethrown as the
            // IOException they carried.
            throw e.getCause();
        } finally {
            INDEXING.remove(workspace);
        }
    }

    public void deleteIndex() throws IOException {
        Files.deleteIfExists(indexFile);
    }
}
