/*
 * Rewrites word tokens using the lexicon in DBLookup. The mode chosen at construction decides
 * whether a word is kept, replaced by its best lemma, dropped when unknown, or followed by extra
 * tokens. When one input token yields several outputs, the first goes out at once and the
 * attribute state is captured in save with position increment 0. Later calls restore that state
 * and overwrite the term from lemmaStack or formStack at stackPos until the list runs out.
 */
package org.apache.lucene.analysis;

import fr.bravetec.lucene.lexique.DBConverter;
import fr.bravetec.lucene.lexique.DBLookup;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.List;

import lia.analysis.LuceneTagger;

import org.apache.lucene.analysis.standard.StandardTokenizer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;
import org.apache.lucene.analysis.tokenattributes.TypeAttribute;
import org.apache.lucene.util.AttributeSource;
import org.apache.lucene.util.Version;

public class LexiqueFilter extends TokenFilter {
	
	/**
	 * Non-null while queued lemmas or forms for the current token remain; incrementToken replays
	 * from it before reading new input.
	 */
	protected AttributeSource.State save = null;

	private final CharTermAttribute term = addAttribute(CharTermAttribute.class);
	private final PositionIncrementAttribute posAtt = addAttribute(PositionIncrementAttribute.class);
	private TypeAttribute typeAtt = addAttribute(TypeAttribute.class);
	/**
	 * True at stream start and after each SENT token, marking the next word as sentence-initial.
	 */
	boolean phrase = true;
	
	int mode = 0;
	public final static int LEMMA_OR_FORM = 0;
	public final static int LEMMA_AND_FORM = 1;
	public final static int LEMMAS_OR_FORM = 2;
	public final static int LEMMAS_AND_FORM = 3;
	public final static int FORM_NOT_UNKNOWN = 4;
	public final static int LEMMA_NOT_FORM = 5;
	public final static int LEMMAS_NOT_FORM = 6;
	public final static int FORMS = 7;

	List<DBLookup.Candidate> lemmaStack;
	int stackPos = 0;
	List<String> formStack;

	private DBLookup lookup;
	private File dbFile;

	public LexiqueFilter( TokenStream input, File dbFile, int aMode ) {
		super(input);
		mode = aMode;
		this.dbFile = dbFile;
		try {
			lookup = new DBLookup(dbFile);
		} catch (Exception e) {
			throw new RuntimeException("Impossible de se connecter \u00e0 la base " + dbFile);
		} 
	}

	public LexiqueFilter( TokenStream input, File dbFile ) {
		this(input, dbFile, LexiqueFilter.LEMMA_OR_FORM);
	}

	@Override
	public final boolean incrementToken() throws IOException {
		String form;
		// lookup is null after close, so a filter used again after closing reopens the database
		// here.
		if ( lookup == null ) openLookup();
		if ( save != null ) {
			restoreState(save);
			if ( this.mode == LexiqueFilter.FORMS ) {
				term.setEmpty();
				// In FORMS mode each call emits one form of the lemma, typed "form", at the
				// lemma's position.
				term.append(formStack.get(stackPos));
				typeAtt.setType("form");
				stackPos++;
				if ( stackPos >= formStack.size() ) save = null; // if last form, stop saving...
				return true;
			} else if ( this.mode == LexiqueFilter.LEMMA_AND_FORM ) { // if obligatory to write first lemma, do it
				term.setEmpty();
				term.append(lemmaStack.get(0).getLemma());
				typeAtt.setType(lemmaStack.get(0).getType());
				save = null;
				return true;
			} // else, write next lemma
			// With LEMMAS_AND_FORM and two candidates, the form already went out; this call emits
			// candidate 0 and sets stackPos to 1. The next call emits candidate 1 and clears save,
			// and the one after reads a new input token.
			term.setEmpty();
			term.append(lemmaStack.get(stackPos).getLemma());
			typeAtt.setType(lemmaStack.get(stackPos).getType());
			stackPos++;
			if ( stackPos >= lemmaStack.size() ) save = null; // if last lemma, stop saving...
			return true;
		}
		while ( input.incrementToken() ) {
			stackPos = 0;
			if ( term.length() == 0 ) continue; // skip empty terms
			form = term.toString();
			// Every non-empty token, whatever its type, is looked up here as a lowercased lemma.
			if ( this.mode == LexiqueFilter.FORMS ) {
				formStack = lookup.forms(form.toLowerCase());
				if ( formStack.isEmpty() ) return true; // if unknown lemma, leave untouched
				typeAtt.setType("lemma");
				// Only the captured copy gets increment 0, so replayed tokens share this position
				// while the token returned now keeps its own increment.
				int origIncrement = posAtt.getPositionIncrement();
				posAtt.setPositionIncrement(0);
				save = captureState();
				posAtt.setPositionIncrement(origIncrement);
				return true;
			} else if ( typeAtt.type().equals("word") || typeAtt.type().equals("<ALPHANUM>") ) {
				lemmaStack = lookup.lemmas(form);
				// For example, if "Je" at a sentence start has no lemmas, "je" is tried; if that
				// is unknown too, form goes back to "Je".
				if ( lemmaStack.isEmpty() && phrase ) {
					// if we are at start of sentence, lower case and retry 
					form = form.toLowerCase();
					if ( !form.equals(term.toString()) ) {
						lemmaStack = lookup.lemmas(form);
						if ( lemmaStack.isEmpty() ) {
							form = term.toString(); // put back original capitalization
						}
					}
				}
				phrase = false;
				if ( lemmaStack.isEmpty() ) {
					if ( this.mode == FORM_NOT_UNKNOWN ) continue; // if lemma not found, skip 
					if ( this.mode == LEMMA_NOT_FORM ) continue; // still skip if lemma not found
					if ( this.mode == LEMMAS_NOT_FORM ) continue; // still skip if lemma not found
					return true; // otherwise, keep this form unchanged
				}
				if ( this.mode == LexiqueFilter.FORM_NOT_UNKNOWN ) {
					typeAtt.setType(lemmaStack.get(0).getType());
					term.setEmpty();
					// form holds the lowercased spelling when only the retry found lemmas, so a
					// sentence-initial word can lose its capital here.
					term.append(form);
					return true; // change nothing, just keep known forms
				}
				if ( this.mode == LexiqueFilter.LEMMA_OR_FORM || this.mode == LexiqueFilter.LEMMA_NOT_FORM ) {
					typeAtt.setType(lemmaStack.get(0).getType());
					term.setEmpty();
					term.append(lemmaStack.get(0).getLemma()); // keep only best candidate
					return true;
				}
				// LEMMA_AND_FORM and the three LEMMAS modes get here: the original term and type
				// go out now, and the lemmas follow from save.
				int origIncrement = posAtt.getPositionIncrement();
				posAtt.setPositionIncrement(0);
				save = captureState();
				posAtt.setPositionIncrement(origIncrement);
				return true;
			} else if ( typeAtt.type().equals("SENT") ) {
				phrase = true;
			}
			// Tokens that were not looked up, such as punctuation, are dropped in the three modes
			// that skip unknowns and passed through otherwise.
			if (this.mode == LexiqueFilter.FORM_NOT_UNKNOWN ||
					this.mode == LexiqueFilter.LEMMA_NOT_FORM ||
					this.mode == LexiqueFilter.LEMMAS_NOT_FORM) {
				continue;
			}
			return true;
		}
		return false;
	}

	private void openLookup() {
		try {
			lookup = new DBLookup(dbFile);
		} catch (Exception e) {
			throw new RuntimeException("Impossible de se connecter \u00e0 la base " + dbFile);
		}
	}

	@Override
	public void close() throws IOException {
		try {
			super.close();
		} finally {
			if ( lookup != null ) {
				lookup.close();
				lookup = null;
			}
		}
	}

	public void finalize() {
		if ( lookup != null ) lookup.close();
	}

	public static void main (String[] args) throws Exception {
		final File db = new File("rsc/lexique.sqlite");

		if (!db.exists()) DBConverter.main(null);

		String text = 
			"Je suis le lapin Bugs Bunny. Je ne vais pas \u00e0 Paris.";
		if (args.length > 0) text = args[0]; // a text given on the command line replaces the built-in one

		Analyzer analyzer = new Analyzer() {
			public TokenStream tokenStream(String fieldName, Reader reader) {
				return new LexiqueFilter (new PunctuationTokenizer(reader), db, LexiqueFilter.LEMMAS_AND_FORM);
			}
		};
		new LuceneTagger().displayTokensWithFullDetails(analyzer, text);

		text = 
			"Je suis manger";

		analyzer = new Analyzer() {
			public TokenStream tokenStream(String fieldName, Reader reader) {
				return new LexiqueFilter (new StandardTokenizer(Version.LUCENE_35, reader), db, LexiqueFilter.FORMS);
			}
		};
		new LuceneTagger().displayTokensWithFullDetails(analyzer, text);
	}

}
