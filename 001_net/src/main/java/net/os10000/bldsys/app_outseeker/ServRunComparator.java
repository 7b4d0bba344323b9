/*
 * Finds pairs of similar mail bodies and records their similarity in a pairs table. make_body
 * starts a background thread that, holding the comparator class lock, runs one comparator pass. A
 * pass takes up to 500 messages not yet in compared, turns each body into word ids from a
 * dictionary kept in the dict table and words_cache, stores them in an SJDBM file fronted by an
 * id-indexed cache, and scores each against every lower id. Scores above the current minimum go
 * into pairs, which is pruned periodically; passes repeat until one finds no new message.
 */
package net.os10000.bldsys.app_outseeker;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import net.os10000.bldsys.lib_jdbm.SJDBM;
import net.os10000.bldsys.lib_lng_com_subseq.LCS;
import net.os10000.bldsys.lib_logger.Logger;
import net.os10000.bldsys.lib_properties.Properties;

public class ServRunComparator extends Serv {
    /**
     * Read from properties on each construction: minsharedwords is the shared-word count both
     * sides must exceed before a metric is computed (default 10), message_cache_entries the size
     * of the id-indexed cache (default 10000).
     */
    private static int minsharedwords, message_cache_entries;

    /**
     * Parsed message: its comparison id, its mail_raw key and its body as word ids; Serializable
     * so it can be an SJDBM value.
     */
    public static class message implements Serializable {
	public int id;
	public String msg;
	public int[] words;
	public message(comparator comp, int id, String msg, String body)
	    throws IOException {
	    this.id = id;
	    this.msg = msg;
	    String word = "";
	    Vector ids = new Vector();
	    int len = body.length();
	    // Splits the body into maximal runs of letters, lowercased, and maps each run to its
	    // dictionary id; any other character ends a word. E.g. "Hi, hi there!" gives hi, hi,
	    // there, so ids such as [5, 5, 9], repeats kept in order.
	    for (int i=0; i<len; i++) {
		char c = body.charAt(i);
		if (Character.isLetter(c))
		    word += Character.toLowerCase(c);
		else if (word.length() > 0) {
		    ids.add(comp.get_word(word));
		    word = "";
		}
	    }
	    if (word.length() > 0)
		ids.add(comp.get_word(word));
	    int i=0, count = ids.size();
	    words = new int[count];
	    Iterator it = ids.iterator();
	    while (it.hasNext()) {
		Integer wid = (Integer) it.next();
		words[i++] = wid.intValue();
	    }
	}
    }

    /**
     * Static, so shared by all instances: dict stores parsed messages and is opened once,
     * message_cache holds them by id, words_cache maps each word to its id.
     */
    private static SJDBM dict = null;
    private static message[] message_cache = null;
    private static Map words_cache = new HashMap();
    private Connection cs;

    public ServRunComparator(Logger logger, String jar_prefix, Connection cs) {
	super(logger, jar_prefix, "RunComparator", "_TITLE_");
	this.cs = cs;
	minsharedwords = Integer.parseInt(Properties.get(ServRunComparator.class, "minsharedwords", "10"));
	message_cache_entries = Integer.parseInt(Properties.get(ServRunComparator.class, "message_cache_entries", "10000"));
	logger.loglnts("message_cache_entries=" + message_cache_entries);
	// A fresh array drops anything cached by an earlier instance.
	message_cache = new message[message_cache_entries];
	if (dict == null)
	    try {
		File dd = new File(dict_dir);
		dd.mkdirs();
		File fn = new File(dd, "dict");
		dict = new SJDBM(fn.getAbsolutePath());
	    } catch (Exception e) {
		logger.log_stacktrace(e);
	    }
    }

    public static class comparator extends Thread {
	/**
	 * These fields are static, so each new comparator replaces the statements and connection of
	 * the previous one.
	 */
	public static Connection cs = null;
	public static Logger logger = null;
	public static PreparedStatement im=null, ni=null, mm=null,
	    ip=null, rc=null, gc=null;

	public comparator(Connection cs, Logger logger) {
	    this.cs = cs;
	    this.logger = logger;
	    try {
		ni = cs.prepareStatement("select max(id)+1 from compared");
	    } catch (Exception e) { logger.log_stacktrace(e); }
	    try {
		im = cs.prepareStatement("insert into compared values ( ?, ? )");
	    } catch (Exception e) { logger.log_stacktrace(e); }
	    try {
		mm = cs.prepareStatement("select min(p.metric) from pairs p");
	    } catch (Exception e) { logger.log_stacktrace(e); }
	    try {
		ip = cs.prepareStatement("insert into pairs values ( ?, ?, ? )");
	    } catch (Exception e) { logger.log_stacktrace(e); }
	    try {
		gc = cs.prepareStatement("select count(*) from pairs where metric > ?");
	    } catch (Exception e) { logger.log_stacktrace(e); }
	    try {
		rc = cs.prepareStatement("delete from pairs where metric <= ?");
	    } catch (Exception e) { logger.log_stacktrace(e); }
	}

	/**
	 * On an empty compared table max(id) is NULL and getInt reads 0, so ids start at 0; -1 only if
	 * no row returns.
	 */
	public static int next_id()
		throws SQLException {
	    int id = -1;
	    ResultSet rs = ni.executeQuery();
	    if (rs.next())
		id = rs.getInt(1);
	    rs.close();
	    return id;
	}

	/**
	 * Reads 0.0 when pairs is empty, since a NULL minimum is read as 0.
	 */
	public static double min_metric()
		throws SQLException {
	    double metric = 0.0;
	    ResultSet rs = mm.executeQuery();
	    if (rs.next())
		metric = rs.getDouble(1);
	    rs.close();
	    return metric;
	}

	/**
	 * word_id is the next id to hand out, last_saved the highest id already in the dict table,
	 * requests a count of get_word calls.
	 */
	private static int last_saved = -1, word_id = 0, requests = 0;
	public void load_dict() {
	    // Loads only into an empty cache, so later passes reuse the map; both counters follow the
	    // highest stored id.
	    if (words_cache.size() < 1)
		try {
		    PreparedStatement ld = cs.prepareStatement("select word, id from dict");
		    ResultSet rs = ld.executeQuery();
		    while (rs.next()) {
			String word = rs.getString(1);
			int i = rs.getInt(2);
			if (i >= word_id) word_id = i+1;
			if (i > last_saved) last_saved = i;
			Integer id = new Integer(i);
			words_cache.put(word, id);
		    }
		    rs.close();
		    ld.close();
		} catch (Exception e) { logger.log_stacktrace(e); }
	}

	/**
	 * Only ids above last_saved are inserted, i.e. words added by get_word since the last load or
	 * save; after the commit everything below word_id counts as saved.
	 */
	public void save_dict() {
	    PreparedStatement iw = null;
	    try {
		iw = cs.prepareStatement("insert into dict values ( ?, ? )");
		for (Iterator i=words_cache.keySet().iterator(); i.hasNext(); ) {
		    String word = (String) i.next();
		    Integer id = (Integer) words_cache.get(word);
		    int j = id.intValue();
		    if (j > last_saved) {
			iw.setString(1, word);
			iw.setInt(2, id.intValue());
			iw.executeUpdate();
		    }
		}
		cs.commit();
		last_saved = word_id - 1;
	    } catch (Exception e) { logger.log_stacktrace(e); }
	    finally {
		if (iw != null)
		    try { iw.close(); } catch (SQLException e) { logger.log_stacktrace(e); }
	    }
	}

	/**
	 * A new word gets the next sequential id in memory only; it reaches the dict table at the next
	 * save_dict.
	 */
	public Integer get_word(String word)
		throws IOException {
	    Integer id = (Integer) words_cache.get(word);
	    if (id == null) {
		id = new Integer(word_id++);
		words_cache.put(word, id);
	    }
	    requests++;
	    return id;
	}

	/**
	 * Ids below message_cache_entries are filled from SJDBM on first access and then served from
	 * the array; higher ids hit SJDBM every call.
	 */
	message get_mesg(int id)
		throws IOException {
	    message res = null;
	    if (id < message_cache_entries) {
		res = message_cache[id];
		if (res == null) {
		    res = (message) dict.get(new Integer(id));
		    message_cache[id] = res;
		}
	    } else
		res = (message) dict.get(new Integer(id));
	    return res;
	}

	/**
	 * Writes through to SJDBM and, for a small id, to the cache, so get_mesg sees it at once.
	 */
	void put_mesg(message msg)
		throws IOException {
	    dict.put(new Integer(msg.id), msg);
	    if (msg.id < message_cache_entries)
		message_cache[msg.id] = msg;
	}

	public static int get_count(double metric)
		throws SQLException {
	    int cnt = 0;
	    gc.setDouble(1, metric);
	    ResultSet rs = gc.executeQuery();
	    if (rs.next())
		cnt = rs.getInt(1);
	    rs.close();
	    return cnt;
	}

	// bisects for a metric threshold that keeps about target_cnt pairs, then drops the rest
	public static void reduce_count(int target_cnt)
		throws SQLException {
	    // Bisects over [0,1]: a count above target raises lower, otherwise upper drops, until two
	    // consecutive counts agree; then pairs at or below the last mid are deleted. E.g. target
	    // 50: mid 0.5 counts 80, lower=0.5; 0.75 counts 30, upper=0.75; 0.625 counts 30 again, so
	    // 30 pairs remain. A first count of 0 equals the initial prv_cnt and ends the loop after
	    // one probe.
	    int prv_cnt = 0, cnt = 0;
	    double lower = 0, upper = 1, mid;
	    do {
		mid = (upper+lower) / 2;
		prv_cnt = cnt;
		cnt = get_count(mid);
		logger.loglnts("upper=" + upper + ", mid=" + mid + ", lower=" + lower + ", cnt(mid)=" + cnt + ", target=" + target_cnt);
		if (cnt > target_cnt)
		    lower = mid;
		else
		    upper = mid;
	    } while (cnt != prv_cnt);
	    rc.setDouble(1, mid);
	    rc.executeUpdate();
	}

	/**
	 * Recursion swaps arguments so first is never shorter; max is the longer original length.
	 * first is cut by LCS.reduce against second's word set, and only if more than minsharedwords
	 * remain is second cut against that result, else 0.0. E.g. lengths 200 and 150, LCS.len 60,
	 * gives 0.3.
	 */
	public static double compute_metric(int[] first, int[] second) {
	    double res = 0.0;
	    if (first.length < second.length)
		res = compute_metric(second, first);
	    else {
		int len_first = first.length;
		int len_second = second.length;
		double max = len_first<len_second ? len_second : len_first;
		Set second_set = LCS.set(second);
		first = LCS.reduce(first, second_set);
		len_first = first.length;
		if (len_first > minsharedwords) {
		    Set first_set = LCS.set(first);
		    second = LCS.reduce(second, first_set);
		    len_second = second.length;
		    if (len_second > minsharedwords) {
			double len = LCS.len(first, second);
			res = len / max;
		    }
		}
	    }
	    return res;
	}

	/**
	 * Candidate pair for the current message, held until all its comparisons finish.
	 */
	public static class pair {
	    int m1; double metric;
	    public pair(int m1, double metric) {
		this.m1 = m1;
		this.metric = metric;
	    }
	}

	public boolean build_comparisons() {
	    boolean res = false, done = false;
	    Statement stmt = null;
	    // done is set at the start of each pass and cleared for every message handled, so passes
	    // repeat until one finds nothing; res becomes true only then, while an exception rolls
	    // back and ends the loop with res false.
	    while (!done)
		try {
		    done = true;
		    stmt = cs.createStatement();
		    try {
			stmt.executeUpdate("drop table to_compare");
		    } catch (Exception e) { }
		    stmt.executeUpdate("create table to_compare ( msg varchar(998) )");
		    stmt.executeUpdate("insert into to_compare select distinct msg from mail_raw");
		    stmt.executeUpdate("create index to_compare_msg on to_compare ( msg )");
		    // Drops messages that already have a row in compared.
		    stmt.executeUpdate("delete from to_compare where msg = (select max(c.msg) from compared c where c.msg=to_compare.msg)");

		    // cnt sums uncompared and compared messages only to size the progress total id_d; it
		    // stays 0 if the counts fail.
		    int cnt = 0;
		    try {
			ResultSet rs = stmt.executeQuery("select count(*) from to_compare");
			if (rs.next())
			    cnt += rs.getInt(1);
			rs.close();
			logger.log_samets("to_compare=" + cnt + " messages\n");

			rs = stmt.executeQuery("select count(*) from compared");
			if (rs.next())
			    cnt += rs.getInt(1);
			rs.close();
			logger.loglnts("total=" + cnt + " messages");
		    } catch (Exception e) { logger.log_stacktrace(e); }

		    Iterator msgs = null;
		    try {
			load_dict();
			Vector v = new Vector(500);
			ResultSet rs = stmt.executeQuery("select tc.msg, mr.val from to_compare tc, mail_raw mr where tc.msg=mr.msg and mr.att='7 body'");
			// Ids continue after the highest id in compared, and every parsed message is stored
			// before any comparison so get_mesg finds it by id.
			int i=-1, id_a = next_id();
			while ((++i < 500) && rs.next()) {
			    String msg = rs.getString(1);
			    String body = rs.getString(2);
			    message m = new message(this, id_a++, msg, body);
			    v.add(m);
			    put_mesg(m);
			}
			rs.close();
			msgs = v.iterator();

			logger.loglnts("fetched and parsed " + i + " messages.");
			save_dict();
		    } catch (Exception e) {
			logger.log_stacktrace(e);
		    }

		    String info = "";
		    boolean reduce = false;
		    // id_c counts through the triangular list of all pairs, id_d is its total size
		    int id_a, id_b, id_c, id_d = (cnt*(cnt+1))/2;
		    double metric = 0.0, min = min_metric();
		    while (msgs.hasNext()) {
			done = false;
			message msg = (message) msgs.next();
			id_a = msg.id;
			// id_c starts at id_a*(id_a+1)/2 and rises once per comparison, e.g. id_a 3 steps
			// through 6, 7, 8; it drives progress logs every 4000 steps and a prune every 2000000.
			id_c = (id_a*(id_a+1))/2;
			int[] a = msg.words;
			List list = new LinkedList();
			for (id_b=0; id_b<id_a; id_b++) {
			    // Lower ids include earlier messages of this batch, already stored by put_mesg.
			    int[] b = get_mesg(id_b).words;
			    metric = compute_metric(a, b);
			    // min is refreshed only after a prune.
			    if (metric > min)
				list.add(new pair(id_b, metric));
			    if (id_c%4000 == 0) {
				info = "Comparator step=" + id_c + "/" + id_d + ", metric=" + metric + " / min=" + min + (id_c%600000 == 0 ? "\n" : "");
				logger.log_samets(info);
			    }
			    if (id_c % 2000000 == 0)
				reduce = true;
			    id_c++;
			}

			Iterator ps = list.iterator();
			while (ps.hasNext()) {
			    pair p = (pair) ps.next();
			    ip.setInt(1, msg.id);
			    ip.setInt(2, p.m1);
			    ip.setDouble(3, p.metric);
			    ip.executeUpdate();
			}

			// Pruning keeps about five pairs per message id, raises the threshold and commits.
			if (reduce) {
			    if (!info.endsWith("\n"))
				logger.log_samets(info + "\n");
			    reduce_count(5 * msg.id);
			    min = min_metric();
			    cs.commit();
			    reduce = false;
			}

			// The compared row follows the message's pairs, so the next pass's to_compare skips
			// it.
			im.setString(1, msg.msg);
			im.setInt(2, msg.id);
			im.executeUpdate();
		    }
		    cs.commit();
		    if (done)
			res = true;
		} catch (Exception e) {
		    logger.log_stacktrace(e);
		    try { cs.rollback(); } catch (SQLException se) { logger.log_stacktrace(se); }
		    done = true;
		} finally {
		    if (stmt != null)
			try { stmt.close(); } catch (SQLException e) { logger.log_stacktrace(e); }
		    stmt = null;
		}
	    return res;
	}

	/**
	 * Called directly from make_body's thread, so the pass runs there.
	 */
	public void run() {
	    String res = build_comparisons() ? "succeeded" : "failed";
	    logger.loglnts("Comparator Run " + res + " ...");
	}

    }

    public String make_body(String title, String page) {
	// The lock on comparator.class lets one pass run at a time; a request meanwhile starts a
	// thread that waits, while the page returns at once.
	new Thread() {
	    public void run() {
		synchronized (comparator.class) {
		    new comparator(cs, logger).run();
		}
	    }
	}.start();
	return "thank you.";
    }

}
