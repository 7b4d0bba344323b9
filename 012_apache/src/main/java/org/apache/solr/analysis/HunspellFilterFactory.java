/*
 * Solr factory that wraps token streams in a HunspellFilter, using a lexicon loaded from the aff
 * and dic arguments. inform must run before create, because create passes on the lexicon and mode
 * that inform sets. Loaded lexicons are cached in the static bib map, so factories naming the same
 * files share one instance.
 */
package org.apache.solr.analysis;

import fr.bravetec.lucene.hunspell.Lexicon;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.lucene.analysis.HunspellFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.solr.common.ResourceLoader;
import org.apache.solr.util.plugin.ResourceLoaderAware;

public class HunspellFilterFactory extends BaseTokenFilterFactory implements ResourceLoaderAware {

	static HashMap<String, Lexicon> bib = new HashMap<String, Lexicon>();
	
	private Lexicon lexicon;
	private int mode;
	
	@Override
	public void inform(ResourceLoader loader) {
		String aff = args.get("aff");
		String dic = args.get("dic");
		String mode = args.get("mode");
		// Any other or missing mode leaves the field at 0.
		if("uniq".equals(mode)) this.mode = 1;
		else if ("phone".equals(mode)) this.mode = 2;
		String key=aff+dic;
		if(bib.containsKey(key)) {
			this.lexicon = bib.get(key);
			return;
		}
		System.out.println("HUNSPELL load "+aff+" "+dic);
		try {
			// A readable path on disk is loaded directly. Otherwise both names are resolved
			// through the Solr resource loader, and the streams are closed even if parsing fails.
			if(new File(aff).canRead()) {
				this.lexicon = new Lexicon(new File(aff), new File(dic));
			} else {
				InputStream affIn = loader.openResource(aff);
				InputStream dicIn = loader.openResource(dic);
				try {
					this.lexicon = new Lexicon(affIn, dicIn);
				} finally {
					affIn.close();
					dicIn.close();
				}
			}
			bib.put(key, lexicon);
		} catch (Exception e) {
			throw new RuntimeException("HUNSPELL error ["+"aff="+aff+", dic="+dic+"]", e);
		}
	}

	@Override
	public TokenStream create(TokenStream tokenStream) {
		return new HunspellFilter(tokenStream, lexicon, mode);
	}

}
