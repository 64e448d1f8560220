/*
 * Formats system data gathered through the Sigar library as text: column-aligned tables built from
 * lists of strings, a one-line CPU description, and a line of labelled CPU time percentages. Each
 * helper instance owns one Sigar object and one caching proxy over it; the formatting methods are
 * static and keep no state. Table layout works column by column: each column's width is the
 * longest cell in it, and every cell is right-padded to that width plus one space.
 */
package com.vmware.vim.systemstatus.report;

import java.util.LinkedList;
import java.util.List;

import org.hyperic.sigar.CpuInfo;
import org.hyperic.sigar.CpuPerc;
import org.hyperic.sigar.Sigar;
import org.hyperic.sigar.SigarProxy;
import org.hyperic.sigar.SigarProxyCache;

class SigarHelper {
   protected static final String NEWLINE = System.getProperty("line.separator");
   protected static final String SEP = ", ";
   protected static final String tab = "   ";
   public long getPid() {
      return sigar().getPid();
   }

   /**
    * Converts a list of lists into a table of strings, inserting a row of
    * dashes after the first row. Note that {@code items} is modified.
    */
   static String asTable(List<List<String>> items) {
      // The caller's list gains a dashes row at index 1, so it has to have at least one row; an
      // empty list throws on that insert.
      String res = "";
      int columns = 0; // number of columns in list
      for(List<String> row : items) { // find out how many "columns"
         // Rows may be ragged, so the table has as many columns as its longest row.
         columns = Math.max(columns, row.size());
      }
      List<String> dashes = new LinkedList<String>();
      for(int i = 0; i < columns; i++) {
         StringBuilder sb = new StringBuilder();
         getSequenceOf("-", getMaxWidth(items, i), sb);
         dashes.add(sb.toString());
      }
      // The dashes row for a column is as long as that column's widest cell, so inserting it does
      // not change any column width.
      items.add(1, dashes);
      String lineSeparator = "";
      for(List<String> row : items) {
         res += lineSeparator;
         for(int col = 0; col < row.size(); col++) {
            int width = getMaxWidth(items, col);
            // Padding to width plus one leaves at least one space between columns; the last cell
            // of each row is padded too.
            res += padRight(row.get(col), width + 1);
         }
         lineSeparator = NEWLINE;
      }
      return res;
   }

   
   
   private static int getMaxWidth(List<List<String>> items, int col) {
      int width = 0;
      for(List<String> row : items) {
         // A row too short to reach this column counts as width 0, because getSafe returns an
         // empty string for it.
         String element = getSafe(row, col);
         width = Math.max(element.length(), width);
      }
      return width;
   }

   static String getSafe(List<String> list, int i) {
      String s;
      try {
         s = list.get(i);
      } catch (IndexOutOfBoundsException e) {
         s = "";
      }
      return s;
   }
   
   private static void getSequenceOf(String symbol, int howMany, StringBuilder sb) {
      // A zero or negative count appends nothing, so the pad helpers return an over-long string
      // unchanged instead of cutting it.
      for(int x = 0; x < howMany; x++) {
         sb.append(symbol);
      }
   }

   
   protected static String padLeft(String itm, int width) {
      StringBuilder sb = new StringBuilder();
      int howMany = width - itm.length();
      String symbol = " ";
      getSequenceOf(symbol, howMany, sb);
      sb.append(itm);
      return sb.toString();
   }
   
   protected static String padRight(String itm, int width) {
      StringBuilder sb = new StringBuilder();
      int howMany = width - itm.length();
      String symbol = " ";
      sb.append(itm);
      getSequenceOf(symbol, howMany, sb);
      return sb.toString();
   }


   /**
    * The fraction is truncated to two digits and a single digit gets a leading zero: 3.5 gives i=3
    * and frac=50, so the result is "  3.50".
    */
   private static String to3_2(double val) {
      int i = (int)val;
      int frac = (int)((Math.abs(val) - Math.abs(i)) * 100);
      return String.format("%3d.%s", i, (frac < 10 ? "0" + frac : "" + frac));
   }

   private static String toPercent(double val) {
      // Rounds half up before truncating: 0.256 gives 25.6+0.5=26.1, so the result is " 26%".
      String res = String.format("%3d%s", (int)(val * 100 + .5), "%");
      return res;
   }

   private final Sigar _sigar = new Sigar();
   /**
    * The field order matters: _sigar is declared first, so sigar() already returns it here.
    * Reversed, the proxy would be built from null.
    */
   private final SigarProxy _proxy = SigarProxyCache.newInstance(sigar());

   public Sigar sigar() {
      return _sigar;
   }
   public SigarProxy proxy() {
      return _proxy;
   }

   static String toString(CpuPerc[] cpus, CpuInfo[] infos) {
      StringBuilder sb = new StringBuilder();
      // Only the first CpuInfo is described, so an empty array throws.
      CpuInfo info = infos[0];
      long cacheSize = info.getCacheSize();
      sb.append(info.getVendor());
      sb.append(" " + info.getModel());
      sb.append(" " + info.getMhz() + "Mhz");
      sb.append(" " + info.getTotalCores() + " core(s) total");
      // Socket details are added only when the core count differs from the socket count or the
      // per-socket figure exceeds the total.
      if (info.getTotalCores() != info.getTotalSockets() || info.getCoresPerSocket() > info.getTotalCores()) {
         sb.append(SEP + info.getTotalSockets() + " socket(s)");
         sb.append(SEP + info.getCoresPerSocket() + " core(s) per cpu");
      }
      if (cacheSize != Sigar.FIELD_NOTIMPL) {
         sb.append(SEP + "Cache size: " + cacheSize);
      }
      return sb.toString();
   }

   static void toString(CpuPerc cpu, StringBuilder sb, String sep) {
      sb.append("User Time: " + toConstantWidthPercentage(cpu.getUser()));
      sb.append(SEP + "Sys Time : " + toConstantWidthPercentage(cpu.getSys()));
      sb.append(SEP + "Idle Time: " + toConstantWidthPercentage(cpu.getIdle()));
      sb.append(SEP + "Wait Time: " + toConstantWidthPercentage(cpu.getWait()));
      sb.append(SEP + "Nice Time: " + toConstantWidthPercentage(cpu.getNice()));
      sb.append(SEP + "Combined : " + toConstantWidthPercentage(cpu.getCombined()));
      sb.append(SEP + "Irq Time : " + toConstantWidthPercentage(cpu.getIrq()));
      sb.append(SEP + "SoftIrq Time: " + toConstantWidthPercentage(cpu.getSoftIrq()));
      sb.append(SEP + "Stolen Time :" + toConstantWidthPercentage(cpu.getStolen()));
   }

   private static String toConstantWidthPercentage(double sys) {
      // Left-padding to 7 characters keeps each percentage in a fixed-width column.
      return padLeft(CpuPerc.format(sys), 7);
   }
}
