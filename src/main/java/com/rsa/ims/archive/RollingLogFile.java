/*
 * Appends text lines to archive log files under one directory, one series of files per calendar
 * day, named baseFileName_yyyy-MM-dd_index.log. append picks the day from the line's timestamp
 * through getWriter, which keeps one IndexedCountingWriter per day key in writers. When a file's
 * character count passes maxFileSize, getWriter moves that day on to the next index. When signing
 * is on, each file is signed as it is rolled over or closed, and the result is audited. close also
 * deletes whole days once more than maxDaysOffline days are on disk.
 */
package com.rsa.ims.archive;

import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.crypto.CryptoException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.FilterWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class RollingLogFile {
    private static final String NEWLINE = System.getProperty("line.separator");

    private final TraceLog trace = TraceLog.getTraceLogger(RollingLogFile.class);
    private final AuditLog system = AuditLogFactory.getLog(getClass());

    private static final int WRITE_BUFFER_SIZE = 32684;

    /**
     * Default roll threshold. It is compared with a character count, not a byte count, so it only
     * approximates the size in bytes.
     */
    private static final long MAX_FILE_SIZE = 1024L * 1024L * 1024L; // 1Gb

    private long maxFileSize = MAX_FILE_SIZE;

    /**
     * Controls both whether signature is looked up in the constructor and whether signFile does
     * anything; signature stays null when this is false.
     */
    private final boolean signAndValidate;

    private LogFileSignature signature;

    /**
     * One open writer per day key (yyyy-MM-dd). A roll replaces the entry, so only the highest
     * index for a day is kept here.
     */
    private final Map<String, IndexedCountingWriter> writers =
      new HashMap<String, IndexedCountingWriter>();

    private final SimpleDateFormat filenameDateFormatter = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Number of day series that close keeps; each older day is deleted along with every index file
     * of that day.
     */
    private final int maxDaysOffline;

    private final File path;

    private final String baseFileName;

    RollingLogFile(final int maxDaysOffline, final File path, final String baseFileName,
      final boolean signAndValidate) {
        this.maxDaysOffline = maxDaysOffline;
        this.path = path;
        this.baseFileName = baseFileName;
        this.signAndValidate = signAndValidate;

        if (signAndValidate) {
            signature = (LogFileSignature) ComponentUtils.getBean("LogFileSignature");
        }

        trace.log(Level.INFO, "Create new RollingLogFile: " + toString());
    }

    /**
     * Sets the max file size.
     */
    void setMaxFileSize(final long maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    /**
     * Both the line and the separator go through IndexedCountingWriter.write(String), so both
     * count toward the roll limit. Flushing after every line means nothing is left in the buffer
     * between calls.
     */
    void append(final long time, final String line) throws IOException {
        final Writer writer = getWriter(time);

        writer.write(line);
        writer.write(NEWLINE);
        writer.flush();
    }

    void close() throws IOException {
        trace.log(Level.VERBOSE, "Closing log files");

        // Each day's current file is closed and then signed here. Files rolled over earlier were
        // already signed when getWriter replaced them.
        for (final String dateKey : writers.keySet()) {
            int index = 0;
            final IndexedCountingWriter writer = writers.get(dateKey);

            if (writer != null) {
                writer.flush();
                writer.close();
                index = writer.getIndex();
            }

            signFile(dateKey, index);
        }

        // Now check for days offline in excess of the maximum days offline, n, and if yes,
        // delete the oldest days.
        File[] files = findFiles(baseFileName, "_.*_0");
        // findFiles returns the index-0 file of each day sorted by name, and yyyy-MM-dd sorts in
        // date order, so the first files.length - maxDaysOffline entries are the oldest days. For
        // example, with maxDaysOffline 3 and 5 days on disk, entries 0 and 1 are removed.
        if (files != null && files.length > maxDaysOffline) {
            for (int i = 0; i < files.length - maxDaysOffline; ++i) {
                String name = files[i].getName();
                // Stripping the trailing "0.log" leaves base_day_, and the [0-9]+ suffix then
                // matches every index of that day, so base_day_0.log, base_day_1.log and the rest
                // are all deleted.
                for (File file : findFiles(name.substring(0, name.length() - "0.log".length()), "[0-9]+")) {
                    if (!file.delete()) {
                        trace.log(Level.ERROR, "Unable to delete old archive log file: " + file);
                    } else {
                        if (trace.isEnabled(Level.VERBOSE)) {
                            trace.log(Level.VERBOSE, "Deleted old archive log file: " + file);
                        }
                    }
                }
            }
        }
    }

    private void signFile(final String dateKey, final int index) throws IOException {
        final File file = getFile(dateKey, index);

        if (signAndValidate && (file != null)) {
            if (trace.isEnabled(Level.VERBOSE)) {
                trace.log(Level.VERBOSE, "Signing archive log file: " + file);
            }

            // A CryptoException is caught and audited as a failed signing rather than rethrown, so
            // a roll or close carries on past it.
            try {
                signature.sign(file);
                system.logSystemEvent(SystemActionKey.ARCHIVE_LOG_FILE_SIGN,
                  new String[]{file.toString()});
            } catch (CryptoException e) {
                system.logSystemEvent(SystemActionKey.ARCHIVE_LOG_FILE_SIGN, Result.FAIL,
                  ReasonKey.UNEXPECTED_EXCEPTION, e, file.toString());
            }
        }
    }

    private Writer getWriter(final long time) throws IOException {
        // The day key comes from formatting the millisecond timestamp in the formatter's default
        // time zone, so lines are filed by local calendar day.
        final String dateKey = filenameDateFormatter.format(time);

        IndexedCountingWriter writer = writers.get(dateKey);

        if (writer == null) {
            writer = newFile(dateKey, 0);
            writers.put(dateKey, writer);
        } else if (writer.getCount() > maxFileSize) {
            writer.flush();
            writer.close();

            signFile(dateKey, writer.getIndex());

            writer = newFile(dateKey, writer.getIndex() + 1);
            writers.put(dateKey, writer);
        }
        return writer;
    }

    private IndexedCountingWriter newFile(final String dateKey, final int index)
      throws IOException {
        final File file = getFile(dateKey, index);

        // An existing file is reused rather than replaced. Its earlier content is not included in
        // the new writer's count, which starts at zero.
        if (file.exists()) {
            trace.log(Level.WARN, "Appending to existing archive log file: " + file);
        }

        if (trace.isEnabled(Level.VERBOSE)) {
            trace.log(Level.VERBOSE, "Creating new archive log file: " + file);
        }

        file.createNewFile();

        // Set append to true always incase file already exists
        return new IndexedCountingWriter(new BufferedWriter(new FileWriter(file, true),
          WRITE_BUFFER_SIZE), index);
    }

    private File getFile(final String dateKey, final int index) {
        return new File(path, baseFileName + '_' + dateKey + '_' + index + ".log");
    }

    File[] findFiles(final String prefix, final String suffix) {
        // prefix and suffix are joined into a regular expression that must match the whole file
        // name, so any characters in prefix that have regex meaning act as pattern syntax.
        final String pattern = prefix + suffix + "\\.log";

        final File[] files = path.listFiles(new FilenameFilter() {
            public boolean accept(final File dir, final String name) {
                return name.matches(pattern);
            }
        });

        // listFiles returns null when path cannot be listed, and that null is passed on to the
        // caller; close checks for it on its first call.
        if ((files != null) && (files.length > 0)) {
            Arrays.sort(files, new Comparator<File>() {
                public int compare(final File one, final File two) {
                    return one.getName().compareTo(two.getName());
                }
            });
        }

        return files;
    }

    @Override
    public String toString() {
        return new StringBuilder("RollingLogFile {").append("maxDaysOffline=")
          .append(maxDaysOffline).append(", path=").append(path).append(", baseFileName=")
          .append(baseFileName).append(", signAndValidate=").append(signAndValidate).append("}")
          .toString();
    }

    /**
     * Counts the characters passed to write(String) and carries the file's roll index. Only the
     * write(String) overload adds to the count.
     */
    static final class IndexedCountingWriter extends FilterWriter {
        private long count = 0L;

        private final int index;

        protected IndexedCountingWriter(final Writer writer, final int index) {
            super(writer);

            this.index = index;
        }

        public long getCount() {
            return count;
        }

        public int getIndex() {
            return index;
        }

        @Override
        public void write(final String text) throws IOException {
            super.write(text);
            count += text.length();
        }
    }
}
