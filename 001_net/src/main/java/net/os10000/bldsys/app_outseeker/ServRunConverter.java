/*
 * Extracts attachment content into the database in repeated passes. Each pass lists the filenames
 * ids that have no row in parsed. It unpacks .zip archives into new numbered .bin files,
 * registered in filenames and mail_raw, and sends document types through API.parse to store their
 * cleaned text in mail_raw and their sizes in parsed. Passes repeat while any file succeeds, so
 * files unpacked in one pass are parsed in the next. The converter keeps its connection,
 * directories and statements in static fields, and run_converter holds the lock on converter.class
 * for a whole run, so runs take turns.
 */
package net.os10000.bldsys.app_outseeker;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.os10000.bldsys.lib_apachetika.API;
import net.os10000.bldsys.lib_logger.Logger;
import net.os10000.bldsys.lib_properties.Properties;

public class ServRunConverter extends Serv {
   ////////////////////////////////////////////////////////////////////////////
   // Members instance:
   ////////////////////////////////////////////////////////////////////////////
   private static long timeout;
   /**
    * Handed to each converter, which creates statements on it and commits on it directly.
    */
   private        Connection cs;

   ////////////////////////////////////////////////////////////////////////////
   // Public methods:
   ////////////////////////////////////////////////////////////////////////////
   public ServRunConverter(Logger logger, String jar_prefix, Connection cs) {
      super(logger, jar_prefix, "RunConverter", "_TITLE_");
      this.cs = cs;
      timeout = 1000 * Long.parseLong(Properties.get(ServRunConverter.class,
                                                         "timeout", "90"));
   }

   public static class converter extends Thread {
      public  static Connection  cs      =  null;
      public  static Logger      logger  =  null;
      public  static String      index_dir  =  null;
      public  static String      jar_dir =  null;
      public  static String      pfx_dir =  null;
      public  static PreparedStatement fs  =  null;
      public  static PreparedStatement nx  =  null;
      public  static PreparedStatement ps  =  null;
      public  static PreparedStatement pd  =  null;

      /**
       * Writes the static fields, so each new converter replaces the values that every converter
       * reads.
       */
      public converter(Connection cs, String pfx_dir,
                       String jar_dir, String index_dir, Logger logger){
         this.cs      =  cs;
         this.index_dir  =  index_dir;
         this.jar_dir =  jar_dir;
         // The trailing separator lets source paths be formed by plain concatenation, such as
         // pfx_dir + "000042.bin".
         this.pfx_dir =  pfx_dir + File.separator;
         this.logger  =  logger;

         // Each statement is prepared in its own try, so one failure does not stop the rest; a
         // failed one keeps its earlier value, which is null on the first run.
         try{
            ps = cs.prepareStatement
                 ("insert into mail_raw values ( ?, ?, ? )");
         } catch (Exception e) {
         }

         try{
            fs = cs.prepareStatement
                 ("insert into filenames values ( ?, ?, ? )");
         } catch (Exception e) {
         }

         // Over an empty filenames table max(id) is NULL, which getInt reads as 0, so the first id
         // handed out is 0.
         try{
            nx = cs.prepareStatement
                 ("select max(id)+1 from filenames");
         } catch (Exception e) {
         }

         try{
            pd = cs.prepareStatement
                 ("insert into parsed values ( ?, ?, ? )");
         } catch (Exception e) {
         }
      }

      /**
       * Left-pads the decimal id with zeros to six characters, so 42 becomes "000042"; ids of six
       * or more digits come back unchanged.
       */
      public static String idify(int id){
         String num = Integer.toString(id);
         while (num.length() < 6)
            num = "0" + num;
         return num;
      }

      /**
       * The value is computed fresh on each call, so a caller must insert its filenames row before
       * asking again or it gets the same id; -1 comes back only if the query returns no row.
       */
      public static int next_id() throws SQLException{
         int id = -1;
         ResultSet rs = nx.executeQuery();
         if (rs.next())
            id = rs.getInt(1);

         return id;
      }

      /**
       * Copy buffer shared by all calls to process_zipf; runs take turns on the converter.class
       * lock in run_converter.
       */
      private static byte[] buf = new byte[4096];

      /**
       * Gives every non-directory entry of archive "<id>.bin" a new id, a filenames row named
       * "<fnm>/<entry>", a mail_raw "8 file" row and its own "<newid>.bin" file in dir. Returns
       * true only when no step throws; an exception is logged with the archive's name and id.
       */
      public static boolean process_zipf(String dir, String msg,
                                         String fnm, int id){
         boolean success  =  false;
         String res  =  "";
         ZipFile zf = null;

         try{
            String num = idify(id);
            String src = pfx_dir + num + ".bin";

            // The parsed row, with cooked length 0, is written before the archive is opened, so
            // the next pass drops this id from missing even if extraction then fails.
            long raw_len = (new File(src)).length();
            long cook_len = 0;
            pd.setInt(1, id);
            pd.setLong(2, raw_len);
            pd.setLong(3, cook_len);
            pd.executeUpdate();

            zf = new ZipFile(src);
            Enumeration e = zf.entries();
            while (e.hasMoreElements()){
               ZipEntry ze = (ZipEntry)(e.nextElement());

               if (!ze.isDirectory()){
                  // With max id 41 in filenames, the first entry gets 42 and file "000042.bin";
                  // the insert below raises the max, so the next entry gets 43.
                  int nid = next_id();
                  src = fnm + "/" + ze.toString();
                  res = res + ze.toString() + "\n";
                  fs.setString(1, msg);
                  fs.setString(2, src);
                  fs.setInt(3, nid);
                  // This row has no parsed row yet, so the next pass of parse_attachments picks
                  // the entry up by its own extension.
                  fs.executeUpdate();

                  num = idify(nid);
                  ps.setString(1, msg);
                  ps.setString(2, "8 file");
                  String val = num + " " + src;
                  ps.setCharacterStream(3, new StringReader(val),
                                        val.length());
                  ps.executeUpdate();

                  // Called from run, dir is the directory the sources are read from, so the next
                  // pass finds the extracted file.
                  File      file  =  new File(dir, num + ".bin");
                  InputStream   is  =  zf.getInputStream(ze);
                  BufferedInputStream  bis  =  new BufferedInputStream(is);
                  FileOutputStream  fos  =  new FileOutputStream(file);
                  BufferedOutputStream  bos  =  new BufferedOutputStream(fos);

                  try{
                     for (int bytes = bis.read(buf); bytes > -1;
                          bytes = bis.read(buf))
                        bos.write(buf, 0, bytes);
                  } finally {
                     // Closing bos first flushes its buffered bytes into fos.
                     bos.close();
                     fos.close();
                  }
               }
            }

            if (zf != null)
               zf.close();

            success = true;
         } catch (Exception e) {
            // The archive is closed here too, since an exception skips the close at the end of the
            // try.
            try{
               if (zf != null)
                  zf.close();
            } catch (Exception e2) {
            }

            logger.log_samets(msg + "::" + fnm +
                              ": exception in file id=" + id + ".\n");
         }

         return success;
      }

      /**
       * Stores the cleaned text of "<id>.bin" as a mail_raw "9 content" row valued "<id> <fnm>
       * <text>", then a parsed row with the raw and stored lengths; returns true only when both
       * inserts succeed.
       */
      public boolean process_file(String dir, String msg,
                                  String fnm, int id){
         boolean success = false;
         String res = "";
         String num = idify(id);
         String src = pfx_dir + num + ".bin";
         String lbl = num + " " + msg + "/" + fnm;
         long raw_len = (new File(src)).length();
         FileInputStream  fis = null;
         BufferedInputStream bis = null;
         // The first pattern removes five or more "c0" groups with three digits each, such as
         // "c0123c0456c0789c0012c0345"; the second removes five or more number tokens each
         // followed by blanks, so "1 2 3 4 5 " disappears while "1 2 3 4" stays.
         Pattern pdf_unicode = Pattern.compile("(c0[0-9][0-9][0-9]){5,999}");
         Pattern many_numbers = Pattern.compile("([0-9,.-]+[ \t]+){5,999}");
         try{
            fis = new FileInputStream(src);
            if (fis == null)
               res = "couldn't open Stream: fn='" + src + "'.";

            bis = new BufferedInputStream(fis);
            if (bis == null)
               res = "couldn't open BufferedStream: fn='" + src + "'.";

            res = API.parse(logger, fnm, bis);

            res = pdf_unicode.matcher(res).replaceAll("");
            res = many_numbers.matcher(res).replaceAll("");

            bis.close();
            fis.close();

            if (res.startsWith("application/octet-stream"))
               res = "This is a binary file.";
            else{
               res = res.replaceAll("\r", " ");
               res = res.replaceAll("\t", " ");
               res = res.replaceAll(" +", " ");
               res = res.replaceAll(" \n", "\n");
               res = res.replaceAll("\n ", "\n");
               // Three or more newlines collapse to a blank line; the comma rules then turn "a ,,
               // b" into "a,, b" and then "a, b".
               res = res.replaceAll("\n*\n\n", "\n\n");
               res = res.replaceAll(" ,", ",");
               res = res.replaceAll(",*,", ",");
            }

            ps.setString(1, msg);
            ps.setString(2, "9 content");
            String val = idify(id) + " " + fnm + " " + res;
            ps.setCharacterStream(3, new StringReader(val), val.length());
            ps.executeUpdate();

            // The length counts the whole stored value: id 42, fnm "a.txt" and text "hi" give
            // "000042 a.txt hi", 15 characters.
            long cook_len = val.length();
            // The parsed row comes after the content row, so a file whose parse throws gets no
            // parsed row and stays in missing for the next run.
            pd.setInt(1, id);
            pd.setLong(2, raw_len);
            pd.setLong(3, cook_len);
            pd.executeUpdate();

            success = true;
         } catch (OutOfMemoryError oome) {
            res = "Out of memory while parsing file.";
         } catch (Exception e) {
            res = Logger.make_stacktrace(e);
         } finally {
            try{
               if (bis != null)
                  bis.close();
            } catch (Exception e) {
            }
            try{
               if (fis != null)
                  fis.close();
            } catch (Exception e) {
            }
         }

         return success;
      }

      /**
       * Returns false only if a step outside the per-file handlers throws; each pass rebuilds
       * table missing and dispatches its rows by the last four characters of the lowercased name.
       */
      public boolean parse_attachments(String dir){
         boolean success = false;
         try{
            int counter = 0;
            boolean done = false;
            do{
               done = true;
               Statement stmt = cs.createStatement();
               try{
               try{
                  // The drop fails while the table does not exist yet; ignoring that lets the
                  // create below work either way.
                  stmt.executeUpdate("drop table missing");
               } catch (Exception e) {
               }

               logger.loglnts("creating table 'missing' ...");
               stmt.executeUpdate("create table missing( id integer )");

               logger.loglnts("populating table 'missing' ...");
               stmt.executeUpdate("insert into missing select distinct id from filenames");

               logger.loglnts("thinning table 'missing' ...");
               stmt.executeUpdate("create index missing_id on missing ( id )");
               // The subquery equals id only when parsed has a row for it and is NULL otherwise,
               // which matches no comparison, so only parsed ids are deleted.
               stmt.executeUpdate("delete from missing where id=(select max(p.id) from parsed p where p.id=missing.id)");

               logger.loglnts("traversing table 'missing' ...");
               ResultSet rs =
                    stmt.executeQuery("select f.msg, f.fnm, m.id from missing m, filenames f where m.id=f.id");
               while(rs.next()){
                  String msg = rs.getString(1);
                  String fnm = rs.getString(2);
                  int id     = rs.getInt(3);
                  // "Report.PDF" becomes "report.pdf" and then ".pdf"; names shorter than four
                  // characters are kept whole, and a null name becomes "" and matches nothing.
                  String ext = (fnm != null) ? fnm.toLowerCase() : "";
                  int off = ext.length() - 4;
                  ext = ext.substring((off < 0) ? 0 : off);

                  if (ext.compareTo(".zip") == 0){
                     logger.log_samets("parsing: " + id + " " + msg + "/" + fnm);
                     // Only a success asks for another pass; failures and unlisted extensions
                     // leave done true, so those rows stay in missing without looping.
                     if (process_zipf(dir, msg, fnm, id))
                        done = false;
                  } else if ((ext.compareTo(".pdf") == 0) ||
                               (ext.compareTo(".ppt") == 0) ||
                               (ext.compareTo(".doc") == 0) ||
                               (ext.compareTo(".xls") == 0) ||
                               (ext.compareTo(".txt") == 0) ||
                               (ext.compareTo(".asc") == 0) ||
                               (ext.compareTo(".htm") == 0) ||
                               (ext.compareTo("html") == 0) ||
                               (ext.compareTo(".csv") == 0)){
                     logger.log_samets("parsing: " + id + " " + msg + "/" + fnm);
                     if (process_file(dir, msg, fnm, id))
                        done = false;
                  }

                  // counter is not reset between passes and the post-increment tests the old
                  // value, so commits fall on rows 1, 21, 41 and so on.
                  if (counter++ % 20 == 0)
                     cs.commit();
               }

               rs.close();
               } finally {
                  stmt.close();
               }
            } while (!done);

            logger.log_samets("run completed ...\n");
            cs.commit();
            success = true;
         } catch (Exception e) {
            logger.log_stacktrace(e);
         }

         return success;
      }

      public void run(){
         String res = parse_attachments(pfx_dir) ? "succeeded" : "failed";
         logger.loglnts("Converter Run " + res + " ...");
      }
   }

   /**
    * The lock is held until the started thread ends, so a second call waits for the running
    * converter, and join makes the caller wait as well.
    */
   public void run_converter(){
      try{
         synchronized (converter.class) {
            converter c = new converter(cs, repo_dir, jar_prefix, index_dir, logger);
            c.start();
            c.join();
         }
      } catch(Exception ie){
         logger.log_stacktrace(ie);
      }
   }

   /**
    * Creates repo_dir if it is absent and only logs other directory problems, then starts the
    * converter on a separate thread, so the page answers at once.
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

      new Thread() {
         public void run(){
            run_converter();
         }
      }.start();

      return "thank you.";
   }
}
