/*
 * Tests the whole mail program end to end over HTTP. start wipes earlier data, writes a settings
 * file and launches the program. get and await fetch pages; await polls because the Run pages
 * return before their job ends. The tests share one server, database and repository, so their
 * names fix the order: fetch, convert, index, search, compare, then the chained job on a second
 * mail folder.
 */
package net.os10000.bldsys.app_outseeker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.os10000.bldsys.lib_logger.Logger;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Starts the real program (Server.main: Derby and Jetty on free loopback ports) in the working
 * directory target/run, and runs each page job on the mails in src/test/resources/inbox, in
 * method name order: each job works on what the one before it stored.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServerTest
{
static String	base;
// the settings beside the web port and the mail folder
static String	settings;
static File	inbox2;

/**
 * Binds port 0 so the system picks an unused port, and returns that port once the socket is closed
 * again.
 */
static int
free_port()
	throws Exception
	{
	try (ServerSocket s = new ServerSocket(0))
		{
		return(s.getLocalPort());
		}
	}

/**
 * Deletes depth first, since a folder must be empty before it can go; listFiles is null for a
 * plain or missing file, which ends the recursion.
 */
static void
delete(File f)
	{
	File []	l	= f.listFiles();
	if (l != null)
		for (File c : l)
			delete(c);
	f.delete();
	}

// writes the settings file that Server.main and the fetch stand-in read
static void
settings(String inbox)
	throws Exception
	{
	try (FileWriter w = new FileWriter("app_outseeker.properties"))
		{
		w.write("net.os10000.bldsys.mod_webserver.Server.port=" + base.replaceAll(".*:", "") + "\n"
			+ "net.os10000.bldsys.app_outseeker.ServRunFetcher.mail_dir=" + inbox + "\n"
			+ settings);
		}
	}

@BeforeClass
public static void
start()
	throws Exception
	{
	// Removes the folders and settings file an earlier run left in the working directory, so the
	// ids and hits asserted below are not thrown off by leftovers.
	for (String f : new String[] {"mail", "repository", "app_outseeker.properties"})
		delete(new File(f));
	int	derby	= free_port();
	base		= "http://127.0.0.1:" + free_port();
	// One free port goes to both the app_outseeker.Server and DB.Connection port keys, and a
	// second one goes to the web server in base.
	settings	= "net.os10000.bldsys.app_outseeker.Server.host=127.0.0.1\n"
			+ "net.os10000.bldsys.app_outseeker.Server.port=" + derby + "\n"
			+ "net.os10000.bldsys.DB.Connection.port=" + derby + "\n"
			+ "net.os10000.bldsys.lib_logger.Logger.minimum_memory=1\n";
	settings(new File(ServerTest.class.getResource("/inbox").toURI()).getPath());
	inbox2	= new File(ServerTest.class.getResource("/inbox2").toURI());
	Server.main(new String[0]);
	}

static String
get(String path)
	throws Exception
	{
	HttpURLConnection	c	= (HttpURLConnection) new URL(base + path).openConnection();
	// Error responses are read from the error stream, so a 404 page still comes back as text for
	// the tests to check.
	try (InputStream is = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream())
		{
		return(new String(is.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

// fetches path until its page holds text, for at most a minute
static String
await(String path, String text)
	throws Exception
	{
	String	page	= "";
	// Makes at most 120 tries of 500 ms each, hence the minute; the sleep comes first, so even a
	// page that is already ready costs half a second.
	for (int i = 0; i < 120 && !page.contains(text); i++)
		{
		Thread.sleep(500);
		page	= get(path);
		}
	assertTrue(path + " never showed " + text + ":\n" + page, page.contains(text));
	return(page);
	}

// the messages a search page links to
static String
hits(String page)
	{
	String	res	= "";
	// Captures the msg value still URL-encoded, up to & or a quote, e.g. "inbox%2Ftwo.eml"; the
	// hits are joined by spaces in page order.
	Matcher	m	= Pattern.compile("Message.html\\?msg=([^&\"]*)").matcher(page);
	while (m.find())
		res	+= m.group(1) + " ";
	return(res.trim());
	}

@Test
public void
a_welcome_page_loads()
	throws Exception
	{
	String	page	= get("/");
	assertTrue(page, page.contains("<title>Welcome</title>"));
	assertTrue(page, page.contains("/operations/RunFetcher.html"));
	}

@Test
public void
b_help_page_loads()
	throws Exception
	{
	assertTrue(get("/help").contains("<b>Compare</b> scores each pair of mails"));
	}

@Test
public void
c_fetch_stores_the_mails()
	throws Exception
	{
	// The fetch page answers at once while the export runs on, so the stored message is awaited
	// below.
	assertTrue(get("/operations/RunFetcher.html").contains("thank you."));
	// two.eml is handed on last, its body after its attachment
	String	page	= await("/operations/Message.html?msg=inbox%2Ftwo.eml", "<td>body</td>");
	// The first attachment gets id 0, so it is stored as 000000.bin.
	assertTrue(page, page.contains("<a href=\"../files/000000+notes.txt\">000000 notes.txt</a>"));
	page	= get("/operations/Message.html?msg=inbox%2Fthree.mbox%2F1");
	assertTrue(page, page.contains("<td>sender</td><td>Carol &lt;carol@example.org&gt;</td>"));
	assertTrue(page, page.contains("<td>subject</td><td>Bicycle repair</td>"));
	}

@Test
public void
d_convert_stores_the_attachment_text()
	throws Exception
	{
	get("/operations/RunConverter.html");
	await("/operations/Message.html?msg=inbox%2Ftwo.eml", "<td>content</td><td>000000 notes.txt text/plain");
	}

@Test
public void
e_index_and_search_find_the_one_mail()
	throws Exception
	{
	get("/operations/RunIndexer.html");
	String	page	= await("/operations/Search.html?words=marzipan", "Message.html");
	assertEquals("inbox%2Ftwo.eml", hits(page));
	assertTrue(page, page.contains("<B>marzipan</B>"));
	assertEquals("", hits(get("/operations/Search.html?words=zeppelin")));
	assertEquals("inbox%2Fone.eml inbox%2Ftwo.eml", hits(get("/operations/Titlesearch.html?words=budget")));
	}

// a search the query parser refuses, here an empty one, still closes the index
@Test
public void
ea_refused_search_closes_the_index()
	throws Exception
	{
	// This cast works only on a JVM whose management bean is the Unix kind; anywhere else it
	// throws ClassCastException.
	com.sun.management.UnixOperatingSystemMXBean	os	= (com.sun.management.UnixOperatingSystemMXBean) java.lang.management.ManagementFactory.getOperatingSystemMXBean();
	get("/operations/Search.html?words=");
	// The count is taken after one warm-up request, so later growth comes from the twenty refused
	// searches; up to four extra open files are tolerated.
	long	open	= os.getOpenFileDescriptorCount();
	for (int i = 0; i < 10; i++)
		{
		get("/operations/Search.html?words=");
		get("/operations/Titlesearch.html?words=");
		}
	assertTrue("open files: " + open + " -> " + os.getOpenFileDescriptorCount(), os.getOpenFileDescriptorCount() < open + 5);
	}

@Test
public void
f_message_page_shows_the_hit()
	throws Exception
	{
	String	page	= get("/operations/Message.html?msg=inbox%2Ftwo.eml&words=marzipan");
	assertTrue(page, page.contains("The caterer wants a marzipan swan on top."));
	assertTrue(page, page.contains("<td>subject</td><td>Re: Budget for the garden party</td>"));
	}

@Test
public void
g_filesearch_links_the_attachment()
	throws Exception
	{
	String	page	= get("/operations/Filesearch.html?words=NOTES");
	assertTrue(page, page.contains("<a href=\"/files/000000+notes.txt\">notes.txt</a>"));
	// The attachment's bytes come back unchanged from repository/000000.bin.
	assertEquals("The caterer wants a marzipan swan on top.\n", get("/files/000000+notes.txt"));
	// No 000099.bin exists, so ServFile answers 404 and the error page holds that code.
	assertTrue(get("/files/000099+gone.txt").contains("404"));
	}

@Test
public void
h_compare_finds_the_neighbour()
	throws Exception
	{
	get("/operations/RunComparator.html");
	String	page	= await("/operations/Message.html?neighbours=1&msg=inbox%2Fone.eml", "inbox/two.eml</a>");
	assertFalse(page, page.contains("three.mbox"));
	}

static String
found(IndexSearcher s, String query)
	throws Exception
	{
	// Parses the query against the default field "all" and returns each hit's "0 path" value,
	// separated by spaces.
	Hits	h	= s.search(new QueryParser(Serv.lucene_default_field, new StandardAnalyzer()).parse(query));
	String	res	= "";
	for (int i = 0; i < h.length(); i++)
		res	+= h.doc(i).get("0 path") + " ";
	return(res.trim());
	}

/**
 * Messages whose rows sort last and which hold only one attribute: the first attribute and the
 * last message go into the index, and a field never runs on into the next message.
 */
@Test
public void
i_indexer_keeps_first_attribute_and_last_message()
	throws Exception
	{
	Connection		cs	= net.os10000.bldsys.DB.Connection.get_con();
	PreparedStatement	ps	= cs.prepareStatement("insert into mail_raw values ( ?, ?, ? )");
	for (String [] row : new String [][] {{"zz/a", "alpha"}, {"zz/b", "omega"}})
		{
		ps.setString(1, row[0]);
		ps.setString(2, "7 body");
		ps.setString(3, row[1]);
		ps.executeUpdate();
		}
	cs.commit();
	File	dir	= Files.createTempDirectory("index").toFile();
	// Builds the index into a temporary folder, leaving the program's own index untouched.
	assertTrue(new ServRunIndexer.indexer(cs, dir.getPath(), new Logger("test")).build_index());
	// The rows are removed again once the index is built, so the searches in later tests do not
	// see them.
	cs.createStatement().executeUpdate("delete from mail_raw where msg like 'zz/%'");
	cs.commit();

	IndexSearcher	s	= new IndexSearcher(dir.getPath());
	// body:omega checks the attribute's own field and the bare words check the default field;
	// marzipan shows that the existing mails are indexed too.
	assertEquals("zz/b", found(s, "body:omega"));
	assertEquals("zz/b", found(s, "omega"));
	assertEquals("zz/a", found(s, "alpha"));
	assertEquals("inbox/two.eml", found(s, "marzipan"));
	s.close();
	delete(dir);
	}

@Test
public void
j_comparator_keeps_the_last_word()
	throws Exception
	{
	ServRunComparator.comparator	c	= new ServRunComparator.comparator(net.os10000.bldsys.DB.Connection.get_con(), new Logger("test"));
	// The text ends in a word, and that word must still be counted: three ids, the last one
	// gamma's.
	ServRunComparator.message	m	= new ServRunComparator.message(c, 0, "m", "alpha beta, gamma");
	assertEquals(3, m.words.length);
	assertEquals(c.get_word("gamma").intValue(), m.words[2]);
	}

@Test
public void
k_chain_fetches_converts_and_indexes_new_mail()
	throws Exception
	{
	// Rewrites the settings file with inbox2 as the mail folder before the chained job runs;
	// tandem must then hit four.eml alone.
	settings(inbox2.getPath());
	get("/operations/RunFetchConvIndex.html");
	String	page	= await("/operations/Search.html?words=tandem", "Message.html");
	assertEquals("inbox2%2Ffour.eml", hits(page));
	}

// five.eml: UTF-8 body and encoded-word subject; six.eml: quoted-printable UTF-8 body
@Test
public void
l_fetch_hands_on_decoded_text()
	throws Exception
	{
	// Each query word is sent percent-encoded as UTF-8 bytes, and each must hit exactly one mail.
	assertEquals("inbox2%2Ffive.eml", hits(get("/operations/Search.html?words=k%C3%A4se")));
	assertEquals("inbox2%2Fsix.eml", hits(get("/operations/Search.html?words=caf%C3%A9")));
	assertEquals("inbox2%2Fsix.eml", hits(get("/operations/Search.html?words=enclosed")));
	assertEquals("inbox2%2Ffive.eml", hits(get("/operations/Titlesearch.html?words=gr%C3%BC%C3%9Fe")));
	}

// six.eml's attachment is named sub/x.txt
@Test
public void
m_attachment_is_saved_under_its_file_name()
	throws Exception
	{
	String	page	= get("/operations/Message.html?msg=inbox2%2Fsix.eml");
	// The second attachment of the run gets id 1, and only the last part of its name is kept.
	assertTrue(page, page.contains("<a href=\"../files/000001+x.txt\">000001 x.txt</a>"));
	assertEquals("inbox2%2Fsix.eml", hits(get("/operations/Search.html?words=periscope")));
	}

// a repository path with a space reaches the export as one argument, and the fetch ends
@Test(timeout = 60000)
public void
n_fetch_runs_the_export_in_a_folder_with_a_space()
	throws Exception
	{
	// The mail folder becomes "no mail", a name with a space; the timeout fails the test if the
	// export never ends.
	settings("no mail");
	String	data	= "net/os10000/bldsys/app_outseeker/data";
	// The fetcher is built on its own, outside the running server, with a repository folder whose
	// name holds a space.
	assertTrue(new ServRunFetcher.fetcher("repo sitory", data, new Logger("test")).populate_database(data, "repo sitory"));
	}
}
