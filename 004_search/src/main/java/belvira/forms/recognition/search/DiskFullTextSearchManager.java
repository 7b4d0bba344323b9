package belvira.forms.recognition.search;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import belvira.ArgumentNullException;
import belvira.InvalidOperationException;
import belvira.RasterException;
import belvira.forms.recognition.FullTextSearchItem;
import belvira.forms.recognition.IFullTextSearchManager;
import belvira.internal.StringHelper;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Filter;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.QueryWrapperFilter;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;

/**
* BELVIRA's implementation of disk-based full text search manager for forms.
* <p>
* This class provides the ability to index and search your disk-based forms repository.
* The fixed form full text searching is done using Lucene, a disk based search library.
* </p>
*/
public class DiskFullTextSearchManager implements IFullTextSearchManager
{
	/**
	 * Lower bound of the score range used to turn raw scores into percentage ranks.
	 */
	private static double DEFAULT_MAX_SCORE_RANGE = 2;

	/**
	 * Gets or sets the full text search index directory path.
	 */
	public String getIndexDirectory() {
		return _indexDirectory;
	}
	public void setIndexDirectory(String value) {
		_indexDirectory= value;
	}
	private String _indexDirectory;

	/**
	 * Throws when IndexDirectory is null or empty, and creates the folder if it does not exist.
	 */
	private void checkIndexDirectory()
	{
		String indexDir = getIndexDirectory();
		if (StringHelper.isNullOrEmpty(indexDir))
		{
			throw new InvalidOperationException("Set the IndexDirectory property before calling this method");
		}

		File file = new File(indexDir);
		if (!file.exists())
		{
			file.mkdirs();
		}
	}

	private FSDirectory _directoryTemp = null;

	private FSDirectory getDirectory()
	{
		checkIndexDirectory();

		// The FSDirectory is opened on first use and reused by every later call.
		if (_directoryTemp == null)
		{
			File file = new File(getIndexDirectory());

			try
			{
				_directoryTemp = FSDirectory.open(file);
			}
			catch (Throwable t)
			{
				throw RasterException.fromThrowable(t);
			}
		}

		return _directoryTemp;
	}


	// UPDATE, INSERT


	/**
	 * Inserts the specified data in the search database, if there is an existing data with the same Repository Name & Form Name & Page Number, the data is replaced.
	 * <p>
	 * Call <b>Index</b> method (Optional) to do memory maintenance, you should call it after all <b>Upsert</b> calls, it is better to call it once only.
	 * </p>
	 * 
	 * @param item Data to insert.
	 */
	public synchronized void upsert(FullTextSearchItem item)
	{
		if (item == null)
			throw new ArgumentNullException("item");

		checkIndexDirectory();

		StandardAnalyzer analyzer = new StandardAnalyzer(Version.LUCENE_30);
		IndexWriter writer = null;

		try
		{
			writer = new IndexWriter(getDirectory(), analyzer, IndexWriter.MaxFieldLength.UNLIMITED);

			doUpsert(writer, item);

			// Closing the writer commits the changes; searchers opened afterwards see them.
			writer.close();

			analyzer.close();
		}
		catch (Throwable t)
		{
			rollback(writer, t);
			throw RasterException.fromThrowable(t);
		}
	}

	/**
	 * Processes list of items, for each item in the list it inserts the specified data in the search database, if there is an existing data with the same Repository Name & Form Name & Page Number, the data is replaced.
	 * <p>
	 * Call <b>Index</b> method (Optional) to do memory maintenance, it should be called after all upsert calls, it is better to call it once only.
	 * </p>
	 * 
	 * @param items List of data to insert.
	 */
	public synchronized void upsert(Iterable<FullTextSearchItem> items)
	{
		if (items == null)
			throw new ArgumentNullException("item");

		checkIndexDirectory();

		StandardAnalyzer analyzer = new StandardAnalyzer(Version.LUCENE_30);
		IndexWriter writer = null;

		try
		{
			writer = new IndexWriter(getDirectory(), analyzer, IndexWriter.MaxFieldLength.UNLIMITED);

			// Null entries are skipped; all items share one writer, which commits once on close.
			for (FullTextSearchItem item : items)
			{
				if (item != null)
					doUpsert(writer, item);
			}

			writer.close();

			analyzer.close();
		}
		catch (Throwable t)
		{
			rollback(writer, t);
			throw RasterException.fromThrowable(t);
		}
	}

	/**
	 * Drops what an upsert wrote before an item was refused and closes its writer, so write.lock is
	 * released for the next call.
	 */
	private static void rollback(IndexWriter writer, Throwable cause)
	{
		if (writer == null)
			return;
		try
		{
			writer.rollback();
		}
		catch (Throwable t)
		{
			cause.addSuppressed(t);
		}
	}

	/**
	 * Validates the item, removes any document with the same repository, form and page, then adds
	 * the new one, so each key holds at most one document. An empty repository name is accepted;
	 * only null is rejected.
	 */
	private static void doUpsert(IndexWriter writer, FullTextSearchItem item)
	{
		// Check data
		if (item.getRepositoryName() == null)
			throw new ArgumentNullException("Item repository name cannot be null");
		if (StringHelper.isNullOrEmpty(item.getFormName()))
			throw new ArgumentNullException("Item form name cannot be null or an empty String");
		if (item.getPageNumber() < 1)
			throw new ArgumentNullException("Item page number cannot be less than 1");
		if (item.getContent() == null)
			throw new ArgumentNullException("Item content cannot be null");

		// Delete existing
		BooleanQuery query = new BooleanQuery();
		// These fields are NOT_ANALYZED, so TermQuery matches only the exact stored text.
		query.add(new TermQuery(new Term("RepositoryName", item.getRepositoryName())), BooleanClause.Occur.MUST);
		query.add(new TermQuery(new Term("FormName", item.getFormName())), BooleanClause.Occur.MUST);
		// The page number is stored and matched as its string form, for example 3 as "3".
		query.add(new TermQuery(new Term("PageNumber", StringHelper.fromInt32(item.getPageNumber()))), BooleanClause.Occur.MUST);

		try
		{
			writer.deleteDocuments(query);
		}
		catch (Throwable t)
		{
			throw RasterException.fromThrowable(t);
		}

		// Create new
		Document doc = new Document();
		doc.add(new Field("RepositoryName", item.getRepositoryName(), Field.Store.YES, Field.Index.NOT_ANALYZED));
		doc.add(new Field("FormName", item.getFormName(), Field.Store.YES, Field.Index.NOT_ANALYZED));
		doc.add(new Field("PageNumber", StringHelper.fromInt32(item.getPageNumber()), Field.Store.YES, Field.Index.NOT_ANALYZED));
		if (item.getUserData() != null)
			doc.add(new Field("UserData", item.getUserData(), Field.Store.YES, Field.Index.NOT_ANALYZED));

		// Content is the only analyzed field, so full text queries only look at it.
		doc.add(new Field("Content", item.getContent(), Field.Store.YES, Field.Index.ANALYZED));

		try
		{
			writer.addDocument(doc);
		}
		catch (Throwable t)
		{
			throw RasterException.fromThrowable(t);
		}
	}


	/**
	 * Performs memory/disk maintenance in the underlying search database.
	 * <p>
	 * This should be called after multiple upsert and/or delete methods are called.
	 * </p>
	 */
	public synchronized void index()
	{
		StandardAnalyzer analyzer = new StandardAnalyzer(Version.LUCENE_30);

		IndexWriter writer = null;
		try
		{
			writer = new IndexWriter(getDirectory(), analyzer, IndexWriter.MaxFieldLength.UNLIMITED);

			analyzer.close();

			// Merges the index segments; this only compacts storage and does not change the search
			// results.
			writer.optimize();
			writer.close();
		}
		catch (Throwable t)
		{
			throw RasterException.fromThrowable(t);
		}
	}


	// DELETE


	/**
	 * Deletes data from search database for for a specific repository, form and page number.
	 * 
	 * @param item Item to delete.
	 */
	public synchronized void delete(FullTextSearchItem item)
	{
		if (item == null)
			throw new ArgumentNullException("item");

		checkIndexDirectory();

		StandardAnalyzer analyzer = new StandardAnalyzer(Version.LUCENE_30);

		try
		{
			IndexWriter writer = new IndexWriter(getDirectory(), analyzer, IndexWriter.MaxFieldLength.UNLIMITED);

			doDelete(writer, item);

			writer.close();

			analyzer.close();
		}
		catch (Throwable t)
		{
			throw RasterException.fromThrowable(t);
		}
	}

	/**
	 * Deletes data from search database for for a specific repository, form and page number, supports the wild card "*" where all repositories & forms will be matched.
	 * 
	 * @param items Data to delete.
	 */
	public synchronized void delete(Iterable<FullTextSearchItem> items)
	{
		if (items == null)
			throw new ArgumentNullException("item");

		checkIndexDirectory();

		StandardAnalyzer analyzer = new StandardAnalyzer(Version.LUCENE_30);

		try
		{
			IndexWriter writer = new IndexWriter(getDirectory(), analyzer, IndexWriter.MaxFieldLength.UNLIMITED);

			// Null entries are skipped; all deletions share one writer, which commits once on
			// close.
			for (FullTextSearchItem item : items)
			{
				if (item != null)
					doDelete(writer, item);
			}

			writer.close();

			analyzer.close();
		}
		catch (Throwable t)
		{
			throw RasterException.fromThrowable(t);
		}
	}

	/**
	 * A null or "*" repository or form name, and a page number of 0 or -1, add no clause for that
	 * field.
	 */
	private static void doDelete(IndexWriter writer, FullTextSearchItem item)
	{
		// Check data, "*" matches any repository or form
		String repositoryName = item.getRepositoryName();
		if ("*".equals(repositoryName))
			repositoryName = null;

		String formName = item.getFormName();
		if ("*".equals(formName))
			formName = null;

		int pageNumber = item.getPageNumber();
		// A page number of 0 maps to -1 and is treated the same as -1.
		if (pageNumber == 0)
			pageNumber = -1;

		BooleanQuery query = new BooleanQuery();

		if (repositoryName != null)
			query.add(new TermQuery(new Term("RepositoryName", item.getRepositoryName())), BooleanClause.Occur.MUST);

		if (formName != null)
			query.add(new TermQuery(new Term("FormName", item.getFormName())), BooleanClause.Occur.MUST);

		if (pageNumber != -1)
			query.add(new TermQuery(new Term("PageNumber", StringHelper.fromInt32(item.getPageNumber()))), BooleanClause.Occur.MUST);

		// With every field a wildcard, all documents match.
		if (query.clauses().isEmpty())
			query.add(new MatchAllDocsQuery(), BooleanClause.Occur.MUST);

		try
		{
			writer.deleteDocuments(query);
		}
		catch (Throwable t)
		{
			throw RasterException.fromThrowable(t);
		}
	}


	// SEARCH


	private static void fromDoc(Document doc, FullTextSearchItem item, boolean withContent)
	{
		item.setRepositoryName(doc.get("RepositoryName"));
		item.setFormName(doc.get("FormName"));
		// PageNumber was stored as a string and is parsed back to an int.
		item.setPageNumber(StringHelper.toInt32(doc.get("PageNumber")));
		// UserData is null when the item was indexed without it.
		item.setUserData(doc.get("UserData"));
		if (withContent)
		{
			item.setContent(doc.get("Content"));
		}
	}

	private static FullTextSearchItem mapDocumentScoreToData(Document doc, float score, double fromMaxScoreRange)
	{
		FullTextSearchItem data = new FullTextSearchItem();

		// Search and select results carry no Content, only the key fields, UserData and the rank.
		fromDoc(doc, data, false);

		data.setScoreRank(fromDBScoreRanks(score, fromMaxScoreRange));

		return data;
	}

	private static FullTextSearchItem mapDocumentToData(Document doc)
	{
		FullTextSearchItem data = new FullTextSearchItem();

		fromDoc(doc, data, true);

		data.setScoreRank(0);

		return data;
	}

	private static List<FullTextSearchItem> mapDocuments(List<Document> hits)
	{
		return hits.stream().map(hit -> mapDocumentToData(hit)).collect(Collectors.toList());
	}

	private static List<FullTextSearchItem> mapDocuments(List<ScoreDoc> hits, IndexSearcher searcher, int scoreRank,
			double fromMaxScoreRange)
	{
		return hits
				.stream()
				.map(hit ->
				{
					try
					{
						return mapDocumentScoreToData(searcher.doc(hit.doc), hit.score, fromMaxScoreRange);
					}
					catch (Throwable t)
					{
						throw RasterException.fromThrowable(t);
					}
				})
				.filter(mappedHit -> mappedHit.getScoreRank() >= scoreRank)
				.collect(Collectors.toList());
	}


	/**
	 * Selects (without full text searching) data inside the search database similar to the passed-in data.
	 * The Repository Name, Form Name & Page Number values are only used in the selection, the Content value is ignored.
	 * @param item Data to use as query.
	 * @return Result of the query.
	 */
	public synchronized List<FullTextSearchItem> select(FullTextSearchItem item)
	{
		if (item == null)
			throw new ArgumentNullException("item");

		String repositoryName = item.getRepositoryName();
		if ("*".equals(repositoryName))
			repositoryName = null;

		String formName = item.getFormName();
		if ("*".equals(formName))
			formName = null;

		int pageNumber = item.getPageNumber();
		if (pageNumber == 0)
			pageNumber = -1;

		checkIndexDirectory();

		List<FullTextSearchItem> results = null;
		IndexSearcher searcher = null;

		try
		{
			// A directory with no index yet returns an empty list rather than an error.
			if (!IndexReader.indexExists(getDirectory()))
			{
				return new ArrayList<FullTextSearchItem>();
			}

			StandardAnalyzer analyzer = new StandardAnalyzer(Version.LUCENE_30);

			searcher = new IndexSearcher(getDirectory(), false);

			BooleanQuery query = new BooleanQuery();

			if (repositoryName != null)
				query.add(new TermQuery(new Term("RepositoryName", repositoryName)), BooleanClause.Occur.MUST);

			if (formName != null)
				query.add(new TermQuery(new Term("FormName", formName)), BooleanClause.Occur.MUST);

			if (pageNumber != -1)
				query.add(new TermQuery(new Term("PageNumber", StringHelper.fromInt32(pageNumber))),
						BooleanClause.Occur.MUST);

			if (query.clauses().isEmpty())
				query.add(new MatchAllDocsQuery(), BooleanClause.Occur.MUST);

			// At most BooleanQuery.getMaxClauseCount() hits are returned.
			ScoreDoc[] hits = searcher.search(query, BooleanQuery.getMaxClauseCount()).scoreDocs;
			// A rank of -1 keeps every hit, since the ranks computed from Lucene scores are never
			// negative.
			results = mapDocuments(Arrays.asList(hits), searcher, -1, DEFAULT_MAX_SCORE_RANGE);

			analyzer.close();
		}
		catch (Throwable t)
		{
			throw RasterException.fromThrowable(t);
		}
		finally
		{
			closeSearcher(searcher);
		}
		return results;
	}

	/**
	 * Selects (with full text searching) data inside the search database similar to the passed-in data.
	 * @param item Data to use as query.
	 * @return Result of the query.
	 */
	
 public synchronized List<FullTextSearchItem> search(FullTextSearchItem item)
	{
		if (item == null)
			throw new ArgumentNullException("item");

		String repositoryName = item.getRepositoryName();
		if ("*".equals(repositoryName))
			repositoryName = null;

		String formName = item.getFormName();
		if ("*".equals(formName))
			formName = null;

		int pageNumber = item.getPageNumber();
		if (pageNumber == 0)
			pageNumber = -1;

		String content = item.getContent();
		if (content == null)
			throw new ArgumentNullException("Content cannot be null");

		content = massageContent(content);
		// Content that is empty or holds only * and ? after cleanup returns an empty list without
		// opening the index.
		if (StringHelper.isNullOrEmpty(content.replace("*", "").replace("?", "")))
		{
			return new ArrayList<FullTextSearchItem>();
		}

		int scoreRank = item.getScoreRank();

		checkIndexDirectory();

 
		IndexSearcher searcher = null;
		try
		{
			searcher = new IndexSearcher(getDirectory(), false);

			// Caps the raw hits taken from Lucene before ranking and filtering.
			int hitsLimit = 1000;

			// Parsing query
			StandardAnalyzer analyzer = new StandardAnalyzer(Version.LUCENE_30);
			QueryParser parser = new QueryParser(Version.LUCENE_30, "Content", analyzer);

			Query query = parseQuery(content, parser);

			BooleanQuery filterQuery = new BooleanQuery();

			if (repositoryName != null)
				filterQuery.add(new TermQuery(new Term("RepositoryName", item.getRepositoryName())),
						BooleanClause.Occur.MUST);

			if (formName != null)
				filterQuery.add(new TermQuery(new Term("FormName", item.getFormName())), BooleanClause.Occur.MUST);

			if (pageNumber != -1)
				filterQuery.add(new TermQuery(new Term("PageNumber", StringHelper.fromInt32(item.getPageNumber()))),
						BooleanClause.Occur.MUST);

			Filter filter = null;
			if (filterQuery.getClauses().length > 0)
				filter = new QueryWrapperFilter(filterQuery);

			ScoreDoc[] hits = searcher.search(query, filter, hitsLimit).scoreDocs;
			
			// Scores are normalized against the best hit when it exceeds the default range
			double fromMaxScoreRange = DEFAULT_MAX_SCORE_RANGE;
			if (hits != null && hits.length > 0)
			{
				ScoreDoc e = hits[0];
				if (e != null)
				{
					// Lucene returns hits in descending score order, so hits[0] holds the best
					// score. The range never drops below 2. A best score of 3.0 therefore ranks
					// 100, while a best score of 1.0 stays at 50 rather than being scaled up.
					fromMaxScoreRange = Math.max(e.score, fromMaxScoreRange);
				}
			}
			
			List<FullTextSearchItem> results = mapDocuments(Arrays.asList(hits), searcher, scoreRank, fromMaxScoreRange);

			analyzer.close();

			return results;
		}
		catch (Throwable t)
		{
			// Any failure, including a parse error or a missing index, returns null instead of
			// throwing, so callers must handle null.
			return null;
		}
		finally
		{
			try
			{
				closeSearcher(searcher);
			}
			catch (Throwable t)
			{
			}
		}
	
	}

	private static void closeSearcher(IndexSearcher searcher)
	{
		if (searcher == null)
			return;
		try
		{
			searcher.close();
		}
		catch (Throwable t)
		{
			throw RasterException.fromThrowable(t);
		}
	}

	private static Query parseQuery(String content, QueryParser parser)
	{
		try
		{
			// Query syntax characters, including * and ?, are escaped, so the content is matched
			// as plain text.
			return parser.parse(QueryParser.escape(content.trim()));
		}
		catch (Throwable t)
		{
			throw RasterException.fromThrowable(t);
		}
	}

	private String massageContent(String content)
	{
		// Line breaks and quotes become spaces before the query is escaped and parsed.
		content = content.replace("\r", " ");
		content = content.replace("\n", " ");
		content = content.replace("'", " ");
		content = content.replace("\"", " ");

		// The configured size is capped at 4000 characters. For example, a setting of 10000
		// truncates the content to 4000 characters, and the default of 1000 keeps 1000.
		int maximumSearchContentSize = Math.min(_maximumSearchContentSize, 4000);

		if (content.length() > maximumSearchContentSize)
		{
			content = content.substring(0, maximumSearchContentSize);
		}

		return content;
	}

	/**
	 * Gets or sets the maximum number of characters in the Content to use in the query.
	 */
	private int _maximumSearchContentSize = 1000;
	public int getMaximumSearchContentSize() {
		return _maximumSearchContentSize;
	}
	public void setMaximumSearchContentSize(int value) {
		_maximumSearchContentSize = value;
	}

	private static int fromDBScoreRanks(float scoreRank, double fromMaxScoreRange)
	{
		// Converts a raw score to a percentage of the range and truncates toward zero. For
		// example, score 1.5 with range 2 gives 75, and score 3.0 with range 3.0 gives 100.
		return (int) ((scoreRank * 100.0) / fromMaxScoreRange);
	}
}
