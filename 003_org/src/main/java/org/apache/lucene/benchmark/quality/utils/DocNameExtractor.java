/*
 * Reads one stored string field of a document by docid, through a StoredFieldVisitor that asks
 * only for that field and stops after its first value. The benchmark uses it both for document
 * names and for range strings. It returns null when the document holds no such string value.
 */
package org.apache.lucene.benchmark.quality.utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.index.FieldInfo;
import org.apache.lucene.index.StoredFieldVisitor;
import org.apache.lucene.search.IndexSearcher;

public class DocNameExtractor {
	private final String docNameField;

	public DocNameExtractor(String docNameField) {
		this.docNameField=docNameField;
	}

	public String docName(IndexSearcher searcher, int docid) throws IOException {

		final List<String> name = new ArrayList<String>();

		searcher.getIndexReader().document(docid, new StoredFieldVisitor() {

			public void stringField(FieldInfo fieldInfo, String value) throws IOException {
				name.add(value);
			}

			@Override
			public Status needsField(FieldInfo fieldInfo) throws IOException {
				if (!name.isEmpty()) return Status.STOP;
				return (fieldInfo.name.equals(docNameField)) ? Status.YES : Status.NO;
			}
		});
		return (name.size() != 0 ?  name.get(0): null);
	}

}
