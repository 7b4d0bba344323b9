/*
 * Runs a time-filtered retrieval benchmark end to end. It indexes docs.txt into an in-memory
 * Lucene index, reads the TREC topics and reduces each one to a title and a time interval, and
 * passes queries, searcher and parsers to RangeTemporalQualityBenchmark, which judges the hits
 * against qrels.txt and writes run lines. An averaged summary and one day histogram line per query
 * follow on the same writer. The index writer must be closed before the searcher opens, and the
 * reader is closed only after every search.
 */
package lucene.benchmarking.timebased;

import java.io.BufferedReader;
import java.io.File;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.benchmark.quality.QualityFilterParser;
import org.apache.lucene.benchmark.quality.QualityQuery;
import org.apache.lucene.benchmark.quality.QualityQueryParser;
import org.apache.lucene.benchmark.quality.QualityStats;
import org.apache.lucene.benchmark.quality.RangeTemporalQualityBenchmark;
import org.apache.lucene.benchmark.quality.trec.TrecJudge;
import org.apache.lucene.benchmark.quality.trec.TrecTopicsReader;
import org.apache.lucene.benchmark.quality.utils.SimpleQQParser;
import org.apache.lucene.benchmark.quality.utils.SubmissionReport;
import org.apache.lucene.benchmark.quality.utils.TemporalSimpleQQParser;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field.Store;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.RAMDirectory;
import org.apache.lucene.util.Version;

public class App {
	
	/**
	 * Runs the time-based quality benchmark on the collection in the folder given as first
	 * argument (docs.txt, topics.txt, qrels.txt).
	 */
	public static void main( String[] args) throws Exception {
		// The true flag turns on autoflush, so each println reaches standard output at once.
		PrintWriter out = new PrintWriter(System.out, true);
		// args[0] is required; an empty array throws ArrayIndexOutOfBoundsException.
		run(new File(args[0]), out);
		out.flush();
	}

	/**
	 * docs.txt holds one document a line: name, ranges ("a_b_c_d$", epoch milliseconds) and text,
	 * tab-separated. topics.txt is in TREC topic format, the description holding the query's time
	 * interval "start_end"; qrels.txt holds TREC relevance judgements.
	 */
	public static QualityStats[] run(File dir, PrintWriter out) throws Exception {
		Directory index = new RAMDirectory();
		IndexWriter writer = new IndexWriter(index, new IndexWriterConfig(Version.LUCENE_41, new StandardAnalyzer(Version.LUCENE_41)));
		try {
			// Every line needs at least three tab-separated fields, else f[1] or f[2] throws; a
			// blank line splits to a single empty field and fails too.
			for (String line : Files.readAllLines(new File(dir, "docs.txt").toPath(), StandardCharsets.UTF_8)) {
				String[] f = line.split("\t");
				Document doc = new Document();
				// StringField keeps the name as one untokenized, stored value, so DocNameExtractor
				// reads it back unchanged for matching against qrels.
				doc.add(new StringField("docname", f[0], Store.YES));
				// The range string is only stored, not indexed: hits are kept or dropped by
				// reading it back per hit, not inside the search.
				doc.add(new StoredField("range", f[1]));
				doc.add(new TextField("body", f[2], Store.NO));
				writer.addDocument(doc);
			}
		} finally {
			// Closing commits the added documents, and DirectoryReader.open below sees only
			// committed ones.
			writer.close();
		}
		IndexSearcher searcher = new IndexSearcher(DirectoryReader.open(index));

		QualityQuery[] qqs;
		try (BufferedReader topics = reader(dir, "topics.txt")) {
			qqs = new TrecTopicsReader().readQueries(topics);
		}
		// Each query is rebuilt with just two values; TemporalSimpleQQParser reads the "time" key,
		// and the trim matters because Long.parseLong rejects surrounding whitespace.
		for (int i = 0; i < qqs.length; i++) {
			Map<String,String> values = new HashMap<>();
			values.put("title", qqs[i].getValue("title"));
			values.put("time", qqs[i].getValue("description").trim());
			qqs[i] = new QualityQuery(qqs[i].getQueryID(), values);
		}
		QualityQueryParser qqParser = new SimpleQQParser("title", "body");
		// The filter parser reads the "time" value whatever name is passed, and uses "range" as
		// the filter's field.
		QualityFilterParser fparser = new TemporalSimpleQQParser("time", "range");
		SubmissionReport submitRep = new SubmissionReport(out, "timebased");
		RangeTemporalQualityBenchmark benchmark = new RangeTemporalQualityBenchmark(qqs, qqParser, searcher, "docname", "range", fparser, "timebased");

		TrecJudge judge;
		try (BufferedReader qrels = reader(dir, "qrels.txt")) {
			judge = new TrecJudge(qrels);
		}
		// execute searches each query for up to maxDoc hits, judges them, writes run lines through
		// reportTemporal and flushes the report.
		QualityStats[] stats = benchmark.execute(judge, submitRep, out);
		QualityStats.average(stats).log("SUMMARY", 2, out, "  ");
		// Each query is searched again for all maxDoc hits to write its day histogram.
		for (QualityQuery qq : qqs) {
			submitRep.reportTemporalWriteHistogram(qq, searcher.search(qqParser.parse(qq), searcher.getIndexReader().maxDoc()),
					"docname", searcher, "range", fparser, "timebased");
		}
		submitRep.flush();
		// Closing the reader ends the searcher's use, so it must follow every search.
		searcher.getIndexReader().close();
		return stats;
	}

	private static BufferedReader reader(File dir, String name) throws Exception {
		return Files.newBufferedReader(new File(dir, name).toPath(), StandardCharsets.UTF_8);
	}
}
