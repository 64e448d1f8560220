package com.vmware.vim.systemstatus.report;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Logs CPU data once, then selected configuration files, all at INFO; nothing is returned, and
 * failures only produce log entries.
 */
public class StaticDataReporter implements Runnable {
   private static final String NEWLINE = System.getProperty("line.separator");


   /**
    * The logger uses a fixed category rather than this class's name, so logging settings for that
    * category control these entries.
    */
   final private static Log log = LogFactory.getLog("com.vmware.vim.ssoconfig");

   
   /**
    * An extension of a {@link Properties} that sorts the content based on key names.
    * Overrides {@link #toString()} also, as well as allowing for setting a custom
    * inter-record-separator.
    */
   public static class SortedProperties extends Properties {
      private String separator = ", ";

      public String getSeparator() {
         return separator;
      }

      public void setSeparator(String separator) {
         this.separator = separator;
      }
      
      /**
       * Returns this so the call can be chained, as logPropertiesFile does; read errors are thrown
       * to the caller.
       */
      public SortedProperties load(String pathname) throws IOException, FileNotFoundException {
         File f = new File(pathname);
         // The stream is never closed here.
         load(new FileInputStream(f));
         return this;
      }
      /**
       * Returns a sorted copy of the keys taken at call time. A key that is not a String fails the
       * cast with a ClassCastException.
       */
      @Override
      public Enumeration keys() {
         Enumeration keysEnum = super.keys();
         Vector<String> keyList = new Vector<String>();
         while (keysEnum.hasMoreElements()) {
            keyList.add((String)keysEnum.nextElement());
         }
         Collections.sort(keyList);
         return keyList.elements();
      }

      @Override
      public String toString() {
         final StringBuilder sb = new StringBuilder();
         sb.append('{');
         // This calls the overridden keys(), so the entries come out sorted by key name.
         final Enumeration<String> keys = keys();
         String sep = "";
         while (keys.hasMoreElements()) {
            final String key = keys.nextElement();
            sb.append(sep);
            sep = separator; // first iteration sep is "" then gets switched
            // Values come from getProperty, so defaults show through for the sorted keys.
            String value = getProperty(key);
            sb.append(key);
            sb.append("=");
            sb.append(value);
         }
         sb.append("}");
         return sb.toString();
      }
   }

   @Override
   public void run() {
      try {
         String cpu = new  Informer.CPU().getStaticData();
         log.info(cpu);
         Informer.Proc proc = new Informer.Proc();
         // Used only as the label in the log entry; the lookup below repeats the literal name.
         final String homedir = "CATALINA_HOME";
         // If CATALINA_HOME is missing from the process environment, new File(null) throws; the
         // catch below only logs it.
         String catalinaHome = new File(proc.getProcEnv().get("CATALINA_HOME")).getAbsolutePath() + "/";
         log.info(homedir + "=" + catalinaHome);
         // The lookup uses lowercase "web-inf", so it will only match on a case-insensitive
         // filesystem.
         File imsJndi = new File(catalinaHome + "webapps/ims/web-inf/classes/jndi.properties");
         // The same file is logged twice: once parsed and sorted, then as raw lines with no
         // filter.
         logPropertiesFile(imsJndi);
         logContentsOf(imsJndi, null); // log full contents of properties file
         // This path spells WEB-INF in upper case, unlike the path above.
         File lsConfig = new File(catalinaHome + "webapps/lookupservice/WEB-INF/classes/config.properties");
         HashSet<String> filter = new HashSet<String>();
         // Any line that contains "db.pass", in any case, is replaced before logging, so the
         // password value never reaches the log.
         filter.add("db.pass");
         logContentsOf(lsConfig, filter);
      } catch (Exception e) {
         // Any failure, including the one above, ends the run with a single error entry.
         log.error(e);
      }
   }
   /**
    * Logs in INFO level the contents of the {@link File} {@code file}, replacing
    * lines that contain any of the (case-insensitive) substrings in {@code filter}.
    */
   private void logContentsOf(File file, Collection<String> filter) {
      String fileName = file.getAbsolutePath();
      // Reading is skipped entirely when INFO is off.
      if (log.isInfoEnabled()) {
         //Open the file and log the contents of the file; 
         //this kind of configuration is interesting
         FileInputStream fstream;
         try {
            log.info("Dumping contents of " + fileName);
            // A missing file fails here with FileNotFoundException, which the catch below logs as
            // an error.
            fstream = new FileInputStream(fileName);
            DataInputStream in = new DataInputStream(fstream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String strLine;
            //Read File Line By Line
            while (null != (strLine = br.readLine())) {
               // log lines unless they contain any of the substrings in "filter"
               if (null != filter) {
                  // Holds the lowercased filter terms found on this line; listing the term, not
                  // the line, keeps the value out of the log.
                  HashSet<String> filtered = new HashSet<String>();
                  // only log lines not filtered out... must filter out passwords
                  for (String s : filter) {
                     // Both the term and the line are lowercased, so "DB.PASS=" is caught as well
                     // as "db.pass=".
                     String lowerCase = s.toLowerCase();
                     if (strLine.toLowerCase().contains(lowerCase)) {
                        filtered.add(lowerCase);
                     }  
                  }
                  if (!filtered.isEmpty()) {
                     // The replacement names the matched terms, e.g. ">>>>>>> FILTERED line due to
                     // occurrences of [db.pass]<<<<<<<".
                     strLine = ">>>>>>> FILTERED line due to occurrences of " + filtered + "<<<<<<<";
                  }
               }               
               // Log the line
               log.info(strLine);
            }
            //Close the input stream
            in.close();
         } catch (Exception e) {
            // Lines logged before the failure stay in the log; the error only ends the dump.
            log.error("Could not log contents of " + fileName, e);
         } 
      }
   }

   /**
    * Only IOException is handled here; anything else propagates to the catch in run().
    */
   private void logPropertiesFile(File file) {
      String pathname = file.getAbsolutePath();
      try {
         SortedProperties p = new SortedProperties().load(pathname);
         p.setSeparator(NEWLINE);
         // With NEWLINE as the separator, each property is printed on its own line.
         log.info("Properties from " + pathname + NEWLINE + p.toString());
      } catch (IOException e) {
         log.error("Could not load properties file "+ pathname, e);
      }
   }
}
