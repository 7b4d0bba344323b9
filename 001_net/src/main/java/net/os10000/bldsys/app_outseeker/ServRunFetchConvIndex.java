/*
 * Runs the fetch, convert and index stages one after another on a single background thread, after
 * the same repository directory check the other services make. Each run_ method starts its worker
 * and joins it, so the converter reads what the fetch produced and the indexer sees the finished
 * conversion.
 */
package net.os10000.bldsys.app_outseeker;

import java.io.File;

import net.os10000.bldsys.lib_logger.Logger;

public class ServRunFetchConvIndex extends Serv {
   ////////////////////////////////////////////////////////////////////////////
   // Members instance:
   ////////////////////////////////////////////////////////////////////////////
   public ServRunFetcher s_r_f;
   public ServRunConverter s_r_c;
   public ServRunIndexer s_r_i;

   ////////////////////////////////////////////////////////////////////////////
   // Public methods:
   ////////////////////////////////////////////////////////////////////////////
   public ServRunFetchConvIndex(Logger logger, String jar_prefix,
      ServRunFetcher s_r_f, ServRunConverter s_r_c, ServRunIndexer s_r_i) {

      super(logger, jar_prefix, "RunFetchConvIndex", "_TITLE_");
      this.s_r_f = s_r_f;
      this.s_r_c = s_r_c;
      this.s_r_i = s_r_i;
   }

   public static class fetch_conv_index extends Thread {
      ServRunFetchConvIndex srfci;

      public fetch_conv_index(ServRunFetchConvIndex srfci){
         this.srfci  =  srfci;
      }

      /**
       * Each stage returns only after its worker thread has ended, so the next one starts on
       * complete data.
       */
      public void run(){
         srfci.s_r_f.run_fetcher();
         srfci.s_r_c.run_converter();
         srfci.s_r_i.run_indexer();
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

      // The chain is not joined, so the page returns "thank you." before any stage ends.
      fetch_conv_index fci = new fetch_conv_index(this);
      fci.start();

      return "thank you.";
   }
}
