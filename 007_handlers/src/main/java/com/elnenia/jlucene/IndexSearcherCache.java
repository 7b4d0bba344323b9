package com.elnenia.jlucene;

import java.io.IOException;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.util.concurrent.ExecutionException;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.search.IndexSearcher;

/**
 * Keeps a searcher open for each of the last indexes that requests searched, keyed by the file's
 * content (InputChannel#key), so a file sent again is not read again.
 */
public class IndexSearcherCache {
    private final Cache<String, S2Searcher> searchers = CacheBuilder.newBuilder().maximumSize(16).build();

    public IndexSearcher getSearcher(InputChannel file) throws IOException {
        try {
            return searchers.get(file.key(), () -> open(file));
        } catch (ExecutionException e) {
            throw new IOException(e.getCause());
        }
    }

    private static S2Searcher open(InputChannel file) throws IOException {
        try (FileChannel channel = file.open()) {
            return new S2Searcher(DirectoryReader.open(InMemoryDirectory.read(Channels.newInputStream(channel))));
        }
    }
}
