/*
 * Groups Sigar-backed probes of the host and the current process, each a nested SigarHelper
 * subclass that formats its readings as text for the reporters. FrequentReporter calls
 * CPU.getDynamicData on every live run, and OccasionalReporter calls IO.getData. Every method
 * except IO.getData catches SigarException and falls back to what it already has, often an empty
 * string, so a missing reading drops a line instead of stopping a report. IO.getData instead
 * throws and leaves the handling to its caller.
 */
package com.vmware.vim.systemstatus.report;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.hyperic.sigar.CpuInfo;
import org.hyperic.sigar.CpuPerc;
import org.hyperic.sigar.FileSystem;
import org.hyperic.sigar.FileSystemUsage;
import org.hyperic.sigar.NetRoute;
import org.hyperic.sigar.ProcExe;
import org.hyperic.sigar.ProcFd;
import org.hyperic.sigar.SigarException;

/**
 * Base class for all informers. A set of informer will produce either static or
 * dynamic data about the system (if applicable).
 *
 * An informer may be asked either to produce static or dynamic data. Each
 * informer decides how to classify the data and put it in the specific
 * category.
 */
public abstract class Informer {

   /** CPU data. */
   public static class CPU extends SigarHelper {
      public String getDynamicData() {
         StringBuilder sb = new StringBuilder();

         // Both lookups happen before anything is appended, so if either fails the result is an
         // empty string rather than a partial report.
         try {
            CpuPerc cpuPerc = sigar().getCpuPerc();
            CpuPerc[] cpus = sigar().getCpuPercList();
            sb.append("Totals for all CPUS [");
            SigarHelper.toString(cpuPerc, sb, ", ");
            sb.append("]");
            // Per-CPU entries follow the totals and are numbered from 0 in the order Sigar lists
            // them.
            for (int i = 0; i < cpus.length; i++) {
               sb.append("CPU " + i + " [");
               SigarHelper.toString(cpus[i], sb, ", ");
               sb.append("]");
            }
         } catch (SigarException | UnsatisfiedLinkError e) {
            // Without Sigar's native library (none for aarch64) there are no CPU figures.
         }

         return sb.toString();
      }

      public String getStaticData() {
         String res = "";
         // Only SigarException is caught here, unlike getDynamicData; an empty string means the
         // CPU data could not be read.
         try {
            CpuInfo[] infos = sigar().getCpuInfoList();
            CpuPerc[] cpuPercList = sigar().getCpuPercList();
            res += SigarHelper.toString(cpuPercList, infos);
         } catch (SigarException e) {
         }
         return res;
      }
   };

   /** Hard drives IO stats. */
   public static class IO extends SigarHelper {
      /**
       * Usage of the local disk file systems.
       */
      public String getData() throws SigarException {
         StringBuilder sb = new StringBuilder();

         FileSystem[] fileSystemList = sigar().getFileSystemList();
         // Only local-disk file systems are reported, and other mounts are skipped; a usage lookup
         // that fails for any disk throws out of the method and loses the whole line.
         for (FileSystem fs : fileSystemList) {
            if (fs.getType() == FileSystem.TYPE_LOCAL_DISK) {
               FileSystemUsage usage;
               usage = sigar().getFileSystemUsage(fs.getDirName());
               sb.append("[" + fs.getDirName() + " : " + usage.toString() + "]");
            }
         }
         return sb.toString();
      }
   }

   /** Process memory related data.*/
   public static class Mem extends SigarHelper {

      public String getDynamicData() {
         String res ="";
         // The pid lookup sits outside the try; only the memory query is guarded, and its failure
         // yields an empty string.
         long pid = sigar().getPid();
         try {
            res += "mem=" + sigar().getProcMem(pid);
         } catch (SigarException e) {
         }
         return res;
      }
   }

   /** Processes network data. */
   static public class Net extends SigarHelper {
      public String getDynamicData() {
         String res ="";
         try {

            NetRoute[] routes = sigar().getNetRouteList();
            List<String> headerLabels = Arrays.asList("Destination", "Gateway",
                     "Genmask", "Flags", "Metric", "Ref", "Iface");
            LinkedList<List<String>> rows = new LinkedList<List<String>>();
            // The header is the first row, so the table passed to asTable has at least one row
            // even when there are no routes.
            rows.add(headerLabels);

            for (NetRoute route : routes) {
               List<String> items = new LinkedList<String>();
               items.add(route.getDestination());
               items.add(route.getGateway());
               items.add(route.getMask());

               StringBuffer sb = new StringBuffer();

               // Only the up and gateway bits become letters; other flag bits produce nothing, and
               // a route with neither bit gets an empty Flags cell.
               long flags = route.getFlags();

               // route is up
               if ((flags & 1L) != 0) {
                  sb.append('U');
               }

               // route goes through a gateway
               if ((flags & 2L) != 0) {
                  sb.append('G');
               }
               items.add(sb.toString());
               items.add(String.valueOf(route.getMetric()));
               items.add(String.valueOf(route.getRefcnt()));
               items.add(route.getIfname());
               rows.add(items);
            }
            res += asTable(rows);
         } catch (SigarException e) {
         }
         return res;
      }
   }

   /** Provides static data about the current process. */
   public static class Proc extends SigarHelper {

      /**
       * Process environment variables.
       */
      public Map<String, String> getProcEnv() {

         Map<String, String> env = new HashMap<String, String>();
         // Callers get this placeholder entry if Sigar cannot read the environment; on success the
         // map is replaced by Sigar's result.
         env.put("<could not initialize>", "sorry");
         long pid = getPid();
         try {
            env = sigar().getProcEnv(pid);
         } catch (SigarException e) {
         }
         return env;
      }

      /**
       * Returns info about the executable of the current process, or null if
       * it could not be obtained.
       */
      public ProcExe getProcExe() {
         long pid = getPid();
         ProcExe exe = null;
         try {
            exe = sigar().getProcExe(pid);
         } catch (SigarException e) {
         }
         return exe;
      }

      public String getStaticData() {
         String res = "";
         String unknown = "unknown";
         long pid = getPid();

         res += "Process PID=" + pid;

         // open file handles
         try {
            ProcFd fd = sigar().getProcFd(pid);
            res += NEWLINE + "handles=" + fd.getTotal();
         } catch (SigarException e) {
         }

         // executable name
         try {
            ProcExe exe = sigar().getProcExe(pid);
            String name = exe.getName();
            res += NEWLINE + "exe=" + name;
            if (name.length() == 0) {
               name = unknown;
            }

            // current working dir
            String cwd = exe.getCwd();
            res += NEWLINE + "current working dir=" + cwd;

         } catch (SigarException e) {
         }

         // arguments
         try {
            String[] argv = proxy().getProcArgs(pid);
            for (int i = 0; i < argv.length; i++) {
               res += NEWLINE + "   " + " arg" + i + "=>" + argv[i];
            }
         } catch (SigarException e) {
         }

         // state
         try {
            res += NEWLINE + "state=" + sigar().getProcState(pid);
         } catch (SigarException e) {
         }

         // cpu
         try {
            res += NEWLINE + "cpu=" + sigar().getProcCpu(pid);
         } catch (SigarException e) {
         }

         // cred
         try {
            res += NEWLINE + "cred=" + sigar().getProcCred(pid);
         } catch (SigarException e) {
         }

         // credname
         try {
            res += NEWLINE + "credname=" + sigar().getProcCredName(pid);
         } catch (SigarException e) {
         }

         res += NEWLINE + "Environment for the process:";
         Map<String, String> env = getProcEnv();

         // Keys are sorted through a TreeSet, so the environment prints in stable alphabetical
         // order whatever order the map holds them in.
         Set<String> keySet = new TreeSet<String>(env.keySet());
         for (String key : keySet) {
            String variable = key;
            String value = env.get(key);
            res += NEWLINE + "   " + variable + " = " + value;
         }
         return res;
      }
   }
}
