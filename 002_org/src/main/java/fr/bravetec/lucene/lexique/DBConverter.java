package fr.bravetec.lucene.lexique;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;

/**
 * Builds the database DBLookup reads, table lexique(forme, lemme, type, freq), from the
 * tab-separated lexicon lexique.txt shipped beside this class (forme, lemme, type, freq a line).
 */
public class DBConverter {

	/**
	 * Writes the database to the file given as first argument, rsc/lexique.sqlite by default.
	 */
	public static void main(String[] args) throws Exception {
		File dbFile = new File(args != null && args.length > 0 ? args[0] : "rsc/lexique.sqlite");
		if (dbFile.getAbsoluteFile().getParentFile() != null) dbFile.getAbsoluteFile().getParentFile().mkdirs();
		Class.forName("org.sqlite.JDBC");
		Connection conn = DriverManager.getConnection("jdbc:sqlite:" + dbFile);
		try {
			Statement st = conn.createStatement();
			st.executeUpdate("DROP TABLE IF EXISTS lexique");
			st.executeUpdate("CREATE TABLE lexique (forme TEXT, lemme TEXT, type TEXT, freq REAL)");
			st.executeUpdate("CREATE INDEX lexique_forme ON lexique (forme)");
			st.executeUpdate("CREATE INDEX lexique_lemme ON lexique (lemme)");
			conn.setAutoCommit(false);
			PreparedStatement insert = conn.prepareStatement("INSERT INTO lexique (forme, lemme, type, freq) VALUES (?, ?, ?, ?)");
			BufferedReader lexicon = new BufferedReader(new InputStreamReader(DBConverter.class.getResourceAsStream("lexique.txt"), "UTF-8"));
			String line;
			while ((line = lexicon.readLine()) != null) {
				String[] cols = line.split("\t");
				if (cols.length < 4) continue;
				insert.setString(1, cols[0]);
				insert.setString(2, cols[1]);
				insert.setString(3, cols[2]);
				insert.setDouble(4, Double.parseDouble(cols[3]));
				insert.executeUpdate();
			}
			lexicon.close();
			conn.commit();
		} finally {
			conn.close();
		}
	}
}
