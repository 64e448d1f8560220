/*
 * Logs local-disk file system usage from Informer.IO to the live io category on each run;
 * StatusReporterBean repeats it at the rare interval, and any failure becomes one error line on
 * this class's log.
 */
package com.vmware.vim.systemstatus.report;

import com.vmware.vim.systemstatus.LogCategories;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Statistics that do not change as frequently.
 */
public class OccasionalReporter implements Runnable {

   private static final Log log = LogFactory.getLog(OccasionalReporter.class);
   private static final Log logIO = LogFactory.getLog(LogCategories.LIVE_LOG + ".io");

   @Override
   public void run() {
      try {

         if (log.isInfoEnabled()) {
            String io = new Informer.IO().getData();
            logIO.info(io);
         }

      } catch (Exception e) {
         log.error(e);
      }
   }

}
