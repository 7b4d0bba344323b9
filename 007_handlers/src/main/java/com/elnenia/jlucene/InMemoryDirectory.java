package com.elnenia.jlucene;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.lucene.store.ByteBuffersDirectory;
import org.apache.lucene.store.FilterDirectory;
import org.apache.lucene.store.IOContext;
import org.apache.lucene.store.IndexInput;
import org.apache.lucene.store.IndexOutput;
import org.apache.lucene.store.InputStreamDataInput;
import org.apache.lucene.store.OutputStreamDataOutput;

/**
 * A Lucene directory held in memory and sent whole as one stream: the number of files, then per
 * file its name, length and bytes (Lucene's DataOutput encoding).
 */
public class InMemoryDirectory extends FilterDirectory {

    public InMemoryDirectory() {
        super(new ByteBuffersDirectory());
    }

    /** Writes every file to out, which stays open. */
    public void write(OutputStream out) throws IOException {
        OutputStreamDataOutput data = new OutputStreamDataOutput(out);
        String[] files = listAll();
        data.writeVInt(files.length);
        for (String name : files) {
            try (IndexInput in = openInput(name, IOContext.READONCE)) {
                data.writeString(name);
                data.writeVLong(in.length());
                data.copyBytes(in, in.length());
            }
        }
    }

    /** Reads back a directory that {@link #write} wrote. */
    public static InMemoryDirectory read(InputStream in) throws IOException {
        InputStreamDataInput data = new InputStreamDataInput(in);
        InMemoryDirectory dir = new InMemoryDirectory();
        for (int files = data.readVInt(); files > 0; files--) {
            try (IndexOutput out = dir.createOutput(data.readString(), IOContext.DEFAULT)) {
                out.copyBytes(data, data.readVLong());
            }
        }
        return dir;
    }
}
