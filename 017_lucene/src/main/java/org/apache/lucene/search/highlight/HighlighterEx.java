package org.apache.lucene.search.highlight;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.util.PriorityQueue;

public class HighlighterEx {
	/**
	 * Параметры объета формировавния фрагмента
	 */
	protected final HighlighterExParams params;

	/**
	 * @param params параметры формирования фрагмента<br>
	 * ВАЖНО:<br> params строится методом {@link HighlighterExParams#build()}
	 */
	public HighlighterEx(HighlighterExParams params) {
		// build() works on a copy, so defaults filled in here never touch the caller's object and
		// later edits to it are not seen. Formatter, encoder and fragmenter instances are still
		// shared.
		this.params = params.build();
	}

	/**
	 * @param params параметры формирования фрагмента (запрос, поле, лимит анализируемых символов)
	 * @param reader индекс, из которого читается документ
	 * @param docNum номер документа в индексе
	 * @return оценщик фрагментов для документа
	 * @throws IOException при ошибке чтения индекса
	 */
	public Scorer createScorer(HighlighterExParams params, IndexReader reader, int docNum) throws IOException {
		return new QueryScorerEx(params.query, params.field, reader, docNum, params.maxDocCharsToAnalyze);
	}

	/**
	 * @param indexReader индекс, из которого читается документ
	 * @param docNum номер документа в индексе
	 * @param text проверяемый текст
	 * @return фрагменты выделенные с помощью <b>&lt;b&gt;&lt;/b&gt;</b>
	 * @throws IOException при ошибке чтения индекса или анализа текста
	 */
	public TextFragment[] getBestTextFragments(IndexReader indexReader, int docNum, String text) throws IOException {
		FragmentCollector collector = new FragmentCollector(indexReader, docNum, text);
		try {
			return collector.getBestTextFragments();
		} finally {
			// The collector always ends and closes its token stream, even when collecting throws.
			collector.close();
		}
	}

	/**
	 * Improves readability of a score-sorted list of TextFragments by merging any fragments that were contiguous in
	 * the original text into one larger fragment with the correct order. This will leave a "null" in the array
	 * entry for the lesser scored fragment.
	 *
	 * @param frag An array of document fragments in descending score
	 */
	private void mergeContiguousFragments(TextFragment[] frag) {

		// Zero or one fragment has nothing to merge with.
		if (frag.length <= 1) {
			return;
		}

		boolean mergingStillBeingDone;
		// Passes repeat until one makes no merge, because a merged fragment can become contiguous
		// with one already scanned.
		do {
			mergingStillBeingDone = false; // initialise loop control flag
			// for each fragment, scan other frags looking for contiguous blocks
			for (int i = 0; i < frag.length; i++) {
				if (frag[i] == null) {
					continue;
				}
				// merge any contiguous blocks
				for (int x = 0; x < frag.length; x++) {
					if (frag[x] == null) {
						continue;
					}
					// frag[i] can be cleared inside this loop when it was the lower-scoring side
					// of a merge.
					if (frag[i] == null) {
						break;
					}
					TextFragment frag1 = null;
					TextFragment frag2 = null;
					int frag1Num = 0;
					int frag2Num = 0;
					if (frag[i].follows(frag[x])) {
						frag1 = frag[x];
						frag1Num = x;
						frag2 = frag[i];
						frag2Num = i;
					} else if (frag[x].follows(frag[i])) {
						frag1 = frag[i];
						frag1Num = i;
						frag2 = frag[x];
						frag2Num = x;
					}
					// merging required
					if (frag1 != null) {
						int bestScoringFragNum;
						int worstScoringFragNum;
						// if frag2 has higher score than frag1 then merge frag1 on
						// frag2
						if (frag1.getScore() > frag2.getScore()) {
							bestScoringFragNum = frag1Num;
							worstScoringFragNum = frag2Num;
						} else {
							bestScoringFragNum = frag2Num;
							worstScoringFragNum = frag1Num;
						}
						// The merged text lives in frag1, the earlier fragment. It is stored in
						// the slot of the higher score, and the other slot is cleared. On equal
						// scores, frag2's slot is kept.
						frag1.merge(frag2);
						frag[worstScoringFragNum] = null;
						mergingStillBeingDone = true;
						frag[bestScoringFragNum] = frag1;
					}
				}
			}
		} while (mergingStillBeingDone);
	}

	static class FragmentQueue extends PriorityQueue<TextFragment> {

		FragmentQueue(int size) {
			super(size);
		}

		@Override
		public final boolean lessThan(TextFragment fragA, TextFragment fragB) {
			// On equal scores the later fragment counts as lesser, so it is evicted first and the
			// earlier one is kept.
			if (fragA.getScore() == fragB.getScore()) {
				return fragA.fragNum > fragB.fragNum;
			} else {
				return fragA.getScore() < fragB.getScore();
			}
		}
	}

	protected class FragmentCollector {

		TokenStream tokenStream;
		String text;

		List<TextFragment> docFrags = new ArrayList<TextFragment>();
		StringBuilder newText = new StringBuilder();

		OffsetAttribute offsetAtt;

		TextFragment currentFrag;
		int lastEndOffset = 0;

		FragmentQueue fragQueue;

		TokenGroup tokenGroup;

		Scorer scorer;

		float score1 = 0, score2 = 0, score3 = 0, totalScore = 0;

		int countTerms = 0;

		FragmentCollector(IndexReader indexReader, int docNum, String text) throws IOException {
			this.text = text;

			boolean success = false;
			try {
				this.tokenStream = params.textAnalyzer.tokenStream(params.field, text);
				this.offsetAtt = tokenStream.addAttribute(OffsetAttribute.class);

				this.scorer = createScorer(params, indexReader, docNum);
				// If the scorer returns a wrapping stream, all later reads go through the new one,
				// and closing it closes the original as well.
				TokenStream newStream = scorer.init(tokenStream);
				if (newStream != null) {
					tokenStream = newStream;
				}
				fragQueue = new FragmentQueue(params.maxNumFragments);

				params.textFragmenter.start("", tokenStream);

				tokenGroup = new TokenGroup(tokenStream);

				// The stream must be reset after attributes and the fragmenter are set up and before
				// the first incrementToken.
				tokenStream.reset();
				startFragment();
				success = true;
			} finally {
				if (!success) {
					try {
						close();
					} catch (RuntimeException ignored) {
						// the original exception is the one reported
					}
				}
			}
		}

		void startFragment() {

			this.newText = new StringBuilder();
			// A fragment is numbered by its future index in docFrags. A fragment dropped for zero
			// score leaves its number to the next one.
			this.currentFrag = new TextFragment(newText, newText.length(), docFrags.size());
			this.scorer.startFragment(currentFrag);
		}

		boolean nextToken() throws IOException {
			return tokenStream.incrementToken() && !currentTokenIsOutOfBounds();
		}

		boolean currentTokenIsOutOfBounds() {
			// Collection stops at the first token starting at or past the limit or lying outside
			// the text. With a limit of 1024, a token starting at 1024 ends the loop.
			return offsetAtt.startOffset() >= params.maxDocCharsToAnalyze
					|| offsetAtt.endOffset() > text.length()
					|| offsetAtt.startOffset() >= text.length();
		}

		void applyTokenGroup() {
			int startOffset = tokenGroup.getStartOffset();
			int endOffset = tokenGroup.getEndOffset();
			String tokenText = text.substring(startOffset, endOffset);
			String markedUpText = params.formatter.highlightTerm(params.encoder.encodeText(tokenText), tokenGroup);
			//store any whitespace etc from between this and last group
			if (startOffset > lastEndOffset) {
				newText.append(params.encoder.encodeText(text.substring(lastEndOffset, startOffset)));
			}
			newText.append(markedUpText);
			// max keeps the end from moving back when groups overlap.
			lastEndOffset = Math.max(endOffset, lastEndOffset);
			tokenGroup.clear();
		}

		void addNextFragment(TextFragment frag) {

			// Only a new best score shifts the top three. For example, scores 2, 5, 3 give totals
			// 2, then 7, then still 7.
			if (frag.score > score1) {
				score3 = score2;
				score2 = score1;
				score1 = frag.score;
				totalScore = score1 + score2 + score3;
			}
			docFrags.add(frag);
			fragQueue.insertWithOverflow(frag);
		}

		boolean isScoreEnough() {
			// With the default Float.MAX_VALUE this never stops collection early.
			return totalScore >= params.fragmentMaxScore;
		}

		public TextFragment[] getBestTextFragments() throws IOException {

			while (nextToken()) {
				countTerms++;
				//stop once the best fragments have collected enough score
				if (isScoreEnough()) {
					break;
				}
				if (tokenGroup.getNumTokens() > 0 && tokenGroup.isDistinct()) {
					//flush the accumulated text (same tokens) to the output
					applyTokenGroup();

					if (params.textFragmenter.isNewFragment()) {
						currentFrag.setScore(scorer.getFragmentScore());
						// record stats for a new fragment
						currentFrag.textEndPos = newText.length();
						if (currentFrag.score > 0) {
							addNextFragment(currentFrag);
						}
						startFragment();
					}

				}
				// The current token joins the group only after any flush above.
				tokenGroup.addToken(scorer.getTokenScore());
			}
			currentFrag.setScore(scorer.getFragmentScore());

			if (currentFrag.score > 0) {
				if (tokenGroup.getNumTokens() > 0) {
					applyTokenGroup();
				}
				if (lastEndOffset < text.length()) {
					// The trailing text is kept only when the whole text lies within the analysed
					// limit.
					if (text.length() <= params.maxDocCharsToAnalyze) {
						newText.append(params.encoder.encodeText(text.substring(lastEndOffset)));
					}
				}
				currentFrag.textEndPos = newText.length();
				addNextFragment(currentFrag);
			}

			TextFragment frag[] = new TextFragment[fragQueue.size()];
			// pop() yields the lowest score first, so filling from the end gives descending order.
			for (int i = frag.length - 1; i >= 0; i--) {
				frag[i] = fragQueue.pop();
			}

			if (params.mergeContiguousFragments) {
				mergeContiguousFragments(frag);
				ArrayList<TextFragment> fragTexts = new ArrayList<TextFragment>();
				for (int i = 0; i < frag.length; i++) {
					// Skips slots cleared by merging.
					if ((frag[i] != null) && (frag[i].getScore() > 0)) {
						fragTexts.add(frag[i]);
					}
				}
				frag = fragTexts.toArray(new TextFragment[0]);
			}
			return frag;
		}

		public void close() {
			try {
				if (this.tokenStream != null) {
					tokenStream.end();
					tokenStream.close();
				}
			} catch (Exception e) {
				// Unchecked exceptions pass through unchanged, and checked ones are wrapped.
				if (e instanceof RuntimeException) {
					throw (RuntimeException) e;
				} else {
					throw new RuntimeException(e);
				}
			} finally {
				// Clearing the field makes a second close() do nothing.
				this.tokenStream = null;
			}
		}
	}
}
