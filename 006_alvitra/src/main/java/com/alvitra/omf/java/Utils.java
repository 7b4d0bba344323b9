/*
 * Writes and reads length-prefixed UTF-8 strings on data streams and checks serialized buffers for
 * outdated class data. A string goes out as an int byte count and its bytes, with -1 for null, and
 * comes back through readChunked. analyze runs one shared analyzing serializer over a stream, and
 * isObsolete checks each type and number pair it returns with JSerializer.
 */
package com.alvitra.omf.java;

import com.alvitra.lib.utils.Pair;
import com.alvitra.omf.FactoryManagerException;
import com.alvitra.repository.types.SemanticType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;

public class Utils extends com.alvitra.lib.utils.Utils {
	
	private static final Charset CHARSET = Charset.forName("UTF-8");

	public static void serialize(String string, DataOutputStream output) throws JSerializerException {
		try {
			// Null is written as -1, while an empty string is written as 0 with no bytes after it,
			// so the two stay distinct when read back.
			if (string == null) {
				output.writeInt(-1);
			} else {
				byte[] bytes = string.getBytes(CHARSET);
				output.writeInt(bytes.length);
				output.write(bytes); 	
			}
		} catch (IOException e) {
			throw new JSerializerException(3014, e);
		}
	}
	
	public static String deserialize(DataInputStream input) throws JSerializerException {
		try {
			int length = input.readInt();
			if (length < 0) {
				return null;
			} 
			byte[] bytes = readChunked(input, length);
			return new String(bytes, CHARSET);
		} catch (IOException e) {
			throw new JSerializerException(3015, e);
		}	
	}
	
	private static byte[] readChunked(DataInputStream input, int length) throws IOException {
		final int chunkSize = 8192;
		// Longer payloads go through a fixed 8192-byte chunk so memory follows the bytes that
		// actually arrive and a short stream fails in readFully; length 20000 reads 8192, 8192,
		// then 3616.
		if (length <= chunkSize) {
			byte[] bytes = new byte[length];
			input.readFully(bytes, 0, length);
			return bytes;
		}
		ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunkSize);
		byte[] chunk = new byte[chunkSize];
		int remaining = length;
		while (remaining > 0) {
			int count = Math.min(remaining, chunkSize);
			input.readFully(chunk, 0, count);
			buffer.write(chunk, 0, count);
			remaining -= count;
		}
		return buffer.toByteArray();
	}
	
	public static List<Pair<SemanticType, Long>> analyze(byte[] buffer) throws JSerializerException {
		return analyze(new DataInputStream(new ByteArrayInputStream(buffer)));
	}
	
	public static synchronized List<Pair<SemanticType, Long>> analyze(DataInputStream input) throws JSerializerException {
		// Synchronized so the lookup, the one-time setup and the analysis on this shared
		// serializer never run in two threads at once.
		JSerializer analyzer = JSerializerFactory.getInstance().lookupSerializer("sys$analyze");
		if (analyzer == null) {
			analyzer = JSerializerFactory.getInstance().createSerializer("sys$analyze");
			analyzer.forAnalyze = true;
			analyzer.analyzeVisitors = new HashMap<>();
		}
		return analyzer.analyze(input);
	}
	
	public static boolean isObsolete(byte[] buffer) throws FactoryManagerException, JSerializerException {
		return isObsolete(new DataInputStream(new ByteArrayInputStream(buffer)));
	}

	public static boolean isObsolete(DataInputStream input) throws JSerializerException {
		List<Pair<SemanticType, Long>> features = analyze(input);
		// The first pair that isActualClass rejects gives true; an empty list gives false.
		for (Pair<SemanticType, Long> feature : features) {
			if (!JSerializer.isActualClass(feature.first, feature.second)) {
				return true;
			}
		}
		return false;
	}
	
}
