package org.apache.lucene.analysis;

import org.apache.lucene.analysis.hunspell.HunspellStemFilter;
import org.apache.lucene.analysis.phonetic.DoubleMetaphoneFilter;

import fr.bravetec.lucene.hunspell.Lexicon;

/**
 * Replaces each token by its hunspell stems. Mode 0 gives every stem, mode 1 ("uniq") each stem
 * once, mode 2 ("phone") the phonetic (Double Metaphone) code of each stem.
 */
public class HunspellFilter extends GramtokFilter {

	public HunspellFilter(TokenStream input, Lexicon lexicon, int mode) {
		super(mode == 2 ? new DoubleMetaphoneFilter(new HunspellStemFilter(input, lexicon), 4, false)
				: new HunspellStemFilter(input, lexicon, mode == 1));
	}
}
