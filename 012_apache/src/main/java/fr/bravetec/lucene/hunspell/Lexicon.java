/*
 * Loads a hunspell affix file and dictionary into Lucene's HunspellDictionary, using Lucene 3.6
 * rules, either from streams or from files.
 */
package fr.bravetec.lucene.hunspell;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;

import org.apache.lucene.analysis.hunspell.HunspellDictionary;
import org.apache.lucene.util.Version;

/**
 * A hunspell affix file and dictionary, loaded by Lucene's hunspell support.
 */
public class Lexicon extends HunspellDictionary {

	public Lexicon(InputStream aff, InputStream dic) throws IOException, ParseException {
		super(aff, dic, Version.LUCENE_36);
	}

	public Lexicon(File aff, File dic) throws IOException, ParseException {
		this(load(aff), load(dic));
	}

	private static InputStream load(File file) throws IOException {
		// The file is read whole into memory and closed before the superclass parses it, so no
		// file stays open even if parsing throws.
		try (InputStream in = new FileInputStream(file)) {
			return new ByteArrayInputStream(in.readAllBytes());
		}
	}
}
