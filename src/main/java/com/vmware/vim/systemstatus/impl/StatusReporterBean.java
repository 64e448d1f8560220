package com.vmware.vim.systemstatus.impl;

import com.vmware.vim.systemstatus.report.FrequentReporter;
import com.vmware.vim.systemstatus.report.OccasionalReporter;
import com.vmware.vim.systemstatus.report.StaticDataReporter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Runs a bunch of reporting tasks.<br/>
 *
 * These tasks are "repeatable" - they are executed at a fixed interval.
 */
public class StatusReporterBean {

   private static final Log log = LogFactory.getLog(StatusReporterBean.class);

   /** Version id. */
   private static final String id = " $Id: //depot/vicore/vicore-vsphere51patch01/sso/ssoAdminServer/src/main/java/com/vmware/vim/systemstatus/impl/StatusReporterBean.java#1 $";

   /** How often to do live report. */
   final int liveReportRepeatIntervalInSeconds;

   /** How often to do rare report. */
   final int rareReportRepeatIntervalSeconds;

   /** How often to do static data report. */
   final int staticReportIntervalSeconds;

   public StatusReporterBean() {
      // Defaults: live report every 10 s, rare report every 71 s, static data every 36000 s (10
      // hours).
      this(10, 71, 36000);
   }

   /** Creates bean with the given report intervals. */
   public StatusReporterBean(int liveReportRepeatIntervalInSeconds,
         int rareReportRepeatIntervalSeconds, int staticReportIntervalSeconds) {
      // These checks run only with assertions enabled; otherwise a zero or negative interval gives
      // a timeout of zero or less, so each step times out at once and runs again without sleeping.
      assert (0 < liveReportRepeatIntervalInSeconds);
      assert (0 < rareReportRepeatIntervalSeconds);
      assert (0 < staticReportIntervalSeconds);
      this.liveReportRepeatIntervalInSeconds = liveReportRepeatIntervalInSeconds;
      this.rareReportRepeatIntervalSeconds = rareReportRepeatIntervalSeconds;
      this.staticReportIntervalSeconds = staticReportIntervalSeconds;

      log.info("Initialized " + getClass().getSimpleName()
            + " [Live report every " + liveReportRepeatIntervalInSeconds
            + " seconds]" + " [Rare report every "
            + rareReportRepeatIntervalSeconds + " seconds]"
            + " [Static data reported every " + staticReportIntervalSeconds
            + " seconds]" + " Object version: " + id);
   }

   /** Kicks off reporters. */
   public void start() {
      // static data, reported at a long interval
      reportStaticData();

      // executed every rareReportRepeatIntervalSeconds
      startRareReporter();

      // executed every n sec
      startLiveReporter();
   }

   /** Starts thread that periodically reports frequent live data.*/
   private void startLiveReporter() {
      try {
         // Seconds times 1000 overflows int above 2147483 s, about 24.8 days, giving a negative
         // interval.
         int millisToWaitBeforeRestart = liveReportRepeatIntervalInSeconds
               * 1000;
         Runnable step = new FrequentReporter();
         String name = "FrequentReporter";
         RepeatableStep repeatableStep = new RepeatableStep(step,
                  "FrequentReporter",
                  millisToWaitBeforeRestart);
         // The RepeatableStep is not kept, so nothing here can later stop it.
         repeatableStep.start();
      } catch (Exception e) {
         log.error(e);
      }
   }

   /** Starts thread that occasionally reports statistics. */
   private void startRareReporter() {
      try {
         int millisToWaitBeforeRestart = rareReportRepeatIntervalSeconds * 1000;
         Runnable step = new OccasionalReporter();
         String name = "OccasionalReporter";
         RepeatableStep repeatableStep = new RepeatableStep(step,
                  "OccasionalReporter",
                  millisToWaitBeforeRestart);
         repeatableStep.start();
      } catch (Exception e) {
         log.error(e);
      }
   }

   /**
    * Starts thread that reports static system data. <br/>
    * This method returns immediately.
    */
   private void reportStaticData() {
      try {
         // At the default 36000 s this is 36,000,000 ms, well within int range.
         int millisToWaitBeforeRestart = staticReportIntervalSeconds * 1000;
         Runnable step = new StaticDataReporter();
         String name = "StaticDataReporter";
         RepeatableStep repeatableStep = new RepeatableStep(step,
                  "StaticDataReporter",
                  millisToWaitBeforeRestart);
         repeatableStep.start();
      } catch (Exception e) {
         log.error(e);
      }
   }

}
