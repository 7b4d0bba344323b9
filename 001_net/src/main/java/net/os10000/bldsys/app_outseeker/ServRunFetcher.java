/*
 * Fills the database by running a generated script. The template "export-derby.vbs" is fetched
 * from the jar directory, its placeholders are replaced with the repository path and two temp file
 * names, and the result is written there and launched through rundll32. Completion is detected by
 * polling the export_derby_completed flag, while the launcher's error output is copied to the log.
 * run_fetcher waits for the fetch to end; make_body starts one and returns at once.
 */
package net.os10000.bldsys.app_outseeker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

import net.os10000.bldsys.lib_logger.Logger;
import net.os10000.bldsys.lib_rgb.Rgb;

public class ServRunFetcher extends Serv {
   ////////////////////////////////////////////////////////////////////////////
   // Public methods:
   ////////////////////////////////////////////////////////////////////////////
   public ServRunFetcher(Logger logger, String jar_prefix) {
      super(logger, jar_prefix, "RunFetcher", "_TITLE_");
   }

   /**
    * All fields are static, so each new fetcher replaces the values that every fetcher reads.
    */
   public static class fetcher extends Thread {
      public static Logger  logger   =  null;
      public static String  jar_dir  =  null;
      public static String  my_pfx_dir  =  null;
      public static String  tmpfntxt =  null;
      public static String  tmpfncmd =  null;

      public fetcher(String pfx_dir, String jar_dir, Logger logger){
         fetcher.jar_dir = jar_dir;

         // The absolute path with a trailing separator is the base of both temp file names, as in
         // "<repo>/tmp-txt.txt".
         my_pfx_dir = (new File(pfx_dir)).getAbsolutePath() + File.separator;
         tmpfntxt = my_pfx_dir + "tmp-txt.txt";
         tmpfncmd = my_pfx_dir + "tmp-cmd.txt";
         fetcher.logger  =  logger;
      }

      /**
       * Writes x in the platform default charset, replacing any existing file; a failure goes to
       * the logger instead of the caller.
       */
      private static void write_file(Logger l, String fn, String x){
         l.loglnts("writing file " + fn);
         try{
            FileOutputStream fos = new FileOutputStream(fn);
            try{
               fos.write(x.getBytes());
            } finally {
               fos.close();
            }
         } catch (Exception e) {
            l.process_exception(e, true);
         }
      }

      public boolean populate_database(String pfx, String dir){
         boolean success = false;
         try{
            // This absolute form, with a trailing separator, replaces _PATH_ and is the directory
            // the script is written into.
            dir = (new File(dir)).getAbsolutePath() + File.separator;
           
            (new File(dir)).mkdirs();
        
            String fn = "export-derby.vbs";
            String script =  Rgb.fetch(pfx, fn, logger);
            script = net.os10000.bldsys.mod_webserver.Server.replace(script, "_PATH_", dir);
            script = net.os10000.bldsys.mod_webserver.Server.replace(script, "_TMPFNTXT_", tmpfntxt);
            script = net.os10000.bldsys.mod_webserver.Server.replace(script, "_TMPFNCMD_", tmpfncmd);
            write_file(logger, dir + fn, script);

            // As an array, the command runs rundll32 with these exact arguments, with no shell
            // splitting the script path on spaces.
            String [] cmd  = {"rundll32", "SHELL32.DLL,ShellExec_RunDLL",
                              dir + "export-derby.vbs"};
            Process p = Runtime.getRuntime().exec(cmd);
            // what the export reports goes to the log
            new Thread(() -> {
               // Reading the error stream on its own thread keeps that pipe drained while the loop
               // below waits.
               try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getErrorStream()))) {
                  for (String line; (line = r.readLine()) != null; )
                     logger.loglnts(line);
               } catch (Exception e) {
                  logger.log_stacktrace(e);
               }
            }).start();

            // Polled once a second with no time limit, until the export sets the flag or its
            // launcher ends with a failure.
            export_derby_completed  =  false;
            // The flag is cleared just above so a completion left from an earlier run cannot end
            // this wait; exitValue is called only once isAlive is false, so it cannot throw, and a
            // zero exit keeps polling.
            do{
               logger.msleep(1000);
            } while (!export_derby_completed && (p.isAlive() || p.exitValue() == 0));
            // Getting here without the flag means the launcher ended with a nonzero value, which
            // the exception reports.
            if (!export_derby_completed)
               throw new Exception("export failed with exit value " + p.exitValue());

            (new File(dir +"export-derby.vbs")).delete();

            // The script is deleted only on this path; after a failure it stays in the directory.
            success = true;
         } catch (Exception e){
            logger.log_stacktrace(e);
         }
            
         return success;
      }
          
      public void run(){
         // The template is read from the jar directory, and the script is written into the
         // repository directory. Runs take turns, as exports share the flag and the temp files.
         synchronized (fetcher.class) {
            String res = populate_database(jar_dir, my_pfx_dir) 
                                          ? "succeeded" : "failed";
            logger.loglnts("Fetcher Run " + res + " ...");
         }
      }
   }

   /**
    * start then join runs the fetch on its own thread but returns only after it ends, which the
    * chained run relies on.
    */
   public void run_fetcher(){
      try{
         fetcher f = new fetcher(repo_dir, jar_prefix, logger);
         f.start();
         f.join();
      } catch(Exception ie){
         logger.log_stacktrace(ie);
      }
   }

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

      fetcher f  =  new fetcher(repo_dir,jar_prefix, logger);
      f.start();

      return "thank you.";
   }
}
