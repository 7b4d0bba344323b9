/*
 * Runs the server on a port the system picks and drives each function over HTTP with the JDK
 * client. jlucene_index builds three indexes once: books, recipes, and all, which holds the rows
 * of both. They are saved as files whose paths are passed in aux parameters. Responses are decoded
 * in SearchResponse's and RowdatStats's little-endian layouts. Statistics and scores gathered over
 * books and recipes are compared with what Lucene computes on all.
 */
package com.elnenia.jlucene;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.common.io.LittleEndianDataInputStream;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.LeafReader;
import org.apache.lucene.index.SortedNumericDocValues;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermStates;
import org.apache.lucene.search.CollectionStatistics;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.TermStatistics;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JLuceneServerTest {
    /**
     * Each row is _id, title and body, separated by tabs. The ids are sent in the order 1, 3, 2,
     * and indexReturnsTheRowsSortedById checks that the index sorts them.
     */
    private static final String BOOKS = "1\tLucene in Action\tA book about the Lucene search library\n"
            + "3\tSearch engines\tHow search engines rank documents\n"
            + "2\tSearch\tsearch search search\n";
    /**
     * Doc 5 also contains search in its body, so statistics over both indexes differ from those of
     * books alone.
     */
    private static final String RECIPES = "4\tSoup\tRecipes for soup and bread\n"
            + "5\tBread\tBread search\n";

    /**
     * As a ClassRule, the folder lasts for the whole class and is deleted afterwards.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static final HttpClient client = HttpClient.newHttpClient();
    private static HttpServer server;
    private static Path books;
    private static Path recipes;
    private static Path all;

    record Hit(long id, float score) {
    }

    @BeforeClass
    public static void startAndIndex() throws Exception {
        // Port 0 lets the system choose a free port, and post reads it back from the server.
        server = JLuceneServer.start(0);
        books = index(BOOKS);
        recipes = index(RECIPES);
        // all holds every row, so Lucene's own statistics on it serve as the expected combined
        // figures.
        all = index(BOOKS + RECIPES);
    }

    @AfterClass
    public static void stop() {
        // A delay of 0 stops the server at once.
        server.stop(0);
    }

    private static HttpResponse<byte[]> post(String function, String query, byte[] body) throws Exception {
        URI uri = URI.create("http://127.0.0.1:" + server.getAddress().getPort() + "/" + function + "?" + query);
        return client.send(HttpRequest.newBuilder(uri).POST(HttpRequest.BodyPublishers.ofByteArray(body)).build(),
                HttpResponse.BodyHandlers.ofByteArray());
    }

    private static byte[] ok(String function, String query, byte[] body) throws Exception {
        HttpResponse<byte[]> response = post(function, query, body);
        // The body is the assertion message, so a failure shows the server's error text.
        assertEquals(new String(response.body(), StandardCharsets.UTF_8), 200, response.statusCode());
        return response.body();
    }

    private static Path index(String rows) throws Exception {
        Path file = folder.newFile().toPath();
        // The response body is the whole index in InMemoryDirectory's stream format. It is saved
        // so later requests can name it by path.
        Files.write(file, ok("jlucene_index", "fields=title,body", rows.getBytes(StandardCharsets.UTF_8)));
        return file;
    }

    private static String q(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    private static DirectoryReader open(Path index) throws IOException {
        try (InputStream in = Files.newInputStream(index)) {
            // Opens a saved index directly, without the server.
            return DirectoryReader.open(InMemoryDirectory.read(in));
        }
    }

    /**
     * The response holds no count of blocks, so the caller says how many to read.
     */
    private static List<List<Hit>> hits(byte[] response, int queries) throws IOException {
        LittleEndianDataInputStream in = new LittleEndianDataInputStream(new ByteArrayInputStream(response));
        List<List<Hit>> results = new ArrayList<>();
        for (int i = 0; i < queries; i++) {
            List<Hit> hits = new ArrayList<>();
            for (int n = in.readInt(); n > 0; n--) {
                hits.add(new Hit(in.readLong(), in.readFloat()));
            }
            results.add(hits);
        }
        // Asserts that nothing follows the last block.
        assertEquals(-1, in.read());
        return results;
    }

    private static long[] ids(List<Hit> hits) {
        return hits.stream().mapToLong(Hit::id).toArray();
    }

    @Test
    public void indexReturnsTheRowsSortedById() throws Exception {
        try (DirectoryReader reader = open(books)) {
            assertEquals(3, reader.numDocs());
            // Reads only the first leaf, so the three documents must all be in it.
            LeafReader leaf = reader.leaves().get(0).reader();
            SortedNumericDocValues ids = leaf.getSortedNumericDocValues(ColumnInfo.ID);
            for (int doc = 0; doc < 3; doc++) {
                assertTrue(ids.advanceExact(doc));
                // Doc numbers 0, 1 and 2 hold _id 1, 2 and 3, so the rows sent as 1, 3, 2 were
                // sorted by _id when indexed.
                assertEquals(doc + 1, ids.nextValue());
            }
        }
    }

    @Test
    public void searchReturnsIdsBestFirstWithinTheLimitAndOperator() throws Exception {
        String search = "fields=title,body&aux=" + q(books.toString()) + "&query=";
        // Doc 2 has search four times and ranks first. Doc 3 has it in both fields. Doc 1 has it
        // once, in a longer body.
        assertArrayEquals(new long[] {2, 3, 1}, ids(hits(ok("jlucene_search", search + "search", new byte[0]), 1).get(0)));
        // limit=2 cuts the list after the two best hits.
        assertArrayEquals(new long[] {2, 3}, ids(hits(ok("jlucene_search", search + "search&limit=2", new byte[0]), 1).get(0)));
        // With OR, all three docs match, and doc 1 comes first because it has lucene in both
        // fields.
        assertArrayEquals(new long[] {1, 2, 3}, ids(hits(ok("jlucene_search", search + q("lucene search"), new byte[0]), 1).get(0)));
        // With AND, only doc 1 has both terms. The operator is accepted in lower case.
        assertArrayEquals(new long[] {1}, ids(hits(ok("jlucene_search", search + q("lucene search") + "&operator=and", new byte[0]), 1).get(0)));
    }

    @Test
    public void statsSumTheFiguresOfEveryIndex() throws Exception {
        // The two bm25 queries are search over both columns and soup in the title only.
        byte[] response = ok("jlucene_stats", "fields=title,body&bm25=search&bm25=" + q("title:soup")
                + "&aux=" + q(books.toString()) + "&aux=" + q(recipes.toString()), new byte[0]);
        Path file = folder.newFile().toPath();
        Files.write(file, response);
        RowdatStats stats;
        try (FileChannel channel = FileChannel.open(file)) {
            stats = new RowdatStats(channel);
        }
        try (DirectoryReader reader = open(all)) {
            IndexSearcher combined = new IndexSearcher(reader);
            // The test expects exactly two fields: title and body.
            assertEquals(2, stats.getCollectionStats().size());
            for (String field : List.of("title", "body")) {
                CollectionStatistics expected = combined.collectionStatistics(field);
                CollectionStatistics actual = stats.getCollectionStats().get(field);
                assertEquals(expected.maxDoc(), actual.maxDoc());
                assertEquals(expected.docCount(), actual.docCount());
                assertEquals(expected.sumTotalTermFreq(), actual.sumTotalTermFreq());
                assertEquals(expected.sumDocFreq(), actual.sumDocFreq());
            }
            // search, which names no field, yields title:search and body:search, and title:soup
            // adds the third term. body:soup is not collected.
            assertEquals(3, stats.getTermStats().size());
            for (Term term : List.of(new Term("title", "search"), new Term("body", "search"), new Term("title", "soup"))) {
                // TermStates built on the all index give the expected docFreq and totalTermFreq.
                TermStates states = TermStates.build(combined, term, true);
                TermStatistics actual = stats.getTermStats().get(term);
                assertEquals(term.toString(), states.docFreq(), actual.docFreq());
                assertEquals(term.toString(), states.totalTermFreq(), actual.totalTermFreq());
            }
        }
    }

    @Test
    public void searchWithStatsScoresAsInTheCombinedIndex() throws Exception {
        String aux = "&aux=" + q(books.toString()) + "&aux=" + q(recipes.toString());
        // The statistics cover both indexes for the same two queries as the search below.
        byte[] stats = ok("jlucene_stats", "fields=title,body&bm25=search&bm25=lucene" + aux, new byte[0]);
        // Only books is searched, but with the combined statistics in the body. Limits 10 and 1
        // apply to the first and second query in turn.
        List<List<Hit>> results = hits(ok("jlucene_search_with_stats",
                "fields=title,body&bm25=search&bm25=lucene&limit=10&limit=1&aux=" + q(books.toString()), stats), 2);
        List<Hit> combined = hits(ok("jlucene_search", "fields=title,body&query=search&aux=" + q(all.toString()),
                new byte[0]), 1).get(0);

        assertArrayEquals(new long[] {2, 3, 1}, ids(results.get(0)));
        for (Hit hit : results.get(0)) {
            // get() fails if a hit is missing from the combined results, whose default limit of 10
            // covers all four matches.
            Hit expected = combined.stream().filter(h -> h.id() == hit.id()).findFirst().get();
            // The scores on books alone match the all index to 1e-6, because the statistics are
            // the combined ones.
            assertEquals(expected.score(), hit.score(), 1e-6f);
        }
        // lucene occurs only in doc 1, and limit 1 keeps one hit.
        assertArrayEquals(new long[] {1}, ids(results.get(1)));
        // Without the request's statistics the books index alone scores otherwise.
        float own = hits(ok("jlucene_search", "fields=title,body&query=search&aux=" + q(books.toString()), new byte[0]), 1)
                .get(0).get(0).score();
        // The gap above 1e-3 shows that the statistics sent in the body changed the score.
        assertTrue(Math.abs(own - results.get(0).get(0).score()) > 1e-3f);
    }

    @Test
    public void analyzerVerifyAnswersTrue() throws Exception {
        // The answer is the single byte 1.
        assertArrayEquals(new byte[] {1}, ok("jlucene_analyzer_verify", "tokenizer=whitespace&filters=lowercase,porterstem", new byte[0]));
    }

    @Test
    public void malformedRequestsAreRefusedWithTheReason() throws Exception {
        String aux = "&aux=" + q(books.toString());
        // Each case gives the function, the query string, and a text that the 400 response body
        // must contain.
        String[][] cases = {
            {"jlucene_search", "fields=title,body" + aux, "Missing query parameter"},
            {"jlucene_search", "fields=title,body&query=search", "Search request must contain one auxiliary file."},
            {"jlucene_search", "fields=title&query=body:search" + aux, "Unknown fields in query: [body]"},
            {"jlucene_search_with_stats", "fields=title,body" + aux, "Missing queries"},
            {"jlucene_stats", "fields=title,body&bm25=search", "Request must contain at least one index."},
            {"jlucene_analyzer_verify", "filters=nosuchfilter", "nosuchfilter"},
            {"jlucene_index", "fields=title&format=csv", "Unknown document format: csv"},
        };
        for (String[] c : cases) {
            HttpResponse<byte[]> response = post(c[0], c[1], new byte[0]);
            // The query string is the message, so a failure shows which case failed.
            assertEquals(c[1], 400, response.statusCode());
            String message = new String(response.body(), StandardCharsets.UTF_8);
            assertTrue(message, message.contains(c[2]));
        }
    }
}
