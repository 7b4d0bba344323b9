/*
 * Rebuilds the Lucene index from table mail_raw and recreates table cropped with a truncated copy
 * of every row. Rows come ordered by msg and then att, so each message's rows are consecutive and
 * each attribute's values adjacent. The loop joins them into one Document per message, holding a
 * "0 path" field, one field per attribute and a default field with every "att: val" line. run
 * holds the lock on indexer.class; run_indexer waits for the thread, make_body does not.
 */
package net.os10000.bldsys.app_outseeker;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import net.os10000.bldsys.lib_logger.Logger;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;

public class ServRunIndexer extends Serv {
   ////////////////////////////////////////////////////////////////////////////
   // Members instance:
   ////////////////////////////////////////////////////////////////////////////
   private Connection cs;

   ////////////////////////////////////////////////////////////////////////////
   // Public methods:
   ////////////////////////////////////////////////////////////////////////////
   public ServRunIndexer(Logger logger, String jar_prefix, Connection cs) {
      super(logger, jar_prefix, "RunIndexer", "_TITLE_");
      this.cs = cs;
   }

   /**
    * Each indexer keeps its own fields; runs take turns.
    */
   public static class indexer extends Thread {
      public String index_dir = null;
      public Connection cs     = null;
      public Logger logger  = null;

      public indexer(Connection cs, String index_dir, Logger logger){
         this.cs      =  cs;
         this.index_dir  =  index_dir;
         this.logger  =  logger;
      }

      public boolean build_index(){
         boolean res = false;
         IndexWriter writer = null;
         Statement stmt = null;
         PreparedStatement pc = null;
         ResultSet rs = null;
         try{
            // The true argument creates a new index, replacing whatever index_dir held.
            writer = new IndexWriter(index_dir,
                              new StandardAnalyzer(), true);
            int i = 0;
            stmt = cs.createStatement();
            logger.loglnts("Creating summary table");
            // Failures are ignored so cropped is rebuilt whether or not it existed.
            try{
               stmt.executeUpdate("drop table cropped");
            } catch (Exception e) {
            }
            try{
               stmt.executeUpdate("create table cropped( msg varchar(998), " +
                                  "att varchar(999), val varchar(999) )");
            } catch (Exception e) {
            }

            cs.commit();
            pc = cs.prepareStatement
                 ("insert into cropped values ( ?, ?, ? )");

            // The count only fills in the progress messages.
            rs = stmt.executeQuery("select count(*) from mail_raw");
            String cnt = "0";
            if (rs.next())
               cnt = Integer.toString(rs.getInt(1));
            rs.close();

            logger.loglnts("Indexing to directory '" + index_dir + "'...");
            rs = stmt.executeQuery
                 ("select msg, att, val from mail_raw order by msg, att");
            // "x" makes the first row count as a change while both accumulators are still null, so
            // nothing is added for it.
            String msg_prv = "x";
            String msg_all = null;
            String att_prv = "x";
            String fld_all = null;
            Document doc = new Document();
            while(rs.next()){
               String msg = rs.getString(1);
               // The two leading characters, which set the sort order, are dropped: "8 file"
               // becomes "file" and "9 content" becomes "content", so file rows come before
               // content rows.
               String att = rs.getString(2).substring(2);
               String val = rs.getString(3).replaceAll(",+", ",");

               pc.setString(1, msg);
               pc.setString(2, att);
               // Cut to 999 characters to fit the val column of cropped.
               pc.setString(3, (val.length() > 999) ? val.substring(0, 999) : val);
               pc.executeUpdate();

               // A group ends when either the attribute or the message changes, and its joined
               // values become one field. This check runs before the message check below, so a
               // message's last attribute lands in its own document before that document is
               // written.
               if (att.compareTo(att_prv) != 0 || msg.compareTo(msg_prv) != 0){
                  // i rises once per attribute group; every hundredth is logged against the
                  // mail_raw row count.
                  if ((++i % 100) == 0)
                     logger.log_samets("indexing entry " + i + "/" + cnt +
                                       " len " + val.length() + " ...");
                  if (fld_all == null)
                     att_prv = att;
                  else
                     doc.add(new Field(att_prv, fld_all,
                           Field.Store.YES, Field.Index.TOKENIZED));

                  fld_all = val;
               } else
                  fld_all +=  "\n" + val;


               // With rows (m1,"8 file",a), (m1,"9 content",b), (m2,"8 file",c), m1's document
               // holds "0 path" m1, "file" a, "content" b and default text "path: m1\nfile:
               // a\ncontent: b" when the m2 row arrives, and only then is it written.
               if (msg.compareTo(msg_prv) != 0){
                  if (msg_all == null)
                     msg_prv = msg;
                  else{
                     doc.add(new Field(lucene_default_field, msg_all,
                           Field.Store.YES, Field.Index.TOKENIZED));
                     writer.addDocument(doc);
                     doc = new Document();
                  }

                  doc.add(new Field("0 path", msg,
                        Field.Store.YES, Field.Index.TOKENIZED));

                  msg_all = "path: " + msg + "\n" + att + ": " + val;
               } else
                  msg_all += "\n" + att + ": " + val;

               msg_prv = msg;
               att_prv = att;
            }

            // The last message's last attribute and default field are still pending. doc is never
            // null here, so an empty mail_raw still writes one empty document.
            if (fld_all != null)
               doc.add(new Field(att_prv, fld_all, Field.Store.YES, Field.Index.TOKENIZED));
            if (msg_all != null)
               doc.add(new Field(lucene_default_field, msg_all, Field.Store.YES, Field.Index.TOKENIZED));
            if (doc != null)
               writer.addDocument(doc);

            rs.close();
            logger.log_samets("indexed " + i + " messages." + "\n");

            logger.loglnts("Optimizing Lucene Index ...");
            // optimize merges the index segments before the writer is closed.
            writer.optimize();

            writer.close();
            logger.loglnts("Lucene Index created ...");
            res = true;
         } catch (Exception e) {
            logger.log_stacktrace(e);
         } finally {
            try { if (rs != null) rs.close(); } catch (Exception e) { }
            try { if (pc != null) pc.close(); } catch (Exception e) { }
            try { if (stmt != null) stmt.close(); } catch (Exception e) { }
            // Closed here only on failure, since the success path has already closed it above.
            try { if (writer != null && !res) writer.close(); } catch (Exception e) { }
         }

         return res;
      }

      public void run(){
         synchronized (indexer.class) {
            String res = build_index() ? "succeeded" : "failed";
            logger.loglnts("Indexing Run " + res + " ...");
         }
      }
   }

   /**
    * Joins the thread, so the caller continues only after indexing ends.
    */
   public void run_indexer(){
      try{
         indexer i = new indexer(cs, index_dir, logger);
         i.start();
         i.join();
      } catch(Exception ie){
         logger.log_stacktrace(ie);
      }
   }

   /**
    * The same directory checks as the other services, then an indexer started without waiting.
    */
   public String make_body(String title, String page){
      try {
         File d = new File(repo_dir);
         if (d.exists()){
            if (d.isDirectory()){
               if (!d.canWrite())
                  logger.loglnts("'" + repo_dir + "' does not permit writing.");
            } else
               logger.loglnts("'" + repo_dir + "' is not a directory.");
         } else if (!d.mkdirs())
            logger.loglnts("cannot create directory '" + repo_dir + "'.");

         File d2 = new File(d, "files");
         d2.mkdirs();
      } catch (Exception e) {
         logger.log_stacktrace(e);
      }

      indexer i = new indexer(cs, index_dir, logger);
      i.start();

      return "thank you.";
   }
}
