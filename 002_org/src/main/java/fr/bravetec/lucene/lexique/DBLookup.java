/*
 * Looks up a SQLite lexicon table through two prepared statements on one connection. lemmas maps a
 * surface form to its candidate lemmas with their types, most frequent first, and forms maps a
 * lemma to all its forms. Each answer is memoised per key for the life of the object, so a
 * repeated word costs one query. close shuts the connection, after which the statements can no
 * longer run.
 */
package fr.bravetec.lucene.lexique;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class DBLookup {

	private Connection conn;
	private PreparedStatement lemmaQuery;
	private Hashtable<String, java.util.List<Candidate>> lemmaCache;
	private PreparedStatement formQuery;
	private Hashtable<String, java.util.List<String>> formCache;

	public DBLookup(File dbFile) throws Exception {
		Class.forName("org.sqlite.JDBC");
		conn = DriverManager.getConnection("jdbc:sqlite:"+dbFile);
		lemmaQuery = conn.prepareStatement("SELECT lemme, type FROM lexique WHERE forme=? ORDER BY freq DESC");
		formQuery = conn.prepareStatement("SELECT forme FROM lexique WHERE lemme=?");
		lemmaCache = new Hashtable<String, List<Candidate>>();
		formCache = new Hashtable<String, List<String>>();
	}

	public List<Candidate> lemmas(String form) {
		// A cached list is returned as the same instance, so a caller that modifies it changes
		// what later calls receive.
		if (lemmaCache.containsKey(form)) return lemmaCache.get(form);
		List<Candidate> results = new ArrayList<Candidate>();
		try {
			lemmaQuery.setString(1, form);
			ResultSet rs = lemmaQuery.executeQuery();
			while(rs.next()) {
				results.add(new Candidate(rs.getString(1), rs.getString(2)));
			} 
		} catch (SQLException se) {
			se.printStackTrace();
		}
		// If the query throws, the stack trace is printed and the rows read before the error,
		// possibly none, are cached and returned like a normal result.
		lemmaCache.put(form, results);
		return results;
	}

	public List<String> forms(String lemma) {
		if (formCache.containsKey(lemma)) return formCache.get(lemma);
		List<String> results = new ArrayList<String>();
		try {
			formQuery.setString(1, lemma);
			ResultSet rs = formQuery.executeQuery();
			while(rs.next()) {
				results.add(rs.getString(1));
			} 
		} catch (SQLException se) {
			se.printStackTrace();
		}
		formCache.put(lemma, results);
		return results;
	}

	public void close() {
		try{
			conn.close();
		}
		catch(SQLException se){
			se.printStackTrace(); 
		}
	}

	public static class Candidate {
		private String lemma;
		private String type;
		
		public Candidate(String aLemma, String aType) {
			lemma = aLemma;
			type = aType;
		}
		
		public String getLemma() {
			return lemma;
		}
		
		public String getType() {
			return type;
		}
		
		public String toString() {
			return lemma + ":" + type;
		}
	}
}
