/*
 * Samples server load on each run: it logs a CPU summary from Informer.CPU, then reads the
 * castleThreadPool executor MBean through the platform MBean server and compares busy threads with
 * the pool maximum. StatusReporterBean wraps an instance in a RepeatableStep, so run is called
 * again and again at the live interval on a single worker thread. Every numeric attribute read
 * goes through getIntAttribute, which turns the attribute's text form into an Integer. The check
 * methods catch what that throws, so one bad read costs only a log line. A second path reads the
 * Catalina ThreadPool MBeans and warns when few free threads remain.
 */
package com.vmware.vim.systemstatus.report;

import com.vmware.vim.systemstatus.LogCategories;

import java.lang.management.ManagementFactory;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Fetches the information for load of the server. <br/>
 *
 * The class knows how to fetch information from the Catalina
 * 'castleThreadPool' executor MBean and logs its load
 * (busy worker threads + requests waiting in the queue).
 *
 * It also calls an instance of "Informer" and reports the dynamic information
 * delivered by it.
 */
public class FrequentReporter implements Runnable {

   /**
    * Live log category: sampling failures are logged here at error level, and the load messages at
    * warn or debug.
    */
   private static final Log log = LogFactory.getLog(LogCategories.LIVE_LOG);
   /**
    * Child of the live category, so CPU lines can be enabled or silenced apart from the
    * thread-pool lines.
    */
   private static final Log logCpu = LogFactory.getLog(LogCategories.LIVE_LOG + ".cpu");

   /** Query to identify Catalina ThreadPool MBeans. */
   private static final String      CATALINA_THREADPOOLS_QUERY = "Catalina:type=ThreadPool,name=*";

   /**
    * Attribute names read from each Catalina ThreadPool MBean and compared in
    * logThreadPoolBeanStatus.
    */
   private static final String      CATALINA_THREADPOOLS_CURRENT_THREADS_BUSY   = "currentThreadsBusy";

   private static final String      CATALINA_THREADPOOLS_CURRENT_THREAD_COUNT   = "currentThreadCount";


   /** Name of the threadpool used for most of the workload. */
   private static final String      CASTLE_EXECUTOR_QUERY                       = "Catalina:type=Executor,name=castleThreadPool";

   /** MBean proxy attribute name. */
   private static final String      CASTLE_EXECUTOR_ACTIVE_COUNT                = "activeCount";

   /** MBean proxy attribute name. */
   private static final String      CASTLE_EXECUTOR_QUEUE_SIZE                  = "queueSize";

   /** MBean proxy attribute name. */
   private static final String      CASTLE_EXECUTOR_MAX_THREADS                 = "maxThreads";



   /** Platform MBean server. */
   MBeanServer               mbs = ManagementFactory.getPlatformMBeanServer();

   @Override
   public void run() {

      // The CPU string is built only when info is enabled on the live category, because building
      // it queries Sigar; the line itself goes to the cpu child category.
      if (log.isInfoEnabled()) {
         String cpu = new Informer.CPU().getDynamicData();
         logCpu.info(cpu);
      }

      // Failures inside are caught there, so run returns normally and the repeat loop keeps its
      // schedule.
      checkCastleExecutorStatus();

      boolean x = false;
      if (x) {
         checkCatalinaThreadpoolStatus();
      }

   }

   /**
    * Obtains information from Catalina:type=Executor,name=castleThreadPool.
    */
   private void checkCastleExecutorStatus() {
      try {

         /** castleThreadPool holds most of the threads. */
         Set<ObjectInstance> threadPoolBeans = mbs.queryMBeans(new ObjectName(CASTLE_EXECUTOR_QUERY),
                  null);

         // The query names one exact MBean and passes no filter, so the set holds that bean or is
         // empty when the executor is not registered; an empty set logs nothing.
         for (ObjectInstance executorBean : threadPoolBeans) {
            // The full attribute dump is built only under trace, since it reads every attribute of
            // the bean.
            if (log.isTraceEnabled()) {
               log.trace(beanToString(executorBean, mbs).toString());
            }
            logExecutorBeanStatus(executorBean, mbs);
         }

      } catch (MalformedObjectNameException e) {
         // Each checked JMX failure, a null attribute value, or any other exception such as a
         // NumberFormatException from parsing ends this sample with one error line; the next run
         // tries again.
         log.error(e);
      } catch (NullPointerException e) {
         log.error(e);
      } catch (AttributeNotFoundException e) {
         log.error(e);
      } catch (InstanceNotFoundException e) {
         log.error(e);
      } catch (IntrospectionException e) {
         log.error(e);
      } catch (ReflectionException e) {
         log.error(e);
      } catch (MBeanException e) {
         log.error(e);
      } catch (Exception e) {
         log.error(e);
      }
   }

   /**
    * Logs the executor ThreadPool status if the load is significant.
    */
   private void logExecutorBeanStatus(ObjectInstance obj, MBeanServer mbs) {
      // Every step below, the warning included, runs only when debug is enabled for the live
      // category; otherwise the three attributes are not read at all.
      if (log.isDebugEnabled()) {
         try {
            Integer max = getIntAttribute(CASTLE_EXECUTOR_MAX_THREADS, obj,
                     mbs);
            Integer active = getIntAttribute(CASTLE_EXECUTOR_ACTIVE_COUNT, obj,
                     mbs);
            // number of tasks waiting to be executed (in the queue).
            Integer queue = getIntAttribute(CASTLE_EXECUTOR_QUEUE_SIZE, obj,
                     mbs);
            // A negative pool size or active count cannot be compared, so it is reported instead
            // of analysed.
            if (0 <= active && 0 <= max) {
               // Integer division: with max 200, 101 active threads warn (100 < 101) and 100 stay
               // at debug; with max 7 the limit is 3, so 4 active threads already warn.
               if (max / 2 < active) {
                  if (log.isWarnEnabled()) {
                     log.warn("("+active + " of max " + max + " ) threads currently processing a task. "
                              + "More than a half of the threadpool is busy. "
                              + "In the queue we have " + queue
                              + " requests waiting.");
                  }
               } else {
                  if (log.isDebugEnabled()) {
                     log.debug("("+active + " of max " + max + " ) threads currently processing a task. "
                              + "In the queue we have " + queue
                              + " requests waiting.");
                  }
               }
            } else {
               if (log.isDebugEnabled()) {
                  log.debug("Got negative number for either active (" + active
                        + ") or max (" + max
                        + ") threads. Cannot analyze threadpool load.");
               }
            }

         } catch (Exception e) {
            log.error(e);
         }
      }
   }

   /**
    * Obtains information from Catalina:type=ThreadPool,name=*.
    */
   private void checkCatalinaThreadpoolStatus() {
      try {
         // The name=* pattern matches every registered Catalina ThreadPool MBean, and each one is
         // checked in turn.
         Set<ObjectInstance> threadPoolBeans = mbs.queryMBeans(new ObjectName(CATALINA_THREADPOOLS_QUERY),
                  null);

         for (ObjectInstance threadPoolBean : threadPoolBeans) {
            if (log.isTraceEnabled()) {
               log.trace(beanToString(threadPoolBean, mbs).toString());
            }
            logThreadPoolBeanStatus(threadPoolBean, mbs);
         }

      } catch (MalformedObjectNameException e) {
         // Only the listed exceptions are caught here; logThreadPoolBeanStatus and beanToString
         // catch their own, so none of those reaches this method.
         log.error(e);
      } catch (NullPointerException e) {
         log.error(e);
      } catch (AttributeNotFoundException e) {
         log.error(e);
      } catch (InstanceNotFoundException e) {
         log.error(e);
      } catch (IntrospectionException e) {
         log.error(e);
      } catch (ReflectionException e) {
         log.error(e);
      } catch (MBeanException e) {
         log.error(e);
      }
   }

   /**
    * Lists the name and all readable attributes of the given MBean.
    */
   private List<String> beanToString(ObjectInstance obj, MBeanServer mbs)
            throws ReflectionException, AttributeNotFoundException,
            InstanceNotFoundException, MBeanException, IntrospectionException {

      // Lines are collected in order: a header with the canonical name, one bracketed entry per
      // readable attribute, and a closing brace; the caller logs the list's toString as one trace
      // line.
      List<String> res = new LinkedList<String>();
      try {
         String canonicalName = obj.getObjectName().getCanonicalName();
         res.add("objName=" + canonicalName + "{");

         MBeanInfo beaninfo = mbs.getMBeanInfo(obj.getObjectName());

         MBeanAttributeInfo[] attribs = beaninfo.getAttributes();
         for (MBeanAttributeInfo attr : attribs) {
            // An attribute that cannot be read is left out of the list; its exception goes to
            // trace, or to debug when only debug is on, and is not logged otherwise.
            try {
               Object value = mbs.getAttribute(obj.getObjectName(),
                        attr.getName());
               res.add("[" + attr.getName() + "=" + value + " | <"
                     + attr.getDescription() + "> ]");
            } catch (Exception e) {
               /** We do not care about - omit in normal logging. */
               if (log.isTraceEnabled()) {
                  log.trace("Could not get attribute ", e);
               } else if (log.isDebugEnabled()) {
                  log.debug("Could not get attribute ", e);
               }
            }
         }
         res.add("}");
      } catch (Exception e) {
         // A failure reading the bean info returns what was collected so far, such as only the
         // header, instead of throwing, so the declared exceptions never leave this method.
         log.debug("Could not convert bean to string.", e);
      }
      return res;
   }

   /**
    * Logs the status of a ThreadPool (catalina) if the load is significant.
    */
   private void logThreadPoolBeanStatus(ObjectInstance obj, MBeanServer mbs) {

      // Busy count comes first and total second, each right-aligned to three characters, e.g. "(
      // 45 of  50) threads currently used in ...".
      String format = "(%3s of %3s) threads currently used in %s";
      try {
         Integer tcount;
         Integer tbusy;
         tcount = getIntAttribute(CATALINA_THREADPOOLS_CURRENT_THREAD_COUNT,
                  obj,
                  mbs);
         tbusy = getIntAttribute(CATALINA_THREADPOOLS_CURRENT_THREADS_BUSY,
                  obj,
                  mbs);

         // Only when both values are negative is the pool treated as unknown; if just one is
         // negative it falls through to the arithmetic below.
         if (tcount < 0 && tbusy < 0) {
            if (log.isTraceEnabled()) {
               String sBusy = "N/A";
               String sCount = "N/A";
               String message = String.format(format, sBusy, sCount,
                        obj.getObjectName());
               log.trace(message);
            }
         } else {
            if (log.isWarnEnabled()) {
               String sCount = tcount.toString();
               String sBusy = tbusy.toString();
               String message = String.format(format, sBusy, sCount,
                        obj.getObjectName());
               // Warns when free threads are at most a tenth of the pool plus one: with 50 threads
               // the limit is 50/10 + 1 = 6, so 45 busy (5 free) warns and 43 busy (7 free) goes
               // to debug.
               if (tcount - tbusy <= Math.abs(tcount / 10) + 1) {
                  log.warn(message);
               } else {
                  log.debug(message);
               }
            }
         }

      } catch (Exception e) {
         log.error(e);
      }
   }

   private Integer getIntAttribute(String attrName, ObjectInstance obj,
            MBeanServer mbs) throws AttributeNotFoundException, MBeanException,
            InstanceNotFoundException, ReflectionException {
      Object tcountObj;
      Integer tcount;
      tcountObj = mbs.getAttribute(obj.getObjectName(), attrName);
      // Parses the attribute's string form, so any numeric type is accepted; a null value throws
      // NullPointerException and non-integer text throws NumberFormatException, both left to the
      // caller's catch.
      tcount = new Integer(tcountObj.toString());
      return tcount;
   }

   @Override
   public String toString() {
      return super.toString();
   }

}
